/*
 * Tests that build HundredCell in a frame, drive it through its buttons and combo boxes, and check
 * its public fields, button texts, colours, tooltips, painted pixels, dialog messages and clock
 * thread. win or show builds the panel and records it in hc, which the helpers read and close
 * tears down after each test. answer runs an action on the event thread while a second thread
 * dismisses the modal dialog it opens. wrongCells and cellThatIs compare the drawn numbers with
 * tbl0, the table of cells that hold wrong answers.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntBinaryOperator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Each test drives HundredCell through its own controls, under a display (xvfb-run).
@SuppressWarnings("removal")
class HundredCellTest {
	/**
	 * Backgrounds the tests expect for an unmarked cell (GREEN) and a marked one (YELLOW).
	 */
	static final Color GREEN = new Color(0x90EE90), YELLOW = new Color(0xFFFFCC);
	/**
	 * Rule of the default "+" operation: a cell should hold column header plus row header.
	 */
	static final IntBinaryOperator SUM = (a, b) -> a + b;
	HundredCell hc;

	// As main does: appletMode 0, the "Win" constructor, an 800x650 frame.
	HundredCell win(){
		// Both fields are static, so they keep what an earlier test set (appletStartReadsParam0
		// sets appletMode 1) unless reset here.
		HundredCell.appletMode = 0;
		HundredCell.param0 = 0;
		return show(new HundredCell("Win"));
	}

	HundredCell show(HundredCell h){
		hc = h;
		JFrame f = new JFrame();
		f.getContentPane().add(h);
		f.setSize(800,650);
		f.setVisible(true);
		return h;
	}

	@AfterEach
	void close(){
		if( hc != null ) hc.endFlag = 1;	// lets the clock thread end
		// Disposing every window, dialogs included, leaves none for the next test's frame lookup
		// or dialog search.
		for( Window w : Window.getWindows() ) w.dispose();
	}

	// Runs the action on the event thread; closes the modal dialog it shows, from another thread, and
	// returns its message (null when none showed).
	static String answer(Runnable action) throws Exception {
		// A one-element array, because the lambda can only capture effectively final locals; it
		// stays null if no dialog ever shows.
		String[] msg = new String[1];
		AtomicBoolean done = new AtomicBoolean();
		// The closer must be a separate thread: invokeAndWait blocks this thread, and the dialog's
		// show blocks the event thread until the pane gets a value.
		Thread closer = new Thread(() -> {
			while( !done.get() ){
				for( Window w : Window.getWindows() ){
					if( w instanceof JDialog && w.isShowing() ){
						JOptionPane op = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
						msg[0] = "" + op.getMessage();
						// Setting the value on the event thread closes the option pane's dialog,
						// which lets the blocked action return.
						SwingUtilities.invokeLater(() -> op.setValue(JOptionPane.OK_OPTION));
					}
				}
				try{ Thread.sleep(50); }catch(InterruptedException e){ return; }
			}
		});
		closer.start();
		// Returns only after the action has finished, so by then any dialog it opened has been
		// answered.
		SwingUtilities.invokeAndWait(action);
		done.set(true);
		closer.join();
		return msg[0];
	}

	BufferedImage paint(){
		// Paints hc into an off-screen image; tests read pixel colours from it and call it before
		// checking button colours.
		BufferedImage img = new BufferedImage(hc.getWidth(), hc.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		hc.paint(g);
		g.dispose();
		return img;
	}

	/**
	 * Throws NumberFormatException on non-numeric text such as the blank headers of unused
	 * columns.
	 */
	static int num(JButton b){ return Integer.parseInt(b.getText()); }

	// Counts the cells whose number differs from op(column header, row header); each must be marked in tbl0.
	int wrongCells(IntBinaryOperator op){
		int n = 0;
		for( int r = 1 ; r <= hc.nd ; r ++ ){
			for( int c = 1 ; c <= hc.nd ; c ++ ){
				// Button row and column 0 are headers, so cell (r,c) maps to tbl0[r-1][c-1].
				// Example with SUM: column header 3 and row header 4 make 7 right, and a shown 8
				// must have tbl0 set to 1.
				boolean wrong = num(hc.btn[r][c]) != op.applyAsInt(num(hc.btn[0][c]), num(hc.btn[r][0]));
				assertEquals(wrong, hc.tbl0[r-1][c-1] == 1, "cell " + r + "," + c);
				if( wrong ) n ++;
			}
		}
		return n;
	}

	JButton cellThatIs(boolean wrong){
		// Scans row by row and returns the first cell whose tbl0 mark matches, or null if none
		// does.
		for( int r = 1 ; r <= hc.nd ; r ++ )
			for( int c = 1 ; c <= hc.nd ; c ++ )
				if( (hc.tbl0[r-1][c-1] == 1) == wrong ) return hc.btn[r][c];
		return null;
	}

	void move(JButton cell){
		// A MOUSE_MOVED event at (5,5) dispatched straight to the button, so its listeners run
		// without a real pointer.
		cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false));
	}

	@Test
	void desktopStartShowsTheScreen(){
		HundredCell.param0 = 0;
		HundredCell.main(new String[0]);
		JFrame f = null;
		for( Frame w : Frame.getFrames() )
			if( w.isShowing() && w.getTitle().equals("１００ます計算（けいさん）　：　５つのまちがい　[Ver 1.2]") ) f = (JFrame)w;
		assertEquals(800, f.getWidth());
		assertEquals(650, f.getHeight());
		hc = (HundredCell)f.getContentPane().getComponent(0);
		assertEquals(10, hc.p1.getComponentCount());
		assertEquals("経過時間：", hc.lab1.getText());
		assertEquals("計算をスタートする(時計が動き出す）", hc.btnS.getToolTipText());
		assertEquals("今の計算を終わり、次の新しい計算を始める", hc.btnE.getToolTipText());
		// 121 components are the 11 x 11 buttons: a header row and column around a 10 x 10 grid.
		assertEquals(121, hc.p2.getComponentCount());
		assertEquals("＋", hc.btn[0][0].getText());
		assertEquals(Color.orange, hc.btn[0][0].getBackground());
		assertEquals("10", hc.btn[0][10].getText());
		assertEquals("7", hc.btn[7][0].getText());
		assertEquals(GREEN, hc.btn[3][4].getBackground());
		assertTrue(hc.tfCom.getText().startsWith("＋（足し算）"));
		hc.btnS.doClick();
		assertEquals("Monospaced", hc.btn[2][2].getFont().getName());
		assertEquals(25, hc.btn[2][2].getFont().getSize());
	}

	@Test
	void appletStartReadsParam0() throws Exception {
		HundredCell.appletMode = 1;
		HundredCell.param0 = 0;
		hc = new HundredCell();
		// The proxy stub answers "1" when asked for param0 and null otherwise.
		hc.setStub((AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ AppletStub.class },
			(p, m, a) -> "param0".equals(a[0]) ? "1" : null));
		hc.init();
		show(hc);
		assertEquals(121, hc.p2.getComponentCount());
		assertEquals("＋", hc.btn[0][0].getText());
		hc.btnS.doClick();
		assertNotEquals("Monospaced", hc.btn[2][2].getFont().getName());
	}

	@Test
	void tableSizeRebuildsTheGrid(){
		win().btnS.doClick();
		// Index 2 gives a 5 x 5 grid: a 6 x 6 layout with headers, 36 buttons, and blank headers
		// until Start.
		hc.cb1.setSelectedIndex(2);
		GridLayout g = (GridLayout)hc.p2.getLayout();
		assertEquals(6, g.getRows());
		assertEquals(6, g.getColumns());
		assertEquals(36, hc.p2.getComponentCount());
		assertEquals("", hc.btn[0][1].getText());
		hc.btnS.doClick();
		assertEquals(5, wrongCells(SUM));
	}

	@Test
	void operationChangesSymbolExplanationAndRule(){
		win().cb2.setSelectedIndex(7);
		assertTrue(hc.tfCom.getText().startsWith("LCM （最小公倍数）"));
		hc.btnS.doClick();
		// LCM computed as a*b/gcd(a,b); for a=4, b=6 that is 24/2 = 12.
		assertEquals(5, wrongCells((a, b) -> a * b / BigInteger.valueOf(a).gcd(BigInteger.valueOf(b)).intValue()));
		// all of 0-9 are drawn; the 0 header shows as 5 (rows) or 6 (columns)
		int fives = 0, sixes = 0;
		for( int i = 1 ; i <= 10 ; i ++ ){
			if( num(hc.btn[i][0]) == 5 ) fives ++;
			if( num(hc.btn[0][i]) == 6 ) sixes ++;
		}
		assertEquals(2, fives);
		assertEquals(2, sixes);
	}

	@Test
	void digitsGiveUniqueHeadersInRange(){
		win();
		// Upper bounds {row, column} for each cb3 index: one digit for both, two-digit rows, then
		// two digits for both.
		int[][] max = { {9, 9}, {99, 9}, {99, 99} };
		for( int k = 2 ; k >= 0 ; k -- ){
			int[] m = max[k];
			hc.cb3.setSelectedIndex(k);
			hc.btnS.doClick();
			Set<Integer> rows = new HashSet<>(), cols = new HashSet<>();
			for( int i = 1 ; i <= 10 ; i ++ ){
				rows.add(num(hc.btn[i][0]));
				cols.add(num(hc.btn[0][i]));
			}
			assertEquals(10, rows.size());
			assertEquals(10, cols.size());
			assertTrue(rows.stream().allMatch(v -> v >= 0 && v <= m[0]), "rows " + rows);
			assertTrue(cols.stream().allMatch(v -> v >= 0 && v <= m[1]), "cols " + cols);
			assertEquals(m[0] > 9, rows.stream().anyMatch(v -> v > 9));
			assertEquals(m[1] > 9, cols.stream().anyMatch(v -> v > 9));
		}
	}

	@Test
	void numberOfMistakesSetsWrongCells(){
		win().cb1.setSelectedIndex(2);
		// With a 5 x 5 grid, cb4 index 2 gives 20 wrong cells out of 25.
		hc.cb4.setSelectedIndex(2);
		hc.btnS.doClick();
		assertEquals(20, wrongCells(SUM));
	}

	@Test
	void startFillsTableAndRunsClock() throws Exception {
		win().btnS.doClick();
		assertEquals(5, wrongCells(SUM));
		// Waits up to 100 x 50 ms, five seconds, for the clock label to show seconds.
		for( int k = 0 ; k < 100 && !hc.lab2.getText().contains("秒") ; k ++ ) Thread.sleep(50);
		assertTrue(hc.lab2.getText().contains("秒"));
		Thread clock = hc.th;
		hc.btnS.doClick();
		// A second Start during a round keeps the same clock thread.
		assertSame(clock, hc.th);
		// A setting changed mid-round and Start at once: the old clock must not run beside the new one.
		SwingUtilities.invokeAndWait(() -> { hc.cb4.setSelectedIndex(1); hc.btnS.doClick(); });
		clock.join(1000);
		assertFalse(clock.isAlive());
	}

	@Test
	void marksToggleAndStopAtTheLimit() throws Exception {
		// A click before Start marks nothing.
		win().btn[1][1].doClick();
		assertEquals(0, hc.tbl[0][0]);
		hc.btnS.doClick();
		hc.btn[2][3].doClick();
		paint();
		assertEquals(YELLOW, hc.btn[2][3].getBackground());
		assertEquals("間違いの数：", hc.lab3.getText());
		// The count text has a full-width space in front.
		assertEquals("　1", hc.tf1.getText());
		hc.btn[2][3].doClick();
		paint();
		assertEquals(GREEN, hc.btn[2][3].getBackground());
		// Marks five cells of row 1, so the sixth mark is refused with a dialog and left unset.
		for( int c = 1 ; c <= 5 ; c ++ ) hc.btn[1][c].doClick();
		assertEquals("間違いは 5 個 まで", answer(() -> hc.btn[2][1].doClick()));
		assertEquals(0, hc.tbl[1][0]);
		assertEquals("　5", hc.tf1.getText());
		answer(() -> hc.btnE.doClick());
		hc.btn[1][1].doClick();
		// After End a click no longer toggles: tbl[0][0], marked above, stays 1.
		assertEquals(1, hc.tbl[0][0]);
	}

	@Test
	void endShowsMistakesScoreAndResult() throws Exception {
		win();
		// End before any round opens no dialog and shows 0.
		assertNull(answer(() -> hc.btnE.doClick()));
		assertEquals("0", hc.tf1.getText());
		hc.btnS.doClick();
		JButton wrong = cellThatIs(true), right = cellThatIs(false);
		wrong.doClick();
		right.doClick();
		// Marking one real mistake and one correct cell gives 20 points and this message.
		assertEquals("残念！", answer(() -> hc.btnE.doClick()));
		assertEquals("　20　点", hc.tf1.getText());
		hc.th.join(2000);
		assertFalse(hc.th.isAlive());
		paint();
		// After End, painting shows real mistakes in red and correct cells in black.
		assertEquals(Color.red, wrong.getForeground());
		assertEquals(Color.black, right.getForeground());
		hc.btnS.doClick();
		// Marks exactly the cells that tbl0 flags, which gives full marks.
		for( int r = 1 ; r <= 10 ; r ++ )
			for( int c = 1 ; c <= 10 ; c ++ )
				if( hc.tbl0[r-1][c-1] == 1 ) hc.btn[r][c].doClick();
		assertEquals("大正解！", answer(() -> hc.btnE.doClick()));
		assertEquals("　100　点", hc.tf1.getText());
	}

	@Test
	void correctAnswerTooltipAfterEnd() throws Exception {
		win().btnS.doClick();
		JButton wrong = cellThatIs(true), right = cellThatIs(false);
		move(wrong);
		// Before End, hovering a wrong cell shows an empty tooltip.
		assertEquals("", wrong.getToolTipText());
		answer(() -> hc.btnE.doClick());
		move(right);
		assertEquals("", right.getToolTipText());
		move(wrong);
		int r = 1, c = 1;
		// Finds the wrong cell's coordinates by a row-major scan.
		while( hc.btn[r][c] != wrong ) if( ++c > 10 ){ c = 1; r ++; }
		assertEquals("正しい答えは：　" + (num(hc.btn[r][0]) + num(hc.btn[0][c])), wrong.getToolTipText());
	}

	@Test
	void hotCursorDuringRound() throws Exception {
		win();
		// Header positions in hc's coordinates, taken before the round starts.
		Point col = SwingUtilities.convertPoint(hc.btn[0][5], 0, 0, hc);
		Point row = SwingUtilities.convertPoint(hc.btn[4][0], 0, 0, hc);
		int bw = hc.btn[4][5].getWidth(), bh = hc.btn[4][5].getHeight();
		hc.btnS.doClick();
		move(hc.btn[4][4]);
		move(hc.btn[4][5]);
		BufferedImage img = paint();
		// Points one and a half cells right of row 4's header on its top edge, and below column
		// 5's header on its left edge, must be red while the hover highlights that cell.
		assertEquals(Color.red.getRGB(), img.getRGB(row.x + bw*3/2, row.y));
		assertEquals(Color.red.getRGB(), img.getRGB(col.x, col.y + bh*3/2));
		assertEquals(Color.blue.getRGB(), img.getRGB(col.x + 2, col.y + bh/2));
		assertEquals(Color.blue.getRGB(), img.getRGB(row.x + 2, row.y + bh/2));
		assertEquals(Color.blue.getRGB(), img.getRGB(col.x + 2, row.y + bh/2));
		answer(() -> hc.btnE.doClick());
		move(hc.btn[4][4]);
		move(hc.btn[4][5]);
		assertNotEquals(Color.red.getRGB(), paint().getRGB(row.x + bw*3/2, row.y));
	}

	@Test
	void timeOverEndsTheRound() throws Exception {
		win().btnS.doClick();
		// Calls timeOver on the event thread; its dialog is closed and the clock must then stop.
		assertEquals("タイムオーバー", answer(() -> hc.timeOver()));
		hc.th.join(2000);
		assertFalse(hc.th.isAlive());
	}

	@Test
	void calcCellRules(){
		win();
		// Each row holds column header, row header, then the expected results for kinds 0 to 8.
		// The third row has only kinds 0 to 6, so the guard skips LCM and GCD, and for 0 and 7
		// division and remainder expect -1.
		int[][] cases = {
			{4, 6,  10, 2, 24, 1, 2, 4, 6, 12, 2},
			{6, 4,  10, 2, 24, 1, 2, 4, 6, 12, 2},
			{0, 7,  7, 7, 0, -1, -1, 0, 7} };
		for( int[] t : cases ){
			for( int k = 8 ; k >= 0 ; k -- ){
				hc.cb2.setSelectedIndex(k);
				hc.btn[0][1].setText("" + t[0]);
				hc.btn[1][0].setText("" + t[1]);
				if( k + 2 < t.length ) assertEquals(t[k+2], hc.calcCell(1,1), "kind " + k + " on " + t[0] + "," + t[1]);
			}
		}
	}

	@Test
	void operatorSymbolAndFont(){
		win();
		// Symbols for kinds 0 to 8; the word symbols from index 5 on use the smaller 20-point
		// font.
		String[] sym = {"＋", "―", "X", "÷", "％", "min", "max", "LCM", "GCD"};
		for( int k = 8 ; k >= 0 ; k -- ){
			hc.cb2.setSelectedIndex(k);
			assertEquals(sym[k], hc.btn[0][0].getText());
			assertEquals(k >= 5 ? 20 : 25, hc.btn[0][0].getFont().getSize());
		}
	}
}
