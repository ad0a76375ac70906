/*
 * Shares one server disc, a CD-R 74 with 600000 KB used, and the src directory across tests run in
 * name order. The first test burns four files, one with a name over 64 characters, and checks the
 * result figures and the verify requests. Then a 60 MB file makes the project too big, is removed,
 * and a burn is cancelled. An ISO image is written instead of a disc, and finally an offline burn
 * ends the program.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is required: b adds to a's src, c removes b's big.img, and d burns the project c
 * left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BurnTest extends Gui {
  static File src;

  @BeforeClass
  public static void start() throws Exception {
    // a disc with 65600 KB free, written without a user ID
    startMainWindow("--disc", "CD-R 74", "--used-kb", "600000");
  }

  /**
   * The test disc has no user ID, so every burn asks this; the answer decides whether it goes on.
   */
  static void acceptDiscWithoutUserID(boolean accept) throws Exception {
    expect(i18n("warning"), i18n("MainWin.unexpectedWithoutUserID"), accept ? "Yes" : "No");
  }

  @Test
  public void a_burnEndsWithTheServersFigures() throws Exception {
    menu("newProjectCmd");
    wizard(".storeFiles", "CD-R", "74/650 MB");
    src = new File(tempDir(), "src");
    new File(src, "sub").mkdirs();
    Files.write(new File(src, "a.txt").toPath(), "text".getBytes());
    Files.write(new File(src, "b.bin").toPath(), new byte[3 << 20]);
    Files.write(new File(src, "sub/c.txt").toPath(), new byte[100]);
    // 66 characters plus ".txt" makes 70, above the 64 that PutFiles allows without asking.
    String longName = "n".repeat(66) + ".txt";
    Files.write(new File(src, longName).toPath(), new byte[10]);
    addFiles(src);
    counted(4);
    burn();
    expect(i18n("warning"), i18n("PutFiles.above64characters"), i18n("PutFiles.shorten"));
    acceptDiscWithoutUserID(true);
    Window done = window(i18n("titleBurnResult"));
    // The server prints "capacity total oldFree newFree" in KB. The text after "capacity " is
    // split on spaces.
    String[] capacity = waitFor("the capacity", () -> serverLine("capacity ")).replaceAll(".*capacity ", "").split(" ");
    int total = Integer.parseInt(capacity[0]), oldFree = Integer.parseInt(capacity[1]), newFree = Integer.parseInt(capacity[2]);
    // Used MB = (oldFree − newFree − 13500) / 1024 with integer division. For example, 65600 −
    // 50000 − 13500 = 2100 gives 2. The empty locale keeps the expected text independent of the
    // machine's locale.
    String figures = new MessageFormat(i18n("burnSuccess"), new Locale("", ""))
        .format(new Object[] {(oldFree - newFree - 13500) / 1024, newFree / 1024, total / 1024});
    assertTrue(text(done), text(done).contains(figures));
    click(button(done, "OK"));

    List<String> requests = requests();
    assertTrue(requests.contains("setVerify"));
    // Verifying puts an MD5 sums file and links the verifier onto the disc.
    assertTrue(requests.stream().anyMatch(r -> r.startsWith("putFile /MD5Sums/")));
    assertTrue(requests.contains("linkFile /Server/tools/MD5Verify.jar /MD5Verify.jar"));
    // The shortened name is 58 characters plus "~1.txt", 64 in all.
    assertTrue(requests.stream().anyMatch(r -> r.startsWith("putFileStart /src/" + "n".repeat(58) + "~1.txt ")));
  }

  @Test
  public void b_projectTooBigForTheDiscShowsTheReason() throws Exception {
    // setLength makes a 60 MB file without writing its bytes; it is enough that the project no
    // longer fits, as the error below expects.
    try (RandomAccessFile big = new RandomAccessFile(new File(src, "big.img"), "rw")) {
      big.setLength(60L << 20);
    }
    select("CD");
    addFiles(new File(src, "big.img"));
    // The four earlier files plus big.img.
    counted(5);
    burn();
    acceptDiscWithoutUserID(true);
    expect(i18n("error"), "the data do not fit on the medium", "OK");
    assertFalse(showing(i18n("titleBurnResult")));
  }

  @Test
  public void c_cancelEndsWithoutResult() throws Exception {
    select("big.img");
    menu("removeCmd");
    counted(4);
    // Only server lines printed after this point are checked below for a capacity report.
    int successes = serverOut.size();
    burn();
    acceptDiscWithoutUserID(false);
    // Cancelling at the prompt to insert a disc.
    click(i18n("titleInsertCD"), i18n("cancel"));
    waitFor("the cancel", () -> requests().contains("noop"));
    waitFor("the wait for the cancel", () -> opened.contains(i18n("titleWaitForCancel")));
    // Leaves time for a late result or error window to appear before checking that none did.
    Thread.sleep(1000);
    assertFalse(showing(i18n("titleBurnResult")));
    assertFalse(showing(i18n("error")));
    assertTrue(serverOut.subList(successes, serverOut.size()).stream().noneMatch(l -> l.contains("capacity")));
  }

  @Test
  public void d_isoWriterSavesAnImage() throws Exception {
    File iso = new File(tempDir(), "project.iso");
    menu("burnCmd");
    Window options = window(i18n("titleOptions"));
    // The writer choice is the combo box with two items; index 1 saves an image file instead of
    // writing a disc.
    JComboBox writers = find(options, JComboBox.class, c -> c.getItemCount() == 2);
    onEdt(() -> writers.setSelectedIndex(1));
    click(button(options, i18n("next")));
    // The file name field is found by its default value, which ends in image.iso.
    JTextField name = find(options, JTextField.class, f -> f.getText().endsWith("image.iso"));
    type(name, iso.getPath());
    click(button(options, i18n("MainWin.continue")));
    expect(i18n("titleBurnResult"), "MB used", "OK");
    requested("setSaveImageAs " + iso.getPath());
    // b.bin is 3 << 20 = 3145728 bytes, sent as a dummy for the image.
    assertTrue(requests().stream().anyMatch(r -> r.startsWith("putDummy /src/b.bin 3145728 ")));
  }

  @Test
  public void e_burnOfflineEndsTheProgram() throws Exception {
    menu("newProjectCmd");
    wizard(".storeFiles", "CD-R", "74/650 MB", i18n("NewProjectDialog.warnIfNotEmpty"));
    addFiles(new File(src, "a.txt"));
    counted(1);
    menu("burnCmd");
    Window options = window(i18n("titleOptions"));
    JComboBox writers = find(options, JComboBox.class, c -> c.getItemCount() == 2);
    // Index 0 writes to a disc, which the server then refuses so the offline choice is offered.
    onEdt(() -> writers.setSelectedIndex(0));
    click(button(options, i18n("MainWin.continue")));
    acceptDiscWithoutUserID(true);
    waitFor("the disc to be refused", () -> requests().contains("setWaitForEmptyCD") && Log.getView().isShowing());
    click(i18n("titleInsertCD"), i18n("burnOffline"));
    expect(i18n("burnOffline"), i18n("willNowExit"), "OK");
    // exitStatus is set by Gui's security manager when the program calls its exit.
    waitFor("the end", () -> exitStatus == 0);
    // the exit that the test holds back lets the command go on; the program would have ended here
    requested("closeSession");
    List<String> requests = requests();
    // closeSession must follow setBurnOffline with no request in between.
    assertEquals("closeSession", requests.get(requests.lastIndexOf("setBurnOffline") + 1));
  }
}
