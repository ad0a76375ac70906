import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.nio.file.Files;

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
    // as on the first start, there is no configuration file yet; the window's new size goes into one
    Files.delete(Config.configFile.toPath());
    onEdt(() -> CDcreator.frame.setSize(700, 500));

    onEdt(() -> CDcreator.frame.dispatchEvent(new WindowEvent(CDcreator.frame, WindowEvent.WINDOW_CLOSING)));
    waitFor("the end", () -> exitStatus == 0);
    requested("closeSession");
    assertEquals("closeSession", requests().get(requests().size() - 1));
    assertTrue(Files.readAllLines(Config.configFile.toPath()).contains(Config.width + "=700"));
    // a setting found does not hold its file open
    int files = openFiles();
    for (int i = 0; i < 50; i++) Config.get(Config.width);
    assertTrue(openFiles() < files + 10);
  }
}
