/*
 * Runs the Vanishing Cross patience game as an AWT applet. A background thread waits for the card
 * sheet and the back sheet, slices them into face images and dimmed copies, lays out the board and
 * deals. Mouse events then move cards between the hand, the discard pile, five base columns
 * arranged as a cross, and four foundation slots at its corners. A move is either a drag, or a
 * click that selects a card followed by a click on its target: checkset decides whether a card may
 * go on a base column, daiken whether it may go on a foundation (and makes that move), and
 * cardcheck uses both to search for any legal move. Card numbers 1-52 hold suit as (n-1)/13 and
 * rank as (n-1)%13+1, and 0 means no card in ba, te, st and di[2]. All drawing goes into the imgbf
 * buffer, which paint copies into the framed imgfix image before putting it on screen.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

/**
 * The applet is its own listener for both buttons and all mouse events, and the Runnable of both
 * the loading thread and the winning-message thread; all of them share state through the fields
 * below.
 */
public class vcross extends Applet implements ActionListener,MouseListener,MouseMotionListener,Runnable {
	
	private static final long serialVersionUID = 1L;
	
	Image [] cardimg = new Image[54];//トランプオリジナル画像
	Image [] darkimg = new Image[54];//トランプ背暗画像
	static Image [] backimg = new Image[13];//トランプ裏面画像
	Image cdimg,bkimg,dkimg;//トランプ、裏面、暗画像
	Graphics gfix,gbf,gdr;//Graphicsクラス
	Image imgfix,imgbf,imgdr;//Imageクラス
	MediaTracker mt;//MediaTrackerクラス
	Thread th = null;//スレッド
	/**
	 * 0 while tracker group 0 (the two sheets) loads, 1 while the sliced images load, 2 when play
	 * is ready; the message loop in run raises it from 3 to 17, and restart sets it back to 2.
	 */
	int mtnum;//MediaTracker動作状態番号
	//ベースエリア  ba[0][列]←列ごとの枚数
	//              ba[1..20][列]←トランプ番号
			int [][] ba = new int [21][5];
	//手持ち札  te[]←トランプ番号
			int [] te = new int [48];
	//捨て札  st[]←トランプ番号
			int [] st = new int [48];
	//暗記札  di[0][]←スーツ 0-3
	//        di[1][]←数値 1-13
	//        di[2][]←トランプ番号
			int [][] di = new int [3][4];
	//ベースエリア所定座標 []    座標→0 1
	//                     [][]  ベース番号→0 1 2 3 4 
			int [][] bxy = new int [5][2];
	//ディーリング所定座標 []    座標→0 1
	//                     [][]  ディーリング番号→0 1 2 3
			int [][] dxy = new int [4][2];
	
	/**
	 * run sets these by dividing the card sheet's width by 13 and its height by 4.
	 */
	static int cdw,cdh;//トランプカード横幅、高さ
	/**
	 * The number of cdw-wide slices in the back sheet, capped at 13.
	 */
	static int backmax;//最大裏索引数 1 … 13
	static int backnum;//現在の裏索引数 1 … backmax
	static boolean chngfl;//パラメータ変更あり
	static boolean tefl;//捨て札は手持無しで有効
	/**
	 * Modes 1 and 2 compare suit indexes modulo 2 in checkset.
	 */
	static int stfl;//スーツ条件 0:同一スーツ 1:別色 2:同色 3:一切無視
	static boolean msgfl;//置けない時のメッセージ表示
	/**
	 * Read only by checkset, when the target base column is empty.
	 */
	static int bafl;//最初の暗記札条件 1:KINGのみ(1) 2:全てどこでも(2) 3:Aのあと次の前(3)
	
	/**
	 * cardini sets both to the same gap.
	 */
	int w,h;//w:カード間の横幅 h:カード間の高さ
	/**
	 * Counts the cards on the foundations, including the one dealt there, so 52 means the game is
	 * won.
	 */
	int dinum;//現在の暗記札枚数
	int tenum;//現在の手持ち札枚数
	int stnum;//現在の捨て札枚数
	Button trybt,setbt;//Buttonクラス
	
	/**
	 * cardset first stores a card number here, then replaces it with that card's rank; every
	 * foundation starts at this rank, and an empty one accepts only this rank.
	 */
	int difst;//最初の暗記枚数（数値）の条件
	
	int tex;//手持ち札を置く絶対x座標
	int tey;//手持ち札を置く絶対y座標
	
	int stx;//捨て札を置く絶対x座標
	int sty;//捨て札を置く絶対y座標
	
	int chox;//ベースエリアあるいはディーリングエリア所定座標0-4
	
	/**
	 * 0 means the press fell outside every area; the drag handling in mouseDragged and
	 * mouseReleased then does nothing.
	 */
	int prspl;//1:手持ち、2:捨て札、3:ベースエリア、4:ディーリング
	/**
	 * Compared with the release point to tell a click from a drop.
	 */
	int dr1stx,dr1sty;//ドラッグの始まった時点での座標
	boolean dspfl;//openwaitのメッセージ点滅用
	boolean finishfl;//終了条件成立フラグ
	boolean drgst;//ドラッグ開始判定
	int drx,dry;//ドラッグ中カードの座標
	/**
	 * Kept so that a dragged card stays under the pointer at the point where it was grabbed.
	 */
	int distx,disty;//クリック時の、カードの左上隅からの距離
	
	//暗記札選択判定用
	boolean chofl;//暗記札選択中フラグ
	int bfx;//ベースエリアの暗記札
	int bfn;//暗記する/した トランプ番号
	/**
	 * 0 means nothing is selected.
	 */
	int bfpl;//暗記する/した 置き場所 1:手持ち、2:捨て札、3:ベースエリア
	
	/**
	 * Set by two right clicks in mouseClicked and cleared by any mouse move; while it is set,
	 * cardcheck stores the playable card it finds as the selection.
	 */
	boolean hntfl;//隠し機能実行判定フラグ
	int hntcnt;//隠し機能実行ボタン判定用カウンタ
	final int zx = 8;//Appletのサイズから見たセットの開始x座標
	final int zy = 38;//Appletのサイズから見たセットの開始y座標
	/**
	 * The size of the board buffers, i.e. the applet size minus the borders.
	 */
	int allx,ally;//全体におけるx軸連動範囲とy軸連動範囲
	Font f1 = new Font("TimesRoman",Font.BOLD,30);
	String kans = "CONGRATULATION!";
	/**
	 * The pixel width of the message in f1, used to centre it.
	 */
	int kanlen = getFontMetrics(f1).stringWidth(kans);//完成メッセージ幅
	
	/**
	 * Builds the three offscreen images, the two buttons and the listeners, starts the two sheets
	 * under tracker ID 0, and draws the fixed frame once into imgfix. Cards cannot be sliced here,
	 * because their size depends on the loaded sheet.
	 */
	public void init() {
		setLayout(null);
    	// allx leaves zx on each side; ally leaves the zy band for title and buttons and 23 pixels
    	// under the board for the footer, e.g. a 640x480 applet gives a 624x419 board.
    	allx = this.getSize().width - zx*2;
    	ally = this.getSize().height - zy - 23;
    	setBackground(new Color(208,158,0));//表示BackColor全体
    	setForeground(Color.black);//表示ForeColor全体
		imgfix = createImage(getSize().width,getSize().height);
		gfix = imgfix.getGraphics();
		// Only this second colour stays on the component. openwait, playgame and mouseDragged
		// clear the board with getBackground(), so the board is green, while dspset paints the
		// frame tan directly.
		setBackground(new Color(0,128,0));//トランプBackColor
		setForeground(Color.black);//トランプForeColor
		imgbf = createImage(allx,ally);
		gbf = imgbf.getGraphics();
		imgdr = createImage(allx,ally);
		gdr = imgdr.getGraphics();
		dspfl = true;
    	mtnum = 0;
    	msgfl = true;
    	add(trybt = new Button("開　始"));
        trybt.setBounds(50,10,60,20);
        add(setbt = new Button("設　定"));
        setbt.setBounds(130,10,60,20);
    	trybt.addActionListener(this);
    	setbt.addActionListener(this);
    	addMouseListener(this);
    	addMouseMotionListener(this);    	
    	mt = new MediaTracker(this);
    	cdimg = getImage(getCodeBase(),"trump.gif");
    	mt.addImage(cdimg,0);
    	bkimg = getImage(getCodeBase(),"back.gif");
    	mt.addImage(bkimg,0);
    	backnum = 1;
    	dspset(gfix);
	}
	
	/**
	 * Called once from run after group 0 loads. It makes the dimmed sheet and crops both sheets
	 * into cardimg and darkimg at index k, with sheet row i as the suit and column j as the rank
	 * minus one (e.g. row 2, column 0 gives card 27), and crops the back sheet into backimg. All
	 * of these go into tracker group 1, which run waits for. It then computes the board geometry,
	 * sets the default rules and deals.
	 */
	public void cardini(){//トランプイメージ分割等
		mt = new MediaTracker(this);
		dkimg = createImage(new FilteredImageSource(cdimg.getSource(),new DarkFilter()));
		mt.addImage(dkimg,1);
	    int i,j,k;
		for(i=0;i<4;i++){
			for(j=0;j<13;j++){
	    		k = i * 13 + j + 1;
	    		cardimg[k] = createImage(new FilteredImageSource(cdimg.getSource(),new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
	    		darkimg[k] = createImage(new FilteredImageSource(dkimg.getSource(),new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
	        	mt.addImage(cardimg[k],1);
	        	mt.addImage(darkimg[k],1);
			}
		}
		for(i=0;i<backmax;i++){
    		backimg[i] = createImage(new FilteredImageSource(bkimg.getSource(),new CropImageFilter(i*cdw,0,cdw,cdh)));
        	mt.addImage(backimg[i],1);
		}
		
		// Three card rows, two gaps and 40 spare pixels fill the board height; e.g. ally 419 and
		// cdh 96 give w = h = (419-288-40)/2 = 45 with integer division.
		w = h = (ally - cdh * 3 - 40) / 2;
		
// w:水平方向カードセット間隔 tex = (x軸全体 - 5 * カード横幅 - 4 * w) / 2
		tex = (allx - 5 * cdw - 4 * w) / 2;
// h:垂直方向カードセット間隔 k = (y軸全体 - 3 * カード高さ - 2 * h) / 2
		k = (ally - 3 * cdh - 2 * h) / 2;
		// The middle row lies one card and one gap lower, e.g. 20+96+45 = 161.
		tey = k + cdh + h;

		// Grid column c starts at tex + c*(cdw+w); the hand is column 0 and the discard pile
		// column 1, both in the middle row.
		stx = tex + cdw + w;
		sty = tey;
		// The foundations sit in columns 2 and 4 of the top and bottom rows, at the corners of the
		// cross.
		dxy[0][0] = tex + 2 * (cdw + w);
		dxy[1][0] = tex + 4 * (cdw + w);
		dxy[2][0] = dxy[0][0];
		dxy[3][0] = dxy[1][0];
		dxy[0][1] = k;
		dxy[1][1] = k;
		dxy[2][1] = k + 2 * (cdh + h);
		dxy[3][1] = dxy[2][1];
		
		// Base column 0 is the top of the cross (column 3, top row), 1 to 3 form the middle row in
		// columns 2 to 4, and 4 is the bottom; all hit tests and drawing loops index the areas
		// through bxy and dxy.
		bxy[0][0] = tex + 3 * (cdw + w);
		bxy[1][0] = dxy[0][0];
		bxy[2][0] = bxy[0][0];
		bxy[3][0] = dxy[1][0];
		bxy[4][0] = bxy[0][0];
		bxy[0][1] = dxy[0][1];
		bxy[1][1] = tey;
		bxy[2][1] = tey;
		bxy[3][1] = tey;
		bxy[4][1] = dxy[2][1];
		
    	//パラメータ初期設定 設定変更対応
		stfl = 3;
		tefl = false;
		msgfl = true;
		bafl = 2;
		restart();
	}

	/**
	 * Clears all piles and the selection and hint state, then deals again until cardcheck finds a
	 * legal move, so a new game does not start stuck; when msgfl is false cardcheck always returns
	 * true and the first deal stays.
	 */
	public void restart(){//リスタート
		int i,j;
		for(i=0;i<5;i++){
			for(j=0;j<=20;j++){
				ba[j][i] = 0;
			}
		}
		for(i=0;i<4;i++){
			for(j=0;j<3;j++){
				di[j][i] = 0;
			}
		}
		for(i=0;i<48;i++){
			te[i] = 0;
			st[i] = 0;
		}
		// True hides the no-more-moves text.
		finishfl = true;
		chofl = false;
		hntfl = false;
		hntcnt = 0;
		// A finished game's message loop leaves mtnum at 17; resetting it lets the next win run
		// the animation again.
		mtnum = 2;
		do{
			cardset();//トランプカットセット
		}while(cardcheck() == false);	//置ける札があるかのcheckを兼ねる				
	}

	/**
	 * Deals a shuffled deck: rd[0] starts foundation slot 0, rd[1..5] go one per base column, and
	 * rd[6..51] form the 46-card hand with te[45] on top.
	 */
	public void cardset(){//トランプセット
		int [] rd = new int[52];//トランプ番号配列
		int i,num,es;
		for(i=0;i<52;i++){
			rd[i] = i + 1;
		}
		// Each step swaps position i with a random position from i to 51, so every order of the 52
		// cards can occur.
		for(i=0;i<51;i++){
    		num = (int)(Math.random()*(52 - i));
    		es = rd[num + i];
    		rd[num + i] = rd[i];
    		rd[i] = es;
		}
		difst = rd[0];//最初の暗記番号
		// e.g. card 27 gives suit 2 and rank 1.
		di[0][0] = (difst - 1) / 13;
		di[1][0] = (difst - 1) % 13 + 1;
		di[2][0] = difst;
		difst = di[1][0];
		for(i=0;i<5;i++){
			ba[1][i] = rd[i+1];//1-5
			ba[0][i] = 1;
		}
		for(i=0;i<46;i++){
			te[i] = rd[i+6];//6-51
		}
		// dinum starts at 1 for the card already on foundation 0.
		dinum = 1;
		stnum = 0;
		tenum = 46;
	}

	public void paint(Graphics g){
		gfix.drawImage(imgbf,zx,zy,this);
		g.drawImage(imgfix,0,0,this);
	}

	/**
	 * update is overridden so the window is not cleared before paint. paint lays imgbf into imgfix
	 * at the board offset, then copies the whole image.
	 */
	public void update(Graphics g){
		paint(g);
	}
	
	/**
	 * A thread is made only before loading ends; after mtnum reaches 2, a thread comes only from
	 * playgame when the game is won.
	 */
	public void start(){
    	if(th == null && mtnum < 2){
    		th = new Thread(this);
    		th.start();
    	}
    	repaint();
    }

    public void stop(){
    	if(th != null && mtnum >= 2){
    		th = null;
    	}
    }

    public void destroy(){
    	gfix.dispose();
    	gbf.dispose();
    	gdr.dispose();
    	removeMouseListener(this);
    	removeMouseMotionListener(this);
    }//ブラウザ終了時
    
	/**
	 * One Runnable serves two jobs, chosen by mtnum: below 2 it loads and prepares the game, and
	 * at 2 it animates the winning message.
	 */
	public void run(){
		if(mtnum < 2){
			dspfl = true;
			// checkID with true starts loading group 0 and returns true once both sheets are done;
			// meanwhile openwait is called every 500 ms.
			while(mt.checkID(0,true) == false){
				openwait(gbf);
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){}
			}
			// The sheet holds 13 columns and 4 rows. Adding 1 before dividing lets a width one
			// pixel short still divide evenly, e.g. 935 gives 936/13 = 72 instead of 71.
			cdw = (cdimg.getWidth(this) + 1) / 13;
			cdh = (cdimg.getHeight(this) + 1) / 4;
			backmax = (bkimg.getWidth(this) + 1) / cdw;
			if(backmax > 13){
				backmax = 13;
			}
			// mtnum 1 switches openwait's text from Loading to Setting.
			mtnum = 1;
			openwait(gbf);
			cardini();
			while(mt.checkID(1,true) == false){
				openwait(gbf);
				try{
					Thread.sleep(500);
				}catch(InterruptedException e){}
			}
			mtnum = 2;
			// stop clears th only from here on, and once mtnum is 2 start makes no new thread, so a
			// browser's stop and start neither load twice nor run the message loop. These loops do
			// not watch th.
			stop();
			playgame(gbf);
		}else if(mtnum == 2){
			// kans has 15 characters and mtnum runs from 3 to 17, so kansei draws 1 to 15 leading
			// characters, adding one every 150 ms over the board that playgame drew.
			for(int i=0;i<15;i++){//メッセージループ
				mtnum++;
				kansei(gbf);
				try{
					Thread.sleep(150);
				}catch(InterruptedException e){}
			}
			// mtnum is now 17, so later playgame calls draw the whole message at once; stop clears
			// th because mtnum is at least 2.
			stop();
		}
	}

	/**
	 * Clears the board each call but draws the text only on every second call, so with run's 500
	 * ms sleep the text blinks.
	 */
	public void openwait(Graphics g){//MediaTracker待ちメッセージ枠内
    	
    	g.setColor(this.getBackground());
		g.fillRect(0,0,allx,ally);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.setColor(new Color(255,255,0));
		if(dspfl == false){
			dspfl = true;
		}else{
			dspfl = false;
            if(mtnum == 0){
                g.drawString("Loading .....",(allx - 130) / 2,(ally - 120) / 2);
            }else{
                g.drawString("Setting .....",(allx - 130) / 2,(ally - 120) / 2);
            }
		}
		repaint();
    }
    
    /**
     * Nothing is cleared, so each longer prefix is drawn over the previous one at the same place.
     */
    public void kansei(Graphics g){//終了メッセージループ内
    	g.drawString(kans.substring(0,(mtnum - 2)),(allx - kanlen) / 2,ally / 2);
		repaint();    	
    }
    
    /**
     * Draws the outer frame, title, footer and a two-pixel bevel around the board area at (zx,zy)
     * into gfix. paint copies the board over the inner area each time, so the frame itself is
     * drawn only once.
     */
    public void dspset(Graphics g){//表示枠他 (open)最初1回のみ表示
    	g.setColor(new Color(208,158,0));
		g.fillRect(0,0,this.getSize().width,this.getSize().height);//表示BackColor
		g.setColor(Color.black);
		g.drawRect(5,5,this.getSize().width - 11,this.getSize().height - 26);
		g.drawLine(5,35,allx + zx + 2,35);
		g.setFont(new Font("TimesRoman",Font.BOLD,26));
		g.drawString("V A N I S H I N G   C R O S S",allx - 485,30);
		g.setFont(new Font("TimesRoman",Font.PLAIN,12));
		g.drawString("Vanishing Cross  Ver1.0",15,ally + 54);
		g.drawString("Copyright (c) 2006- Sample  All rights reserved",allx - 235,ally + 54);
		g.setColor(new Color(0,96,0));
		g.drawLine(zx - 2,zy - 2,allx + zx + 1,zy - 2);
		g.drawLine(zx - 2,zy - 1,allx + zx,zy - 1);
		g.drawLine(zx - 2,zy,zx - 2,ally + zy + 1);
		g.drawLine(zx - 1,zy,zx - 1,ally + zy);
		g.setColor(new Color(0,158,0));
		g.drawLine(allx + zx + 1,zy - 1,allx + zx + 1,ally + zy + 1);
		g.drawLine(allx + zx,zy,allx + zx,ally + zy + 1);
		g.drawLine(zx,ally + zy,allx + zx - 1,ally + zy);
		g.drawLine(zx - 1,ally + zy + 1,allx + zx - 1,ally + zy + 1);    	
    }
    
    /**
     * Rebuilds the whole board in gbf from the pile arrays and then repaints; it is called after
     * every change. A card selected by click (chofl) is drawn from darkimg in the pile named by
     * bfpl, and for base columns only in column bfx.
     */
    public void playgame(Graphics g){//カードテーブル描画
    	
    	g.setColor(this.getBackground());
		g.fillRect(0,0,allx,ally);
		g.setColor(Color.black);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		// The counters are drawn above the hand column, on the foundation row's y.
		g.drawString("完了枚数：" + dinum,tex,dxy[0][1]);
		g.drawString("手札残り枚数：" + tenum,tex,dxy[0][1] + 20);
		g.setColor(new Color(0,158,0));
		int i;
		for(i=0;i<4;i++){
			if(di[2][i] == 0){
				g.drawRect(dxy[i][0],dxy[i][1],cdw,cdh);
			}else{
				g.drawImage(cardimg[di[2][i]],dxy[i][0],dxy[i][1],this);
			}
		}
		// With an empty hand the slot shows a ring when recycling is on, the game is not won and
		// the discard pile holds cards (so a click on the slot will refill the hand); otherwise it
		// shows a cross.
		if(tenum == 0){
			g.drawRect(tex,tey,cdw,cdh);
			if(tefl == true && dinum != 52){
				if(stnum > 0){
					maru(g);
				}else{
					batu(g);
				}
			}else{
				batu(g);
			}
			// Restores the outline colour for the discard and base outlines drawn next.
			g.setColor(new Color(0,158,0));
		}else{
			if(chofl == true && bfpl == 1){
				g.drawImage(darkimg[te[tenum-1]],tex,tey,this);
			}else{
				g.drawImage(cardimg[te[tenum-1]],tex,tey,this);
			}
		}
		if(stnum == 0){
			g.drawRect(stx,sty,cdw,cdh);
		}else{
			if(chofl == true && bfpl == 2){
				g.drawImage(darkimg[st[stnum-1]],stx,sty,this);
			}else{
				g.drawImage(cardimg[st[stnum-1]],stx,sty,this);
			}
		}
		int prx,pry;
		for(i=0;i<5;i++){
			prx = bxy[i][0];
			pry = bxy[i][1];
			int mai = ba[0][i];
			if(mai > 0){
				if(chofl == true && bfpl == 3 && bfx == i){
					g.drawImage(darkimg[ba[mai][i]],prx,pry,this);
				}else{
					g.drawImage(cardimg[ba[mai][i]],prx,pry,this);
				}
			}else{
				g.drawRect(prx,pry,cdw,cdh);
			}
		}
		// False means the last cardcheck found no move.
		if(finishfl == false){
			g.setColor(Color.red);
			g.setFont(new Font("TimesRoman",Font.BOLD,14));
			g.drawString("これ以上、置けません。",tex,dxy[0][1] + 50);
		}
		// On a win, mtnum 2 means the message has not played yet, so a thread runs the animated
		// loop in run; later redraws find mtnum at 17 and draw the full message directly.
		if(dinum == 52){
			g.setColor(Color.black);
			g.setFont(f1);
			if(mtnum == 2){
				th = new Thread(this);
				th.start();	
			}else{
				g.drawString(kans,(allx - kanlen) / 2,ally / 2);
			}
			finishfl = true;
		}
		repaint();
    }
   
    /**
     * Draws a red X over the hand slot as two diagonals, each thickened by seven one-pixel shifts
     * to the right, spanning roughly a cdw-wide square centred vertically in the slot.
     */
    public void batu(Graphics g){//手持ち札置き場の ×
    	int xx1,yy1,xx2,yy2;
    	g.setColor(Color.red);
		xx1 = tex + 10;
		yy1 = tey + 10 + cdh / 2 - cdw / 2;
		xx2 = tex + cdw - 16;
		yy2 = tey + cdh / 2 + cdw / 2 - 10;
		g.drawLine(xx1,yy1,xx2,yy2);
		g.drawLine(xx1 + 1,yy1,xx2 + 1,yy2);
		g.drawLine(xx1 + 2,yy1,xx2 + 2,yy2);
		g.drawLine(xx1 + 3,yy1,xx2 + 3,yy2);
		g.drawLine(xx1 + 4,yy1,xx2 + 4,yy2);
		g.drawLine(xx1 + 5,yy1,xx2 + 5,yy2);
		g.drawLine(xx1 + 6,yy1,xx2 + 6,yy2);
		g.drawLine(xx1,yy2,xx2,yy1);
		g.drawLine(xx1 + 1,yy2,xx2 + 1,yy1);
		g.drawLine(xx1 + 2,yy2,xx2 + 2,yy1);
		g.drawLine(xx1 + 3,yy2,xx2 + 3,yy1);
		g.drawLine(xx1 + 4,yy2,xx2 + 4,yy1);
		g.drawLine(xx1 + 5,yy2,xx2 + 5,yy1);
		g.drawLine(xx1 + 6,yy2,xx2 + 6,yy1);
    }
    
    /**
     * Fills a green disc and then a smaller disc in the table colour, inset 5 pixels, leaving a
     * 5-pixel ring.
     */
    public void maru(Graphics g){//手持ち札置き場の 〇
    	g.setColor(new Color(0,255,0));//緑
		g.fillOval(tex + 10,tey + 10 + cdh / 2 - cdw / 2,cdw - 20,cdw - 20);
		g.setColor(new Color(0,128,0));//トランプBackColor
		g.fillOval(tex + 15,tey + 15 + cdh / 2 -cdw / 2,cdw - 30,cdw - 30);
    }
	
	/**
	 * The start button deals a new game at once. The settings button shows SetVcs and deals again
	 * only if chngfl is true by the time setVisible returns.
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == trybt){
			//開始時 動作
			restart();
			playgame(gbf);
		}else if(e.getSource() == setbt){
			chngfl = false;
			// getFrame may pass null when no Frame encloses the applet.
			SetVcs setei = new SetVcs(getFrame(),"設　　定　　変　　更",true);
			setei.setVisible(true);
			if(chngfl == true){//設定変更があれば
			    chngfl = false;
				restart();
				playgame(gbf);
			}
		}
	}
	
	/**
	 * Only records where the press landed: prspl names the area, chox the index among base columns
	 * or foundations, and distx/disty the grab offset inside the card. Areas are tested in the
	 * order hand, discard, base columns, foundations, using coordinates shifted by zx and zy.
	 */
	public void mousePressed(MouseEvent e){
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		int sitenx = 0;
		int siteny = 0;
		chox = 0;
		prspl = 0;
		dr1stx = x;
		dr1sty = y;
		// Makes the first following drag event build the static background image.
		drgst = true;
		if(x >= tex && x <= tex + cdw && y >= tey && y <= tey + cdh){
			prspl = 1;
			distx = x - tex;
			disty = y - tey;
		}else if(x >= stx && x <= stx + cdw && y >= sty && y <= sty + cdh){
			prspl = 2;
			distx = x - stx;
			disty = y - sty;
		}else{
			int i;
			for(i=0;i<5;i++){
				sitenx = bxy[i][0];
				siteny = bxy[i][1];
				if(x >= sitenx && x <= sitenx + cdw && y >= siteny && y <= siteny + cdh){
					int maie = ba[0][i];
					chox = i;
					prspl = 3;
					// The grab offset is updated only for a column that holds a card.
					if(maie > 0){
						distx = x - sitenx;
						disty = y - siteny;
					}
					break;
				}
			}
			if(prspl == 0){
				for(i=0;i<4;i++){
					sitenx = dxy[i][0];
					siteny = dxy[i][1];
					if(x >= sitenx && x <= sitenx + cdw && y >= siteny && y <= siteny + cdh){
						chox = i;
						prspl = 4;
						break;
					}
				}
			}
		}
	}

	/**
	 * Finds the area under the release the same way as mousePressed, treats the gesture as a click
	 * or a drop, applies at most one move, then recomputes finishfl and redraws.
	 */
	public void mouseReleased(MouseEvent e){
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		int rlspl = 0;
		int canx = 0;
		int i;
		if(x >= tex && x <= tex + cdw && y >= tey && y <= tey + cdh){
			rlspl = 1;
		}else if(x >= stx && x <= stx + cdw && y >= sty && y <= sty + cdh){
			rlspl = 2;
		}else{
			int sitenx,siteny;
			for(i=0;i<5;i++){
				sitenx = bxy[i][0];
				siteny = bxy[i][1];
				if(x >= sitenx && x <= sitenx + cdw && y >= siteny && y <= siteny + cdh){
					canx = i;
					rlspl = 3;
					break;
				}
			}
			if(rlspl == 0){
				for(i=0;i<4;i++){
					sitenx = dxy[i][0];
					siteny = dxy[i][1];
					if(x >= sitenx && x <= sitenx + cdw && y >= siteny && y <= siteny + cdh){
						canx = i;
						rlspl = 4;
						break;
					}
				}
			}
		}
		// It is a click when the pointer moved less than 7 pixels on both axes and the press and
		// release hit the same area and index; e.g. a press at (100,200) released at (106,194) is
		// a click, but a release at (107,200) is a drop.
		if(Math.abs(x - dr1stx) < 7 && Math.abs(y - dr1sty) < 7 && prspl > 0 && chox == canx && prspl == rlspl){
			// With nothing selected, a click first tries to send the clicked top card to a fitting
			// foundation; only if none takes it does the card become selected and drawn dark.
			if(chofl == false){
				int maie,num;
				bfpl = 0;//クリック開始 同じエリアで左クリック→ドラッグ中止
				switch(rlspl){
				case 1:
					if(tenum > 0){
						num = te[tenum - 1];
						if(daiken(num,1,tenum,true,0) == false){
							chofl = true;
							bfpl = 1;
							bfn = num;
						}
					}else{
						// Clicking the empty hand with recycling on moves the discard pile back:
						// st[i] goes to te[stnum-1-i], so the first discarded card ends on top;
						// e.g. st = a,b,c gives te = c,b,a, and a is played next.
						if(tefl == true){
//						st[stnum]は常時ゼロ
							for(i=0;i<stnum;i++){
								te[stnum - i - 1] = st[i];
								st[i] = 0;
							}
							tenum = stnum;
							stnum = 0;
						}
					}
					break;
				case 2:
					if(stnum > 0){
						num = st[stnum - 1];
						if(daiken(num,2,stnum,true,0) == false){
							chofl = true;
							bfpl = 2;
							bfn = num;
						}
					}
					break;
				case 3:
					maie = ba[0][canx];
					if(maie > 0){
						num = ba[maie][canx];
						if(daiken(num,3,canx,true,0) == false){
							bfn = num;
							bfx = canx;
							chofl = true;
							bfpl = 3;
						}
					}
					break;
				}
			}else{
				// On the second click the selection always ends, and a move happens only when the
				// target fits; clicking the hand just deselects.
				chofl = false;
				int mais,maie,num;
				switch(rlspl){
				case 2:
					// Only a card selected from the hand may be discarded.
					if(tenum > 0 && bfpl == 1){
						tenum--;
						st[stnum] = te[tenum];
						te[tenum] = 0;
						stnum++;
					}
					break;
				case 3:
					if(bfpl < 4 && bfpl > 0){
						maie = ba[0][canx];
						num = ba[maie][canx];
						// For an empty column maie is 0, so num reads ba[0][canx], which is 0, and
						// checkset applies the empty-column rule.
						if(checkset(num,bfn,0,true) == true){
							switch(bfpl){
							case 1:
								tenum--;
								ba[maie + 1][canx] = te[tenum];
								te[tenum] = 0;
								ba[0][canx]++;
								break;
							case 2:
								stnum--;
								ba[maie + 1][canx] = st[stnum];
								st[stnum] = 0;
								ba[0][canx]++;
								break;
							// The column count is the index of its top card, so the source's top
							// cell is cleared before its count drops.
							case 3:
								ba[maie + 1][canx] = bfn;
								ba[0][canx]++;
								mais = ba[0][bfx];
								ba[mais][bfx] = 0;
								ba[0][bfx]--;
							}
						}
					}
					break;
				case 4:
					switch(bfpl){
					case 1:
						// Passing canx+1 makes daiken test only that foundation; when the card
						// fits, daiken also removes it from its source.
						daiken(bfn,1,tenum,true,canx + 1);
						break;
					case 2:
						daiken(bfn,2,stnum,true,canx + 1);
						break;
					case 3:
						daiken(bfn,3,bfx,true,canx + 1);
						break;
					}
					break;
				}
			}
		}else{
			// As in mouseDragged, a card selected by clicking is not dragged.
			if(prspl > 0 && chofl == false){
				int maie,num,mais;
				switch(rlspl){
				case 2:
					if(tenum > 0 && prspl == 1){
						tenum--;
						st[stnum] = te[tenum];
						te[tenum] = 0;
						stnum++;
					}
					break;
				case 3:
					// bfn is reused to hold the dragged card and stays 0 when the source pile is
					// empty.
					bfn = 0;
					switch(prspl){
					case 1:
						if(tenum > 0){
							bfn = te[tenum - 1];
						}
						break;
					case 2:
						if(stnum > 0){
							bfn = st[stnum - 1];
						}
						break;
					case 3:
						mais = ba[0][chox];
						if(mais > 0){
							bfn = ba[mais][chox];
						}
						break;
					}
					if(bfn > 0){
						maie = ba[0][canx];
						num = ba[maie][canx];
						if(checkset(num,bfn,0,true) == true){
							switch(prspl){
							case 1:
								tenum--;
								ba[maie + 1][canx] = te[tenum];
								te[tenum] = 0;
								ba[0][canx]++;
								break;
							case 2:
								stnum--;
								ba[maie + 1][canx] = st[stnum];
								st[stnum] = 0;
								ba[0][canx]++;
								break;
							case 3:
								ba[maie + 1][canx] = bfn;
								ba[0][canx]++;
								mais = ba[0][chox];
								ba[mais][chox] = 0;
								ba[0][chox]--;
								break;
							}
						}
					}
					break;
				case 4:
					switch(prspl){
					case 1:
						if(tenum > 0){
							daiken(te[tenum - 1],1,tenum,true,canx + 1);
						}
						break;
					case 2:
						if(stnum > 0){
							daiken(st[stnum - 1],2,stnum,true,canx + 1);
						}
						break;
					case 3:
						mais = ba[0][chox];
						if(mais > 0){
							daiken(ba[mais][chox],3,chox,true,canx + 1);
						}
						break;
					}
					break;
				}
			}
		}
		// Runs after every release, even one that moved nothing.
		finishfl = cardcheck();
		playgame(gbf);
	}

	/**
	 * Uses raw component coordinates: a button-3 click above y 10 and to the right of allx+10
	 * counts. Two such clicks turn on hint mode, clear any selection and let cardcheck mark a
	 * playable card as selected, which playgame then draws dark.
	 */
	public void mouseClicked(MouseEvent e){//隠し機能チェック
		int x = e.getX();
		int y = e.getY();
		int p = e.getButton();
		if(x > allx + 10 && y < 10 && p == 3){//右クリックで動作
			hntcnt++;
			if(hntcnt == 2){//右クリック2回でトリガ
				hntcnt = 0;
				hntfl = true;
				chofl = false;
				bfpl = 0;
				bfx = 0;
				bfn = 0;
				cardcheck();
				playgame(gbf);
			}
		}
	}

	/**
	 * Any pointer move without a pressed button resets the count, so the two right clicks must
	 * come without moving; it also ends hint mode, but a card already marked stays selected.
	 */
	public void mouseMoved (MouseEvent e){//隠し機能解除(マウス移動によりイベントトリガ)
		hntcnt = 0;
		hntfl = false;
	}

	public void mouseEntered (MouseEvent e){}
	public void mouseExited (MouseEvent e){}
	
	/**
	 * The first event of a drag paints into imgdr the board as it looks without the dragged card,
	 * showing the card beneath it or an empty outline. Each event then copies imgdr into gbf and
	 * draws the card at the pointer minus the grab offset, so the board is not rebuilt on every
	 * move. Nothing is dragged while a card is selected by click.
	 */
	public void mouseDragged(MouseEvent e){
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		int mai;
		if(prspl > 0 && chofl == false){
			drx = x - distx;
			dry = y - disty;
			if(drgst == true){
				drgst = false;
				gdr.setColor(this.getBackground());
				gdr.fillRect(0,0,allx,ally);
				gdr.setColor(Color.black);
				gdr.setFont(new Font("TimesRoman",Font.BOLD,14));
				gdr.drawString("完了枚数：" + dinum,tex,dxy[0][1]);
				gdr.drawString("手札残り枚数：" + tenum,tex,dxy[0][1] + 20);
				if(finishfl == false){
					gdr.setColor(Color.red);
					gdr.drawString("これ以上、置けません。",tex,dxy[0][1] + 50);
				}
				int i,prx,pry;
				gdr.setColor(new Color(0,158,0));
				for(i=0;i<4;i++){
					if(di[2][i] == 0){
						gdr.drawRect(dxy[i][0],dxy[i][1],cdw,cdh);
					}else{
						gdr.drawImage(cardimg[di[2][i]],dxy[i][0],dxy[i][1],this);
					}
				}
				if(tenum == 0){
					gdr.drawRect(tex,tey,cdw,cdh);
					if(tefl == false){
						batu(gdr);
					}else{
						if(stnum > 0){
							maru(gdr);
						}else{
							batu(gdr);
						}
					}
					gdr.setColor(new Color(0,158,0));
				}else{
					// The source pile shows its second card, or an outline if the dragged card is
					// its only one.
					if(prspl == 1){
						if(tenum > 1){
							gdr.drawImage(cardimg[te[tenum-2]],tex,tey,this);
						}else{
							gdr.drawRect(tex,tey,cdw,cdh);
						}
					}else{
						gdr.drawImage(cardimg[te[tenum-1]],tex,tey,this);
					}
				}
				if(stnum == 0){
					gdr.drawRect(stx,sty,cdw,cdh);
				}else{
					if(prspl == 2){
						if(stnum > 1){
							gdr.drawImage(cardimg[st[stnum-2]],stx,sty,this);
						}else{
							gdr.drawRect(stx,sty,cdw,cdh);
						}
					}else{
						gdr.drawImage(cardimg[st[stnum-1]],stx,sty,this);
					}
				}
				for(i=0;i<5;i++){
					prx = bxy[i][0];
					pry = bxy[i][1];
					mai = ba[0][i];
					if(mai == 0){
						gdr.drawRect(prx,pry,cdw,cdh);
					}else{
						if(prspl == 3 && chox == i){
							if(mai > 1){
								gdr.drawImage(cardimg[ba[mai - 1][i]],prx,pry,this);
							}else{
								gdr.drawRect(prx,pry,cdw,cdh);
							}
						}else{
							gdr.drawImage(cardimg[ba[mai][i]],prx,pry,this);
						}
					}
				}
			}
			gbf.drawImage(imgdr,0,0,this);
			switch(prspl){
			case 1:
				if(tenum > 0){
					gbf.drawImage(cardimg[te[tenum - 1]],drx,dry,this);
				}
				break;
			case 2:
				if(stnum > 0){
					gbf.drawImage(cardimg[st[stnum - 1]],drx,dry,this);
				}
				break;
			case 3:
				if(ba[0][chox] > 0){
					mai = ba[0][chox];
					gbf.drawImage(cardimg[ba[mai][chox]],drx,dry,this);
				}
				break;
			}
			repaint();
		}
	}
	
	/**
	 * Decides whether card bn may go on card nn in a base column; nn 0 means an empty column, and
	 * bn 0 always fails. Only ud 0 is passed here: bn must be one rank below nn, and with akfl an
	 * Ace counts as 14 so that a King may go on it; e.g. on a 3, a 2 passes and a 4 fails. stfl
	 * then compares the suit indexes, directly or modulo 2.
	 */
	public boolean checkset(int nn,int bn,int ud,boolean akfl){//積み上げ上判定 nn:先の数値 bn:上に置く数値
		boolean flg = false;
		boolean ofl = false;
		if(bn > 0){
			int nc = (nn - 1) % 13 + 1;//1-13
			int ns = (nn - 1) / 13;//0-3
			int bc = (bn - 1) % 13 + 1;//1-13
			int bs = (bn - 1) / 13;//0-3
			// bafl 1 takes only a King, 2 takes anything, and 3 takes the rank one below difst (a
			// King when difst is an Ace), the rank that ends a foundation run.
			if(nn == 0){//NONEの時は、bc値 1-13
				switch(bafl){
				case 1:
					if(bc == 13){
						flg = true;
					}
					break;
				case 2:
					flg = true;//正解
					break;
				case 3:
					if(difst == 1){
						if(bc == 13){
							flg = true;
						}
					}else{
						if(bc == difst - 1){
							flg = true;
						}
					}
					break;
				}
			}else if(bc > 0){
				switch(ud){
				case 0://up
					if(akfl == true && nc == 1){
						nc = 14;
					}
					if(bc + 1 == nc){
						ofl = true;
					}
					break;
				case 1://down
					if(akfl == true && nc == 13){
						nc = 0;
					}
					if(bc - 1 == nc){
						ofl = true;
					}
					break;
				// Either direction, with King and Ace adjacent when akfl is set.
				case 2://up/down
					if(akfl == true && ((bc == 1 && nc == 13) || (bc == 13 && nc == 1))){
						ofl = true;
					}
					if(ofl == false && (bc - 1 == nc || bc + 1 == nc)){
						ofl = true;
					}
					break;
				}
				if(ofl){
					switch(stfl){
					case 0://同一スーツ
						if(bs == ns){
							flg = true;
						}
						break;
					case 1://別色
						if(bs % 2 != ns % 2){
							flg = true;
						}
						break;
					case 2://同色
						if(bs % 2 == ns % 2){
							flg = true;
						}
						break;
					case 3://一切無視
						flg = true;
						break;
					}
				}
			}
		}
		return flg;
	}

	/**
	 * Checks whether card num can go on a foundation and, when ff is true, puts it there and
	 * removes it from its source. A foundation builds up in one suit from rank difst, with an Ace
	 * following a King, so with difst 5 a slot runs 5..K, A..4, thirteen cards. dp 0 tries the
	 * four slots in order and uses the first that fits; dp 1-4 tests only slot dp-1. Sources 1
	 * (hand) and 2 (discard) lose their top card whatever xx is; source 3 loses the top of base
	 * column xx.
	 */
	public boolean daiken (int num,int pl,int xx,boolean ff,int dp){//橋渡しチェック 動作判定 num:トランプ番号 pl:場所 xx:場所参照位置 ff:動作判定　dp:橋渡しエリア
		boolean sfl = false;
		if(num > 0){
			int ncd = (num - 1) % 13 + 1;
			int nst = (num - 1) / 13;
			int i,bst,bcd,stn = 0;
			if(dp <= 0){
				for(i=0;i<4;i++){
					bst = di[0][i];
					bcd = di[1][i];
					stn = i;
					// An empty slot has rank 0 and takes any suit at rank difst.
					if(bcd == 0){
						if(ncd == difst){
							sfl = true;
							break;
						}
					}else{
						// A King becomes 0 so that an Ace (rank 1) follows it.
						if(bcd == 13){
							bcd = 0;
						}
						if(bcd + 1 == ncd && bst == nst){
							sfl = true;
							break;
						}
					}
				}
			}else{
				dp--;
				stn = dp;
				bst = di[0][dp];
				bcd = di[1][dp];
				if(bcd == 0){
					if(ncd == difst){
						sfl = true;
					}
				}else{
					if(bcd == 13){
						bcd = 0;
					}
					if(bcd + 1 == ncd && bst == nst){
						sfl = true;
					}
				}
			}
			// With ff false nothing changes, which is how cardcheck probes moves.
			if(sfl == true && ff == true){
				di[1][stn] = ncd;
				di[2][stn] = num;
				dinum++;
				di[0][stn] = nst;
				int mai;
				switch(pl){
				case 1:
					te[tenum-1] = 0;
					tenum--;
					break;
				case 2:
					st[stnum-1] = 0;
					stnum--;
					break;
				case 3:
					mai = ba[0][xx];
					ba[mai][xx] = 0;
					ba[0][xx]--;
					break;
				}
			}
		}
		return sfl;
	}

	/**
	 * Returns true when some move exists, and always when msgfl is off or the game is won; restart
	 * redeals on false, and playgame shows the no-move text. For each base column it tries another
	 * column's top into it if empty; otherwise its own top to a foundation, any hand card onto it
	 * or to a foundation, the discard top onto it or to a foundation, then another column's top
	 * onto it. With recycling on it then tests every discard card.
	 */
	public boolean cardcheck(){//橋渡し総合判定
		boolean chkfl = false;
		int i,maie,j,nxnum,num,bfnum;
		outer_loop:
		for(i=0;i<5;i++){
			maie = ba[0][i];
			nxnum = ba[maie][i];
			// For an empty column nxnum reads ba[0][i], which is 0; an empty neighbour likewise
			// yields bfnum 0, which checkset rejects.
			if(maie <= 0){
				for(j=0;j<5;j++){
					if(i != j){
						num = ba[0][j];
						bfnum = ba[num][j];
						if(checkset(0,bfnum,0,true) == true){
							chkfl = true;
							break outer_loop;
						}
					}
				}
			}else{
				if(daiken(nxnum,3,i,false,0) == true){
					// In hint mode this and several later branches store the found card as the
					// selection, so playgame draws it dark and the next click moves it.
					if(hntfl){
						bfn = nxnum;
						bfpl = 3;
						bfx = i;
						chofl = true;
					}
					chkfl = true;
					break;
				}
				if(chkfl == false){
					if(tenum > 0){
						// Every hand card is tested, not only the top one, since the hand can be
						// worked through by discarding.
						for(j=0;j<tenum;j++){
							bfnum = te[j];
							if(checkset(nxnum,bfnum,0,true) == true){
								chkfl = true;
								break outer_loop;
							}
							if(daiken(bfnum,1,j,false,0) == true){
								chkfl = true;
								break outer_loop;
							}
						}
					}
					if(chkfl == false){
						if(stnum > 0){
							bfnum = st[stnum-1];
							if(checkset(nxnum,bfnum,0,true) == true){
								if(hntfl){
									bfn = bfnum;
									bfpl = 2;
									chofl = true;
								}
								chkfl = true;
								break;
							}
							if(daiken(bfnum,2,0,false,0) == true){
								if(hntfl){
									bfn = bfnum;
									bfpl = 2;
									bfx = i;
									chofl = true;
								}
								chkfl = true;
								break;
							}
						}
					}
				}
				if(chkfl == false){
					for(j=0;j<5;j++){
						if(i != j){
							num = ba[0][j];
							bfnum = ba[num][j];
							if(num > 0 && checkset(nxnum,bfnum,0,true) == true){
								// Moving a single card counts because it empties that column.
								if(num == 1){
									if(hntfl){
										bfn = bfnum;
										bfpl = 3;
										bfx = j;
										chofl = true;
									}
									chkfl = true;
									break outer_loop;
								}
								// With more cards the move counts only if the card beneath that
								// top fits a foundation.
								bfnum = ba[num-1][j];
								if(daiken(bfnum,3,0,false,0) == true){
									if(hntfl){
										bfn = ba[num][j];
										bfpl = 3;
										bfx = j;
										chofl = true;
									}
									chkfl = true;
									break outer_loop;
								}
							}
						}
					}
				}
			}
		}
		if(chkfl == false && tefl == true){
			outer_loop2:
			for(i=0;i<5;i++){
				maie = ba[0][i];
				nxnum = ba[maie][i];
				if(maie > 0){
					// Every discard card is tested, because recycling returns them all to the
					// hand.
					for(j=0;j<stnum;j++){
						bfnum = st[j];
						if(checkset(nxnum,bfnum,0,true) == true){
							chkfl = true;
							break outer_loop2;
						}
						if(daiken(bfnum,2,j,false,0) == true){
							if(hntfl == true){
								bfn = st[stnum-1];
								bfpl = 2;
								chofl = true;
							}
							chkfl = true;
							break outer_loop2;
						}
					}
				}
			}
		}
		if(msgfl == false || dinum == 52){
			chkfl = true;
		}
		return chkfl;
	}

	/**
	 * Walks up the parent containers to the first Frame and returns null when there is none; the
	 * result becomes SetVcs's owner.
	 */
	public Frame getFrame(){
		Container c = getParent();
		while(c instanceof Frame == false){
			if(c == null){
				return null;
			}else{
				c = c.getParent();
			}
		}
		return (Frame) c;
	}

}
