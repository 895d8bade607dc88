// Stands in for the applet host (no appletviewer runs on JDK 17): it creates the applet, hands it
// param0 through an AppletStub, calls init() and start(), and shows it in a window.
// Run: java -cp target/classes example/AppletHost.java [param0]
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost {
	public static void main(String[ ] args){
		// Without an argument the applet is given "0" as param0.
		String param0 = args.length > 0 ? args[0] : "0";
		HundredCell applet = new HundredCell();
		// The stub goes in before init(), since Applet.getParameter asks the stub.
		applet.setStub(new AppletStub(){
			public boolean isActive(){ return true; }
			public URL getDocumentBase(){ return null; }
			public URL getCodeBase(){ return null; }
			// Only "param0" has a value; every other name gets null.
			public String getParameter(String name){ return name.equals("param0") ? param0 : null; }
			public AppletContext getAppletContext(){ return null; }
			public void appletResize(int width, int height){}
		});
		applet.init();
		applet.start();

		JFrame frame = new JFrame("HundredCell applet");
		frame.getContentPane().add(applet);
		frame.setSize(800,650);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
