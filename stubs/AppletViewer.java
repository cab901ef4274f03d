/*
 * Stand-in for the applet host: a browser's Java plug-in or appletviewer, which no registry serves
 * here (JDK 17 has no appletviewer, and Debian's IcedTea-Web has no applet plug-in). It does the
 * host's part and no more: a Frame holding the applet at the size of its applet tag, a code base
 * and document base that are the folder (or jar) holding the applet's class and its images, images
 * loaded through the AWT Toolkit, init() while the applet is hidden, then start(); closing the
 * window calls stop() and destroy() and ends the program. Everything else answers null or does
 * nothing.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

public class AppletViewer extends Frame implements AppletStub,AppletContext {
	
	private static final long serialVersionUID = 1L;
	
	final Applet applet;
	final URL base;//code base = document base
	
	public static void main(String [] args) throws Exception {
		new AppletViewer(new vcross(),720,460);//<applet code=vcross width=720 height=460>
	}
	
	public AppletViewer(Applet a,int aw,int ah) throws Exception {
		super(a.getClass().getName());
		applet = a;
		base = new URL(a.getClass().getResource(a.getClass().getName() + ".class"),".");
		a.setStub(this);
		a.setVisible(false);//init()が済むまで描かせない
		add(a);
		addNotify();
		Insets in = getInsets();
		setSize(aw + in.left + in.right,ah + in.top + in.bottom);
		a.setSize(aw,ah);
		a.init();
		a.setVisible(true);
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				applet.stop();
				applet.destroy();
				dispose();
			}
		});
		setVisible(true);
		a.start();
	}
	
	public boolean isActive(){ return true; }
	public URL getDocumentBase(){ return base; }
	public URL getCodeBase(){ return base; }
	public String getParameter(String name){ return null; }
	public AppletContext getAppletContext(){ return this; }
	public void appletResize(int width,int height){}
	
	public Image getImage(URL url){ return Toolkit.getDefaultToolkit().getImage(url); }
	public AudioClip getAudioClip(URL url){ return null; }
	public Applet getApplet(String name){ return null; }
	public Enumeration<Applet> getApplets(){ return null; }
	public void showDocument(URL url){}
	public void showDocument(URL url,String target){}
	public void showStatus(String status){}
	public void setStream(String key,InputStream stream){}
	public InputStream getStream(String key){ return null; }
	public Iterator<String> getStreamKeys(){ return null; }
}
