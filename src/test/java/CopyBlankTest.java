/*
 * A written CD-RW 80 belonging to alice is in the drive, and each step of a job takes 300 ms.
 * Copying asks for the master and reports figures for a closed disc. Blanking warns about alice's
 * user ID, sends her ID and a fast blank, and opens no result window.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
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

  /**
   * Unlike Gui's wizard, this picks no medium and does not wait for the dialog to close, since
   * both modes go on at once.
   */
  static void wizard(String mode) throws Exception {
    menu("newProjectCmd");
    Window w = window(i18n("NewProjectDialog.title"));
    click(button(w, i18n("NewProjectDialog" + mode)));
    click(button(w, i18n("next")));
    click(button(w, i18n("next")));
    click(button(w, "OK"));
  }

  @Test
  public void a_copyOfAWrittenDisc() throws Exception {
    wizard(".copyCD");
    click(i18n("titleOptions"), i18n("MainWin.continue"));
    Window insert = window(i18n("titleInsertCD"));
    // The first prompt asks for the master disc to copy from.
    assertTrue(text(insert).contains(i18n("Burn.insertMaster")));
    Window done = window(i18n("titleBurnResult"));
    String[] capacity = waitFor("the capacity", () -> serverLine("capacity ")).replaceAll(".*capacity ", "").split(" ");
    int total = Integer.parseInt(capacity[0]), oldFree = Integer.parseInt(capacity[1]), newFree = Integer.parseInt(capacity[2]);
    // a disc written from empty: the program takes off the lead-in as well
    String figures = new MessageFormat(i18n("burnSuccessCDwasClosed"), new Locale("", ""))
        .format(new Object[] {(oldFree - newFree - 13500 - 9000) / 1024, newFree / 1024, total / 1024});
    // The figures are compared again on each poll, until the dialog's text matches.
    waitFor("the figures", () -> text(done).contains(figures));
    click(button(done, "OK"));
    requested("setCloseCD");
    requested("burnCopy");
  }

  @Test
  public void b_blankAsksForTheOtherUserID() throws Exception {
    // Only windows opened after this point are checked at the end.
    int windows = opened.size();
    wizard(".blank");
    // The message's @USER-ID@ placeholder is replaced with the ID on the disc.
    expect(i18n("warning"), i18n("MainWin.unexpectedUserID").replace("@USER-ID@", "alice"), "Yes");
    // the wizard runs the blank and closes when it ends
    waitFor("the blank", () -> !showing(i18n("NewProjectDialog.title")));
    requested("W0 setAcceptKey2 alice");
    requested("blank fast");
    // Gives a result window time to appear before checking that none did.
    Thread.sleep(500);
    assertFalse(opened.subList(windows, opened.size()).contains(i18n("titleBurnResult")));
  }
}
