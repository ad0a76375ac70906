import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Base of the program's modal dialogs, owned by the main window. A message key starting with "."
 * belongs to the dialog's class: ".title" of NewProjectDialog is "NewProjectDialog.title".
 */
abstract class Dialog extends JDialog {
  // width of the labels in front of text fields
  static int tab = 100;
  // true when OK closed the dialog
  boolean applied = false;

  Dialog(String titleKey) {
    super(CDcreator.frame, true);
    setTitle(i18n(titleKey));
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  String i18n(String key) {
    return CDcreator.i18n(key.startsWith(".") ? getClass().getName() + key : key);
  }

  static JComponent createLabelItemBox(JLabel label, JTextField item) {
    return createLabelItemBox(label, tab, item);
  }

  static JComponent createLabelItemBox(JLabel label, int width, JTextField item) {
    return OptionsDialog.createLabelItemBox((Component) label, width, (Component) item);
  }

  JPanel createControlPanel(String okKey) {
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout());
    JButton cancel = new JButton(i18n("cancel"));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelPressed();
      }
    });
    panel.add(cancel);
    JButton ok = new JButton(i18n(okKey));
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        OKPressed();
      }
    });
    panel.add(ok);
    getRootPane().setDefaultButton(ok);
    return panel;
  }

  void OKPressed() {
    if (apply()) {
      applied = true;
      dispose();
    }
  }

  void cancelPressed() {
    dispose();
  }

  protected abstract boolean apply();
}
