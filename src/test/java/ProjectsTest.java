/*
 * Covers projects stored on the server, in name order, with the folder dir and the project name
 * shared between tests. A first burn stores a data project, the open dialog lists and reloads it,
 * and a second burn links the stored files and uploads only the new one. Later tests check the
 * session's file count, saving and reopening a project file with its tree, medium and boot image,
 * and a project hint that holds only a name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProjectsTest extends Gui {
  static File dir;
  static String project;

  @BeforeClass
  public static void start() throws Exception {
    startMainWindow();
  }

  static void choose(File file) throws Exception {
    // Every showing window is searched, because which window holds the chooser is not known; null
    // comes back until one shows.
    JFileChooser chooser = waitFor("a file chooser", () -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && !findAll(w, JFileChooser.class, c -> true).isEmpty()) return findAll(w, JFileChooser.class, c -> true).get(0);
      return null;
    });
    onEdt(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
  }

  static List<String> names() {
    CDView view = CDcreator.view.theCDView;
    List<String> names = new java.util.ArrayList<>();
    // Each entry joins the name and size columns with a space, as in "a.txt 4 KB".
    for (int i = 0; i < view.getRowCount(); i++) names.add(view.getValueAt(i, 0) + " " + view.getValueAt(i, 1));
    return names;
  }

  // the folders open at once, while another thread counts their sizes on the same connection
  static void expandAll() throws Exception {
    onEdt(() -> {
      // getRowCount is read again on each pass, so rows that an expansion shows are expanded in
      // turn; row 0, the root, is left as it is.
      for (int i = 1; i < CDcreator.view.theCDView.tree.getRowCount(); i++) CDcreator.view.theCDView.tree.expandRow(i);
    });
  }

  @Test
  public void a_storedProjectIsOpenedAndBurnedAgainWithLinks() throws Exception {
    menu("newProjectCmd");
    wizard(".storeFiles", "CD-R", "80/700 MB");
    dir = tempDir();
    File src = new File(dir, "src");
    new File(src, "sub").mkdirs();
    Files.write(new File(src, "a.txt").toPath(), new byte[3000]);
    Files.write(new File(src, "sub/b.txt").toPath(), new byte[5000]);
    // empty folders: counted again whenever a folder opens
    for (int i = 1; i <= 4; i++) new File(src, "empty" + i).mkdirs();
    addFiles(src);
    // Two files; the empty folders add none.
    counted(2);
    menu("burnCmd");
    Window options = window(i18n("titleOptions"));
    JCheckBox md5 = find(options, JCheckBox.class, c -> c.getText().equals(i18n("OptionsDialog.MD5File")));
    onEdt(() -> md5.setSelected(false));
    click(button(options, i18n("next")));
    click(button(options, i18n("next")));
    // the disc gets the user ID that the next burn accepts
    find(options, JCheckBox.class, c -> c.getText().equals(i18n("OptionsDialog.writeProtectionBy")) && c.isShowing());
    // Typing alice into each showing field sets the user ID that the request setWriteProtection
    // alice carries.
    for (JTextField field : findAll(options, JTextField.class, JTextField::isShowing)) type(field, "alice");
    click(button(options, i18n("MainWin.continue")));
    expect(i18n("titleBurnResult"), "MB used", "OK");
    requested("setWriteProtection alice");

    menu("openCmd");
    Window open = window(i18n("ODTitle"));
    JTable table = find(open, JTable.class, t -> true);
    assertEquals(1, table.getRowCount());
    project = (String) table.getValueAt(0, 0);
    assertTrue(project.startsWith("project-"));
    // The columns are files, tracks and KB: 2 files, no tracks, and 3000 + 5000 bytes rounded up
    // to 8 KB, the same figures BurnServer's listProjects computes.
    assertEquals("2 0 8", table.getValueAt(0, 2) + " " + table.getValueAt(0, 3) + " " + table.getValueAt(0, 4));
    click(button(open, i18n("ODOpen")));
    // Open with no row selected must leave the dialog showing.
    Thread.sleep(300);
    assertTrue(open.isShowing());
    onEdt(() -> table.setRowSelectionInterval(0, 0));
    click(button(open, i18n("ODOpen")));
    waitFor("the stored tree", () -> Project.CDRoot.getChildCount() == 1
        && ((CDNode) Project.CDRoot.getChildAt(0)).getFile() instanceof ServerFile);
    assertEquals(2, State.numOfFiles);
    assertEquals(project, State.sessionID);
    row("src");
    expandAll();
    // Nine rows: CD, src, a.txt, sub, b.txt and the four empty folders; src's 10 KB is a.txt's 4
    // KB plus sub's 6 KB.
    waitFor("the stored files", () -> names().size() == 9
        && names().containsAll(List.of("src 10 KB", "a.txt 4 KB", "sub 6 KB", "b.txt 6 KB")));

    Files.write(new File(dir, "new.txt").toPath(), "new".getBytes());
    select("CD");
    addFiles(new File(dir, "new.txt"));
    counted(3);
    burn();
    expect(i18n("titleBurnResult"), "MB used", "OK");
    List<String> requests = requests();
    // The second burn reuses the stored project's name, links the stored src instead of sending it
    // again, and uploads only new.txt.
    assertTrue(requests.contains("newSession " + project));
    assertTrue(requests.contains("linkFile /" + project + "/src /src"));
    assertTrue(requests.stream().anyMatch(r -> r.startsWith("putFileStart /new.txt ")));
  }

  @Test
  public void b_sessionInfoCountsTheUpload() throws Exception {
    GetSessionInfo info = new GetSessionInfo();
    info.run("/", "");
    // The three files are a.txt, b.txt and new.txt.
    assertEquals(3, info.numOfFiles);
    assertEquals(0, info.numOfTracks);
  }

  @Test
  public void c_projectFileKeepsTreeMediumAndBootImage() throws Exception {
    select("new.txt");
    menu("cmdSetBootImage");
    List<String> tree = names();
    Object medium = Mode.media.getSelectedItem();
    File file = new File(dir, "saved.cdw");
    menu("saveFileCmd");
    choose(file);
    waitFor("the file", () -> file.length() > 0);
    menu("newProjectCmd");
    wizard(".audioCD", "CD-RW", "74/650 MB");
    // Only the root row is left in the new audio project.
    waitFor("the empty project", () -> names().size() == 1);
    menu("openFileCmd");
    choose(file);
    // Before any folder is expanded, the top shows CD, src and new.txt.
    waitFor("the top of the tree", () -> names().size() == 3);
    expandAll();
    waitFor("the tree", () -> names().equals(tree));
    assertEquals(medium, Mode.media.getSelectedItem());
    assertTrue(Mode.makeISOImage());
    assertEquals("new.txt", MainWin.bootImageNode.toString());
  }

  @Test
  public void d_aProjectWithTheNameAloneIsListed() {
    ListProjects list = new ListProjects();
    list.processHint("alone");
    // A hint that holds only a name still gives a listed project.
    assertEquals("alone", list.getStrings()[0]);
  }
}
