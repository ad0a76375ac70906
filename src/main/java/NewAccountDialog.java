/*
 * Collects a user name and an e-mail address and starts account creation. The constructor builds a
 * padded panel holding the two labelled fields, adds an OK control panel below it, and packs the
 * window. apply checks that both fields are non-empty and then executes a NewAccount command. On
 * success it hides the dialog, shows a notice about waiting for e-mail, and returns true. It
 * returns false when a field is empty or the command throws.
 */
import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NewAccountDialog extends Dialog {

    JPanel userPanel;
    JTextField userIDField;
    JTextField passwordField, passwordField2;
    JTextField eMailField;

    public NewAccountDialog() {
        super ("NADTitle");

        JPanel dialogPanel;
        // Overriding getInsets gives a fixed 10-pixel margin on every side, whatever border is
        // set.
        dialogPanel = new JPanel () {
                public Insets getInsets () {
                    return new Insets (10, 10, 10, 10);
                }
            };
        dialogPanel.setLayout (new BoxLayout (dialogPanel, BoxLayout.Y_AXIS));
        // createInputGroup also assigns userIDField and eMailField, so apply depends on the
        // constructor having run it.
        userPanel = createInputGroup ();
        dialogPanel.add (userPanel);
        getContentPane ().add (dialogPanel, BorderLayout.CENTER);
        // pack runs after both panels are added, so the window is sized to the input group plus
        // the OK row.
        getContentPane ().add (createControlPanel ("OK"), BorderLayout.SOUTH);
        pack ();
    }

    protected boolean apply() {
        {
            // create new Account
            String userIDText = userIDField.getText ();
            String eMailText = eMailField.getText ();
            // An empty user name shows an error box and returns false, so the dialog stays open
            // for correction.
            if (userIDText.length () == 0) {
                JOptionPane.showMessageDialog
                    (CDcreator.mainWin,
                     i18n ("NADNoUserName"),
                     i18n ("error"), JOptionPane.ERROR_MESSAGE);                
                return false;
            } else if (eMailText.length () == 0) {
                return false;
            } else {
                try {
                    // Any exception from exec jumps to the catch, so the dialog is hidden and true
                    // returned only after exec completes normally.
                    new NewAccount (userIDText,
                                    eMailText)
                        .exec ();
                    setVisible (false);
                    JOptionPane.showMessageDialog
                        (CDcreator.mainWin,
                         i18n ("NADWaitForEMail"),
                         i18n ("NADWaitForEMailTitle"),
                         JOptionPane.INFORMATION_MESSAGE);
                    return true;
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog
                        (CDcreator.mainWin,
                         i18n ("NADFailed"),
                         i18n ("error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
    }

    protected JPanel createInputGroup () {
        JPanel group = new JPanel ();
        group.setLayout (new BoxLayout (group, BoxLayout.Y_AXIS));
        group.setBorder (BorderFactory.createEmptyBorder (3, 40, 5, 5));
        group.setAlignmentX (LEFT_ALIGNMENT);
        // Pre-filled from State.userID, which NewAccount.run sets after a successful command, so
        // the last created user reappears here.
        userIDField = new JTextField (State.userID);
        userIDField.setColumns (15);
        tab = 100;
        group.add (createLabelItemBox (new JLabel (i18n ("NADUserName")),
                                       userIDField));
        group.add (Box.createVerticalStrut (10));
        eMailField = new JTextField ("");
        eMailField.setColumns (25);
        group.add (createLabelItemBox (new JLabel (i18n ("NADeMail")),
                                       eMailField));
        return group;
    }

}
