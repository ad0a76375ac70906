/*
 * Replays a saved project. Reply lines arriving through processHint are queued in order, and after
 * the loadProject command returns, run feeds each one to execute. execute edits the project tree
 * and the global Mode settings. Each line is a verb followed by up to two arguments.
 */
import java.util.Vector;

/*
* Klasse zum Laden eines Projekts
**/
class LoadProject extends Command {

    private Vector commands = new Vector(100);

    void processHint(String s) {
        commands.add(s);
    }

    /**
     * Splits on literal spaces only: the first word is the verb, the second is arg1 and the whole
     * remainder is arg2, e.g. "mv a b c" gives arg1 "a" and arg2 "b c". Escapes are removed after
     * splitting, so an escaped space never splits a field. Unknown verbs are ignored.
     */
    void execute(String s) {
        String verb = "";
        String arg1 = "";
        String arg2 = "";
        int space_pos = s.indexOf(" ");
        if (space_pos < 0) {
            verb = s;
        } else {
            verb = s.substring(0, space_pos);
            s = s.substring(space_pos + 1);
            space_pos = s.indexOf(" ");
            if (space_pos < 0) {
                arg1 = s;
            } else {
                arg1 = s.substring(0, space_pos);
                arg2 = s.substring(space_pos + 1);
            }
        }
        arg1 = removeEscChars(arg1);
        arg2 = removeEscChars(arg2);

        if (verb.equals("add")) {
            Project.add(arg1, arg2);
        } else if (verb.equals("boot")) {
            if (CDcreator.view != null) {
                CDcreator.view.setBootImage(arg1);
            }
        } else if (verb.equals("down")) {
            Project.moveDown(arg1);
        } else if (verb.equals("medium")) {
            // Medium names contain a space, so they are joined again: "medium CD-R 80" gives "CD-R
            // 80".
            if (arg2.length() > 0) {
                arg1 = arg1 + " " + arg2;
            }
            Mode.setMedium(arg1);
        } else if (verb.equals("mkdir")) {
            Project.mkdir(arg1);
        } else if (verb.equals("mv")) {
            Project.rename(arg1, arg2);
        } else if (verb.equals("rm")) {
            Project.remove(arg1);
        } else if (verb.equals("type")) {
            if (arg1.equals("audio")) {
                Mode.setTypeAudio();
            } else if (arg1.equals("image")) {
                Mode.makeImage = false;
                Mode.type = Mode.data;
            } else if (arg1.equals("data")) {
                Mode.makeImage = true;
                Mode.type = Mode.data;
            }
        } else if (verb.equals("up")) {
            Project.moveUp(arg1);
        }
    }

    public void run() {
        execCommand("loadProject " + spaceToEsc(State.sessionID));
        for (int i = 0; i < commands.size(); i++) {
            execute((String) commands.elementAt(i));
        }
        super.run();
    }
}
