/*
 * A dialog with two masked fields in which the new password is typed twice. Its apply check
 * rejects entries that differ or are shorter than four characters, showing an error box and
 * returning false; otherwise it returns true. Both fields are built in createInputGroup, called
 * from the constructor before pack.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * <code>ChangePasswordDialog</code> handles the changing of the
 * password. After using the Dialog,
 * execute <code>getPassword()</code> to retrieve the
 * newly chosen password.
 */
public class ChangePasswordDialog extends Dialog {
  
  public ChangePasswordDialog() {
    super("CPDTitle");
    // An anonymous panel overrides getInsets to give a 10-pixel margin on every side.
    Container stuff = new JPanel() {
      public Insets getInsets() {
        return new Insets(10, 10, 10, 10);
      }
    };
    stuff.setLayout(new BoxLayout(stuff, BoxLayout.Y_AXIS));
    stuff.add(inputPanel = createInputGroup());
    getContentPane().add(stuff, BorderLayout.CENTER);
    getContentPane().add(createControlPanel(i18n("OK")), BorderLayout.SOUTH);
    pack();
  }
  
  
  protected boolean apply() {
    String pwd1 = passwordField.getText();
    String pwd2 = passwordField2.getText();
    // Equality is checked first, so "ab" and "cd" report the mismatch, while "abc" twice passes
    // that test and fails on length.
    if (!pwd1.equals(pwd2)) {
      JOptionPane.showMessageDialog(CDcreator.mainWin, i18n("CPDPasswordsDiffer"), i18n("error"), JOptionPane.ERROR_MESSAGE);
      return false;
    } else if (pwd1.length() < 4) {
      JOptionPane.showMessageDialog(CDcreator.mainWin, i18n("CPDPasswordTooShort"), i18n("error"), JOptionPane.ERROR_MESSAGE);
      return false;
    } else
      return true;
  }
  
  
  protected JPanel createInputGroup() {
    JPanel inputGroup = new JPanel();
    inputGroup.setLayout(new BoxLayout(inputGroup, BoxLayout.Y_AXIS));
    inputGroup.setBorder(BorderFactory.createEmptyBorder(3, 40, 5, 5));
    inputGroup.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    passwordField = new JPasswordField("");
    passwordField.setColumns(15);
    // tab is set before createLabelItemBox is called for both rows, so both rows use the same
    // value.
    tab = 100;
    inputGroup.add(createLabelItemBox(new JLabel(i18n("CPDPassword")), passwordField));
    inputGroup.add(Box.createVerticalStrut(10));
    passwordField2 = new JPasswordField("");
    passwordField2.setColumns(15);
    inputGroup.add(createLabelItemBox(new JLabel(i18n("CPDRepeat")), passwordField2));
    return inputGroup;
  }
  
  
  /**
   * Returns the newly chosen password.
   */
  String getPassword() {
    return passwordField.getText();
  }
  
  
  JPanel inputPanel;
  /**
   * Holds a JPasswordField, so the typed characters are masked.
   */
  JTextField passwordField;
  JTextField passwordField2;
  
}
