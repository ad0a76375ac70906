/*
 * Builds the main window's content and carries out every menu command. The project tree lives in
 * Project's static state under Project.CDRoot, and FileSystemModel shows it in the CDView. Each
 * editing command changes Project and then calls refresh, which reloads the model, reopens the
 * folders that were open and starts recount. recount runs on a background thread; stopCount sets
 * State.stopRecount and joins that thread before a new count starts, so only one count runs at a
 * time, and burn joins it before sending Project.size. Server jobs are sequences of Command
 * objects whose exec throws CommandError, which the callers here catch and drop.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * The main window's content: the CD view over the project's tree of CDNodes, the size bar below
 * it, and the menu bar with the program's jobs.
 */
class MainWin extends JPanel {
  /**
   * Null when no boot image is chosen; newRoot clears it, and saveFile writes it as the "boot"
   * line.
   */
  static CDNode bootImageNode;

  CDView theCDView;
  FileSystemModel treeModel;
  SizeView sessionSizeView = new SizeView();
  /**
   * The running or last counting thread, null until the first recount.
   */
  Thread counter;

  /**
   * Menu action commands are the same strings as their message keys, because createMenu uses each
   * key both for the label and as the command.
   */
  final ActionListener actionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      // "medium " has 7 characters, so "medium DVD+R" selects "DVD+R", and the choice is stored
      // for the next start.
      if (cmd.startsWith("medium ")) {
        Mode.setMedium(cmd.substring(7));
        Config.set(Config.MEDIUM, cmd.substring(7));
      } else if (cmd.equals("newProjectCmd")) newProject(true);
      else if (cmd.equals("openCmd")) openProject();
      else if (cmd.equals("openFileCmd")) openFile();
      else if (cmd.equals("saveFileCmd")) saveFile();
      else if (cmd.equals("burnCmd")) burn();
      else if (cmd.equals("logCmd")) new LogWin().show();
      else if (cmd.equals("fontCmd")) new FontDialog().setVisible(true);
      else if (cmd.equals("changePasswordCmd")) changePassword();
      else if (cmd.equals("exitCmd")) CDcreator.frame.dispose();
      else if (cmd.equals("addCmd")) addFiles();
      else if (cmd.equals("newDirCmd")) {
        // Folders can only be made for an ISO image; in other modes the command does nothing.
        if (!Mode.makeISOImage()) return;
        Project.mkdir(child(Project.toString(selectedFolder()), i18n("MWNewFolder")));
        refresh();
      } else {
        // The remaining commands act on the selection; a path count below 2 means nothing or only
        // the root is selected, and the root cannot be renamed, removed or moved.
        TreePath path = theCDView.tree.getSelectionPath();
        if (path == null || path.getPathCount() < 2) return;
        String name = Project.toString(path);
        if (cmd.equals("cmdRename")) {
          // Returns without a refresh, because the finished edit arrives in valueForPathChanged,
          // which refreshes.
          theCDView.tree.startEditingAtPath(path);
          return;
        } else if (cmd.equals("removeCmd")) Project.remove(name);
        else if (cmd.equals("cmdSetBootImage")) {
          // Only a leaf in ISO image mode can become the boot image; other selections leave
          // bootImageNode unchanged.
          if (Mode.makeISOImage() && ((CDNode) path.getLastPathComponent()).isLeaf())
            bootImageNode = (CDNode) path.getLastPathComponent();
        } else if (cmd.equals("upCmd")) Project.moveUp(name);
        else if (cmd.equals("downCmd")) Project.moveDown(name);
        refresh();
      }
    }
  };

  MainWin() {
    setLayout(new BorderLayout());
    // The root must exist before the model is built on Project.CDRoot.
    newRoot();
    treeModel = new FileSystemModel(Project.CDRoot, false) {
      // a name edited in the tree
      public void valueForPathChanged(TreePath path, Object newValue) {
        // the root is no part of the disc
        if (path.getPathCount() < 2) return;
        // The new name stays in the old parent folder, so an edit can rename but never move a
        // node.
        Project.rename(Project.toString(path), child(Project.toString(path.getParentPath()), (String) newValue));
        refresh();
      }
    };
    theCDView = new CDView(treeModel);
    MainWinBootImageRenderer renderer = new MainWinBootImageRenderer(this);
    // The same renderer instance is handed to the tree editor below.
    theCDView.tree.setCellRenderer(renderer);
    theCDView.tree.setCellEditor(new MainWinTreeCellEditor(this, theCDView.tree, renderer,
        new MainWinSelectingCellEditor(this, new JTextField())));
    theCDView.tree.setEditable(true);
    theCDView.addMouseListener(new MainWinPopupListener(this));
    // the nodes of an opened folder get their sizes
    theCDView.tree.addTreeExpansionListener(new TreeExpansionListener() {
      public void treeExpanded(TreeExpansionEvent e) {
        // Recounting on expansion gives the newly shown nodes their sizes.
        recount();
      }

      public void treeCollapsed(TreeExpansionEvent e) {
      }
    });
    add(new JScrollPane(theCDView), BorderLayout.CENTER);
    sessionSizeView.setPreferredSize(new Dimension(100, 20));
    sessionSizeView.setToolTipText(i18n("TTsessionSize"));
    add(sessionSizeView, BorderLayout.SOUTH);
    recount();
  }

  static String i18n(String s) {
    return CDcreator.i18n(s);
  }

  // the path of a name in a folder of the CD
  static String child(String folder, String name) {
    // Avoids a double slash at the root: child("/", "a") gives "/a", and child("/docs", "a") gives
    // "/docs/a".
    return (folder.equals("/") ? "" : folder) + "/" + name;
  }

  static void center(Window w) {
    // Before UndockApplet runs, mainWin is null, and setLocationRelativeTo(null) centers the
    // window on the screen.
    w.setLocationRelativeTo(CDcreator.mainWin);
  }

  static ImageIcon getIcon(String name) {
    return new ImageIcon(MainWin.class.getResource(name));
  }

  // an HTML message whose links open in a help window
  static JComponent createViewer(String html) {
    // Not editable and not opaque, so the HTML reads like a label on the dialog's background.
    JEditorPane viewer = new JEditorPane("text/html", html);
    viewer.setEditable(false);
    viewer.setOpaque(false);
    viewer.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
          new HelpWin(e.getURL()).setVisible(true);
      }
    });
    return viewer;
  }

  static class JMenuItem extends javax.swing.JMenuItem {
    JMenuItem(MainWin mW, String text) {
      super(text);
    }
  }

  private JMenu createMenu(String title, String[] commands) {
    JMenu menu = new JMenu(i18n(title));
    for (int i = 0; i < commands.length; i++) {
      JMenuItem item = new JMenuItem(this, i18n(commands[i]));
      item.setActionCommand(commands[i]);
      item.addActionListener(actionListener);
      menu.add(item);
    }
    return menu;
  }

  // builds the menu bar and puts it where the main window shows it
  void createMenuBar() {
    JMenuBar bar = new JMenuBar();
    // Every command string is also the message key of its menu label.
    bar.add(createMenu("MWProject", new String[] {"newProjectCmd", "openCmd", "openFileCmd",
        "saveFileCmd", "burnCmd", "logCmd", "fontCmd", "changePasswordCmd", "exitCmd"}));
    bar.add(createMenu("MWEdit", new String[] {"addCmd", "newDirCmd", "removeCmd", "cmdRename",
        "cmdSetBootImage", "upCmd", "downCmd"}));
    JMenu media = new JMenu(i18n("MWMedium"));
    ButtonGroup group = new ButtonGroup();
    // One radio item for each medium in Mode.media, with the selected medium checked; the
    // ButtonGroup keeps only one checked.
    for (int i = 0; i < Mode.media.getSize(); i++) {
      String medium = (String) Mode.media.getElementAt(i);
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(medium, medium.equals(Mode.media.getSelectedItem()));
      item.setActionCommand("medium " + medium);
      item.addActionListener(actionListener);
      group.add(item);
      media.add(item);
    }
    bar.add(media);
    // When called from CDcreator.init, the applet is still docked, so the bar goes on the applet
    // and UndockApplet later moves it to the frame.
    if (CDcreator.appletDocked) CDcreator.applet.setJMenuBar(bar);
    else CDcreator.frame.setJMenuBar(bar);
    // The bar may be replaced while it is showing, so it is laid out again.
    bar.revalidate();
  }

  // a new, empty project
  void newProject(boolean closable) {
    NewProjectDialog dialog = new NewProjectDialog(closable);
    center(dialog);
    dialog.show();
    // Cancelling keeps the current project untouched.
    if (!dialog.applied) return;
    State.sessionID = "none";
    newRoot();
    showRoot();
  }

  void newRoot() {
    // The count is stopped before the root is replaced, so no thread keeps walking the old tree.
    stopCount();
    Project.setCDRoot(new CDNode("CD"));
    bootImageNode = null;
  }

  void showRoot() {
    treeModel.setRoot(Project.CDRoot);
    ((AbstractTableModel) theCDView.getModel()).fireTableStructureChanged();
    recount();
  }

  // the tree after a change, with the same folders open, and its size
  void refresh() {
    // Swing returns null when the root is not expanded, which the loop guards against; reload
    // collapses every folder, so the saved paths are expanded again afterwards.
    Enumeration open = theCDView.tree.getExpandedDescendants(new TreePath(Project.CDRoot));
    treeModel.reload();
    while (open != null && open.hasMoreElements())
      theCDView.tree.expandPath((TreePath) open.nextElement());
    recount();
  }

  void stopCount() {
    // The flag asks the running count to end; it is cleared after the join so the next count can
    // run.
    State.stopRecount = true;
    try {
      if (counter != null) counter.join();
    } catch (InterruptedException e) {}
    State.stopRecount = false;
  }

  void recount() {
    stopCount();
    // The totals go back to zero before the new thread starts, because Project.CDRoot.recount
    // builds them up again.
    Project.numOfFiles = 0;
    Project.size = 0;
    Project.transferSize = 0;
    counter = new Thread() {
      public void run() {
        Project.CDRoot.recount();
        // repaint may be called from this background thread; the painting itself happens on the
        // event thread.
        sessionSizeView.repaint();
        theCDView.repaint();
      }
    };
    counter.start();
  }

  void setBootImage(String name) {
    bootImageNode = Project.getCDNode(Project.CDRoot, name);
  }

  void burnCopy() {
    // The source is switched to copy only for this job and set back to Mode.current afterwards,
    // whether the dialog was cancelled or a command failed.
    Mode.source = Mode.copy;
    OptionsDialog dialog = new OptionsDialog();
    center(dialog);
    dialog.show();
    try {
      if (dialog.applied) new BurnCopy().exec();
    } catch (CommandError e) {}
    Mode.source = Mode.current;
  }

  void burn() {
    OptionsDialog dialog = new OptionsDialog();
    center(dialog);
    dialog.show();
    if (!dialog.applied) return;
    try {
      // Waiting for the count makes Project.size complete; it is sent in kilobytes, so 734003200
      // bytes become 716800.
      counter.join();
      new NewSession().exec();
      // Audio CDs and image files are sent as tracks, other projects as files; a CommandError in
      // any step skips the remaining steps, including BurnSession.
      if (Mode.audioCD() || Mode.burnImageFile())
        new PutTracks(Project.CDRoot, (int) (Project.size / 1024)).exec();
      else
        new PutFiles(Project.CDRoot, (int) (Project.size / 1024)).exec();
      new BurnSession().exec();
    } catch (CommandError e) {
    } catch (InterruptedException e) {}
  }

  // a project stored on the server
  void openProject() {
    OpenDialog dialog = new OpenDialog();
    center(dialog);
    dialog.show();
    if (!dialog.applied) return;
    // The root is cleared before loading so LoadProject fills a fresh tree; showRoot runs even
    // after an error and shows whatever was loaded.
    newRoot();
    try {
      new OpenSession().exec();
      new LoadProject().exec();
    } catch (CommandError e) {}
    showRoot();
  }

  private JFileChooser createProjectChooser() {
    // The chooser starts in the folder last used for adding files.
    JFileChooser chooser = new JFileChooser(Config.get(Config.SOURCES));
    chooser.setFileFilter(new MainWinFileFilter(this));
    return chooser;
  }

  // a project file, read line by line as LoadProject reads a stored project
  void openFile() {
    JFileChooser chooser = createProjectChooser();
    if (chooser.showOpenDialog(CDcreator.mainWin) != JFileChooser.APPROVE_OPTION) return;
    LoadProject loader = new LoadProject();
    try {
      BufferedReader in = new BufferedReader(new FileReader(chooser.getSelectedFile()));
      // The old project is dropped only after the file has been opened, so a file that cannot be
      // opened leaves it in place.
      newRoot();
      State.sessionID = "none";
      for (String line = in.readLine(); line != null; line = in.readLine())
        loader.execute(line);
      in.close();
    } catch (IOException e) {
      JOptionPane.showMessageDialog(CDcreator.mainWin, e.toString(), i18n("error"), JOptionPane.ERROR_MESSAGE);
    }
    showRoot();
  }

  void saveFile() {
    JFileChooser chooser = createProjectChooser();
    if (chooser.showSaveDialog(CDcreator.mainWin) != JFileChooser.APPROVE_OPTION) return;
    File file = chooser.getSelectedFile();
    // The extension is added when missing: "backup" is saved as "backup.cdw".
    if (!file.getName().endsWith(".cdw")) file = new File(file.getPath() + ".cdw");
    try {
      PrintWriter out = new PrintWriter(new FileWriter(file));
      out.println("medium " + Mode.media.getSelectedItem());
      // "audio" for an audio CD, "data" when Mode.makeImage is set, otherwise "image".
      out.println("type " + (Mode.audioCD() ? "audio" : Mode.makeImage ? "data" : "image"));
      for (int i = 0; i < Project.getNumOfCommands(); i++) {
        String arg2 = Project.getCommandArg2(i);
        // Spaces in the arguments are escaped so each line can be split on spaces again; an empty
        // second argument is left out together with its space.
        out.println(Project.getCommandType(i) + " " + Command.spaceToEsc(Project.getCommandArg1(i))
            + (arg2.length() > 0 ? " " + Command.spaceToEsc(arg2) : ""));
      }
      if (bootImageNode != null)
        out.println("boot " + Command.spaceToEsc(Project.toString(new TreePath(treeModel.getPathToRoot(bootImageNode)))));
      out.close();
    } catch (IOException e) {
      JOptionPane.showMessageDialog(CDcreator.mainWin, e.toString(), i18n("error"), JOptionPane.ERROR_MESSAGE);
    }
  }

  void changePassword() {
    ChangePasswordDialog dialog = new ChangePasswordDialog();
    center(dialog);
    dialog.show();
    try {
      // The password is sent only when the dialog was closed with OK.
      if (dialog.applied) new ChangePassword(dialog.getPassword()).exec();
    } catch (CommandError e) {}
  }

  // files and folders of the local disk, into the selected folder of the CD or its root
  void addFiles() {
    JFileChooser chooser = new JFileChooser(Config.get(Config.SOURCES));
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    chooser.setMultiSelectionEnabled(true);
    if (chooser.showDialog(CDcreator.mainWin, i18n("addCmd")) != JFileChooser.APPROVE_OPTION) return;
    // The folder is remembered for the next add and for the project choosers.
    Config.set(Config.SOURCES, chooser.getCurrentDirectory().getPath());
    File[] files = chooser.getSelectedFiles();
    for (int i = 0; i < files.length; i++)
      Project.add(files[i].getPath(), Project.toString(selectedFolder()));
    refresh();
  }

  // the selected folder, the folder of the selected file, or the root
  TreePath selectedFolder() {
    TreePath path = theCDView.tree.getSelectionPath();
    if (path == null) return new TreePath(Project.CDRoot);
    // A selected file stands for its parent folder; no selection means the root.
    return ((CDNode) path.getLastPathComponent()).isLeaf() ? path.getParentPath() : path;
  }

  // Project.size against the medium's size: MB, or minutes for audio
  class SizeView extends JComponent {
    long capacity() {
      // Audio capacity is in seconds: 650 MB gives 74 minutes, which is 4440 s, 700 MB gives 80
      // minutes, and any other size 90 minutes; data capacity is in bytes, so 700 gives 734003200.
      return Mode.audioCD() ? 60L * (Mode.mediumSize == 650 ? 74 : Mode.mediumSize == 700 ? 80 : 90) : Mode.mediumSize * 1024L * 1024;
    }

    String format(long size) {
      // Audio sizes show as minutes and seconds, so 4440 becomes "74:00"; data sizes show as
      // megabytes with one decimal.
      if (Mode.audioCD()) return size / 60 + ":" + new DecimalFormat("00").format(size % 60);
      return new DecimalFormat("0.0").format(size / 1024.0 / 1024.0) + " MB";
    }

    String text() {
      return format(Project.size) + " / " + format(capacity());
    }

    protected void paintComponent(Graphics g) {
      // The bar turns red once the project exceeds the medium, and green otherwise.
      boolean tooBig = Project.size > capacity();
      g.setColor(tooBig ? Color.red : new Color(0, 160, 0));
      // The filled width is capped at the full width; at half the capacity a 200 pixel wide bar
      // fills 100 pixels, and the product is computed as a long before the division.
      g.fillRect(0, 0, (int) (getWidth() * Math.min(Project.size, capacity()) / capacity()), getHeight());
      g.setColor(Color.black);
      g.drawString(text(), 5, getHeight() - 5);
    }
  }
}
