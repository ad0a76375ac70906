import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;

/**
 * Starts the stand-in server and the program as a user would, and drives the program's windows.
 */
public class Gui {
  static Process server;
  static final List<String> serverOut = Collections.synchronizedList(new ArrayList<String>());
  static volatile int exitStatus = -1;
  // the titles of the windows that opened
  static final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
  // the windows whose opening was handled: an option pane loses a click that comes before it
  static final Set<Window> openedWindows = Collections.synchronizedSet(new HashSet<Window>());

  static void startServer(String... options) throws Exception {
    List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
        "target/test-classes", "BurnServer", "--step-ms", "20", "--data",
        Files.createTempDirectory("server").toString()));
    cmd.addAll(Arrays.asList(options));
    server = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    new Thread(() -> {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
        for (String line = r.readLine(); line != null; line = r.readLine()) serverOut.add(line);
      } catch (Exception e) {
      }
    }).start();
    waitFor("the server", () -> serverLine("listening"));
  }

  @AfterClass
  public static void stopServer() throws Exception {
    if (server != null) {
      server.destroy();
      server.waitFor();
    }
  }

  // the first line of the server's output that contains the text, or null
  static String serverLine(String text) {
    synchronized (serverOut) {
      for (String line : serverOut) if (line.contains(text)) return line;
    }
    return null;
  }

  // the requests the server received, in order
  static List<String> requests() {
    List<String> result = new ArrayList<>();
    synchronized (serverOut) {
      for (String line : serverOut) if (line.matches("\\d+> .*")) result.add(line.substring(line.indexOf("> ") + 2));
    }
    return result;
  }

  // waits for the server's output to show the request: it comes in on a thread of its own
  static void requested(String request) throws Exception {
    waitFor("the request " + request, () -> requests().contains(request));
  }

  /** Starts the program with a fresh configuration holding the given lines; it ends in exitStatus. */
  static void startClient(String... config) throws Exception {
    Path home = Paths.get(System.getProperty("user.home"));
    Files.createDirectories(home);
    Files.write(home.resolve(".webCDcreator"), Arrays.asList(config));
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {
      }

      // the program's own exit is recorded, not carried out
      public void checkExit(int status) {
        for (StackTraceElement e : Thread.currentThread().getStackTrace())
          if (e.getClassName().equals("CDcreator") && e.getMethodName().equals("exit")) {
            exitStatus = status;
            throw new SecurityException("exit " + status);
          }
      }
    });
    java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
      if (e.getID() != java.awt.event.WindowEvent.WINDOW_OPENED) return;
      Window w = ((java.awt.event.WindowEvent) e).getWindow();
      opened.add(title(w));
      openedWindows.add(w);
    }, java.awt.AWTEvent.WINDOW_EVENT_MASK);
    Thread client = new Thread(() -> CDcreator.main(new String[0]), "client");
    client.setDaemon(true);
    client.start();
  }

  // the stand-in without login, and the program up to its main window
  static void startMainWindow(String... serverOptions) throws Exception {
    List<String> options = new ArrayList<>(Arrays.asList("--off", "login"));
    options.addAll(Arrays.asList(serverOptions));
    startServer(options.toArray(new String[0]));
    startClient("webCDcreator.NewProjectDialog.onStartup=false");
    window(i18n("titleMainWin"));
  }

  static <T> T waitFor(String what, Callable<T> condition) throws Exception {
    for (int i = 0; i < 600; i++) {
      T value = condition.call();
      if (value != null && !Boolean.FALSE.equals(value)) return value;
      Thread.sleep(50);
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  static String title(Window w) {
    return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
  }

  // a showing window with this title
  static Window window(String title) throws Exception {
    return waitFor("window " + title, () -> {
      for (Window w : Window.getWindows()) if (w.isShowing() && openedWindows.contains(w) && title.equals(title(w))) return w;
      return null;
    });
  }

  static boolean showing(String title) {
    for (Window w : Window.getWindows()) if (w.isShowing() && title.equals(title(w))) return true;
    return false;
  }

  static <T extends Component> List<T> findAll(Container c, Class<T> type, Predicate<T> test) {
    List<T> found = new ArrayList<>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && test.test(type.cast(child))) found.add(type.cast(child));
      if (child instanceof Container) found.addAll(findAll((Container) child, type, test));
    }
    return found;
  }

  static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) throws Exception {
    return waitFor(type.getSimpleName() + " in " + c.getName(), () -> {
      List<T> all = findAll(c, type, test);
      return all.isEmpty() ? null : all.get(0);
    });
  }

  static AbstractButton button(Container c, String text) throws Exception {
    return find(c, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
  }

  // clicks later on the event thread: the click may open a modal dialog
  static void click(AbstractButton b) {
    SwingUtilities.invokeLater(b::doClick);
  }

  static void click(String title, String buttonText) throws Exception {
    click(button(window(title), buttonText));
  }

  static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  static void type(JTextComponent field, String text) throws Exception {
    onEdt(() -> field.setText(text));
  }

  static String i18n(String key) {
    return java.util.ResourceBundle.getBundle("CDcreator").getString(key);
  }

  // the text of a dialog's labels and text areas, white space made single spaces
  static String text(Window w) {
    StringBuilder b = new StringBuilder();
    for (Component c : findAll(w, Component.class, x -> true)) {
      if (c instanceof javax.swing.JLabel) b.append(((javax.swing.JLabel) c).getText()).append(' ');
      if (c instanceof JTextComponent) b.append(((JTextComponent) c).getText()).append(' ');
    }
    return b.toString().replaceAll("\\s+", " ");
  }

  // waits for a dialog with this title, checks that it says the text and closes it with the button
  static void expect(String title, String message, String buttonText) throws Exception {
    Window w = window(title);
    waitFor(title + " saying " + message, () -> text(w).contains(message));
    click(button(w, buttonText));
    waitFor(title + " to close", () -> !w.isShowing());
  }

  static void menu(String command) throws Exception {
    JMenuItem item = waitFor("menu item " + command, () -> {
      if (CDcreator.frame == null || CDcreator.frame.getJMenuBar() == null) return null;
      List<JMenuItem> items = findAll(CDcreator.frame.getJMenuBar(), JMenuItem.class, i -> true);
      for (int m = 0; m < CDcreator.frame.getJMenuBar().getMenuCount(); m++)
        for (Component c : CDcreator.frame.getJMenuBar().getMenu(m).getMenuComponents())
          if (c instanceof JMenuItem) items.add((JMenuItem) c);
      for (JMenuItem i : items) if (command.equals(i.getActionCommand())) return i;
      return null;
    });
    click(item);
  }

  // the wizard's answers: the mode, then the buttons of the medium state
  static void wizard(String mode, String... medium) throws Exception {
    Window w = window(i18n("NewProjectDialog.title"));
    click(button(w, i18n("NewProjectDialog" + mode)));
    click(button(w, i18n("next")));
    for (String b : medium) click(button(w, b));
    click(button(w, i18n("next")));
    click(button(w, "OK"));
    waitFor("the wizard to close", () -> !w.isShowing());
  }

  static void addFiles(File... files) throws Exception {
    menu("addCmd");
    javax.swing.JFileChooser chooser = find(window(i18n("addCmd")), javax.swing.JFileChooser.class, c -> true);
    onEdt(() -> {
      chooser.setSelectedFiles(files);
      chooser.approveSelection();
    });
  }

  static int row(String name) throws Exception {
    return waitFor(name, () -> {
      CDView view = CDcreator.view.theCDView;
      for (int i = 0; i < view.getRowCount(); i++) if (name.equals(view.getValueAt(i, 0))) return i;
      return null;
    });
  }

  static void select(String name) throws Exception {
    int row = row(name);
    onEdt(() -> CDcreator.view.theCDView.setRowSelectionInterval(row, row));
  }

  static void counted(int files) throws Exception {
    waitFor(files + " files counted", () -> Project.numOfFiles == files && !CDcreator.view.counter.isAlive());
  }

  // Burn in the Project menu, and the options as they are
  static void burn() throws Exception {
    menu("burnCmd");
    click(i18n("titleOptions"), i18n("MainWin.continue"));
  }

  // the files this test's process holds open
  static int openFiles() {
    return new File("/proc/self/fd").list().length;
  }

  static File tempDir() throws Exception {
    return Files.createTempDirectory("cd").toFile();
  }
}
