/*
 * Shows an information dialog while the "closeSession" command runs, then hides it and finishes
 * through Command.run.
 */
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class CloseSession extends Command {

  public CloseSession() {}
  
  public void run() {
    JOptionPane optionPane = new JOptionPane(
      i18n("closeSession"),
      JOptionPane.INFORMATION_MESSAGE,
      JOptionPane.DEFAULT_OPTION,
      null,
      cancelOption);
    final JDialog dialog = optionPane.createDialog(CDcreator.mainWin, i18n("titleCloseSession"));
    showDialog(dialog);
    // The command runs while the dialog is showing, and the dialog is hidden only after the
    // command returns.
    execCommand("closeSession");
    hideDialog();
    super.run();
  }
  
}
