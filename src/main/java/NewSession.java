/*
 * Runs a session command while a queue dialog is shown and reports a failing result in an
 * information box. run uses the newSession command unless the object is an OpenSession, then calls
 * the inherited run. The protected run appends the escaped State.sessionID when it is not "none",
 * executes the command, and reads one more result when cancel is set. It then hides the queue
 * dialog. Hints beginning with "rank" update the dialog's rank.
 */
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

import javax.swing.JOptionPane;

public class NewSession extends Command {

    protected QueueDialog queueDialog;
    
    void cancelCommand () {
        try {
            writeCommand ("noop");
        }
        catch (IOException exc) {
            System.out.println ("cancelCommand: IOException");
        }
    }
    
	protected void parseRankHint (String s)  throws IOException {
        StreamTokenizer tokenizer = new StreamTokenizer
            (new StringReader (s));
		// The first token is the word "rank" and is skipped. For "rank 3" the second token sets
		// rank 3, and a non-numeric second token leaves the rank unchanged.
		tokenizer.nextToken ();
		if (tokenizer.nextToken () != StreamTokenizer.TT_NUMBER) {
			return;
        }
        queueDialog.setRank ((int) tokenizer.nval);
    }

    void processHint (String hint) {
		try {
            if (hint.startsWith ("rank")) {
				parseRankHint (hint);
            }
		} catch (IOException exc) {
        }

    }

    public void run () {
        if (! (this instanceof OpenSession)) {
            run ("newSession", "titleCreateSession",
                "createSession");
        }
        super.run ();
    }

    protected void run (String command, String qTitle,
                        String qMsg) {
        queueDialog = new QueueDialog 
            (CDcreator.frame, i18n (qTitle), i18n (qMsg));
        showDialog (queueDialog);
        if (State.sessionID != "none") {
            command += " " + spaceToEsc (State.sessionID);
        }
        execCommand (command);
        try {
            if (cancel) readResult ();
        }
        catch (IOException exc) {
            System.out.println (command + ": IOException");
        }
        hideDialog ();
        if (! lastResultOK ()) {
            showDialog (new JOptionPane (lastResult, JOptionPane.INFORMATION_MESSAGE,
                                       JOptionPane.DEFAULT_OPTION, null,
                                       okButton)
                      .createDialog (CDcreator.mainWin, i18n ("error")));
        }
    }

}
