import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CDcreatorClosure3 extends WindowAdapter {
  
  CDcreatorClosure3(CDcreator arg) {this.creator = arg;}

  public void windowClosed(WindowEvent e) {
    CDcreator.exit();
  }
  
  public void windowClosing(WindowEvent e) {
  	e.getWindow().dispose();  // window closed and then windowClosed() executed
  }

  private final CDcreator creator;
    
}
