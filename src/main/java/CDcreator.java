/*
 * Starts the client, either standalone through main or as an applet through init. init reads the
 * configuration, opens a socket to the server and reads its greeting, whose hint lines greeting
 * turns into the static capability flags, limits and media list. Only after the greeting are the
 * medium set and the MainWin built, so the medium menu can be filled from the announced media.
 * UndockApplet then runs on the event thread and moves the menu bar and content pane into a frame,
 * which becomes the parent of every dialog. All state is static and shared with the rest of the
 * program; closeMainWin saves the frame's bounds, ends the server session and exits.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The program: an applet that connects to the burning server, learns its capabilities from its
 * greeting, and moves its main window, the MainWin, into a frame of its own.
 */
public class CDcreator extends JApplet {
  /**
   * Set by main; UndockApplet and MainWin.createMenuBar take the menu bar and content pane from
   * it.
   */
  static CDcreator applet;
  /**
   * Stays true until UndockApplet moves the content into the frame; createMenuBar reads it to
   * choose whether the bar goes to the applet or to the frame.
   */
  static boolean appletDocked = true;
  /**
   * Set by main from the stored position; UndockApplet places the frame there.
   */
  static Point appletOrigin;
  static JFrame frame;
  // parent of every dialog
  static JFrame mainWin;
  static MainWin view;
  static Locale locale = Locale.getDefault();
  private static ResourceBundle messages;

  /**
   * The connection and its streams are opened once in init and shared by every command that
   * follows.
   */
  static Socket socket;
  static String serverName = Config.serverName;
  static InputStream inStream;
  static DataOutputStream outStream;

  // the server's capabilities, from its greeting
  static boolean login, managedAccounts, writeProtection, askForProjectInfo, MD5FileSupport,
      verifySupport, mp3Support, oggSupport, audioCDSupport, copySupport, overburnSupport,
      saveImageAs, cdrdao;
  /**
   * Defaults that stay in force unless the greeting sends maxCopies or maxSpeed hints.
   */
  static int maxCopies = 1;
  static int maxSpeed = 4;

  /**
   * Sizes the applet from the stored width and height and records the stored position before init
   * runs, so the frame reopens where it was closed.
   */
  public static void main(String[] args) {
    applet = new CDcreator();
    applet.setSize(Config.getInt(Config.width), Config.getInt(Config.height));
    appletOrigin = new Point(Config.getInt(Config.x), Config.getInt(Config.y));
    applet.init();
  }

  public void init() {
    Config.mirror();
    locale = new Locale(Config.get(Config.language), Config.get(Config.country));
    // Loaded before the connection is tried, because the error dialog below already needs i18n.
    messages = ResourceBundle.getBundle("CDcreator", locale);
    Options.reset();
    Options.verify = Config.getBool(Config.VERIFY);
    try {
      socket = new Socket(serverName, Config.serverPortNo);
      // the commands are written byte by byte
      socket.setTcpNoDelay(true);
      inStream = new BufferedInputStream(socket.getInputStream());
      outStream = new DataOutputStream(socket.getOutputStream());
      // Reading the result here takes in the greeting the server sends on connect; the overridden
      // processHint passes each hint line on to greeting.
      new Command() {
        void processHint(String hint) {
          greeting(hint);
        }
      }.readResult();
    } catch (IOException e) {
      // The message names the host and port, for example the noConnection text followed by
      // "server:port".
      JOptionPane.showMessageDialog(null, i18n("noConnection") + " " + serverName + ":"
          + Config.serverPortNo, i18n("error"), JOptionPane.ERROR_MESSAGE);
      exit();
      return;
    }
    Mode.setMedium(Config.get(Config.MEDIUM));
    // The view goes into the applet's content pane first, and createMenuBar puts its bar on the
    // applet because appletDocked is still true; UndockApplet then moves both.
    view = new MainWin();
    getContentPane().add(view);
    view.createMenuBar();
    try {
      // invokeAndWait blocks until the frame exists, so the next line can add its listener; any
      // failure is rethrown unchecked.
      SwingUtilities.invokeAndWait(new UndockApplet(this));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    frame.addWindowListener(new ExitOnClose(this));
    // A login is asked for only when the server announced the login feature; a cancelled or failed
    // login ends the program.
    if (login && !LoginDialog.show()) {
      exit();
      return;
    }
    // At startup the new project dialog is shown with closable false.
    if (Config.getBool(Config.onStartup)) view.newProject(false);
  }

  // one HINT line of the greeting
  static void greeting(String hint) {
    // The key ends at the first space and the rest is the value: "maxSpeed 8" gives key "maxSpeed"
    // and value "8".
    String key = hint.substring(0, hint.indexOf(' '));
    String value = hint.substring(key.length() + 1);
    if (key.equals("medium")) Mode.addMedium(value);
    else if (key.equals("maxSpeed")) maxSpeed = Integer.parseInt(value);
    else if (key.equals("maxCopies")) maxCopies = Integer.parseInt(value);
    else if (key.equals("feature")) {
      // Flags are only ever set to true here; a feature the code does not know is logged and
      // otherwise ignored.
      if (value.equals("login")) login = true;
      else if (value.equals("managedAccounts")) managedAccounts = true;
      else if (value.equals("writeProtection")) writeProtection = true;
      else if (value.equals("askForProjectInfo")) askForProjectInfo = true;
      else if (value.equals("MD5FileSupport")) MD5FileSupport = true;
      else if (value.equals("verifySupport")) verifySupport = true;
      else if (value.equals("mp3Support")) mp3Support = true;
      else if (value.equals("oggSupport")) oggSupport = true;
      else if (value.equals("audioCDSupport")) audioCDSupport = true;
      else if (value.equals("copySupport")) copySupport = true;
      else if (value.equals("overburnSupport")) overburnSupport = true;
      else if (value.equals("saveImageAs")) saveImageAs = true;
      else if (value.equals("cdrdao")) cdrdao = true;
      else Version.debug("greeting", "unknown feature " + value);
    }
  }

  // the key itself when the messages lack it
  static String i18n(String key) {
    try {
      return messages.getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }

  static boolean isNetscapeVM() {
    return System.getProperty("java.vendor").startsWith("Netscape");
  }

  static String replaceAll(String text, String from, String to) {
    // String.replace replaces every occurrence of the literal text, without regular expressions.
    return text.replace(from, to);
  }

  // the resource as HTML, or null when it is absent
  static JEditorPane getHTML(String resource) {
    // The resource name is resolved relative to this class through its class loader.
    URL url = CDcreator.class.getResource(resource);
    try {
      return url == null ? null : new JEditorPane(url);
    } catch (IOException e) {
      return null;
    }
  }

  static JComponent getHelp(String topic) {
    return new HtmlPane(CDcreator.class.getResource("help/" + topic + ".html"));
  }

  static void showServerDocument(String doc) {
    try {
      // The document is fetched over HTTP from the same host and port as the command socket.
      new HelpWin(new URL("http", serverName, Config.serverPortNo, doc)).setVisible(true);
    } catch (MalformedURLException e) {
      Version.debug("showServerDocument", e.toString());
    }
  }

  // a medium is supported when the server announced it, alone or followed by a space ("DVD+R DL")
  static boolean supports(String medium) {
    // Appending a space to both sides matches whole words: with "DVD+R DL" announced,
    // supports("DVD+R") is true, since "DVD+R DL " starts with "DVD+R ", but supports("DVD") is
    // false.
    for (int i = 0; i < Mode.media.getSize(); i++)
      if ((Mode.media.getElementAt(i) + " ").startsWith(medium + " ")) return true;
    return false;
  }

  static String getTitle() {
    return i18n("titleMainWin");
  }

  // stores the window's place, closes the server session and ends the program
  static void closeMainWin() {
    // The bounds are stored so that main can reopen the frame at the same place and size.
    Rectangle bounds = frame.getBounds();
    Config.set(Config.x, bounds.x);
    Config.set(Config.y, bounds.y);
    Config.set(Config.width, bounds.width);
    Config.set(Config.height, bounds.height);
    try {
      // A failed close is ignored so that the program still exits.
      new CloseSession().exec();
    } catch (CommandError e) {}
    exit();
  }

  static void exit() {
    System.exit(0);
  }

  // moves the applet's menu bar and content into a frame of their own
  static class UndockApplet implements Runnable {

    UndockApplet(CDcreator arg) {this.creator = arg;}

    public void run() {

      // Everything below runs on the event dispatch thread, because init calls it through
      // invokeAndWait.
      CDcreator.frame = new JFrame(CDcreator.getTitle());
      // Closing only disposes the frame; windowClosed then saves the bounds and ends the session
      // through closeMainWin.
      CDcreator.frame.addWindowListener(new WindowAdapter() {
        public void windowClosed(WindowEvent e) {
          CDcreator.closeMainWin();
        }
        public void windowClosing(WindowEvent e) {
          e.getWindow().dispose();
        }
      });

      JMenuBar menuBar = CDcreator.applet.getJMenuBar();
      CDcreator.applet.setJMenuBar(null);
      Container cont = CDcreator.applet.getContentPane();
      // The applet gets an empty container, so the content pane has one parent only, the frame.
      CDcreator.applet.setContentPane(new Container());
      CDcreator.appletDocked = false;
      CDcreator.frame.setJMenuBar(menuBar);
      CDcreator.frame.setContentPane(cont);

      // mainWin and frame are the same window from here on; MainWin.center and the file choosers
      // use mainWin as their parent.
      CDcreator.mainWin = CDcreator.frame;
      Dimension dim = CDcreator.applet.getSize();
      // The frame takes the applet's size and the origin that main read from the configuration.
      CDcreator.mainWin.setBounds(CDcreator.appletOrigin.x, CDcreator.appletOrigin.y, dim.width, dim.height);
      CDcreator.mainWin.setVisible(true);
    }

    private final CDcreator creator;

  }

  // a closed main window ends the program
  static class ExitOnClose extends WindowAdapter {

    ExitOnClose(CDcreator arg) {this.creator = arg;}

    public void windowClosed(WindowEvent e) {
      CDcreator.exit();
    }

    public void windowClosing(WindowEvent e) {
    	e.getWindow().dispose();  // window closed and then windowClosed() executed
    }

    private final CDcreator creator;

  }
}
