/*
 * Window that lists the installed fonts able to show a translated text sample. A background thread
 * walks every font, reports its progress to the FontView, and adds each font that can display the
 * whole sample.
 */
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;

class FontDialog extends JFrame {
  String sample;
  FontView fontView;
  private Thread scanner;

  public FontDialog () {
    super(CDcreator.i18n("FDTitle"));
    setSize(600,300);
    sample=CDcreator.i18n("FDTextSample");
    fontView=new FontView(sample);
    getContentPane().add(fontView);
    scanner=new Thread() { public void run () {
      Font fonts[]=GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
      for(int i=0; i<fonts.length; i++) {
        fontView.status(i, fonts[i].getFontName());
        // canDisplayUpTo returns -1 only when every character of the sample can be drawn.
        if(fonts[i].canDisplayUpTo(sample)==-1) fontView.show(fonts[i]);
      }
      fontView.status(0, "Ready");
    }};
    scanner.start();
  }
}
