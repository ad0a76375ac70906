/*
 * Runs one burn session against the server and keeps its Swing dialogs in step with it. run opens
 * a reserve dialog and sends resetOptions, then the subclass's execOptions, the format and speed
 * settings and finally execBurnCommand; it copies the result before calling super.run. Meanwhile
 * server output arrives through process (numbered codes), processHint and processInfo. These parse
 * queue rank, track progress and capacity, ask yes/no questions, and replace or update the shared
 * optionPane, activeDialog and burnDialog. nextDialog handles the Offline button through a
 * confirmation pane, and showResult shows a success dialog with sizes from the capacity fields or
 * an error dialog built from the copied result.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public abstract class Burn extends Command {

    // hints sent by the server
    static final String hintBlankingTOC      = "blanking TOC";
    /**
     * processHint compares messages with equals, so a hint takes effect only when the whole
     * message is exactly this text.
     */
    static final String hintCDdetected       = "CD detected";
    static final String hintCDrecordStarted  = "cdrecord started";
    static final String hintCDwasClosed      = "CD was closed";
    static final String hintDVDFormatStarted = "dvd-format started";
    static final String hintFixating         = "fixating";
    static final String hintGrowisofsStarted = "growisofs started";
    static final String hintImageReady       = "image ready";
    static final String hintMakingImage      = "making image";
    static final String hintPercentDone      = "percentDone";
    static final String hintVerifying        = "verifying";
    static final String hintWriterReserved   = "writer reserved";

    boolean   CDwasClosed = false; // information used by showSuccess
    /**
     * Sizes in KB, set from a capacity hint; parseCDrecordLine may also fill oldFreeKB, and
     * createSuccessDialog derives the used space from all three.
     */
    int       totalKB;
    int       oldFreeKB;
    int       newFreeKB;
    /**
     * Replaced by a new instance on the CD detected hint, and the later hint handlers update that
     * instance.
     */
    BurnDialog burnDialog;
    /**
     * Holds one JLabel per writer, matched by the first two characters of its text; process code
     * 199 fills it and parseRankHint places it under the queue.
     */
    JPanel    writersPanel;
    /**
     * Copied from lastResult right after execBurnCommand, because later commands overwrite
     * lastResult before showResult reads these.
     */
    String    burnSessionResult ;
    boolean   burnSessionResultOK;
    /**
     * optionPane belongs to the dialog currently shown; subPane is non-null only while the
     * go-offline confirmation is pending, which is how nextDialog tells the two states apart.
     */
    protected JOptionPane optionPane = null, subPane = null;
    protected JDialog     activeDialog;
    /**
     * nextDialog compares pane values with == against these fields, which works because these same
     * String objects are passed as button options.
     */
    final String backButton    = i18n("MainWin.back");
    final String offlineButton = i18n("burnOffline");
    /**
     * Result dialog buttons: index 0 opens the log and index 1 closes; showResult depends on this
     * order.
     */
    Object[]  options = { i18n("details"), okButtonLabel };

    /**
     * The initial BurnDialog lets hints that touch burnDialog work before a medium is detected;
     * writersPanel stacks writer states vertically, left-aligned.
     */
    Burn() {
        burnDialog  = new BurnDialog();
        writersPanel = new JPanel();
        writersPanel.setLayout(new BoxLayout(writersPanel, BoxLayout.Y_AXIS));
        writersPanel.setAlignmentX(0);
    }

    void cancelCommand() {
        try { writeCommand("noop"); }
        catch (IOException e) { System.out.println("cancelCommand: IOException"); }
    }

    /**
     * Reads burnSessionResult, so run must have copied it before this is called.
     */
    private JDialog createErrorDialog() {
        Container message = new JPanel();
        message.setLayout(new BoxLayout(message, BoxLayout.Y_AXIS));

        // A result containing a URL goes through MainWin.createViewer instead of a plain label.
        if (burnSessionResult.indexOf("http://") >= 0) {
            message.add(MainWin.createViewer(burnSessionResult));
        } else {
            message.add(new JLabel(burnSessionResult));
            // For a power calibration area error, a help page is added in a 440x200 scroll pane,
            // skipped when the page comes back null or CDcreator.isNetscapeVM() is true.
            if (burnSessionResult.indexOf("power calibration area error") >= 0) {
                JEditorPane viewer = CDcreator.getHTML("errors/037303.html");
                if (viewer != null && !CDcreator.isNetscapeVM()) {
                    message.add(Box.createVerticalStrut(10));
                    JScrollPane scrollPane = new JScrollPane();
                    scrollPane.setPreferredSize(new Dimension(440, 200));
                    scrollPane.setAlignmentX(0);
                    scrollPane.getViewport().add(viewer);
                    message.add(scrollPane);
                }
            }
        }

        // Uses the same options array as the success dialog, so showResult handles both alike.
        optionPane = new JOptionPane(
            message, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION,
            null, options
        );
        return optionPane.createDialog(CDcreator.mainWin, i18n("error"));
    }

    protected JDialog createSuccessDialog() {
        MessageFormat format = new MessageFormat("");
        format.setLocale(CDcreator.locale);
        if (CDwasClosed)
            format.applyPattern(i18n("burnSuccessCDwasClosed"));
        else
            format.applyPattern(i18n("burnSuccess"));

        // Example for CD-sized media (totalKB below 1048576): oldFreeKB 720000, newFreeKB 400000,
        // totalKB 720000 gives 320000, minus 13500, minus 9000 more because oldFreeKB equals
        // totalKB, so 297500 KB.
        int usedKB = oldFreeKB - newFreeKB;
        if (totalKB < 1024*1024) {
            // empirical correction for CD-sized media
            usedKB -= 13500;
            if (oldFreeKB == totalKB)
                usedKB -= 9000;

            // A negative result after the correction is clamped to zero; larger media skip the
            // correction entirely.
            if (usedKB < 0) usedKB = 0;
        }
        // Integer division turns KB into MB for the message pattern, so 297500 KB shows as 290.
        Object[] messageArguments = {
            new Integer(usedKB / 1024),
            new Integer(newFreeKB / 1024),
            new Integer(totalKB / 1024)
        };
        optionPane = new JOptionPane(
            format.format(messageArguments), JOptionPane.INFORMATION_MESSAGE,
            JOptionPane.DEFAULT_OPTION, null, options
        );
        return optionPane.createDialog(CDcreator.mainWin, i18n("titleBurnResult"));
    }

    protected abstract void execBurnCommand();

    protected void execOptions() {}

    /**
     * Sends nothing unless CDcreator.askForProjectInfo is true; the four fields come from
     * Options.projectInfo.
     */
    protected void execSetProjectInfo() {
        if (!CDcreator.askForProjectInfo) return;
        String from     = Options.projectInfo.from;
        String to       = Options.projectInfo.to;
        String label    = Options.projectInfo.label;
        String contents = Options.projectInfo.contents;
        // Empty fields become - so no field is left empty and the four space-separated arguments
        // keep their order.
        if (from.length()     == 0) from     = "-";
        if (to.length()       == 0) to       = "-";
        if (label.length()    == 0) label    = "-";
        if (contents.length() == 0) contents = "-";
        execCommand("setProjectInfo " +
            Command.spaceToEsc(from) + " "     +
            Command.spaceToEsc(to)   + " "     +
            Command.spaceToEsc(label) + " " +
            Command.spaceToEsc(contents)
        );
    }

    // methods for dialogues ////////////////////////////////////////////////////

    protected JDialog nextDialog() {
        // Returns the dialog to show after the current one closes, or null; with no pane yet there
        // is nothing to follow.
        if (optionPane == null) return null;
        if (subPane != null) {                        // true after "are you sure?" dialog
            if (subPane.getValue() == okButtonLabel) {    // yes
                // Confirmed: asks for offline burning and closes the main window; any exception is
                // ignored and the pending state is cleared either way.
                try { writeCommand("setBurnOffline"); CDcreator.closeMainWin(); }
                catch (Exception e) {}
                subPane = null;
                return null;
            }
            // else show activeDialog again, reset subPanel
            subPane = null;
            // Back was chosen or the confirmation was dismissed, so the previous activeDialog is
            // shown again.
            return activeDialog;
        }
        // Offline chosen in the reserve or insert-medium dialog: build the confirmation, whose
        // answer is handled on the next call through the subPane branch.
        if (optionPane.getValue() == offlineButton) {
            Object[] options = { backButton, okButtonLabel };
            subPane = new JOptionPane(
                i18n("willNowExit"),
                JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                null, options
            );
            return subPane.createDialog(CDcreator.mainWin, i18n("burnOffline"));
        }
        return null;
    }

    // methods called by process ///////////////////////////////////////

    void parseCapacityHint(String msg) throws IOException {
        // Reads 'capacity total oldFree newFree', e.g. 'capacity 720000 720000 400000' sets all
        // three sizes; parsing stops at the first non-number, leaving later fields untouched.
        StreamTokenizer in = new StreamTokenizer(new StringReader(msg));

        in.nextToken();
        if (!in.sval.equals("capacity")) return;

        if (in.nextToken() != StreamTokenizer.TT_NUMBER) return;
        totalKB = (int)in.nval;

        if (in.nextToken() != StreamTokenizer.TT_NUMBER) return;
        oldFreeKB = (int)in.nval;

        if (in.nextToken() != StreamTokenizer.TT_NUMBER) return;
        newFreeKB = (int)in.nval;
    }

    // for example: "Track 01: 142 of 642 MB written."
    void parseCDrecordLine(String msg) throws IOException {
        StreamTokenizer in = new StreamTokenizer(new StringReader(msg));
        in.wordChars(':', ':');   // read the colon as a word token

        // Walks the example: Track, 01 as a number, the colon as a word, 142 written, of, 642
        // total; any mismatch returns without touching the dialog.
        in.nextToken();
        if (!in.sval.equals("Track"))    return;
        if (in.nextToken()   != StreamTokenizer.TT_NUMBER)   return;
        if (in.nextToken()   != StreamTokenizer.TT_WORD)     return;
        if (!in.sval.equals(":"))        return;

        if (in.nextToken() != StreamTokenizer.TT_NUMBER) return;
        int written = (int)in.nval;
        if (in.nextToken() != StreamTokenizer.TT_WORD)   return;
        if (!in.sval.equals("of"))       return;
        if (in.nextToken() != StreamTokenizer.TT_NUMBER) return;
        int total = (int)in.nval;

        // The range is reset to the total on each line, so the example shows 142 of 642.
        burnDialog.setRange(0, total);
        burnDialog.setProgress(written);
        // Without an earlier capacity hint, oldFreeKB falls back to the track total in KB:
        // 642*1024 = 657408.
        if (oldFreeKB == 0) oldFreeKB = total*1024;
    }

    // for example: "percentDone 11.6"
    void parsePercentDoneHint(String msg) throws IOException {
        StreamTokenizer in = new StreamTokenizer(new StringReader(msg));

        in.nextToken();
        if (!in.sval.equals("percentDone")) return;

        if (in.nextToken() != StreamTokenizer.TT_NUMBER) return;
        // The fraction is truncated, so 11.6 becomes 11, against the 0..100 range set by the
        // medium-detected, fixating or verifying hints.
        int percent = (int)in.nval;
        burnDialog.setProgress(percent);
    }

    // for example: "rank 5"
    void parseRankHint(String msg) throws IOException {
        // For 'rank 5', rebuilds the shared pane's message as a queue row with a status button, a
        // QueueView for that rank, then the writer states.
        int rank;
        StreamTokenizer in = new StreamTokenizer(new StringReader(msg));
        in.nextToken();
        if (!in.sval.equals("rank")) return;
        if (in.nextToken() != StreamTokenizer.TT_NUMBER) return;
        rank = (int)in.nval;

        Container message = new JPanel();
        message.setLayout(new BoxLayout(message, BoxLayout.Y_AXIS));

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JLabel(CDcreator.i18n("queue") + " " + rank));
        panel.add(Box.createHorizontalStrut(10));
        JButton button = new JButton(CDcreator.i18n("showStatus"));
        button.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CDcreator.showServerDocument("/status.html");
                }
            }
        );
        panel.add(button);
        panel.setAlignmentX(0);
        message.add(panel);

        JComponent queue = new QueueView(rank);
        queue.setAlignmentX(0);
        message.add(queue);
        // The same writersPanel is added on every rank hint, which moves it into the new message
        // panel.
        message.add(writersPanel);

        // Needs optionPane and activeDialog from run; packing resizes the open dialog to the new
        // content.
        optionPane.setMessage(message);
        activeDialog.pack();
    }

    protected void process(int what, String msg) {
        if (msg.indexOf("eject") >= 0)
            Log.put(msg); // log Medium was ejected

        // prefix commands with the writer number, if any
        String writerPrefix = "";
        // Replies go to the writer that raised the question, e.g. writer 2 gives 'W2
        // setAcceptMedium'; with writer below zero no prefix is added.
        if (writer >= 0)
            writerPrefix = "W" + writer + " ";

        switch (what) {
          // writer state, shown below the queue
          case 199:
            Version.debug("state", msg);
            // The first two characters key the writer, so each state message and existing label
            // needs at least two characters.
            String writerBusName = msg.substring(0,2);

            Component[] states = writersPanel.getComponents();
            int i;
            for (i = 0; i < states.length; i++) {
                JLabel state = (JLabel)states[i];
                String bus = state.getText().substring(0, 2);
                if (bus.equals(writerBusName)) {
                    state.setText(msg); // just replace old state
                    break;
                }
            }
            if (i == states.length) { // no old state found
                writersPanel.add(new JLabel(msg));
            }
            activeDialog.pack();
            break;

          // messages that are displayed when the wrong CD is inserted
          case 901:   // Unexpected Medium inserted
            // Eject notices under this code get no dialog; they were already logged above.
            if (msg.indexOf("eject") >= 0) break;
            String msg1 = CDcreator.replaceAll(i18n("MainWin.unexpectedMedium"),
                                               "@MEDIUM@", msg);
            if (JOptionPane.showConfirmDialog(activeDialog, msg1, i18n("warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                writeCommandIgnoreException(writerPrefix + "setAcceptMedium");
            break;

          case 902:   // Unexpected Empty CD inserted
            String msg2 = i18n("MainWin.unexpectedEmptyCD");
            if (JOptionPane.showConfirmDialog(activeDialog, msg2, i18n("warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                writeCommandIgnoreException(writerPrefix + "setAcceptEmptyCD");
            break;

          case 903:   // Unexpected User-ID Found
            String msg3 = CDcreator.replaceAll(i18n("MainWin.unexpectedUserID"),
                                               "@USER-ID@", msg);
            // Yes sends the found user ID back with setAcceptKey2 so that key is accepted.
            if (JOptionPane.showConfirmDialog(activeDialog, msg3, i18n("warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                writeCommandIgnoreException(writerPrefix + "setAcceptKey2 " + msg);
            break;

          case 904:  // Unexpected No User-ID found, but User-ID is expected
            String msg4 = i18n("MainWin.unexpectedWithoutUserID");
            if (JOptionPane.showConfirmDialog(activeDialog, msg4, i18n("warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                writeCommandIgnoreException(writerPrefix + "setAcceptWithoutUserID");
            break;
        }
    }

    void processHint(String msg) {
        // hints
        try {
            // Structured hints are parsed first by prefix; an IOException from the string reader
            // is ignored, and the exact-match checks below still run.
            if (msg.startsWith("rank"))            parseRankHint(msg);
            else if (msg.startsWith("Track"))      parseCDrecordLine(msg);
            else if (msg.startsWith("capacity"))   parseCapacityHint(msg);
            else if (msg.startsWith("percentDone")) parsePercentDoneHint(msg);
        }
        catch (IOException e) {}

        // Writer reserved: the reserve dialog is replaced by an insert-medium dialog with the
        // collected info lines and Cancel and Offline buttons.
        if (msg.equals(hintWriterReserved)) {
            hideDialog();
            Container message = new JPanel();
            message.setLayout(new BoxLayout(message, BoxLayout.Y_AXIS));
            message.add(Box.createVerticalStrut(10));

            int start = 0, stop;
            // Splits infoStr at newlines into one label each; text after the last newline is not
            // shown, which is why processInfo ends the master-CD prompt with one.
            while ((stop = infoStr.indexOf('\n', start)) >= 0) {
                JComponent label = new JLabel(infoStr.substring(start, stop));
                label.setAlignmentX(0);
                message.add(label);
                message.add(Box.createVerticalStrut(5));
                start = stop + 1;
            }
            message.add(Box.createVerticalStrut(5));

            Object[] options = { cancelButton, offlineButton };
            optionPane = new JOptionPane(
                message, JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, options
            );
            activeDialog = optionPane.createDialog(CDcreator.mainWin, i18n("titleInsertCD"));
            showDialog(activeDialog);
            infoStr = "";
            return;
        }

        if (msg.equals(hintCDdetected)) {
            Log.put("Medium detected");
            // A new progress dialog replaces the current dialog, with a 0..100 range for
            // percentDone hints.
            burnDialog = new BurnDialog();
            burnDialog.setTitle(i18n("titleBurnSessionControl"));
            burnDialog.setRange(0, 100);
            replaceDialog(burnDialog);
            return;
        }

        if (msg.equals(hintBlankingTOC)) {
            Log.put("");
            Log.put("cdrecord blank=fast started ==>");
            burnDialog.setMessage(i18n("blankingTOC"));
            return;
        }

        if (msg.equals(hintDVDFormatStarted)) {
            Log.put("");
            Log.put("dvd+rw-format started ==>");
            burnDialog.setMessage(i18n("BurnDialog.formatting"));
            return;
        }

        if (msg.equals(hintMakingImage)) {
            Log.put("");
            Log.put("mkisofs started ==>");
            burnDialog.setTitle(i18n("titleCreateImage"));
            burnDialog.setMessage(i18n("createImage"));
            return;
        }

        if (msg.equals(hintCDrecordStarted)) {
            Log.put("");
            Log.put("cdrecord started ==>");
            burnDialog.setTitle(i18n("titleBurn"));
            burnDialog.setMessage(i18n("burn"));
            burnDialog.setProgress(0);
            return;
        }

        if (msg.equals(hintGrowisofsStarted)) {
            Log.put("");
            Log.put("growisofs started ==>");
            burnDialog.setTitle(i18n("titleBurn"));
            burnDialog.setMessage(i18n("burn"));
            burnDialog.setProgress(0);
            return;
        }

        if (msg.equals(hintFixating)) {
            burnDialog.setMessage(i18n("fixating"));
            burnDialog.setProgress(0);
            // The range goes back to 0..100 after track lines had set it to the track total.
            burnDialog.setRange(0, 100);
            return;
        }

        if (msg.equals(hintCDwasClosed)) {
            CDwasClosed = true;  // the showSuccessDialog tells this fact
            return;
        }

        if (msg.equals(hintVerifying)) {
            Log.put("");
            Log.put("CDWverify started ==>");
            burnDialog.setTitle(i18n("titleVerifying"));
            burnDialog.setMessage(i18n("verifying"));
            burnDialog.setProgress(0);
            burnDialog.setRange(0, 100);
            // Verification gets a Cancel button and a window-close handler; both send cancel and
            // leave the dialog open.
            JButton button = new JButton(CDcreator.i18n("cancel"));
            button.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        writeCommandIgnoreException("cancel");
                        Version.debug("cancel", "button clicked");
                    }
                }
            );
            burnDialog.addButton(button);
            burnDialog.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        writeCommandIgnoreException("cancel");
                        Version.debug("cancel", "window closed");
                    }
                }
           );
            return;
        }

        // Medium and eject messages add the log view to the current dialog's panel once, checked
        // by its parent, growing the dialog by 100 pixels and centering it.
        if (msg.startsWith("Medium ") || msg.indexOf("-> eject") >= 0) {
            Log.put(msg);
            // add the log to the current dialog
            final Object message = optionPane.getMessage();
            if (message instanceof JPanel && Log.getView().getParent() != message) {
                try {
                    // invokeAndWait runs the Swing changes on the event thread and blocks until
                    // they finish; any failure is ignored.
                    SwingUtilities.invokeAndWait(
                        new Runnable() {
                            public void run() {
                                Log.getView().setAlignmentX(0);
                                ((JPanel)message).add(Log.getView());
                                Dimension size = activeDialog.getSize();
                                size.height += 100;
                                activeDialog.setSize(size);
                                MainWin.center(activeDialog);
                            }
                        }
                    );
                }
                catch (Exception e) {}
            }
            return;
        }
    }

    // handle informational output
    void processInfo(String msg) {
        // The fixed English prompt is matched as a substring and replaced by the localized text.
        final String autoInsert =
        "Please insert the master CD into the drive No.";
        if (msg.indexOf(autoInsert) >= 0) {
            msg = CDcreator.replaceAll(msg, autoInsert, i18n("Burn.insertMaster"));
            // The trailing newline makes the prompt a complete line for the label split in
            // processHint.
            msg = msg + "\n";
        }
        super.processInfo(msg);
        if (optionPane != null)
            optionPane.setMessage(infoStr);
    }

    public void run() {
        if (activeDialog != null)
            System.out.println("activeDialog != null");

        // The reserve dialog offers Cancel and Offline, with Offline as the initial value.
        Object[] options = new Object[2];
        options[0] = cancelButton;
        options[1] = offlineButton;
        optionPane = new JOptionPane(
            i18n("reserve"), JOptionPane.INFORMATION_MESSAGE,
            JOptionPane.DEFAULT_OPTION, MainWin.getIcon("burn.png"), options, options[1]
        );
        activeDialog = optionPane.createDialog(CDcreator.mainWin, i18n("titleReserve"));
        showDialog(activeDialog);

        // Order matters here: resetOptions, then subclass options, then format and speed, with the
        // main command last.
        execCommand("resetOptions");

        execOptions();    // possibly overwrite with local options

        if (Options.format)
            execCommand("setFormat");

        if (Options.speed > 0)
            execCommand("setSpeed " + Options.speed);

        execBurnCommand();

        // copy result to prevent overwrite by followup command
        burnSessionResult   = lastResult;
        burnSessionResultOK = lastResultOK();

        hideDialog();
        // After a cancel, one more result is read before handing over to super.run; an IOException
        // is only printed.
        try { if (cancel) readResult(); }
        catch (IOException e) { System.out.println("BurnSession: IOException"); }

        super.run();
    }

    void showResult() {
        if (cancel)  return;
        JDialog dialog = burnSessionResultOK ? createSuccessDialog() : createErrorDialog();
        for (;;) {
            // Each pass resets the pane's value, so a Details click from the previous pass isn't
            // seen again; the value is compared by identity with options[0].
            optionPane.setInitialValue(options[1]);
            optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            dialog.show();
            // Any choice but Details, including closing the dialog, ends the loop; Details opens a
            // LogWin and shows the result again.
            if (optionPane.getValue() != options[0])
                return;
            (new LogWin()).show();
        }
    }
}
