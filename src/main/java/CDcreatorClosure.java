import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

class CDcreatorClosure implements Runnable {
  
  CDcreatorClosure(CDcreator arg) {this.creator = arg;}

  public void run() {

    CDcreator.frame = new JFrame(CDcreator.getTitle());
    CDcreator.frame.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        CDcreator.closeMainWin();
      }
      public void windowClosing(WindowEvent e) {
        e.getWindow().dispose();
      }
    });

    JMenuBar menuBar = CDcreator.applet.getJMenuBar();
    CDcreator.applet.setJMenuBar(null);
    Container cont = CDcreator.applet.getContentPane();
    CDcreator.applet.setContentPane(new Container());
    CDcreator.appletDocked = false;
    CDcreator.frame.setJMenuBar(menuBar);
    CDcreator.frame.setContentPane(cont);

    CDcreator.mainWin = CDcreator.frame;
    Dimension dim = CDcreator.applet.getSize();
    CDcreator.mainWin.setBounds(CDcreator.appletOrigin.x, CDcreator.appletOrigin.y, dim.width, dim.height);
    CDcreator.mainWin.setVisible(true);
  }

  private final CDcreator creator;
    
}
