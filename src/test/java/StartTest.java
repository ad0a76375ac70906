import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;

import org.junit.Test;

public class StartTest extends Gui {
  @Test
  public void startShowsMainWindowAndClosingSendsCloseSession() throws Exception {
    startServer("--off", "login");
    startClient();
    // the wizard comes up at start; its cancel leaves the empty project
    click(i18n("NewProjectDialog.title"), i18n("cancel"));
    window(i18n("titleMainWin"));
    assertEquals("Project", CDcreator.frame.getJMenuBar().getMenu(0).getText());
    assertEquals(1, CDcreator.view.theCDView.getRowCount());
    assertEquals("CD", CDcreator.view.theCDView.getValueAt(0, 0));
    assertTrue(CDcreator.view.theCDView.isShowing());

    onEdt(() -> CDcreator.frame.dispatchEvent(new WindowEvent(CDcreator.frame, WindowEvent.WINDOW_CLOSING)));
    waitFor("the end", () -> exitStatus == 0);
    assertEquals("closeSession", requests().get(requests().size() - 1));
    assertTrue(Config.get(Config.width).matches("\\d+"));
  }
}
