/*
 * Collects one record per project from the reply lines passed to processHint. The text before the
 * first space is the escaped project name, and up to four numbers after it are file count, track
 * count, size in KB and a time. The five parallel arrays share the index count, so entry i in each
 * of them describes the same project. run sends listProjects, after which getStrings and getInfo
 * read the collected records.
 */
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/*
* Klasse fuer das Auflisten aller Projekte
**/
class ListProjects extends Command {

    String[] strs = new String[100];
    int[] numOfFiles = new int[100];
    int[] numOfKBytes = new int[100];
    int[] numOfTracks = new int[100];
    long[] times = new long[100];
    int count = 0;

    /**
     * Returns name, formatted date, files, tracks and KB in that order, so callers must read the
     * Vector by position.
     */
    Vector getInfo(int i) {
        Vector info = new Vector(5, 0);
        info.addElement(strs[i]);
        info.addElement(DateFormat.getDateInstance().format(new Date(times[i])));
        info.addElement(new Integer(numOfFiles[i]));
        info.addElement(new Integer(numOfTracks[i]));
        info.addElement(new Integer(numOfKBytes[i]));
        return info;
    }

    int getNumOfFiles(int i) {
        return numOfFiles[i];
    }

    int getNumOfKBytes(int i) {
        return numOfKBytes[i];
    }

    int getNumOfTracks(int i) {
        return numOfTracks[i];
    }

    String[] getStrings() {
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            strings[i] = strs[i];
        }
        return strings;
    }

    /**
     * Stops at the first token that is not a number, so later fields keep their zero; the fourth
     * number is in seconds, e.g. 1000 becomes 1000000 ms.
     */
    void parseProjectInfo(String s) throws IOException {
        StreamTokenizer t = new StreamTokenizer(new StringReader(s));
        if (t.nextToken() != StreamTokenizer.TT_NUMBER) {
            return;
        }

        numOfFiles[count] = (int) t.nval;
        if (t.nextToken() != StreamTokenizer.TT_NUMBER) {
            return;
        }

        numOfTracks[count] = (int) t.nval;
        if (t.nextToken() != StreamTokenizer.TT_NUMBER) {
            return;
        }

        numOfKBytes[count] = (int) t.nval;
        if (t.nextToken() != StreamTokenizer.TT_NUMBER) {
            return;
        }

        // Zeit in Millisekunden
        times[count] = 1000l * (long) t.nval;
    }

    /**
     * At most 100 projects are kept and later hints are dropped; count advances even when parsing
     * fails, so the name is always recorded.
     */
    void processHint(String s) {
        if (count == strs.length) {
            return;
        }
        // a line with the name alone has no space: the name is the whole line
        int space = s.indexOf(" ") < 0 ? s.length() : s.indexOf(" ");
        strs[count] = removeEscChars(s.substring(0, space));
        numOfFiles[count] = 0;
        numOfTracks[count] = 0;
        numOfKBytes[count] = 0;
        try {
            parseProjectInfo(s.substring(space));
        } catch(IOException e) {
        }
        count++;
    }

    public void run() {
        execCommand("listProjects");
        super.run();
    }
}
