import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.StringTokenizer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Ein Command schickt Kommandos an den webCDcreator-Server
 * und wertet dessen Antworten aus.
 * <p>
 * Während das Kommando läuft, können Dialoge angezeigt werden.
 */
public class Command implements Runnable {

  /**
   * String cancel in aktueller Sprache
   */
  final String cancelButton = i18n("cancel");

  /**
   * Text für "Abbrechen"-Button
   */
  final String[] cancelOption = {cancelButton};

  final Object[] okButton = {"OK"};

  /**
   * String OK in aktueller Sprache
   */
  final String okButtonLabel = i18n("OK");

  /**
   * Text für "OK"-Button
   */
  final String[] okOption = {okButtonLabel};

  /**
   * Zustand des Commands:
   * Request wurde noch nicht abgeschickt
   */
  public static final int INIT = 0;

  /**
   * Zustand des Commands:
   * Request wurde abgeschickt,
   * es ist noch kein Result da
   */
  public static final int RUNNING = 1;

  /**
   * Zustand des Commands:
   * Ergebnis des Kommandos ist ein Fehler.
   * Es steht in {@code lastResult}.
   */
  public static final int ERROR = 2;

  /**
   * Zustand des Commands:
   * Das Kommando wurde erfolgreich beendet
   */
  public static final int SUCCESS = 3;

  /**
   * Aktueller Zustand des Commands.
   * In diesem Objekt genau einer der Zustandswerte
   * {@link #INIT}, {@link #RUNNING}, {@link #ERROR}
   * oder {@link #SUCCESS}.
   */
  public int status = INIT;

  /**
   * Dialog, der ge"show"t werden muss
   */
  private volatile JDialog dialog;

  /**
   * Dialog ist geöffnet.
   */
  volatile boolean dialogOpen;

  /**
   * Flag, ob der Anwender das Kommando abgebrochen hat.
   * Volatile, damit immer der aktuelle Wert gelesen wird.
   */
  protected volatile boolean cancel = false;

  /**
   * Flag, ob der angezeigte Dialog ein Info-Fenster ist
   */
  protected volatile boolean infoWin = false;

  /**
   * Flag, ob das run() beendet ist.
   * Wenn es auf {@code true} steht, wird exec beendet.
   */
  private volatile boolean quit = false;

  /**
   * Infos, die nebenher zurückgeliefert wurden
   */
  String infoStr;

  /**
   * Result bzw. Fehlermeldung des zuletzt ausgeführten Commands.
   * <p>
   * Default-Inhalt von {@code lastResult} ist "unknown".
   */
  String lastResult = "unknown";
  
  /**
   * Nummer des ersten gemeldeten Writer-Prozesses.
   * Es kann mehrere Prozesse geben, zum Beispiel Brennen und
   * Verifizieren; HINT- und Log-Meldungen werden nur von
   * diesem Prozess verarbeitet.
   */
  int masterWriter = -1;
  
  int writer = -1;

  /**
   * Das Command ist im Anfangszustand,
   * der Request wurde noch nicht abgeschickt.
   */
  public Command() {
    infoStr = new String();
  }

  /**
   * Veranlaßt das Abbrechen des Commands.
   * Diese Methode kann - muß aber nicht - überschrieben werden.
   */
  void cancelCommand() {}

  /**
   * Das Command starten.
   * <p>
   * run() läuft in einem eigenen Thread. Solange es nicht beendet ist,
   * werden angeforderte Dialoge modal angezeigt. Schließt der Anwender
   * einen Dialog, der kein Info-Fenster ist, wird das Kommando abgebrochen
   * und ein Warte-Dialog angezeigt.
   * <p>
   * Endet das Kommando mit Fehler oder wurde es abgebrochen,
   * wird ein CommandError geworfen.
   */
  public final void exec() throws CommandError {
    Thread thread = new Thread(this);
    thread.start();

    while (true) {
      synchronized (this) {
        /*
         * Warte auf:
         * - das Ende von run()
         * - einen angeforderten Dialog
         */
        while (dialog == null && ! quit) {
          try { wait(); } catch (InterruptedException e) {}
        }
      }

      if (quit) {
        /*
         * Das Command ist zu Ende.
         */
        try {
          thread.join(); /* wirklich auf ende warten */
        } catch (InterruptedException e) {}
        break;
      } else {
        /*
         * Dialog soll gezeigt werden.
         */
        while (true) {
          dialog.setModal(true);
          Version.showDebugInfo(21, "show start");

          dialog.show();

          synchronized (this) {
            JDialog sdialog = nextDialog();
            if (dialogOpen && sdialog != null) {
              dialog = sdialog;
            } else {
              break; /* aus der dialog-schleife raus */
            }
          }
        }

        synchronized (this) {
          Version.showDebugInfo(21, "show end");
          if (dialogOpen) {
            /* der Anwender hat den Dialog geschlossen */
            Version.showDebugInfo(21, "closed by user");
            dialogOpen = false;
            if (infoWin) {
              /*
               * nichts machen, Flags richtig gesetzt
               */
              infoWin = false;
              dialog = null;
            } else if (cancel) {
              /*
               * Cancel schon abgeschickt, Flag bleibt gesetzt
               */
              dialog = getCancelDialog();
            } else {
              /*
               * Kommando abbrechen
               */
              cancel = true;
              cancelCommand();
              dialog = getCancelDialog();
            }

            /* wartende Threads aufwecken */
            notifyAll();
          }
        } /* synchronized */
      }
    }

    Version.showDebugInfo(21, "exec end");
    showResult();

    if (status == ERROR) throw new CommandError();
    if (cancel) throw new CommandError();
  }

  /**
   * Führt das cmd aus
   */
  protected void execCommand(String cmd) 
  {
    try {
      status = INIT;
      writeCommand(cmd);
      status = RUNNING;
      readResult();
    } catch (IOException e) {
      System.out.println("execCommand: IOException");
      status = ERROR;
      lastResult = "error " + (e.getLocalizedMessage());
    }
  }

  /**
   * Dieser Dialog kommt nach dem Drücken auf abbrechen.
   * Er zeigt an, dass auf das Ende des Abbruchs gewartet wird.
   */
  private JDialog getCancelDialog() {
    String message = i18n("waitForCancel");
    String msgTitle = i18n("titleWaitForCancel");

    JDialog result = new JOptionPane(message, 
      JOptionPane.INFORMATION_MESSAGE).
      createDialog(CDcreator.mainWin, msgTitle);
    result.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        dialogOpen = true;
        Version.showDebugInfo(21, "dialogOpened");

        synchronized (Command.this) {
          Command.this.notifyAll();
        }
      }
    });
    return result;
  }

  /**
   * Schließt den angezeigten Dialog,
   * setzt diesen danach auf {@code null} und {@code dialogOpen} auf false.
   * <p>
   * Ist abgebrochen worden, wird zuvor gewartet, bis der Dialog offen ist.
   */
  protected void hideDialog() {
    Version.showDebugInfo(21, "hide start");
    if (dialog == null) return;

    /*
     * Schritt 1: Zuerst auf die dialogOpen-Meldung warten,
     * nur wenn cancel gesetzt ist.
     */
    synchronized (this) {
      while (cancel && ! dialogOpen) {
        try { wait(); } catch (InterruptedException e) {}
      }
    }

    synchronized (this) {
      if (dialogOpen) {
        /* Das Fenster ist noch da. Es wird im GUI-Thread
         * mit invokeAndWait() geschlossen.
         */

        try {
          SwingUtilities.invokeAndWait(new Runnable() {
             public void run() {
               Version.showDebugInfo(21, "run gui");
               dialog.dispose();
             }
          });
        } catch (Exception e) {}
      
        dialog = null;
        dialogOpen = false;
        infoWin = false;
      }
    }
    Version.showDebugInfo(21, "hide end");
  }
  
  /**
   * Holt die i18n-Version des entsprechenden Strings aus
   * der aktuellen Resource
   */
  String i18n(String s) {
    return CDcreator.i18n(s);
  }

  /**
   * Meldet, ob das Ergebnis des letzten Commands i.O. war
   */
  boolean lastResultOK() {
    return status == SUCCESS;
  }

  /**
   * Liefert den nächsten anzuzeigenden Dialog.
   * <p>
   * Kein Dialog mehr fällig => Rückgabe von null
   */
  protected JDialog nextDialog() {
    return null;
  }

  /**
   * Parst Code und Parameter einer Zeile
   * nach dem Schema {@code <Messagewort Zahl>}
   * Wenn die Zeile nicht passt, ist der Rückgabewert {@code null}.
   */
  protected Integer parse(String line, String messageArt) {
    try {
      StreamTokenizer st = new StreamTokenizer(new StringReader(line));
      /* Code an Position 0 */
      if (st.nextToken() != StreamTokenizer.TT_WORD) return null;
      if (!st.sval.equals(messageArt)) return null;
  
      /* 1. Parameter hinten */
      if (st.nextToken() != StreamTokenizer.TT_NUMBER) return null;
      return new Integer((int) (st.nval));
    } catch (IOException e) {
      return null;
    }
  }
  
  /**
   * Parst Code und Parameter einer Zeile
   * nach dem Schema {@code <Messagewort ... Zahl>},
   * wobei die Zahl an Position paramPos steht.
   * Wenn die Zeile nicht passt, ist der Rückgabewert {@code null}.
   */
  protected Integer parse(String line, String messageArt, int paramPos) {
    StringTokenizer tokenizer = new StringTokenizer(line, " \t");

    try {
      /* Code an Position 0 */
      String keyword = tokenizer.nextToken();
      if (!keyword.equals(messageArt)) return null;
  
      for (int i = 0; i < paramPos; i++) {
        keyword = tokenizer.nextToken();
      }
      return new Integer(keyword);
    } catch (Exception e) {
      /*
       * ggfs. zu wenige Tokens oder keine Zahl
       */
      return null;
    }
  }
  
  /**
   * Erwartet ein Wort und danach eine Zahl und liefert die Zahl,
   * sonst 0.
   */
  int parsePairStrInt(String line) throws IOException {
    StreamTokenizer st = new StreamTokenizer(new StringReader(line));
    st.nextToken(); // code
    if (st.nextToken() != StreamTokenizer.TT_NUMBER) return 0;
    return (int) (st.nval);
  }
  
  /**
   * Verarbeitet eine numerische Meldung im GUI-Thread.
   * Kann überschrieben werden.
   */
  protected void process(int code, String line) {}

  /**
   * Verarbeitet HINT-Meldungen
   */
  void processHint(String line) {}

  /**
   * Verarbeitet INFO-Meldungen und hängt sie an {@code infoStr} an
   */
  void processInfo(String line) {
    if (infoStr.length() > 0) infoStr += "\n";
    infoStr += line;
    infoStr = CDcreator.replaceAll(infoStr, "CD-R(W)", Mode.medium);
  }

  /**
   * Liefert true, wenn die Meldung intern verarbeitet wurde.
   */
  protected boolean processInternal(int code, String line) {
    return false;
  }

  /**
   * Verarbeitet Log-Meldungen
   */
  void processLog(String line) {}
  /**
   * Liest eine Zeile vom Server-Inputstream ein.
   * Steuerzeichen außer Tab werden als "(code)" dargestellt.
   */
  protected String readLine() throws IOException {
    StringBuffer line = new StringBuffer();
    int c;

    while (true) {
      c = CDcreator.inStream.read();
      if (c < 0 || c == '\n')
        break;
      else if (c >= ' ' || c == '\t')
        line.append((char) c);
      else
        line.append("(" + String.valueOf(c) + ")");
    }
    String str = new String(line);
    Version.debug("inStream", str);
    return str;
  }

  /**
   * Liest ein Programmresult aus dem Stream.
   */
  void readResult() throws IOException 
  {
    synchronized(CDcreator.inStream) 
    {
      readResultLines();
    } 
  }
  /**
   * Zeilenweise Behandlung: jede Zeile wird in Kommando-Wort und Restzeile zerlegt
   */
  private void readResultLines() throws IOException {
    String args;
      
    while(true) 
    {
      String line = readLine();

      /* wenn eine Leerzeile kommt, ist hier fertig */
      if (line.length()==0) return;
      
      /* Nimm die Writer-Nummer.
       * Syntax der Zeile "W7 xxxxxx".
       */
      writer = -1;
      if (line.startsWith("W")) 
      {
        final int spaceIdx = line.indexOf(" ");
        if (spaceIdx >= 2) 
        {
          try 
          {
            writer = Integer.parseInt(line.substring(1, spaceIdx));
            String tmp = line.substring(spaceIdx + 1);
            // Leer- und Steuerzeichen können auch mehrfach kommen
            for (int tmpIdx = tmp.length(); 0 < tmpIdx && tmp.charAt(0) <= ' '; tmpIdx--)
            {
              tmp = tmp.substring(1);
            }  
            line = tmp;
            if (masterWriter < 0) masterWriter = writer;
          } 
          catch (Exception e) {
            /* die Zeile bleibt unverändert */
          }
        }
      }
      
      String cmd = line;
      args = "";
      final int spaceIdx = line.indexOf(' ');
      if (spaceIdx>=0) 
      {
        cmd = line.substring(0, spaceIdx);
        String tmp = line.substring(spaceIdx+1);
        for (int tmpIdx = tmp.length(); 0 < tmpIdx && tmp.charAt(0) <= ' '; tmpIdx--) tmp = tmp.substring(1);
        args = tmp; 
      }
    
      String keyword = cmd.toUpperCase();
      if (keyword.equals("ERR"))
      { 
        /* Das Programm meldet sich mit einer Fehlermeldung.
         * Fertig, Command meldet "gescheitert"
         */
        status = ERROR;
        lastResult = i18n("error_" + args.replace(' ', '_'));
        if (lastResult.startsWith("error_")) 
        {
          /* setze ein <a href=""></a> um den
           * erkannten http-String ein
           */
          int begin = args.indexOf("http://");
          if (begin < 0) {
            lastResult = "\"" + args + "\"";
          } else {
            int end;
            for (end = begin + 1; end < args.length() && args.charAt(end) != ' '; end++)
              ;
            String http = args.substring(begin, end);
            lastResult =
              "<html>" + args.substring(0, begin) + "<br><a href=\"" + http + "\">" + http + "</a><br>" + args.substring(end) + "</html>";
          }
        }
        return;
      } 
      else if (keyword.equals("OK")) 
      {
        /* Das Programm ist mit einem guten Ergebnis beendet worden.
         * Fertig, Command meldet "ok"
         */
        status = SUCCESS;
        lastResult = i18n("success_" + args.replace(' ', '_'));
        return;
      } 
      else if (keyword.equals("HINT")) {
        if (writer >= 0 && writer != masterWriter) continue;
        processHint(args);
      } else if (keyword.equals("INFO")) {
        processInfo(args); /* Info sammeln */
      } else if (keyword.equals("CDRECORD") || keyword.equals("CDWVERIFY") || keyword.equals("MKISOFS")) 
      {
      	// nur Meldungen des masterWriter-Prozesses verarbeiten
      	if (writer >= 0 && writer != masterWriter) continue;
        Log.put(args);
        processLog(args);
      }
      else 
      {
        try 
        {
          /* jetzt ist die Meldung numerisch */
          int code = Integer.parseInt(keyword);
          if (! processInternal(code, args)) {
            SwingUtilities.invokeLater(new Worker(this, code, args));
          }
        } catch (Exception e) {
          /* unbekannte Codes verwerfen */
        }
      }
    }
  }

  /**
   * Wandelt Escape-Sequenzen der Form %xx und %uxxxx
   * (hexadezimal) zurück in Zeichen.
   * Nicht lesbare Sequenzen werden zu "_".
   */
  public static String removeEscChars(String line)
  {
    char[] buffer = new char[line.length()]; 
    int from = 0; /* Leseindex */
    int to = 0; /* Schreibindex */
    while(from < line.length()) 
    {
      /* Dekodiere das einzelne Zeichen */
      if (line.charAt(from)=='%') 
      {
        /* %-Zeichen wird ausgefiltert */
        from++;
        int len = 2; /* Länge der Zeichencodierung */
        if (from < line.length() && line.charAt(from)=='u') 
        {
          len = 4;
          from++;
        }
        
        /* from zeigt auf Anfang, len ist bekannt */
        try 
        {
          buffer[to] = (char) Integer.parseInt(line.substring(from, from + len), 16);
        } 
        catch (NumberFormatException | IndexOutOfBoundsException nfe) 
        {
          /* Escape Char nicht lesbar: Abbilden auf "_" */
          buffer[to] = '_';
        }
        from += len;
      } 
      else
      {
        buffer[to] = line.charAt(from++);
      }

      to = to+1;
    }
    
    return new String(buffer, 0, to);
  }

  /**
   * Ersetzt den angezeigten Dialog mit hideDialog()/showDialog() durch dlg
   */
  protected void replaceDialog(JDialog dlg) {
    hideDialog();
    showDialog(dlg);
  }

  /**
   * Führe das Command aus.
   * <p>
   * Diese Basisklasse setzt nur {@code quit} und weckt exec() auf;
   * Subklassen überschreiben die Methode.
   */
  public void run() {
    synchronized(this) {
      quit = true;
      notifyAll();
    } 
  }

  /**
   * Zeigt den Dialog an und wartet, bis er geöffnet ist.
   */
  protected void showDialog(JDialog dlg) 
  {
    if (dlg == null) return;
    
    synchronized (this) 
    {
      /*
       * Schritt 1: Zuerst auf dialogOpen = FALSE warten.
       * Wenn schon ein anderer Dialog da ist und nicht geschlossen,
       * dann muß ich in der Warteschlange warten.
       */
      while (dialogOpen) 
      {
        try 
        {
          wait();
        } 
        catch (InterruptedException e) {}
      }
    }

    dialog = dlg;

    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        dialogOpen = true;
        Version.showDebugInfo(21, "dialogOpened");

        synchronized (Command.this) {
          Command.this.notifyAll();
        }
      }
    });
    
    synchronized (this) 
    {
      notifyAll();

      while (!dialogOpen) 
      {
        try 
        {
          wait();
        } 
        catch (InterruptedException e) {}
      }
    }
  }

  /**
   * Zeigt einen Dialog als Info-Fenster an
   */
  protected void showInfoWin(JDialog dlg) {
    /* Schritt 1: Zuerst auf dialogOpen = FALSE warten.
       * Wenn schon ein anderer Dialog da ist und nicht geschlossen,
       * dann muß ich in der Warteschlange warten.
       */
    synchronized (this) {
      while (dialogOpen) {
        try {
          wait();
        } catch (InterruptedException e) {}
      }
    }
    infoWin = true;
    showDialog(dlg);
  }

  /**
   * Zeigt das Ergebnis an; kann überschrieben werden.
   */
  void showResult() {}
  /**
   * Schläft die angegebene Zeit in Millisekunden
   */
  protected void sleep(int time) {
    try {
      Thread.sleep(time);
    } catch (InterruptedException ie) {}
  }
  /**
   * Ersetzt Leer- und Steuerzeichen, "%" und Zeichen ab 127
   * durch Escape-Sequenzen %xx bzw. %uxxxx (hexadezimal).
   * 
   * Beispiel: (169) = %a9
   */
  public static String spaceToEsc(String line) 
  {
    char[] buffer = new char[line.length() * 6]; 
    int from = 0; /* Leseindex */
    int to = 0; /* Schreibindex */
    while(from < line.length()) 
    {
      char ch = line.charAt(from);
      /* druckbare ASCII-Zeichen außer "%" bleiben unverändert */
      if (ch>' ' && ch<127 && ch!='%') 
      {
        buffer[to] = ch;
      } 
      else if (ch < 256) 
      {
        buffer[to++] = '%';
        String hex = Integer.toHexString(256 + ch);
        buffer[to++] = hex.charAt(1);
        buffer[to] = hex.charAt(2);
      } 
      else 
      {
        buffer[to++] = '%';
        buffer[to++] = 'u';
        String hex = Integer.toHexString(65536 + (ch & 0xFFFF));
        buffer[to++] = hex.charAt(1);
        buffer[to++] = hex.charAt(2);
        buffer[to++] = hex.charAt(3);
        buffer[to] = hex.charAt(4);
      }

      from = from+1;
      to = to+1;
    }
    
    return new String(buffer, 0, to);
  }
  
  /**
   * Schickt einen einzelnen 1-zeiligen String an den Stream.
   */
  protected void writeCommand(String line) throws IOException {
    line = line.replace('\n', ' ');

    CDcreator.outStream.writeBytes(line + '\n');
  }

  /**
   * Schickt einen einzelnen 1-zeiligen String an den Stream,
   * aber schluckt Fehler
   */
  protected void writeCommandIgnoreException(String line) {
    try {
      writeCommand(line);
    } catch (IOException be) {}
  }

  /**
   * Ruft die code- und text-aufbereitende Methode auf.
   */
  static class Worker extends Thread {
    private int code;
    private String text;
    private final Command command;

    Worker(Command c, int code, String s) {
      command = c;
      this.code = code;
      text = s;
    }

    public void run() {
      command.process(code, text);
    }
  }
}
