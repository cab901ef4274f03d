/*
 * Shows the current game settings, held in static vcross fields, as two radio groups, two
 * checkboxes and a row of card back images, and writes them back only on OK. A click on the panel
 * picks a back by its column and stores it in bknum, which backdsp frames in red and
 * actionPerformed copies to vcross.backnum. OK sets vcross.chngfl only when some value differs
 * from the stored one; the cancel button and the close box just dispose the dialog.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SetVcs extends Dialog implements ActionListener {//設定変更ダイアログ
	
	private static final long serialVersionUID = 1L;
	
	Checkbox [] stcb = new Checkbox[4];//スーツ条件 0-3
	Checkbox [] bacb = new Checkbox[3];//最初の暗記札条件 1-3
	Checkbox tecb,msgcb;//捨て札は手持無しで有効、置けない時のメッセージ表示
	Button okbt,canbt;//Buttonクラス
	Panel pn;//表示枠 (裏面画像はここに描く)
	int bknum;//選択中の裏索引数 1 … backmax
	final int bky = 190;//裏面画像のy座標
	
	public SetVcs(Frame owner,String title,boolean modal){
		super(owner,title,modal);
		String [] stnm = {"同一スーツ","別色","同色","一切無視"};
		String [] banm = {"KINGのみ","全てどこでも","Aのあと次の前"};
		// Wide enough for every back image at cdw + 10 spacing from x 20; with 3 backs of width 72
		// that is 276, so 440 is used.
		int pw = Math.max(440,vcross.backmax * (vcross.cdw + 10) + 30);
		int ph = bky + vcross.cdh + 50;
		int i;
		bknum = vcross.backnum;
		pn = new Panel(){
			private static final long serialVersionUID = 1L;
			public void paint(Graphics g){
				backdsp(g);
			}
		};
		pn.setLayout(null);
		pn.setPreferredSize(new Dimension(pw,ph));
		add(pn);
		pn.add(new Label("スーツ条件")).setBounds(10,10,200,20);
		CheckboxGroup stgp = new CheckboxGroup();
		for(i=0;i<4;i++){
			pn.add(stcb[i] = new Checkbox(stnm[i],stgp,vcross.stfl == i));
			stcb[i].setBounds(20 + i * 100,30,100,20);
		}
		pn.add(new Label("最初の暗記札条件")).setBounds(10,60,200,20);
		CheckboxGroup bagp = new CheckboxGroup();
		for(i=0;i<3;i++){
			// Box i stands for bafl value i + 1, so a bafl outside 1 to 3 leaves no box checked.
			pn.add(bacb[i] = new Checkbox(banm[i],bagp,vcross.bafl == i + 1));
			bacb[i].setBounds(20 + i * 130,80,130,20);
		}
		pn.add(tecb = new Checkbox("捨て札は手持無しで有効",vcross.tefl));
		tecb.setBounds(10,115,200,20);
		pn.add(msgcb = new Checkbox("置けない時のメッセージ表示",vcross.msgfl));
		msgcb.setBounds(10,140,200,20);
		pn.add(new Label("トランプ裏面画像")).setBounds(10,165,200,20);
		pn.add(okbt = new Button("Ｏ　Ｋ"));
		okbt.setBounds(pw / 2 - 90,ph - 35,80,25);
		pn.add(canbt = new Button("取　消"));
		canbt.setBounds(pw / 2 + 10,ph - 35,80,25);
		okbt.addActionListener(this);
		canbt.addActionListener(this);
		pn.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){//裏面画像の選択
				// The x >= 20 test is needed because division truncates toward zero: x 10 gives
				// -10 / 82 = 0 and n 1. With cdw 72, x 120 gives 100 / 82 = 1 and n 2, and the 10
				// px gap after an image counts for that image.
				int n = (e.getX() - 20) / (vcross.cdw + 10) + 1;
				if(e.getX() >= 20 && n <= vcross.backmax && e.getY() >= bky && e.getY() <= bky + vcross.cdh){
					bknum = n;
					pn.repaint();
				}
			}
		});
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){//閉じるボックスは取消と同じ
				dispose();
			}
		});
		setResizable(false);
		pack();
		setLocationRelativeTo(owner);
	}
	
	public void backdsp(Graphics g){//裏面画像、選択中は赤枠
		int i,x;
		for(i=0;i<vcross.backmax;i++){
			// Uses the same column formula as the hit test, so clicks and drawing line up; the two
			// rectangles form a 2 px frame just outside the image.
			x = 20 + i * (vcross.cdw + 10);
			g.drawImage(vcross.backimg[i],x,bky,vcross.cdw,vcross.cdh,this);
			if(i + 1 == bknum){
				g.setColor(Color.red);
				g.drawRect(x - 3,bky - 3,vcross.cdw + 5,vcross.cdh + 5);
				g.drawRect(x - 4,bky - 4,vcross.cdw + 7,vcross.cdh + 7);
			}
		}
	}
	
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == okbt){
			int i,st = 0,ba = 0;
			// If no box is checked, st and ba stay 0.
			for(i=0;i<4;i++){
				if(stcb[i].getState()){
					st = i;
				}
			}
			for(i=0;i<3;i++){
				if(bacb[i].getState()){
					ba = i + 1;
				}
			}
			if(st != vcross.stfl || ba != vcross.bafl || tecb.getState() != vcross.tefl || msgcb.getState() != vcross.msgfl || bknum != vcross.backnum){
				vcross.stfl = st;
				vcross.bafl = ba;
				vcross.tefl = tecb.getState();
				vcross.msgfl = msgcb.getState();
				vcross.backnum = bknum;
				vcross.chngfl = true;
			}
		}
		dispose();
	}
}
