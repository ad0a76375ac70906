/*
* Klasse zum Anmelden eines Benutzers
**/
class Login extends Command {

    private String user;
    private String password;

    public Login(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void run() {
        execCommand("login " + spaceToEsc(user) + " " + spaceToEsc(password));
        // Credentials are stored in State only when the reply status is SUCCESS; any other status leaves
        // the earlier user and password in place.
        if (status == SUCCESS) {
            State.userID = user;
            State.userPassword = password;
        }
        super.run();
    }
}
