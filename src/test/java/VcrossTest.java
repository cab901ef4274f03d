/*
 * Drives vcross inside an AppletViewer frame. Each test feeds synthetic mouse and action events on
 * the AWT event thread and then reads game fields and pixels of the drawn board. Most tests first
 * overwrite the dealt board with lay, so the outcome does not depend on the shuffle. The last
 * three tests call checkset, daiken and cardcheck directly on a vcross that is never shown. The
 * settings stfl, bafl, tefl, msgfl and backnum are static, so a value one test sets is still there
 * for later tests in the same run.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** What the player does, each through the stand-in host as the game is started, then the rules it rests on. */
public class VcrossTest {

	AppletViewer viewer;
	vcross a;

	/** Starts the game in the host and waits until the loading thread has dealt the board. */
	void open() throws Exception {
		// Construction runs init and start, which may begin the loading thread kept in a.th.
		viewer = new AppletViewer(a = new vcross(),720,460);
		Thread t = a.th;
		// The thread is joined for at most 20 s; afterwards sync lets events it queued, such as
		// repaints, run before the test looks.
		if(t != null){
			t.join(20000);
		}
		sync();
	}

	@After
	public void close() throws Exception {
		// viewer is still null for tests that never open a window.
		if(viewer != null){
			EventQueue.invokeAndWait(viewer::dispose);
		}
	}

	static void sync() throws Exception {
		// invokeAndWait on an empty task returns only after every event queued before it has run.
		EventQueue.invokeAndWait(() -> {});
	}

	void mouse(int id,int x,int y,int button) throws Exception {
		// Board coordinates are shifted by zx and zy into applet coordinates; dispatching on the
		// event thread means the game state has changed by the time this returns.
		EventQueue.invokeAndWait(() -> a.dispatchEvent(new MouseEvent(a,id,System.currentTimeMillis(),0,x + a.zx,y + a.zy,1,false,button)));
	}

	/** A left click at board coordinates, as press, release and click. */
	void click(int x,int y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED,x,y,MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED,x,y,MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_CLICKED,x,y,MouseEvent.BUTTON1);
	}

	void button(java.awt.Button b) throws Exception {
		// The event reaches the button's ActionListeners, which is how trybt and setbt act in the
		// tests below.
		EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,"")));
	}

	/** The colour at board coordinates of what the game last drew. */
	int pixel(int x,int y){
		// Masking off alpha lets results be compared with plain 0xRRGGBB values such as 0xffffff.
		return ((BufferedImage) a.imgbf).getRGB(x,y) & 0xffffff;
	}

	static int card(int suit,int rank){
		// Ranks run 1 to 13 and suits 0 to 3, giving 1 to 52; for example, card(1,9) is 22.
		return suit * 13 + rank;
	}

	/** Lays a known board: foundation slot 0 holds the 5 of suit 0 (start rank 5), the piles one card each (0 empty), the hand as given (top last). */
	static void lay(vcross v,int [] piles,int... hand){
		for(int [] r : v.di){
			Arrays.fill(r,0);
		}
		v.di[1][0] = 5;
		v.di[2][0] = card(0,5);
		v.difst = 5;
		v.dinum = 1;
		for(int [] r : v.ba){
			Arrays.fill(r,0);
		}
		for(int i=0;i<5;i++){
			// A pile given as 0 gets count 0, which makes it an empty pile.
			v.ba[0][i] = piles[i] > 0 ? 1 : 0;
			v.ba[1][i] = piles[i];
		}
		Arrays.fill(v.te,0);
		Arrays.fill(v.st,0);
		// The last card given is the top; in lay(a,p,card(0,6),card(2,8)), te[1] holds the 8,
		// which is the card a click on the hand takes first.
		System.arraycopy(hand,0,v.te,0,hand.length);
		v.tenum = hand.length;
		v.stnum = 0;
	}

	/** Pile tops K, J, 9, 7, 3: nothing stacks, nothing reaches a foundation. */
	static final int [] STUCK = {card(1,13),card(2,11),card(3,9),card(1,7),card(2,3)};

	void draw() throws Exception {
		// Redraws the laid board into the buffer that pixel reads.
		EventQueue.invokeAndWait(() -> a.playgame(a.gbf));
	}

	@Test
	public void startDealsTheBoardFromTheImages() throws Exception {
		open();
		assertEquals(72,vcross.cdw);
		assertEquals(96,vcross.cdh);
		assertEquals(3,vcross.backmax);
		// The 52 faces and their dark copies must all load: one on the foundation, five on the
		// piles and 46 in the hand make 52, each seen exactly once.
		assertFalse(a.mt.isErrorAny());
		int [] seen = new int[53];
		for(int k=1;k<=52;k++){
			assertNotNull(a.cardimg[k]);
			assertNotNull(a.darkimg[k]);
		}
		assertEquals("開　始",a.trybt.getLabel());
		assertEquals("設　定",a.setbt.getLabel());
		assertEquals(1,a.dinum);
		assertEquals(46,a.tenum);
		seen[a.di[2][0]]++;
		for(int i=0;i<5;i++){
			assertEquals(1,a.ba[0][i]);
			seen[a.ba[1][i]]++;
		}
		for(int i=0;i<46;i++){
			seen[a.te[i]]++;
		}
		for(int k=1;k<=52;k++){
			assertEquals("card " + k,1,seen[k]);
		}
		// The top hand card is drawn white at this point.
		assertEquals(0xffffff,pixel(a.tex + 40,a.tey + 60));//手札の白いカード
	}

	@Test
	public void startButtonDealsAgain() throws Exception {
		open();
		// A stuck board with one card in hand proves the start button really redeals.
		lay(a,STUCK,card(3,13));
		button(a.trybt);
		assertEquals(1,a.dinum);
		assertEquals(46,a.tenum);
		assertEquals(0,a.stnum);
		assertTrue(a.cardcheck());
	}

	/** Clicks 設定 and returns the modal dialog once it shows. */
	SetVcs settings() throws Exception {
		// invokeLater is used because a modal dialog blocks its handler until it closes; the test
		// thread polls the window list for up to 200 × 50 ms.
		EventQueue.invokeLater(() -> a.actionPerformed(new ActionEvent(a.setbt,ActionEvent.ACTION_PERFORMED,"")));
		for(int n=0;n<200;n++){
			for(Window w : Window.getWindows()){
				if(w instanceof SetVcs && w.isShowing()){
					return (SetVcs) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no settings dialog");
	}

	void answer(SetVcs d,java.awt.Button b) throws Exception {
		button(b);
		// After the dialog goes away, two syncs let the handler finish and then let whatever it
		// queued run too.
		while(d.isShowing()){
			Thread.sleep(20);
		}
		sync();
		sync();
	}

	@Test
	public void settingsChangeRestartsAndCancelKeepsAll() throws Exception {
		open();
		lay(a,STUCK,card(3,13));
		SetVcs d = settings();
		// On a fresh class load these defaults are stfl 3 and bafl 2.
		assertTrue(d.stcb[3].getState());//一切無視
		assertTrue(d.bacb[1].getState());//全てどこでも
		EventQueue.invokeAndWait(() -> {
			d.stcb[0].setState(true);
			// x = 20 + cdw + 20 falls in the second column, (cdw + 20) / (cdw + 10) = 1, so n is 2
			// and backnum becomes 2.
			d.pn.dispatchEvent(new MouseEvent(d.pn,MouseEvent.MOUSE_PRESSED,0,0,20 + vcross.cdw + 20,d.bky + 10,1,false,MouseEvent.BUTTON1));
		});
		answer(d,d.okbt);
		assertEquals(0,vcross.stfl);
		assertEquals(2,vcross.backnum);
		// A changed setting deals a new game, so the one-card hand laid above becomes 46 cards.
		assertEquals(46,a.tenum);//新しいゲーム

		lay(a,STUCK,card(3,13));
		SetVcs c = settings();
		EventQueue.invokeAndWait(() -> {
			c.stcb[1].setState(true);
			c.tecb.setState(true);
		});
		// Cancel copies nothing, so both the settings and the laid board stay as they were.
		answer(c,c.canbt);
		assertEquals(0,vcross.stfl);
		assertFalse(vcross.tefl);
		assertEquals(1,a.tenum);
		assertEquals(card(3,13),a.te[0]);
	}

	@Test
	public void clickSelectsDarkThenMovesOrGoesToFoundation() throws Exception {
		open();
		lay(a,new int[]{card(1,9),0,0,0,0},card(0,6),card(2,8));
		draw();
		int before = pixel(a.tex + 40,a.tey + 60);
		// The first click selects the top hand card (8 of suit 2), which is then drawn darker, so
		// its red value drops.
		click(a.tex + 10,a.tey + 10);
		assertTrue(a.chofl);
		int after = pixel(a.tex + 40,a.tey + 60);
		assertTrue(new Color(after).getRed() < new Color(before).getRed());
		// Clicking pile 0 puts the 8 on the 9 there: the count goes from 1 to 2 and ba[2][0] holds
		// the 8.
		click(a.bxy[0][0] + 10,a.bxy[0][1] + 10);
		assertFalse(a.chofl);
		assertEquals(2,a.ba[0][0]);
		assertEquals(card(2,8),a.ba[2][0]);
		click(a.tex + 10,a.tey + 10);//6 of suit 0 goes up at once
		assertEquals(2,a.dinum);
		assertEquals(card(0,6),a.di[2][0]);
		assertEquals(0,a.tenum);
	}

	@Test
	public void dragShowsCardAndLandsOrReturns() throws Exception {
		open();
		lay(a,new int[]{card(1,9),card(1,3),0,0,0},card(3,1),card(2,8));
		draw();
		mouse(MouseEvent.MOUSE_PRESSED,a.tex + 10,a.tey + 10,MouseEvent.BUTTON1);
		// During the drag, the card is drawn at the pointer, 140 px lower, while the ace under it
		// still shows in the hand.
		mouse(MouseEvent.MOUSE_DRAGGED,a.tex + 10,a.tey + 150,MouseEvent.BUTTON1);
		assertEquals(0xffffff,pixel(a.tex + 40,a.tey + 200));//ドラッグ中のカード
		assertEquals(0xffffff,pixel(a.tex + 40,a.tey + 60));//下のカード
		mouse(MouseEvent.MOUSE_DRAGGED,a.bxy[0][0] + 10,a.bxy[0][1] + 10,MouseEvent.BUTTON1);
		// Releasing over pile 0 lands the 8 there, leaving the ace alone in the hand.
		mouse(MouseEvent.MOUSE_RELEASED,a.bxy[0][0] + 10,a.bxy[0][1] + 10,MouseEvent.BUTTON1);
		assertEquals(card(2,8),a.ba[2][0]);
		assertEquals(1,a.tenum);
		mouse(MouseEvent.MOUSE_PRESSED,a.tex + 10,a.tey + 10,MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED,a.bxy[1][0] + 10,a.bxy[1][1] + 10,MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED,a.bxy[1][0] + 10,a.bxy[1][1] + 10,MouseEvent.BUTTON1);
		// Pile 1 stays at one card because dropping the ace on the 3 is refused, and the ace stays
		// in the hand.
		assertEquals(1,a.ba[0][1]);//Aは3の上に置けない
		assertEquals(1,a.tenum);
		click(a.tex + 10,a.tey + 10);//選択中はドラッグしない
		mouse(MouseEvent.MOUSE_PRESSED,a.tex + 10,a.tey + 10,MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED,a.stx + 10,a.sty + 10,MouseEvent.BUTTON1);
		// The drag to the discard is ignored while a card is selected, so nothing moves to the
		// discard.
		mouse(MouseEvent.MOUSE_RELEASED,a.stx + 10,a.sty + 10,MouseEvent.BUTTON1);
		assertEquals(1,a.tenum);
		assertEquals(0,a.stnum);
	}

	@Test
	public void emptyHandTakesBackTheDiscard() throws Exception {
		open();
		lay(a,STUCK);
		// The hand is empty; the discard holds the 2 and, on top, the 4 of suit 3.
		a.st[0] = card(3,2);
		a.st[1] = card(3,4);
		a.stnum = 2;
		draw();
		// With tefl off, a red mark is drawn in the empty hand; with tefl on, a green mark is
		// drawn 26 px lower.
		assertEquals(0xff0000,pixel(a.tex + 12,a.tey + 22));//赤い×
		vcross.tefl = true;
		draw();
		assertEquals(0x00ff00,pixel(a.tex + 12,a.tey + 48));//緑の〇
		// The discard comes back reversed: st [2,4] becomes te [4,2], so the 2 that lay under the
		// 4 is now the top of the hand.
		click(a.tex + 10,a.tey + 10);
		assertEquals(2,a.tenum);
		assertEquals(0,a.stnum);
		assertEquals(card(3,2),a.te[1]);
		assertEquals(card(3,4),a.te[0]);
	}

	boolean redMessage(){
		// Scans a 150 × 18 px strip starting 36 px below the first foundation slot.
		for(int x=a.tex;x<a.tex + 150;x++){
			for(int y=a.dxy[0][1] + 36;y<a.dxy[0][1] + 54;y++){
				if(pixel(x,y) == 0xff0000){
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void noMovesMessage() throws Exception {
		open();
		lay(a,STUCK,card(3,13));
		// The king is selected and then discarded; with no move left, the red message is drawn but
		// finishfl stays false.
		click(a.tex + 10,a.tey + 10);
		click(a.stx + 10,a.sty + 10);
		assertEquals(1,a.stnum);
		assertFalse(a.finishfl);
		assertTrue(redMessage());
	}

	@Test
	public void completionSpellsCongratulation() throws Exception {
		open();
		lay(a,STUCK,card(0,6));
		// Forcing dinum to 51 makes the 6 going onto the foundation the 52nd card, which completes
		// the game.
		a.dinum = 51;
		click(a.tex + 10,a.tey + 10);
		assertEquals(52,a.dinum);
		// mtnum advances outside the test thread, so the test sleeps for up to 100 × 50 ms until
		// it reaches 17.
		for(int n=0;n<100 && a.mtnum < 17;n++){
			Thread.sleep(50);
		}
		assertEquals(17,a.mtnum);
		draw();
		boolean black = false;
		// Looks for a black pixel across the kanlen-wide span centred on the board, 8 px above its
		// middle.
		for(int x=(a.allx - a.kanlen) / 2;x<(a.allx + a.kanlen) / 2;x++){
			black |= pixel(x,a.ally / 2 - 8) == 0;
		}
		assertTrue(black);
	}

	@Test
	public void twoRightClicksInTheCornerMarkAHint() throws Exception {
		open();
		// Only pile 2's 6 of suit 0 can move, onto the 5 on the foundation.
		lay(a,new int[]{card(1,13),card(2,11),card(0,6),card(1,7),card(2,3)});
		draw();
		int before = pixel(a.bxy[2][0] + 40,a.bxy[2][1] + 60);
		for(int n=0;n<2;n++){
			// The corner point is x allx + 4 and y -zy + 5, which after the zx and zy shift lies
			// just right of the board near the top of the applet.
			mouse(MouseEvent.MOUSE_PRESSED,a.allx + 4,-a.zy + 5,MouseEvent.BUTTON3);
			mouse(MouseEvent.MOUSE_RELEASED,a.allx + 4,-a.zy + 5,MouseEvent.BUTTON3);
			mouse(MouseEvent.MOUSE_CLICKED,a.allx + 4,-a.zy + 5,MouseEvent.BUTTON3);
		}
		assertTrue(a.chofl);
		// Two right clicks select pile 2 as a hint (bfpl 3, bfx 2) and change how it is drawn;
		// moving the mouse then clears hntfl.
		assertEquals(3,a.bfpl);
		assertEquals(2,a.bfx);
		assertTrue(pixel(a.bxy[2][0] + 40,a.bxy[2][1] + 60) != before);
		mouse(MouseEvent.MOUSE_MOVED,0,0,MouseEvent.NOBUTTON);
		assertFalse(a.hntfl);
	}

	@Test
	public void closingStopsDestroysAndDisposes() throws Exception {
		open();
		// AppletViewer's close handler calls stop and destroy, which leave th null and remove the
		// mouse listeners, then disposes the frame.
		EventQueue.invokeAndWait(() -> viewer.dispatchEvent(new WindowEvent(viewer,WindowEvent.WINDOW_CLOSING)));
		assertFalse(viewer.isDisplayable());
		assertNull(a.th);
		assertEquals(0,a.getMouseListeners().length);
	}

	@Test
	public void checksetSuitSpaceAndAceRules() throws Exception {
		vcross v = new vcross();
		int nine = card(0,9);
		vcross.stfl = 0;//同一スーツ
		// With stfl 0, a card must be the same suit and exactly one rank lower; 7 on 9 fails.
		assertTrue(v.checkset(nine,card(0,8),0,true));
		assertFalse(v.checkset(nine,card(2,8),0,true));
		assertFalse(v.checkset(nine,card(0,7),0,true));
		vcross.stfl = 1;//別色
		// Suits 0 and 1 count as different colours and suits 0 and 2 as the same colour.
		assertTrue(v.checkset(nine,card(1,8),0,true));
		assertFalse(v.checkset(nine,card(2,8),0,true));
		vcross.stfl = 2;//同色
		assertTrue(v.checkset(nine,card(2,8),0,true));
		assertFalse(v.checkset(nine,card(3,8),0,true));
		vcross.stfl = 3;//一切無視
		assertTrue(v.checkset(nine,card(3,8),0,true));
		assertTrue(v.checkset(card(1,1),card(2,13),0,true));//Aの上にK
		// An ace takes a king only when the last argument is true.
		assertFalse(v.checkset(card(1,1),card(2,13),0,false));
		v.difst = 5;
		vcross.bafl = 1;//KINGのみ
		// A base of 0 is an empty space: bafl 1 takes only a king, and bafl 2 takes any card.
		assertTrue(v.checkset(0,card(1,13),0,true));
		assertFalse(v.checkset(0,card(1,12),0,true));
		vcross.bafl = 2;//全てどこでも
		assertTrue(v.checkset(0,card(1,12),0,true));
		vcross.bafl = 3;//Aのあと次の前
		// With bafl 3 the empty space takes the rank just below difst: with difst 5 that is 4, and
		// with difst 1 it wraps to 13.
		assertTrue(v.checkset(0,card(1,4),0,true));
		assertFalse(v.checkset(0,card(1,13),0,true));
		v.difst = 1;
		assertTrue(v.checkset(0,card(1,13),0,true));
		// An empty card never goes onto an empty space.
		assertFalse(v.checkset(0,0,0,true));
	}

	@Test
	public void daikenStartRankSuitKingThenAceAndOneSlot() throws Exception {
		vcross v = new vcross();
		lay(v,STUCK,card(2,5),card(3,5));
		// The 6 of suit 0 follows the 5 in slot 0, but a 6 of another suit or a 7 does not; with
		// false, nothing is moved.
		assertTrue(v.daiken(card(0,6),1,0,false,0));
		assertFalse(v.daiken(card(1,6),1,0,false,0));//別スーツ
		assertFalse(v.daiken(card(0,7),1,0,false,0));
		assertFalse(v.daiken(card(0,6),1,0,false,2));//dp 2: 空き枠は5のみ
		// With true, the 5 of suit 3 leaves the hand (source 1, tenum 2 to 1) and fills empty slot
		// 2, so dinum goes from 1 to 2.
		assertTrue(v.daiken(card(3,5),1,0,true,3));//空き枠 2 に手札の5
		assertEquals(card(3,5),v.di[2][2]);
		assertEquals(2,v.dinum);
		assertEquals(1,v.tenum);
		v.di[1][1] = 13;
		v.di[0][1] = 1;
		v.di[2][1] = card(1,13);
		// With source 3 and index 0 the ace leaves pile 0, whose count drops from 1 to 0, and goes
		// onto the king in slot 1.
		assertTrue(v.daiken(card(1,1),3,0,true,0));//Kの次はA
		assertEquals(card(1,1),v.di[2][1]);
		assertEquals(0,v.ba[0][0]);
		assertFalse(v.daiken(card(1,2),2,0,false,1));
	}

	@Test
	public void cardcheckFindsEachKindOfMove() throws Exception {
		vcross v = new vcross();
		vcross.stfl = 3;
		vcross.bafl = 2;
		vcross.msgfl = true;
		vcross.tefl = false;
		lay(v,STUCK,card(3,13),card(3,13));
		// Two kings cannot move anywhere, so this is false while msgfl is on; with msgfl off the
		// same board returns true.
		assertFalse(v.cardcheck());
		vcross.msgfl = false;
		assertTrue(v.cardcheck());
		vcross.msgfl = true;
		v.te[0] = card(3,10);//手札の下のカードも
		// The 10 under the top king can go on the jack, and cards under the top of the hand are
		// checked too.
		assertTrue(v.cardcheck());
		lay(v,STUCK,card(3,13));
		v.st[0] = card(3,10);
		v.st[1] = card(3,13);
		v.stnum = 2;
		// With tefl off the discard's 10 does not count; with tefl on it does.
		assertFalse(v.cardcheck());
		vcross.tefl = true;//捨て札は手持無しで有効
		assertTrue(v.cardcheck());
		vcross.tefl = false;
		lay(v,new int[]{card(1,13),0,card(3,9),card(1,7),card(2,3)});
		// Pile 1 is empty, and bafl 2 lets any card go there.
		assertTrue(v.cardcheck());//空き
		v.ba[0][1] = 2;
		v.ba[1][1] = card(0,6);
		// Pile 1 holds the 6 of suit 0 under the 6 of suit 3; the buried 6 can go onto the
		// foundation's 5.
		v.ba[2][1] = card(3,6);//6の下が台へ
		v.hntfl = true;
		assertTrue(v.cardcheck());
		// With hntfl set, cardcheck records the pile in bfx and sets chofl.
		assertEquals(1,v.bfx);
		assertTrue(v.chofl);
	}
}
