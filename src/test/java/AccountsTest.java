/*
 * Runs the test server with an existing account "taken" and starts the client with the startup
 * project dialog turned off. The tests depend on one another. The first creates "carol" and reads
 * the mailed password from the server's output. The second rejects empty and wrong logins before
 * logging in with that password. The third rejects bad new passwords before one is accepted.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Window;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The name order is needed: b uses mailedPassword set in a, and c needs b's login.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountsTest extends Gui {
  static String mailedPassword;

  @BeforeClass
  public static void start() throws Exception {
    startServer("--account", "taken:pw");
    startClient("webCDcreator.NewProjectDialog.onStartup=false");
  }

  /**
   * The i-th plain text field in component order, with password fields left out. The list is
   * rebuilt on every poll until that field exists.
   */
  static JTextField field(Window w, int i) throws Exception {
    return find(w, JTextField.class, f -> !(f instanceof JPasswordField) && findAll(w, JTextField.class,
        g -> !(g instanceof JPasswordField)).indexOf(f) == i);
  }

  @Test
  public void a_createAccount() throws Exception {
    click(i18n("LDTitle"), i18n("LDNewAccount"));
    Window form = window(i18n("NADTitle"));
    click(form, "OK");
    // OK on an empty form gives the missing user name error.
    expect(i18n("error"), i18n("NADNoUserName"), "OK");
    // "taken" already exists on the server, so creating it gives NADFailed.
    type(field(form, 0), "taken");
    type(field(form, 1), "taken@example.org");
    click(form, "OK");
    expect(i18n("error"), i18n("NADFailed"), "OK");
    type(field(form, 0), "carol");
    type(field(form, 1), "carol@example.org");
    click(form, "OK");
    expect(i18n("NADWaitForEMailTitle"), i18n("NADWaitForEMail"), "OK");
    // The server prints the mail. The password is the text after "Password: ", a 10-character
    // prefix, on that line.
    String mail = waitFor("the mail", () -> serverLine("Password: "));
    mailedPassword = mail.substring(mail.indexOf("Password: ") + 10);
  }

  static void click(Window w, String text) throws Exception {
    click(button(w, text));
  }

  @Test
  public void b_logInWithTheWrongPasswordFirst() throws Exception {
    Window login = window(i18n("LDTitle"));
    // The user name is emptied first so that its own error is the one shown.
    type(field(login, 0), "");
    click(login, "OK");
    expect(i18n("error"), i18n("LDNoUserName"), "OK");
    login = window(i18n("LDTitle"));
    type(field(login, 0), "carol");
    click(login, "OK");
    expect(i18n("error"), i18n("LDNoPassword"), "OK");
    login = window(i18n("LDTitle"));
    // Only the password is typed; the user name "carol" stays from the previous form.
    type(find(login, JPasswordField.class, f -> true), "wrong");
    click(login, "OK");
    expect(i18n("error"), i18n("LDFailed"), "OK");
    // the form comes back with what was typed
    Window again = window(i18n("LDTitle"));
    assertEquals("carol", field(again, 0).getText());
    type(find(again, JPasswordField.class, f -> true), mailedPassword);
    click(again, "OK");
    // Login succeeded once the client's state holds the mailed password.
    waitFor("the login", () -> mailedPassword.equals(State.userPassword));
    assertEquals("carol", State.userID);
    waitFor("the main window", () -> !showing(i18n("LDTitle")));
  }

  @Test
  public void c_changePassword() throws Exception {
    menu("changePasswordCmd");
    Window form = window(i18n("CPDTitle"));
    JPasswordField first = find(form, JPasswordField.class, f -> true);
    // The second password field is whichever field is not the first.
    JPasswordField second = find(form, JPasswordField.class, f -> f != first);
    type(first, "abcdef");
    type(second, "abcdeg");
    click(form, "OK");
    expect(i18n("error"), i18n("CPDPasswordsDiffer"), "OK");
    type(first, "abc");
    type(second, "abc");
    click(form, "OK");
    expect(i18n("error"), i18n("CPDPasswordTooShort"), "OK");
    type(first, "newSecret");
    type(second, "newSecret");
    click(form, "OK");
    waitFor("the new password", () -> "newSecret".equals(State.userPassword));
    // The server must also have received the request with the new password.
    requested("changePassword newSecret");
  }
}
