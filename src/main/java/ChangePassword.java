/**
 * Sends "changePassword" with the escaped new password and stores it in State.userPassword only
 * when the command reports SUCCESS.
 */
class ChangePassword extends Command {

  public ChangePassword(String password) {
    this.password = password;
  }

  public void run() {
    execCommand("changePassword " + Command.spaceToEsc(password));
    if (status == SUCCESS)
      State.userPassword = password;
    super.run();
  }
  
  private String password;

}
