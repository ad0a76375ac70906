import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Die Klasse dient zum Kommunizieren mit dem
 * Konfigurationsfile im Home-Verzeichnis
 * ($HOME/.webCDcreator unter Unix, sonst webCDcreator.txt).
 * <p>
 * Einzelne Einträge haben die Form <qquote>name=value</qquote>.
 */
class Config {
  static final File configFile = initFile();
  /**
   * Spiegel-Datei P:\webCDcreator.txt, falls das Laufwerk P:
   * existiert und nicht das Home-Verzeichnis ist.
   */
  static File configMirror = null;

  /**
   * Protokoll der Spiegel-Schritte
   */
  static String log = "";

  /**
   * Servername
   */
  final static String serverName = "localhost";

  /**
   * Server-Portnummer
   */
  final static int serverPortNo = 12411;

  /* Konstanten, die Keywords in der Konfiguration ausmachen */
  static final String country = "webCDcreator.country";
  static final String language = "webCDcreator.language";
  static final String height = "webCDcreator.MainWin.height";
  static final String width = "webCDcreator.MainWin.width";
  static final String x = "webCDcreator.MainWin.x";
  static final String y = "webCDcreator.MainWin.y";
  static final String JAVAWS142 = "webCDcreator.javaws142Workaround";
  static final String MEDIUM = "webCDcreator.medium";
  static final String onStartup = "webCDcreator.NewProjectDialog.onStartup";
  static final String SOURCES = "webCDcreator.sources";
  static final String VERIFY = "webCDcreator.verify";

  /**
   * Kopiert das Inputfile auf das Outputfile.
   */
  private static void copy(File f1, File f2) throws IOException {
    try (InputStream in = new FileInputStream(f1); OutputStream out = new FileOutputStream(f2)) {
      while (true) {
        byte[] buf = new byte[4096];
        int anz = in.read(buf);
        if (anz <= 0) break;

        out.write(buf, 0, anz);
      }
    }
  }

  /**
   * Gebe einen Wert wieder
   */
  static String get(String key) {
    try {
      BufferedReader r = new BufferedReader(new FileReader(configFile));
      while (true) {
        String inp = r.readLine();
        if (inp == null) break;

        int i = inp.indexOf("=");
        if (i > 0 && inp.substring(0, i).equals(key)) {
          r.close();
          return inp.substring(i + 1);
        }
      }
      r.close();
    } catch (IOException ie) {}

    /* Keiner ist gleich key, also folgt hier der Default-Wert */
    if (key.equals(width))
      return "640";
    else if (key.equals(height))
      return "480";
    else if (key.equals(x))
      return "-1";
    else if (key.equals(y))
      return "-1";
    else if (key.equals(JAVAWS142) || key.equals(onStartup) 
           || key.equals(VERIFY))
      return "true";
    else if (key.equals(MEDIUM))
      return "CD-R 74";
    else
      return "";
  }

  /**
   * Gibt einen Booleanwert wieder
   */
  static boolean getBool(String key) {
    String sbol = get(key);
    return new Boolean(sbol).booleanValue();
  }

  /**
   * Gibt einen numerischen Wert wieder
   */
  static int getInt(String key) {
    try {
      String sint = get(key);
      return Integer.parseInt(sint);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /**
   * Konfigurationsfile im Home-Verzeichnis.
   */
  private static File initFile() {
    String s = System.getProperty("user.home");
    /* .webCDcreator unter Unix, sonst nur fuer Migration, s.u. */
    File result = new File(s, ".webCDcreator");
    if (isUnix()) return result;

    File neu = new File(s, "webCDcreator.txt");
    /* Migrationsmechanismus:
     * .webCDcreator ist da, wird umbenannt
     */
    if (result.exists()) result.renameTo(neu);
    return neu;
  }

  /**
   * True, wenn die Plattform Unix-artig ist
   */
  static boolean isUnix() {
    return File.separatorChar == '/';
  }

  /**
   * Richtet die Spiegel-Datei auf P:\ ein und holt von dort
   * die Konfiguration, falls lokal noch keine vorhanden ist.
   */
  static void mirror() {
    final String s = System.getProperty("user.home");
    if (! s.startsWith("P:") && new File("P:\\").exists()) {
      log += " P";

      configMirror = new File("P:\\", "webCDcreator.txt");

      if (!configFile.exists() && configMirror.exists()) {
        try {
          log += " M1";
          copy(configMirror, configFile);
          log += " M2";
        } catch (IOException ie) {
          ;
        }
      }
    }
    log += " " + configFile.getPath();
    log += " " + get(width);
    log += " " + get(SOURCES);
  }

  /**
   * Trage ein Wert neu ein. Kommt er schon mit gleichem Wert vor,
   * muß er nicht neu eingetragen werden.
   */
  static void set(String key, String value) {
    String inp = get(key);
    if (inp != null && inp.equals(value)) return;

    if (CDcreator.isNetscapeVM()) return;
    
    Version.debug("Config", "set(" + key + ", " + value + ")");
    try {
      /* beim ersten Start gibt es die Datei noch nicht */
      configFile.createNewFile();
      BufferedReader r = new BufferedReader(new FileReader(configFile));
      File dst = new File(configFile.getParent(), configFile.getName() + ".tmp");
      PrintWriter w = new PrintWriter(new FileOutputStream(dst));
      /*
       * Überschreibe die bisherige Zeile mit dem Schlüssel.
       */
      boolean trans = false;
      while (true) {
        if ((inp = r.readLine()) == null) break;

        int i = inp.indexOf("=");
        if (i > 0 && inp.substring(0, i).equals(key)) {
          inp = inp.substring(0, i + 1) + value;
          trans = true;
        }
        w.println(inp);
      }
      r.close();

      /* Falls alt nicht drin war, hänge es hinten ran */
      if (!trans) w.println(key + "=" + value);
      w.close();

      if (!dst.renameTo(configFile)) {
        copy(dst, configFile);
        dst.delete();
      }

      if (configMirror != null) {
        try {
          log += " M3";
          copy(configFile, configMirror);
          log += " M4";
        } catch (IOException ie) {
          ;
        }
      }
    } catch (IOException ie) {
      Version.debug("Config", "ERR " + ie);
    }
  }

  /**
   * Trage ein Wert neu ein. Kommt er schon mit gleichem Wert vor,
   * muß er nicht neu eingetragen werden.
   */
  static void set(String key, boolean value) {
    set(key, value + "");
  }

  /**
   * Trage ein Wert neu ein. Kommt er schon mit gleichem Wert vor,
   * muß er nicht neu eingetragen werden.
   */
  static void set(String key, int value) {
    set(key, value + "");
  }
}
