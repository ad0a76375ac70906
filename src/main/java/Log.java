/*
 * Keeps one application-wide log. put may be called from any thread: it adds the line to a locked
 * buffer and schedules flush on the event thread, which moves the buffer into the text area and
 * empties it. When several puts arrive before a flush, the first flush shows all of them and the
 * others append nothing.
 */
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/*
 * Protokollausgabe
 **/
public class Log {

    // Puffert Ausgabe bis zur Anzeige im Event-Thread
    private static String buf = "";
    // Sperrobjekt fuer den Zugriff auf buf
    private static final Object bufLock = new Object();
    private static JTextArea textArea = new JTextArea();
    /**
     * Must follow textArea, since init wraps it; init also stores the pane itself.
     */
    private static JScrollPane scrollPane = init();

    public static void clear() {
        textArea.setText("");
    }

    public static JComponent getView() {
        return scrollPane;
    }

    private static JScrollPane init() {
        scrollPane = new JScrollPane(textArea);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        return scrollPane;
    }

    public static void put(String line) {
        synchronized(bufLock) {
            buf = buf + line + "\n";
        }
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                flush();
            }
        });
    }

    private static void flush() {
        synchronized(bufLock) {
            textArea.append(buf);
            int caretPos = textArea.getCaretPosition();
            // Scrolls along only if the caret sat at the old end: with 10 chars, caret 10 and a
            // 5-char buffer, 15 - 5 equals 10, so the caret moves to 15.
            if (caretPos == textArea.getText().length() - buf.length()) {
                textArea.setCaretPosition(caretPos + buf.length());
            }
            buf = "";
        }
    }
}
