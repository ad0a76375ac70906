/*
 * Shows the login form in a loop until a login succeeds or the user cancels. show builds a panel
 * with user-name and password fields inside an option dialog. OK runs login, which checks that
 * both fields are filled and then runs a Login command. On any failure login shows an error and
 * returns false, so the form appears again. The panel is reused, so entered values survive each
 * retry, and the new-account button opens a separate dialog before the form returns.
 */
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/*
 * Dialog zum Anmelden/Erstellen eines neuen Kontos
 **/
public class LoginDialog {

    public static String i18n(String s) {
        return CDcreator.i18n(s);
    }

    /**
     * Returns true only when both fields are non-empty and Login.exec() completes without a
     * CommandError; each failure shows its own message first.
     */
    private static boolean login(String userName, String password) {
        if (userName.length() == 0) {
            // Kein Benutzername angegeben
            JOptionPane.showMessageDialog(CDcreator.mainWin,
                    i18n("LDNoUserName"),
                    i18n("error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (password.length() == 0) {
            // Kein Passwort angegeben
            JOptionPane.showMessageDialog(CDcreator.mainWin,
                    i18n("LDNoPassword"),
                    i18n("error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Anmelden
        try {
            new Login(userName, password).exec();
        } catch(CommandError ce) {
            // Anmeldung fehlgeschlagen
            JOptionPane.showMessageDialog(CDcreator.mainWin,
                    i18n("LDFailed"),
                    i18n("error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    // return true, wenn Anmeldung erfolgreich verlaeuft,
    // false bei Abbruch
    public static boolean show() {
        // Layout mit vertikaler Anordnung
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
        dialogPanel.setAlignmentX(0f);

        // Erstelle Eingabefeld fuer Benutzernamen
        JTextField userName = new JTextField(State.userID);
        userName.setColumns(15);
        dialogPanel.add(Dialog.createLabelItemBox(new JLabel(i18n("LDUserName")),
                120,
                userName));

        // Vertikaler Abstand
        dialogPanel.add(Box.createVerticalStrut(10));

        // Erstelle Eingabefeld fuer Passwort
        final JPasswordField password = new JPasswordField("");
        password.setColumns(15);
        dialogPanel.add(Dialog.createLabelItemBox(new JLabel(i18n("LDPassword")),
                120,
                password));

        // Beschriftung der Knoepfe im Dialogfenster
        String[] buttonLabels = {
            i18n("cancel"),
            i18n("LDNewAccount"),
            i18n("OK")};
        String[] managedButtonLabels = {
            i18n("cancel"),
            i18n("OK")};
        // The option dialog returns an index into this array. Without managed accounts 0 is
        // cancel, 1 is new account and 2 is OK; with them 1 is OK, which is why the new-account
        // branch also checks managedAccounts.
        if (CDcreator.managedAccounts) {
            buttonLabels = managedButtonLabels;
        }

        // Anmeldevorgang
        while (true) {
            // Password-Feld markieren,
            // muss im Event-Thread ausgefuehrt werden
            SwingUtilities.invokeLater(new Runnable() {

                // showOptionDialog blocks until it closes, so the focus request is queued and runs
                // once the dialog's modal event loop handles it, putting the cursor in the
                // password field on every pass.
                public void run() {
                    password.requestFocus();
                }
            });
            
            // Zeige Dialogfenster
            int res = JOptionPane.showOptionDialog(CDcreator.mainWin,
                    dialogPanel,
                    i18n("LDTitle"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    buttonLabels,
                    buttonLabels[buttonLabels.length - 1]);
            
            // Abbrechen oder Fenster geschlossen?
            if (res == 0 || res == JOptionPane.CLOSED_OPTION) {
                // 0 is always cancel and CLOSED_OPTION means the window was closed; both end the loop
                // with false.
                return false;
            } else if (res == 1 && !CDcreator.managedAccounts) {
                // Knopf zum Erstellen eines neuen Kontos gedrueckt
                java.awt.Dialog d = new NewAccountDialog();
                MainWin.center(d);
                d.show();
            } else if (login(userName.getText(),
                    new String(password.getPassword()))) {
                // Anmelden
                return true;
            }
        }
    }
}
