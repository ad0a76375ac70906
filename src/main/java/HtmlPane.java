import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

/**
 * Shows an HTML page in a scrolling pane and follows the links clicked in it.
 */
class HtmlPane extends JScrollPane implements HyperlinkListener {
  JEditorPane html;

  HtmlPane(URL url) {
    try {
      html = new JEditorPane(url);
      html.setEditable(false);
      html.addHyperlinkListener(this);
      getViewport().add(html);
    } catch (IOException e) {
      getViewport().add(new JLabel(e.toString()));
    }
    setPreferredSize(new Dimension(440, 300));
  }

  public void hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
      try {
        // setPage skips a URL that is shown already: a link to the page itself reloads it
        html.getDocument().putProperty(Document.StreamDescriptionProperty, null);
        html.setPage(e.getURL());
      } catch (IOException x) {
        Version.debug("HtmlPane", x.toString());
      }
  }
}
