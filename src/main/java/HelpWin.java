/*
 * Opens a 640×480 help window centered on its screen, showing the given URL in an HtmlPane.
 */
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.JFrame;

public class HelpWin extends JFrame {
  public HelpWin (URL url) {
    super(CDcreator.i18n("titleHelpWin"));
    Rectangle bounds;
    try {
      getClass().getMethod("getGraphicsConfiguration", (Class[]) null);
      bounds=getGraphicsConfiguration().getBounds();
    } catch(NoSuchMethodException e) {
      // With the assumed 1024×768 screen, the window is placed at (192,144).
      bounds=new Rectangle(0, 0, 1024, 768); // Fallback screen size
    }
    int w=640, h=480;
    setBounds((bounds.width -w)/2+bounds.x, (bounds.height-h)/2+bounds.y, w, h);
    setContentPane(new HtmlPane(url));
  }
}
