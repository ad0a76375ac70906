import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CopyBlankTest extends Gui {
  @BeforeClass
  public static void start() throws Exception {
    // a written disc of alice's in the drive; each step of a job takes 300 ms
    startMainWindow("--disc", "CD-RW 80", "--used-kb", "50000", "--user-id", "alice", "--step-ms", "300");
  }

  static void wizard(String mode) throws Exception {
    menu("newProjectCmd");
    Window w = window(i18n("NewProjectDialog.title"));
    click(button(w, i18n("NewProjectDialog" + mode)));
    click(button(w, i18n("next")));
    click(button(w, i18n("next")));
    click(button(w, "OK"));
  }

  static String status() throws Exception {
    return new String(new URL("http://localhost:12411/").openStream().readAllBytes());
  }

  @Test
  public void a_copyOfAWrittenDisc() throws Exception {
    wizard(".copyCD");
    click(i18n("titleOptions"), i18n("MainWin.continue"));
    Window insert = window(i18n("titleInsertCD"));
    assertTrue(text(insert).contains(i18n("Burn.insertMaster")));
    Window done = window(i18n("titleBurnResult"));
    String[] capacity = waitFor("the capacity", () -> serverLine("capacity ")).replaceAll(".*capacity ", "").split(" ");
    assertEquals("716800 716800 666800", String.join(" ", capacity));
    String figures = new MessageFormat(i18n("burnSuccessCDwasClosed"), new Locale("", ""))
        .format(new Object[] {(50000 - 13500 - 9000) / 1024, 666800 / 1024, 716800 / 1024});
    waitFor("the figures", () -> text(done).contains(figures));
    click(button(done, "OK"));
    assertTrue(requests().contains("setCloseCD"));
    assertTrue(requests().contains("burnCopy"));
  }

  @Test
  public void b_blankAsksForTheOtherUserIDAndEmptiesTheDisc() throws Exception {
    assertTrue(status().contains("user ID alice"));
    int windows = opened.size();
    wizard(".blank");
    expect(i18n("warning"), i18n("MainWin.unexpectedUserID").replace("@USER-ID@", "alice"), "Yes");
    waitFor("the empty disc", () -> status().contains("CD-RW 80, empty"));
    assertTrue(requests().contains("W0 setAcceptKey2 alice"));
    assertTrue(requests().contains("blank fast"));
    Thread.sleep(500);
    assertFalse(opened.subList(windows, opened.size()).contains(i18n("titleBurnResult")));
  }

  @Test
  public void c_copyOfAnEmptyDiscFails() throws Exception {
    wizard(".copyCD");
    click(i18n("titleOptions"), i18n("MainWin.continue"));
    expect(i18n("error"), "the master disc is empty", "OK");
  }
}
