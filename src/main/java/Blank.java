/**
 * Blanks a rewritable medium within Burn's session flow, sending acceptance, medium, protection
 * and speed settings before the blank command.
 */
public class Blank extends Burn {

    /**
     * When true the command is 'blank all', otherwise 'blank fast'.
     */
    private boolean all;
    public Blank(boolean all) { this.all = all; }

    // execute cdrecord commands

    protected void execBurnCommand() {

        if (Options.acceptKey.length() > 0)
            execCommand("setAcceptKey " + Command.spaceToEsc(Options.acceptKey));

        if (Mode.isMediumDVD())
            execCommand("setMedium " + Mode.medium);

        // Reject rules are sent only while CDcreator.writeProtection is on.
        if (CDcreator.writeProtection && Options.rejectEmptyCD)
            execCommand("setRejectEmptyCD");

        if (CDcreator.writeProtection && Options.rejectWithoutUserID)
            execCommand("setRejectWithoutUserID");

        if (Options.speed > 0)
            execCommand("setSpeed " + Options.speed);

        String s = "blank ";
        if (all) s += "all"; else s += "fast";

        execCommand(s);
    }

    // no success dialog after blanking, only the error one
    void showResult() {
        if (!burnSessionResultOK) super.showResult();
    }
}
