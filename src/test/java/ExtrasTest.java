/*
 * Runs the test server without login and the client up to its main window. The tests cover
 * queueing behind another session, the status page and its links, and cancelling from the queue.
 * They also cover the log after a burn, the wizard's help toggle and the font scan.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExtrasTest extends Gui {
  @BeforeClass
  public static void start() throws Exception {
    startMainWindow();
  }

  @Test
  public void a_statusPageOfTheServerFollowsItsLinks() throws Exception {
    // another client holds the only session, so this one waits in the queue
    try (Socket other = new Socket("localhost", 12411)) {
      BufferedReader in = new BufferedReader(new InputStreamReader(other.getInputStream()));
      // Reads lines until the greeting's "OK", then until the "OK" answering newSession.
      while (!in.readLine().startsWith("OK")) { }
      new PrintWriter(other.getOutputStream(), true).println("newSession");
      while (!in.readLine().startsWith("OK")) { }
      burn();
      Window queue = window(i18n("titleCreateSession"));
      // This client waits first in line behind the other session.
      waitFor("the rank", () -> text(queue).contains(i18n("queue") + " 1"));
      click(button(queue, i18n("showStatus")));
      Window help = window(i18n("titleHelpWin"));
      // The help window's page pane is the one that has loaded a URL.
      JEditorPane page = find(help, JEditorPane.class, p -> p.getPage() != null);
      waitFor("the status", () -> page.getText().contains("Burning server"));
      URL link = new URL("http://localhost:12411/status.html");
      // The link is activated by firing its event straight on the pane, on the event thread.
      Runnable reload = () -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, link));
      onEdt(reload);
      // Following the link makes the pane show that URL.
      waitFor("the link", () -> link.equals(page.getPage()));
      // a link to the page shown fetches it again
      Document shown = page.getDocument();
      onEdt(reload);
      // Following a link to the page already shown gives the pane a new Document object.
      waitFor("the reload", () -> page.getDocument() != shown);
      onEdt(help::dispose);
      // a cancelled session ends the burn without a word
      click(button(queue, i18n("cancel")));
      // Cancelling in the queue sends "noop" and closes the queue window.
      waitFor("the cancel", () -> !queue.isShowing() && requests().contains("noop"));
      Thread.sleep(500);
      // After the cancel, the file upload window never opens.
      assertFalse(showing(i18n("titlePutFiles")));
    }
  }

  @Test
  public void b_logWindowShowsTheBurn() throws Exception {
    File file = new File(tempDir(), "a.txt");
    Files.write(file.toPath(), "text".getBytes());
    addFiles(file);
    counted(1);
    burn();
    expect(i18n("titleBurnResult"), "MB used", "OK");
    menu("logCmd");
    Window log = window(i18n("titleLogWin"));
    String text = find(log, JTextArea.class, t -> true).getText();
    // The log text is the failure message, so a failing check shows what was logged.
    assertTrue(text, text.contains("mkisofs started ==>"));
    assertTrue(text, text.contains("cdrecord started ==>"));
    assertTrue(text, text.contains("Starting to write CD-RW 80"));
    click(button(log, i18n("close")));
  }

  @Test
  public void c_wizardShowsAndLeavesItsHelp() throws Exception {
    menu("newProjectCmd");
    Window wizard = window(i18n("NewProjectDialog.title"));
    click(button(wizard, i18n("help")));
    // The help pane is the wizard's pane that is showing.
    JEditorPane help = find(wizard, JEditorPane.class, p -> p.isShowing());
    waitFor("the help page", () -> help.getText().contains("What a project does"));
    click(button(wizard, i18n("help")));
    // Blocks until the mode button shows again, meaning the wizard is back in its normal state.
    button(wizard, i18n("NewProjectDialog.storeFiles"));
    waitFor("the help to go", () -> !help.isShowing());
    click(button(wizard, i18n("cancel")));
  }

  @Test
  public void d_fontWindowListsTheFontsThatShowTheSample() throws Exception {
    menu("fontCmd");
    FontDialog fonts = (FontDialog) window(i18n("FDTitle"));
    // The scan is done once the view's font name reads "Ready".
    waitFor("the scan", () -> "Ready".equals(fonts.fontView.fontName));
    assertTrue(fonts.fontView.fonts.size() > 0);
    // Disposed on the event thread, like every other Swing call in these tests.
    onEdt(fonts::dispose);
  }
}
