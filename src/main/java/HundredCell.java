/*
 * Runs a Swing find-the-mistakes drill, as an applet or from main in a frame. The top row and left
 * column of buttons hold distinct random numbers, each inner cell shows the chosen operation
 * applied to its two headers, and nerr cells are overwritten with wrong values. startP clears and
 * fills the tables and starts a thread in run() that counts tenths of a second until endFlag
 * becomes 1. Inner-button clicks toggle the player's marks through checkCell, and quitP scores
 * those marks against the planted errors. paint recolours every cell from the two tables on each
 * repaint, and any combo change ends the round and rebuilds the grid through makeCell.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.RoundRectangle2D;
import java.util.Date;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class HundredCell extends JApplet implements MouseMotionListener,Runnable{
	static String	version = "[Ver 1.2]";
	/**
	 * 1 means the code is hosted as an applet; main sets 0 so that init skips getParameter, which
	 * needs an applet context.
	 */
	static int		appletMode = 1;
	static int		param0 = 0;		// 0 のときボタンのフォントを指定する
	HundredCell		pf = this;
	JFrame			jfr = new JFrame( );
	Thread			th;
	int				level = 0;
	/**
	 * Volatile because the timer thread reads it on every tick while the event thread sets it.
	 */
	volatile int	endFlag = 1;                            //(0/1) 1 のとき終了状態
	int				startFlag = 0;                          //(0/1) 1 のとき開始済み
	int				checkFlag = 0;							//(0/1) 赤字でのチェックかどうか
	/**
	 * In tenths of a second, so 90 is 9.0 seconds; ctime uses the same unit.
	 */
	int				timeMax = 90;							// (x0.1秒)
	int				ctime = 0;								// (x0.1) 経過時間
    int w,h,dx=30;
    int dy=30;
    int ndMax = 10;											// 必要最大限の要素数
    int nd =  10;              								// 現在の要素数　（10-10のテーブルを作る）
    int nSel = 0;
    /**
     * Both are 1-based button indexes; 0 means no inner cell is under the mouse.
     */
    int mi=0,mj=0;                				     	// ホットカーソルのあるボタン座標
    /**
     * Both the number of wrong cells setTable plants and the most marks checkCell allows.
     */
    int nerr =5;											// 一つの表の内、間違いの数

    int colm[] = new int [ndMax];
    int row[] = new int [ndMax];

	/**
	 * Both tables are 0-based [row][column]; btn indexes the same cell one higher in each
	 * direction because of the header row and column.
	 */
	int tbl0[][] = new int[ndMax][ndMax];	// 問題テーブル
	int tbl[][] = new int[ndMax][ndMax];	// チェック用テーブル

    JPanel p1 = new JPanel();                                // 操作パネル
    JPanel p2 = new JPanel();                               // 計算ボード
	JPanel p3 = new JPanel();
	
    Object item1[] = {"10ｘ10 (100ます)",
						"８ｘ８ (64ます)",
						"５ｘ５ (25ます)"};
	/**
	 * Parallel to item1, so the selected index gives the board side.
	 */
	int item1n[] = {10,8,5};
	JComboBox<Object> cb1 = new JComboBox<Object>(item1);
	Object item2[] =
		{"＋　（足し算）",
		 "―　（引き算）",
		 "X　（掛け算）",
		 "÷　（割り算）",
		 "％　（余り　）",
		 "min （小さい方）",
		 "max （大きい方）",
		 "LCM （最小公倍数）",
		 "GCD （最大公約数）",
		 };
	JComboBox<Object> cb2 = new JComboBox<Object>(item2);
	int kindCalc = 0;				// 計算の種類を選ぶ
	Object item3[] =
		{ "１桁と１桁", "２桁と１桁", "２桁と２桁"};
	JComboBox<Object> cb3 = new JComboBox<Object>(item3);
	
	Object item4[] =
	{ "５個の間違い", "10個の間違い", "20個の間違い"};
	int item4n[] = {5,10,20};
	JComboBox<Object> cb4 = new JComboBox<Object>(item4);
   JButton btnS = new JButton( "Start" );
   JButton btnE = new JButton( "End (Next)" );

	
	// 経過時間と得点
	JLabel lab1 = new JLabel("経過時間：", JLabel.RIGHT);
	JLabel lab2 = new JLabel("0");
	JLabel lab3 = new JLabel("得点：", JLabel.RIGHT);
	JTextField tf1 = new JTextField("0");
	
	/**
	 * Indexed [row][column]; row 0 and column 0 are the headers, and btn[0][0] shows the operator.
	 */
	JButton[][] btn;
	JTextField tfCom = new JTextField("説明：　");
	ActionListener alis;
	ItemListener ilis;
	
	public static void main(String[ ] args){
		appletMode = 0;
		if(args.length>0){
			param0 = Integer.parseInt( args[0] );
		}

		JFrame frame = new JFrame( "１００ます計算（けいさん）　：　５つのまちがい　"+ version);		
		frame.getContentPane( ).add( new HundredCell ("Win") );
		frame.setSize(800,650);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	// Constructor
	public HundredCell (){
	}
	/**
	 * Calls init itself because no applet host does so when the class is run from main.
	 */
	public HundredCell (String msg){
		init();
	}
	
	//ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
	// 初期化メソッド
	//ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
	public void init(){
		
		if(appletMode == 1){
			param0 = Integer.parseInt( getParameter( "param0" ) );
		}
		Container con = getContentPane();
		con.setLayout(new BorderLayout());
		Border back = BorderFactory.createLineBorder(Color.gray, 1);
		Border border1 = BorderFactory.createLineBorder(Color.green, 1);
		Border border2 = BorderFactory.createLineBorder(Color.blue, 2);

		// 操作パネル
		p1.setLayout(new GridLayout(2,5));
		p1.add(cb1);
		p1.add(cb2);
		cb2.setMaximumRowCount(10);
		p1.add(cb3);
		p1.add(cb4);
		p1.add(btnS);
		p1.add(lab1);
		lab1.setBorder(border1);
		p1.add(lab2);
		lab2.setBorder(border1);
		p1.add(lab3);
		lab3.setBorder(border1);
		p1.add(tf1);

	   p1.add(btnE);

		con.add(p1, BorderLayout.NORTH);
		
		p2.setLayout(new GridLayout( nd+1 , nd+1 ) );
		// Sized for the largest board so every size reuses the same buttons; smaller boards just
		// leave the outer ones out of p2.
		btn = new JButton[ndMax + 1][ndMax + 1];

		// 演算記号
		String opTmp = ((String)item2[0]).substring(0,1);
		btn[0][0] = new JButton( opTmp );
		btn[0][0].setBackground( Color.orange);
		p2.add( btn[0][0] );
		
		// 数表のボタンを作る
		for( int i = 0 ; i < ndMax ; i ++ ){
			btn[0][i+1] = new JButton( "" + (i+1));
			p2.add( btn[0][i+1] );
			btn[0][i+1].setBorder(back);
		}

		for( int i = 0 ; i < ndMax ; i ++ ){
			btn[i+1][0] = new JButton("" + (i+1));
			p2.add( btn[i+1][0] );
			btn[i+1][0].setBorder(back);
			for( int j = 0 ; j < ndMax ; j ++ ){
				btn[i+1][j+1] = new JButton("");
				p2.add( btn[i+1][j+1] );
			}
		}
		// トグルスイッチの縁取りをつける
		for( int i = 1 ; i < ndMax + 1; i ++ ){
			for( int j = 1 ; j < ndMax + 1 ; j ++ ){
				btn[i][j].setBorder(border1);
				btn[i][j].setBackground( new Color( 0x90EE90 ));	// 薄緑
			}
		}

		con.add( p2 );
		
		p3.add(tfCom);
		setComment();
		
		con.add(p3, BorderLayout.SOUTH);
		
		alis = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (e.getSource() == btnS){
					// Start is ignored while a round runs, so only one timer thread is started per
					// round.
					if( endFlag == 1 ){
						startP();
					}
				}
				else if(e.getSource() == btnE){
					if( startFlag == 1 ){
						quitP();
					}
				}
				else{
					//  未開始または終了済みなら何もしない
					if( startFlag == 0 || endFlag == 1 ) return;
					// i walks columns and j rows, so btn[j+1][i+1] leads to checkCell(i, j), which
					// flips tbl[j][i].
					for( int i = 0 ; i < ndMax ; i ++ ){
						for( int j = 0 ; j < ndMax ; j ++ ){
							if(e.getSource() == btn[j+1][i+1] ){
								Toolkit.getDefaultToolkit().beep();
								
								checkCell( i , j );
								repaint();
								return;
							}
						}
					}
				}
				repaint();
			}
		};

		btnS.addActionListener(alis);
		btnE.addActionListener(alis);

		for( int i = 0 ; i < ndMax ; i ++ ){
			for( int j = 0 ; j < ndMax ; j ++ ){
				// Listeners go on every inner button once; makeCell only removes and re-adds
				// buttons, so they stay attached across board changes.
				btn[j+1][i+1].addActionListener(alis);
				btn[j+1][i+1].addMouseMotionListener(this);
			}
		}
		ilis = new ItemListener(){
			public void itemStateChanged(ItemEvent ie) {
				Object obj = ie.getSource();
				if( obj == cb1 ){
				}
				else if( obj == cb2 ){
					kindCalc = cb2.getSelectedIndex();
					setComment();
				}
				else if( obj == cb3 ){
				}
				else if( obj == cb4 ){
					nerr = item4n[ cb4.getSelectedIndex()];
				}
				// Any combo change ends the round; the timer thread returns after its next tick
				// because it checks endFlag.
				endFlag = 1;
				makeCell();
				setOpe();
				repaint();
			}
		};

		cb1.addItemListener(ilis);
		cb2.addItemListener(ilis);
		cb3.addItemListener(ilis);
		cb4.addItemListener(ilis);
		
		repaint();	// 初期描画
		setToolTip();
	}

	
    //-----------------------------------------------------
    // 選択状態を反転し、選択数が上限を超えたら取り消す
    //-----------------------------------------------------
    public void checkCell(int ii, int jj ){
        // トグルスイッチ状態反転
		tbl[jj][ii] = 1 - tbl[jj][ii];
		// Counts marks in row order after the toggle; since a toggle changes the count by only
		// one, the limit is reached only when adding a mark.
		int count = 0;
        for( int j = 0 ; j < nd ; j ++ ){
			for( int i = 0 ; i < nd ; i ++ ){
				// 選択されたますを数える
				if(	tbl[j][i] == 1 ){
					count ++;
					// With nerr 5, a sixth mark triggers the dialog and is undone, and the label
					// keeps the previous count.
					if(count == nerr + 1){
						Toolkit.getDefaultToolkit().beep();
						JOptionPane.showMessageDialog(pf,"間違いは "+nerr + " 個"+" まで","エラー",
										  JOptionPane.PLAIN_MESSAGE);
						tbl[jj][ii] = 0;
						return ;
					}

				}
            }
        }
		lab3.setText("間違いの数：");
        tf1.setText("　"+count);
		return ;
    }

    //------------------------------------------------------
    // a,bの演算処理をする。
    //  a:上端の数,  b:左端の数
    //------------------------------------------------------
    public int calcCell( int ii, int jj )
    {
        int temp = 0;
		// Both operands are parsed from the header text, so a header shown as a substitute for
		// zero is used as shown.
		int b = Integer.parseInt(btn[jj][0].getText());
        int a = Integer.parseInt(btn[0][ii].getText());
        int big = Math.max(a, b);
        int little = Math.min(a, b);
		switch( kindCalc )
        {
			case 0 : temp = a + b ; break;
			// For headers 7 and 3: case 1 gives 4, case 3 gives 2, and case 4 gives 1.
			case 1 : temp = big - little ; break;
			case 2 : temp = a * b;  break;
			case 3 : 
                // A zero operand shows -1 instead of dividing by zero.
                if( little != 0 )
					temp = big / little;
                else
					temp = -1;
                break;
			
			case 4 : 
                if( little != 0 )
					temp = big % little;
                else
					temp = -1;
                break;
			case 5 : temp = little; break;
			case 6 : temp = big; break;

			case 7 : 
				temp = LCM( a, b );
				break;

			case 8 : 
				temp = GCD( a, b );
				break;

			default : break;// do nothing
        }
        return temp;
    }
    
    //---------------------------------------------------------
    // 全数表データと、問題のデータテーブルをクリアする。
    //---------------------------------------------------------
	public void clearTable()
	{
		// Clears the planted-error map and the marks; setTable relies on tbl0 being all zero when
		// it picks fresh cells.
		for( int i = 0 ; i < ndMax ; i ++ )
		{
			for( int j = 0 ; j < ndMax ; j ++ )
			{
                tbl0[j][i] = 0;
                tbl[j][i] = 0;
			}
		}
        // Inclusive bounds reach the headers and the buttons not currently shown, so a later
        // larger board starts blank.
        for( int i = 0 ; i <= ndMax ; i ++ )
        {
            for( int j = 0 ; j <= ndMax ; j ++ )
            {
				if( param0 == 0 ){
					btn[j][i] .setFont(new Font("Monospaced", Font.PLAIN, 25));
				}
                btn[j][i].setForeground(Color.black);
	            btn[j][i].setText("");
				btn[j][i].setToolTipText("");
			}
        }
		// Must follow the loop, which has just blanked the operator button btn[0][0].
		setOpe();
		lab3.setText("得点：");
		tf1.setText("");
        mj = 0; mi = 0;
		ctime = 0;
        lab2.setText("0");
    }
	//-------------------------------------------------
	// 最大公約数
	//-------------------------------------------------
	public int GCD( int m, int n){
		// Euclid's algorithm after swapping so that m is the larger; for 12 and 18 it gives m 18,
		// n 12, then 12 and 6, and it returns 6. A zero n makes m % n throw.
		int r = 1;
		
		if( m < n ){
			int tmp = m; m = n; n = tmp;
		}
		while(true){
			r = m % n;
			if( r == 0 ) break;
			m = n;
			n = r;
		}
		return n;
	}
	
	//-------------------------------------------------
	// 最小公倍数
	//-------------------------------------------------
	public int LCM( int m, int n){
		// For 4 and 6 it gives 24 / 2 = 12; with headers of at most 99 the product fits in an int.
		return ( m*n/GCD( m,  n ) );
	}

	//-------------------------------------------------
	// 数表を作成する,  
	//-------------------------------------------------
	public void makeCell(){
		// 数表を作る
		int nd0 = nd;
		// Reads the new size from cb1 but keeps the old one so that exactly the buttons currently
		// shown can be removed.
		nd =  item1n[cb1.getSelectedIndex()];
		
		// 表を作りなおす
		for( int i = 0 ; i <= nd0 ; i ++ ){
			for( int j = 0 ; j <= nd0 ; j ++ ){
				p2.remove( btn[j][i] );
			}
		}

		p2.setLayout(new GridLayout( nd+1 , nd+1 ) );
		
        // Adding in row order makes GridLayout place btn[i][j] at row i and column j.
        for( int i = 0 ; i <= nd ; i ++ ){
            for( int j = 0 ; j <= nd ; j ++ ){
				p2.add( btn[i][j] );
			}
		}
		clearTable();
	}

	
	//ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
	// リスナーインターフェイス
	//ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
	public void mouseDragged(MouseEvent e){}
	public void mouseMoved(MouseEvent e){
		// 終了後は間違いのますに正しい答えをツールチップで表示する
		int mil = mi,mjl = mj;
		// Searches only the visible nd by nd cells for the button that fired the event.
		for( int i = 0 ; i < nd ; i ++ ){
			for( int j = 0 ; j < nd ; j ++ ){
				if( e.getSource() == btn[j+1][i+1] ){
					mi = i+1; mj = j+1;
					
					if( ((mi != mil) || (mj != mjl)) ){
						// After a round ends, hovering over a planted error sets a tooltip with
						// the value computed from the headers; this is done only when the hovered
						// cell changes.
						if( (endFlag == 1) && (tbl0[mj-1][mi-1] == 1) ){
							btn[mj][mi].setToolTipText( "正しい答えは：　"+ calcCell(mi,mj ));
						}
						repaint();
					}
					return;
				}
			}
		}
		// Reached when the source is not a visible inner cell, which clears the hover.
		mi = 0; mj = 0;
		repaint();
	}
	
	//ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
	// 描画メソッド
	//ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
	public void paint(Graphics g){
		super.paint(g);

		// Backgrounds are rebuilt from tbl on each paint: light green for unmarked cells and
		// yellow for marked ones.
		for( int i = 1 ; i <= nd ; i ++ ){
			for( int j = 1 ; j <= nd ; j ++ ){
				if(tbl[j-1][i-1] == 0){
					btn[j][i].setBackground( new Color( 0x90EE90 ));	// 薄緑
				}
				else{
					btn[j][i].setBackground( new Color( 0xFFFFCC ));	// 黄色
				}
			// チェック時（checkFlag == 1）は間違いのあるますを赤色にする
			if( (checkFlag == 1 ) && (tbl0[j-1][i-1]) == 1 ){
				// checkFlag is set only by quitP, so the wrong cells turn red only after scoring.
				btn[j][i].setForeground(Color.red);
			}

				// The crosshair is drawn only while a round runs and the mouse is over this cell.
				if( (startFlag==1) && (endFlag == 0) && ((mi == i  )&&(mj == j ))){
					int xbp,ybp,xbn,ybn,bw,bh;

					// Button positions are relative to p2, so p2's vertical offset below the
					// control panel is added.
					int ypanel = p2.getY();

					xbp = btn[0][i].getX();
					ybp = ypanel + btn[0][i].getY();
					
					xbn = btn[j][0].getX();
					ybn = ypanel + btn[j][0].getY();
					
					bw = btn[j][i].getWidth();
					bh = btn[j][i].getHeight();
					
					g.setColor(Color.red);
					// The first rectangle runs from the row header to the hovered column, one
					// button high; the second runs from the column header down to the hovered row.
					g.drawRect(xbn,ybn,xbp+bw - xbn,bh);
					g.drawRect(xbp,ybp,bw,ybn + bh - ybp);

					Graphics2D g2d = (Graphics2D)g;
					RoundRectangle2D rectx = new RoundRectangle2D.Double
						(w/2.0-dx, 2.0, 2.0*dx, dy*0.9, dx/2.0, dy/2.0);

					g2d.setColor(Color.blue);
					g2d.setStroke(new BasicStroke(3.0f));
					// Blue rounded outlines go on the column header, the row header and the
					// hovered cell, inset by 2 pixels.
					g2d.draw(new RoundRectangle2D.Double(xbp+2.0, ybp+2.0, bw-4.0, bh-4.0, 15.0,15.0));
					g2d.draw(new RoundRectangle2D.Double(xbn+2.0, ybn+2.0, bw-4.0, bh-4.0, 15.0,15.0));
					g2d.draw(new RoundRectangle2D.Double(xbp+2.0, ybn+2.0, bw-4.0, bh-4.0, 15.0,15.0));
				}
			}
		}
	}

	//-----------------------------------------------
	//___終了時の処理
	//-----------------------------------------------
	public void quitP(){
		// Setting endFlag stops the timer thread after its current tick.
		endFlag = 1;
		Toolkit.getDefaultToolkit().beep();
		
		checkFlag = 1;
		repaint();
		
		// Counts only cells the player marked that are also planted errors.
		int count = 0;
		for( int j = 0 ; j < nd ; j ++ ){
			for( int i = 0 ; i < nd ; i ++ ){
				if( (tbl0[j][i] == 1) && (tbl[j][i] == 1) ){
					count ++;   // 正解数
				}
			}
		}

		// Integer percentage; with nerr 10 and 7 found, the score is 70.
		int score = 100*count/nerr;
		lab3.setText("得点：");
 			tf1.setText("　"+score+"　点");
		if( count == nerr){
			JOptionPane.showMessageDialog(pf,"大正解！","結果",JOptionPane.PLAIN_MESSAGE);
		}
		else{
			JOptionPane.showMessageDialog(pf,"残念！","結果",JOptionPane.PLAIN_MESSAGE);
		}
	}

	//-----------------------------------------------
	//___タイマーの処理  0.1秒ごとに経過時間を更新する
	//-----------------------------------------------
	public void run() {
		// Ticks every 100 ms; endFlag is checked after each tick, so one more tick can run after a
		// round ends.
		ctime = 0;
		while(true){
			try{
				th.sleep(100); // 0.1s
    		}catch(InterruptedException e){ }

			ctime ++;
			final double t = ctime/10.0;
			// The final copy t lets the lambda capture the value, and invokeLater keeps the label
			// update on the event thread.
			SwingUtilities.invokeLater(() -> lab2.setText("　" + t+"　秒　"));
			repaint();

			if( ctime >= timeMax){
			}

			//___正常終了
			if( endFlag == 1 ) return;
		}
	}
	
	// 計算の説明を表示する
	public void setComment(){
		// Puts a description of the operation chosen in kindCalc into the bottom text field.
		String st="";
		switch( kindCalc ){
			case 0: st = "＋（足し算）：　たて・よこのかずを足します。"; break;
			case 1: st = "―（引き算）：　たて・よこのかずの、大きい方から小さい方を引きます。"; break;
			case 2: st = "X （掛け算）：　たて・よこのかずを掛けます。"; break;
			case 3: st = "÷（割り算）：　たて・よこのかずの、大きい方を小さい方で割り、商を求めます。　ゼロ割は　－１　と表示されます。"; break;
			case 4: st = "％（余り　）：　たて・よこのかずの、大きい方を小さい方で割り、余りを求めます。　ゼロ割は　－１　と表示されます。"; break;
			case 5: st = "min （小さい方）：　たて・よこのかずの、小さい方を求めます。"; break;
			case 6: st = "max （大きい方）：　たて・よこのかずの、大きい方を求めます。"; break;
			case 7: st = "LCM （最小公倍数）：　たて・よこのかずの、最小公倍数(Least Common Multiple)を求めます。"; break;
			case 8: st = "GCD （最大公約数）：　たて・よこのかずの、最大公約数(Greatest Common Divisor)を求めます。"; break;
		}
		tfCom.setText(st);
	}
	

	public void setOpe() {
		String c = cb2.getSelectedItem().toString();
		// Takes the label up to the space, which may be half-width or full-width; for "min （小さい方）"
		// the half-width space at index 3 gives "min".
		int n = Math.max(c.indexOf(" "),c.indexOf("　"));
		btn[0][0].setText(c.substring(0,n));
		
		int ifsize = 25;
		// Labels longer than one character get the smaller font, 20 instead of 25.
		if( n >1 ) ifsize = 20;
		
		if( param0 == 0 ){
			btn[0][0] .setFont(new Font("Monospaced", Font.PLAIN, ifsize));
		}
	}
	
	
	//-----------------------------------------------
    //___数表を作る。
    //-----------------------------------------------
    public void setTable() 
    {
		setOpe();
		
		// maxA bounds the left column and maxB the top row; the second cb3 choice gives the left
		// column two digits and keeps one digit on top.
		int maxA = 9;
		int maxB = 9;
		if(cb3.getSelectedIndex() == 1){
			maxA = 99;
		}
		if(cb3.getSelectedIndex() == 2){
			maxA = 99;
			maxB = 99;
		}
        long seed;
        int i,j,itemp;
        
        Random t = new Random();
        Date  d = new Date();
        // Seeds with the current milliseconds so each round draws different numbers.
        seed = d.getTime();
        t.setSeed( seed );
        int a[] = new int[nd];
		
		// Unfilled slots hold MAX_VALUE, which nextInt never returns, so only values already drawn
		// count as duplicates.
		for( i=0 ; i < nd ; i ++)a[i] = Integer.MAX_VALUE;

        int b[] = new int[nd];
		for( i=0 ; i < nd ; i ++)b[i] = Integer.MAX_VALUE;

		for( i=1; i<=nd ; i++)
		{
			while(true)
            {
				// Draws from 0 to maxA until an unused value appears; with maxA 9 and a side of
				// 10, all ten digits end up used in some order.
				itemp = t.nextInt(maxA+1);
				int found=0;
				
				for( j=0 ; j < nd ; j ++)
				{
					if(itemp == a[j])
					{
						found=1;
						break;
					}
                }
				if( found != 1 )
                {
					a[i-1] = itemp;
                    btn[i][0].setText(""+itemp);
		    		// For LCM and GCD only the shown text of a zero is replaced by 5 (by 6 on the
		    		// top row), keeping zero away from GCD's m % n; a[] still holds 0 for the
		    		// duplicate check.
		    		if( (kindCalc == 7) || (kindCalc == 8)  ){
			    		if(a[i-1] == 0){
				    		btn[i][0].setText(""+5);
					    }
    				}
					break;
                }
            }
			
        }

		for( i=1; i<=nd ; i++)
		{
			while(true)
            {
				itemp = t.nextInt(maxB+1);
				int found=0;
		
				for( j=0 ; j < nd ; j ++)
				{
		    		if(itemp == b[j])
					{
			    		found=1;
						break;
					}
                }
				if( !( found == 1 ) )
                {
					b[i-1] = itemp;
                    btn[0][i].setText(""+b[i-1]);
		    		if( (kindCalc == 7) || (kindCalc == 8)  )
					{
			    		if(b[i-1] == 0){
				    		btn[0][i].setText(""+6);
					    }
    				}
					break;
                }
            }
        }

		// 表に正しい数字を入れる
		
        for( i=1; i<=nd ; i++)
		{
			for( j=1; j<=nd ; j++)
			{
				// Fills each inner cell with the correct result before any errors are planted.
				btn[j][i].setText( ""+calcCell(i,j) );
            }
        }
		
		// 間違いを nerr 個入れる
		int i1,i2,i0;
		i0 =0;
		while(true){
			i1 = t.nextInt(nd);
			i2 = t.nextInt(nd);
			// Skips cells already planted, so exactly nerr distinct cells change, which needs nerr
			// no larger than nd times nd.
			if( !(tbl0[i2][i1]==1) ){
				tbl0[i2][i1] = 1;
				int savnum =  Integer.parseInt(btn[i2+1][i1+1].getText());
				int rannum = 0;
				do{
					// Draws from 0 to maxA+maxB-1 until the value differs from the correct one;
					// with one-digit headers that range is 0 to 17.
					rannum = t.nextInt(maxB+maxA);
					btn[i2+1][i1+1].setText(""+rannum);
				}while( savnum == rannum );
			
				i0 = i0 + 1;
				btn[i2+1][i1+1].setBackground(Color.gray);
				
				// Stops once the nerr-th error has been planted.
				if( i0 == nerr ){
					break;
				}
			}
		}
    }
	
	//--------------------------------------------------
	// ツールチップのセットアップ
	//--------------------------------------------------
	public void setToolTip(){
		btnS.setToolTipText("計算をスタートする(時計が動き出す）");
		btnE.setToolTipText("今の計算を終わり、次の新しい計算を始める");
	}
	
	//-----------------------------------------------
	//___開始時の処理
	//-----------------------------------------------
	public void startP(){
		// endFlag is 1 here: wait for the previous round's timer to stop, so that only one runs
		if( th != null ) try{ th.join(); }catch(InterruptedException e){ }
		// clearTable must run before setTable, which finds free cells by reading tbl0 as zero.
		startFlag = 1;
		endFlag = 0;
		checkFlag = 0;
		clearTable();	//  最初は全部0
		setTable();
		th = new Thread(pf);
		th.start();
	}

	
	//-----------------------------------------------
	//___タイマーが終了したときの処理
	//-----------------------------------------------
	public void timeOver(){
		// Ends the round with a time-over message but without scoring or revealing the wrong
		// cells.
		endFlag = 1;
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(pf,"タイムオーバー","message",JOptionPane.PLAIN_MESSAGE);
		repaint();
	}

	}
