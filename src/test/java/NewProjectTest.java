/*
 * Drives the client's new-project wizard and main window against a server started without the
 * login feature, and checks the mode, medium, options, tree view, sizes and the recorded project
 * commands. The tests run in name order and share one client, so each starts from the state the
 * one before it left; c, for example, changes the medium of the project that b built.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.swing.JRadioButtonMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewProjectTest extends Gui {
  @BeforeClass
  public static void start() throws Exception {
    // In BurnServer's option syntax, --off login drops the login feature, so no request needs a
    // login.
    startServer("--off", "login");
    startClient();
  }

  @Test
  public void a_wizardSetsModeAndOptions() throws Exception {
    // These are values the wizard must replace: afterwards copies is 1 and sessionID is "none".
    Options.copies = 5;
    State.sessionID = "old";
    wizard(".audioCD", "CD-RW", "80/700 MB");
    waitFor("the new project", () -> "none".equals(State.sessionID));
    assertTrue(Mode.audioCD());
    assertEquals("CD-RW", Mode.medium);
    assertEquals(700, Mode.mediumSize);
    assertEquals(Options.speedAudio, Options.speed);
    assertEquals(1, Options.copies);
    assertEquals(i18n("MWLength"), CDcreator.view.theCDView.getColumnName(1));
  }

  @Test
  public void b_editsAreShownAndRecorded() throws Exception {
    menu("newProjectCmd");
    wizard(".storeFiles", "CD-R", "80/700 MB");
    File src = new File(tempDir(), "src");
    new File(src, "sub").mkdirs();
    Files.write(new File(src, "a.txt").toPath(), new byte[3000]);
    Files.write(new File(src, "b.bin").toPath(), new byte[5000]);
    Files.write(new File(src, "sub/c.txt").toPath(), new byte[100]);
    Files.write(new File(src, "x.sh").toPath(), "echo".getBytes());
    new File(src, "x.sh").setExecutable(true);

    addFiles(src);
    // The argument follows the number of files in the project: 4 here, 3 after b.bin is removed,
    // and 4 again once big.img is added.
    counted(4);
    // Each file counts as whole 2048-byte blocks: 3000 bytes take 2 (4096), 5000 take 3 (6144),
    // and 100 bytes and the 4-byte script take 1 each, 14336 bytes in all.
    assertEquals(4096 + 6144 + 2048 + 2048, Project.size);
    onEdt(() -> CDcreator.view.theCDView.tree.expandRow(1));
    counted(4);
    assertEquals("4 KB", CDcreator.view.theCDView.getValueAt(row("a.txt"), 1));
    // The folder sub sorts before the files, so a.txt comes right after it.
    assertEquals(1, row("a.txt") - row("sub"));
    CDNode script = (CDNode) CDcreator.view.theCDView.tree.getPathForRow(row("x.sh")).getLastPathComponent();
    assertTrue(script.isExecutable());

    select("CD");
    menu("newDirCmd");
    select(i18n("MWNewFolder"));
    menu("cmdRename");
    JTextField editor = find(CDcreator.view.theCDView, JTextField.class, f -> f.isShowing());
    // The rename editor opens with the whole old name selected; setting the text and posting the
    // action commits "docs".
    waitFor("the old name selected", () -> i18n("MWNewFolder").equals(editor.getSelectedText()));
    onEdt(() -> {
      editor.setText("docs");
      editor.postActionEvent();
    });
    row("docs");
    select("b.bin");
    menu("removeCmd");
    counted(3);
    select("a.txt");
    menu("cmdSetBootImage");
    waitFor("the boot image", () -> MainWin.bootImageNode != null);
    assertEquals("a.txt", MainWin.bootImageNode.toString());
    MainWinBootImageRenderer renderer = (MainWinBootImageRenderer) CDcreator.view.theCDView.tree.getCellRenderer();
    int bootRow = row("a.txt");
    onEdt(() -> renderer.getTreeCellRendererComponent(CDcreator.view.theCDView.tree, MainWin.bootImageNode,
        false, false, true, bootRow, false));
    assertEquals(Color.red, renderer.getTextNonSelectionColor());

    // Each edit is recorded in order as a type and two arguments; mkdir and rm leave the second
    // one empty, and the rename records the old and the new path.
    String[][] recorded = {{"add", src.getPath(), "/"}, {"mkdir", "/" + i18n("MWNewFolder"), ""},
        {"mv", "/" + i18n("MWNewFolder"), "/docs"}, {"rm", "/src/b.bin", ""}};
    assertEquals(recorded.length, Project.getNumOfCommands());
    for (int i = 0; i < recorded.length; i++) {
      assertEquals(recorded[i][0], Project.getCommandType(i));
      assertEquals(recorded[i][1], Project.getCommandArg1(i));
      assertEquals(recorded[i][2], Project.getCommandArg2(i));
    }
    // 14336 bytes show as 0.0 MB.
    assertEquals("0.0 MB / 700.0 MB", CDcreator.view.sessionSizeView.text());

    // a project bigger than the medium
    try (RandomAccessFile big = new RandomAccessFile(new File(src, "big.img"), "rw")) {
      // 800L << 20 is 800 MB; setLength makes the file that long without writing its contents.
      big.setLength(800L << 20);
    }
    select("CD");
    addFiles(new File(src, "big.img"));
    counted(4);
    // Adding the file is not refused; the view shows 800 MB against 700 MB.
    assertTrue(CDcreator.view.sessionSizeView.text().startsWith("800.0 MB / 700.0 MB"));
    assertTrue(Project.size > CDcreator.view.sessionSizeView.capacity());
  }

  @Test
  public void c_mediumMenuChangesAndKeepsTheMedium() throws Exception {
    menu("medium DVD+R");
    // the menu's action stores the medium after it has set it
    waitFor("the stored medium", () -> "DVD+R".equals(Config.get(Config.MEDIUM)));
    assertEquals("DVD+R", Mode.medium);
    // DVD+R's 4482 MB replaces the 700 MB of the CD-R chosen in b.
    assertEquals(4482, Mode.mediumSize);
    waitFor("the new menu", () -> !findAll(CDcreator.frame.getJMenuBar().getMenu(2).getPopupMenu(),
        JRadioButtonMenuItem.class, i -> i.getText().equals("DVD+R") && i.isSelected()).isEmpty());
    assertTrue(CDcreator.view.sessionSizeView.text().endsWith("/ 4482.0 MB"));
  }

  @Test
  public void d_audioLeavesAChosenDVD() throws Exception {
    menu("newProjectCmd");
    Window w = window(i18n("NewProjectDialog.title"));
    click(button(w, i18n("NewProjectDialog.storeFiles")));
    click(button(w, i18n("next")));
    // DVD-R is chosen for a data project, and back returns to the mode page; the audio CD then
    // gets CD-R, not the DVD.
    click(button(w, "DVD-R"));
    click(button(w, i18n("back")));
    wizard(".audioCD");
    assertEquals("CD-R", Mode.medium);
  }

  @Test
  public void e_popupOutsideTheRowsAndDeselecting() throws Exception {
    CDView view = CDcreator.view.theCDView;
    // A right-button press 5 pixels below the last row, outside every row, must still open a
    // popup, which is then closed.
    onEdt(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 5, view.getHeight() + 5, 1, true,
        MouseEvent.BUTTON3)));
    waitFor("the popup", () -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
    onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    // control-click on the selected row
    select("CD");
    // With toggle set to true this acts as a control-click, so on the selected row 0 it removes
    // the selection.
    onEdt(() -> view.changeSelection(0, 0, true, false));
    assertFalse(view.isRowSelected(0));
  }
}
