/*
 * Editor pane that shows HTML as plain text on the Netscape VM, converted through
 * JLabel.HTMLToText.
 */
import java.io.IOException;
import java.net.URL;

class JEditorPane extends javax.swing.JEditorPane {
  private static int count=0;
  JEditorPane (String contentType, String text) {
    if(contentType.equals("text/html")
    && CDcreator.isNetscapeVM()) { // Netscape VM: show HTML as plain text
      contentType="text/plain";
      text=JLabel.HTMLToText(text);
    }
    setContentType(contentType);
    setText(text);
  }
  JEditorPane (URL url) throws IOException {
    super(url);
  }
}
