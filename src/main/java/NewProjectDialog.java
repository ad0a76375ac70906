/*
 * Drives a three-step wizard that picks a project mode and then a medium with its options, and
 * applies the choices to the global Mode and Options. For copy or blank it starts that action at
 * once. The constructor builds the modes panel, medium panel, blank panel and rejection checkboxes
 * once. enterState then swaps one of them into statePanel per step: 0 shows the mode choice, 1 the
 * medium or blank settings, and 2 a closing text or the rejection options. Every radio button made
 * by createButton shares eventHandler, which during step 1 reruns validateMediumBox to keep
 * enabled and selected states consistent. apply reads the mode, then the medium, then the
 * overwrite policy, and last copy or blank.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NewProjectDialog extends SequenceDialog {

    // --------------------------------------------------------------------
    // dialog structure

    protected JPanel statePanel;
    /**
     * Shared by every radio button made through createButton, so it must be assigned before any
     * init method runs.
     */
    protected ActionListener eventHandler;

    protected JComponent modesBox;
    protected JRadioButton dataButton;
    protected JRadioButton imageButton;
    protected JRadioButton audioButton;
    protected JRadioButton copyButton;
    protected JRadioButton blankButton;

    protected JComponent mediumBox;
    protected JRadioButton CDRButton;
    protected JRadioButton CDRWButton;
    protected JRadioButton DVDMinusRButton;
    protected JRadioButton DVDMinusRWButton;
    protected JRadioButton DVDPlusRButton;
    protected JRadioButton DVDPlusRWButton;
    protected JRadioButton DVDRAMButton;
    protected JRadioButton MB650Button;
    protected JRadioButton MB700Button;
    protected JRadioButton MB800Button;
    protected JRadioButton MB4482Button;
    protected JRadioButton MB8152Button;
    protected JRadioButton warnButton;
    protected JRadioButton overwriteButton;
    protected JRadioButton hideButton;
    protected JRadioButton addButton;

    protected JComponent blankBox;
    protected JRadioButton CDRWBlankButton;
    protected JRadioButton DVDMinusRWBlankButton;
    protected JRadioButton DVDPlusRWBlankButton;
    protected JRadioButton blankFastButton;
    protected JRadioButton blankAllButton;
    protected JComboBox speedBox;

    protected JCheckBox acceptKeyBox;
    protected JCheckBox rejectEmptyCDBox;
    protected JCheckBox rejectWithoutUserIDBox;
    protected JTextField acceptField;


    /**
     * With closable false the window close control does nothing, so the user has to leave through
     * the dialog's own controls.
     */
    public NewProjectDialog (boolean closable) {
        super (".title");

        if (! closable) {
            setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
        }

        // Clicks only matter on step 1. On other steps the buttons may change freely, and
        // validation happens when step 1 is entered.
        eventHandler = new ActionListener () {
                public void actionPerformed (ActionEvent event) {
                    if (state == 1) {
                        validateMediumBox ();
                    }
                }
            };

        // All four panels must exist before the first handler call below, because
        // validateMediumBox touches medium buttons, blank buttons and speedBox together.
        initModesBox ();
        initMediumBox ();
        initBlankBox ();
        initBlankRejection ();

        // Fires the handler once by hand now that every button exists. It only validates if the
        // inherited state is already 1.
        eventHandler.actionPerformed
            (new ActionEvent (this, 0, ""));

        // The preferred size is the larger of the medium and modes panels in each dimension plus
        // insets, so the dialog keeps one size as steps swap. For example, medium 400x300 and
        // modes 350x320 give 400x320, and with the 10-pixel border that becomes 420x340.
        statePanel = new JPanel () {
                public Dimension getPreferredSize () {
                    Dimension d = mediumBox.getPreferredSize ();
                    Dimension e = modesBox.getPreferredSize ();
                    if (e.width > d.width) {
                        d.width = e.width;
                    }
                    if (e.height > d.height) {
                        d.height = e.height;
                    }
                    Insets insets = getInsets ();
                    d.width += insets.left + insets.right;
                    d.height += insets.top + insets.bottom;
                    return d;
                }
            };
        statePanel.setLayout (new BoxLayout (statePanel, BoxLayout.Y_AXIS));
        getContentPane ().add (statePanel, BorderLayout.CENTER);
        // Step 0 is entered before pack, so packing sees the modes panel and the fixed preferred
        // size above.
        enterState (0);
        pack ();
    }


    protected boolean apply () {
        // set Mode, make medium, return true
        if (dataButton.isSelected ()) {
            Mode.type = Mode.data;
            Mode.makeImage = true;
        }
        else if (imageButton.isSelected ()) {
            Mode.type = Mode.data;
            Mode.makeImage = false;
        }
        else if (audioButton.isSelected ()) {
            Mode.setTypeAudio ();
        }
        // The medium string combines type and size. CD-R with 80/700 MB gives "CD-R 80". CD-R with
        // none of the three CD sizes leaves the medium unchanged. CD-RW with any size but 650
        // gives "CD-RW 80". DVD+R with 8.5 GB gives "DVD+R DL".
        if (CDRButton.isSelected ()) {
            if (MB650Button.isSelected ()) {
                Mode.setMedium ("CD-R 74");
            } else if (MB700Button.isSelected ()) {
                Mode.setMedium ("CD-R 80");
            } else if (MB800Button.isSelected ()) {
                Mode.setMedium ("CD-R 90");
            }
        } else if (CDRWButton.isSelected ()) {
            if (MB650Button.isSelected ()) {
                Mode.setMedium ("CD-RW 74");
            } else {
                Mode.setMedium ("CD-RW 80");
            }
        } else if (DVDMinusRButton.isSelected ()) {
            Mode.setMedium ("DVD-R");
        } else if (DVDMinusRWButton.isSelected ()) {
            Mode.setMedium ("DVD-RW");
        } else if (DVDPlusRButton.isSelected ()) {
            if (MB8152Button.isSelected ()) {
                Mode.setMedium ("DVD+R DL");
            } else {
                Mode.setMedium ("DVD+R");
            }
        } else if (DVDPlusRWButton.isSelected ()) {
            Mode.setMedium ("DVD+RW");
        } else if (DVDRAMButton.isSelected ()) {
            Mode.setMedium ("DVD-RAM");
        }
        // Options are reset before the three flags are set. Choosing add leaves all three false.
        Options.reset ();
        Options.waitForEmptyCD = warnButton.isSelected ();
        Options.blankTOC = overwriteButton.isSelected ();
        Options.hideContents = hideButton.isSelected ();

        // Copy hands over to burnCopy, and blank runs a Blank command right here. Both hide the
        // dialog first, and both still reach the final return true.
        if (copyButton.isSelected ()) {
            setVisible (false);
            CDcreator.view.burnCopy ();
        } else if (blankButton.isSelected ()) {
            setVisible (false);

            // The accept key is kept only under write protection with acceptField enabled, which
            // follows acceptKeyBox. Otherwise it is cleared to an empty string.
            if (CDcreator.writeProtection && acceptField.isEnabled ()) {
                Options.acceptKey = acceptField.getText ();
            } else {
                Options.acceptKey = "";
            }
            Options.rejectEmptyCD = rejectEmptyCDBox.isSelected ();
            Options.rejectWithoutUserID = rejectWithoutUserIDBox.isSelected ();
            // The blank medium overrides whatever the medium step set above. A CD-RW blank uses
            // the "CD-R 74" medium string.
            if (CDRWBlankButton.isSelected ()) {
                Mode.setMedium ("CD-R 74");
            } else if (DVDMinusRWBlankButton.isSelected ()) {
                Mode.setMedium ("DVD-RW");
            } else if (DVDPlusRWBlankButton.isSelected ()) {
                Mode.setMedium ("DVD+RW");
            }
            // Read from speedBox, whose model validateMediumBox replaces when the blank type
            // switches between CD and DVD.
            Options.speed = OptionsDialog.getSpeed (speedBox);
            try {
                // Passing true when blankAllButton is selected requests a full blank. The fast
                // default passes false.
                new Blank (blankAllButton.isSelected ())
                    .exec ();
            }
            catch (CommandError e) {
            }
        }
        // Every path returns true, including copy, blank and a failed blank.
        return true;
    }

    /**
     * Translates the label, attaches eventHandler, and adds the button to both the visible panel
     * and the ButtonGroup. The group keeps only one of its buttons selected.
     */
    private JRadioButton createButton (JComponent panel,
                                       ButtonGroup group, String label) {
        label = i18n (label);
        JRadioButton button = new JRadioButton (label);
        button.addActionListener (eventHandler);
        panel.add (button);
        group.add (button);
        return button;
    }

    /**
     * Vertical glue above and below the label centres it vertically within the step area.
     */
    protected JComponent createText (String s) {
        s = i18n (s);
        MyBox text = new MyBox (BoxLayout.Y_AXIS);
        text.setAlignmentX (Component.LEFT_ALIGNMENT);
        text.add (Box.createVerticalGlue ());
		text.add (new JLabel (s));
        text.add (Box.createVerticalGlue ());
        return text;
    }

    /**
     * Like enterState, the panel is cleared first. Step 2 only gets a help page when copy is
     * selected, and in any other case the panel stays empty.
     */
    protected void enterHelpState (int state) {
        statePanel.setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10));
        statePanel.removeAll ();
        if (state == 0) {
            statePanel.add (CDcreator.getHelp ("NewProjectModes"));
        } else if (state == 1) {
            statePanel.add (CDcreator.getHelp ("NewProjectMedium"));
        } else if (state == 2 && copyButton.isSelected ()) {
            statePanel.add (CDcreator.getHelp ("RejectionOfCDs"));
        }
        validate ();
    }

    /**
     * Each call rebuilds statePanel from scratch, so the previous step's components never stack
     * with the new ones.
     */
    protected void enterState (int state) {
        statePanel.setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10));
        statePanel.removeAll ();
        if (state == 0) {
            statePanel.add (modesBox);
        } else if (state == 1) {
            // sync enable/disable state
            DVDMinusRButton.setEnabled (CDcreator.supports ("DVD-R")
                                        && !audioButton.isSelected ());
            DVDMinusRWButton.setEnabled (CDcreator.supports ("DVD-RW")
                                         && !audioButton.isSelected ());
            DVDPlusRButton.setEnabled (CDcreator.supports ("DVD+R")
                                         && !audioButton.isSelected ());
            DVDPlusRWButton.setEnabled (CDcreator.supports ("DVD+RW")
                                         && !audioButton.isSelected ());
            DVDRAMButton.setEnabled (CDcreator.supports ("DVD-RAM")
                                         && !audioButton.isSelected ());
            // In data mode addButton is enabled and selected. Otherwise it is disabled, and
            // validateMediumBox then moves a stale add selection to warn.
            if (dataButton.isSelected ()) {
                addButton.setEnabled (true);
                addButton.setSelected (true);
            } else {
                addButton.setEnabled (false);
            }

            // Validation runs before a box is added, so corrected selections are already in place
            // when the step is shown.
            validateMediumBox ();
            // Blank mode shows blankBox instead of mediumBox, with each DVD blank type enabled
            // only when the drive supports it.
            if (blankButton.isSelected ()) {
                DVDMinusRWBlankButton.setEnabled
                    (CDcreator.supports ("DVD-RW"));
                DVDPlusRWBlankButton.setEnabled
                    (CDcreator.supports ("DVD+RW"));
                statePanel.add (blankBox);
            } else {
                statePanel.add (mediumBox);
            }
        } else if (state == 2) {
            if (copyButton.isSelected ()) {
                statePanel.add (createText (".pressOK"));
            } else if (blankButton.isSelected ()) {
                // The rejection controls appear only under write protection. The blank warning
                // text is added in either case.
                if (CDcreator.writeProtection) {
                    statePanel.add
                        (createHeader ("OptionsDialog.rejectionOfCDs"));
                    statePanel.add
                        (new JLabel (i18n ("OptionsDialog.rejectIf")));
                    MyBox box = OptionsDialog
                        .createVBox (new JComponent[]
                            { rejectEmptyCDBox,
                              rejectWithoutUserIDBox });
                    statePanel.add
                        (OptionsDialog.createLabelItemBox
                         (Box.createHorizontalStrut (20), box));
                    statePanel.add (Box.createVerticalGlue ());
                    statePanel.add (new JLabel
                        (i18n ("OptionsDialog.rejectWrongUserID")));
                    statePanel.add (OptionsDialog.createLabelItemBox
                        (Box.createHorizontalStrut (20),
                         OptionsDialog.createLabelItemBox
                         (new JLabel (i18n ("OptionsDialog.userID")),
                          acceptField)));
                    statePanel.add (Box.createVerticalGlue ());
                }
                statePanel.add (createText (".blankWarning"));
            } else {
                statePanel.add (createText (".instructions"));
            }
        } else {
            // Any state outside 0 to 2 just shows its number as a label.
            statePanel.add (new JLabel ("state " + state));
        }
        // Required after removeAll and add, so the swapped components are laid out.
        validate ();
    }

    protected boolean hasHelp (int state) {
        return (state == 0);
    }

    /**
     * Steps run 0, 1, 2, so step 2 is the last one with no further step after it.
     */
    protected boolean hasMore () {
        return (state < 2);
    }

    protected void initBlankBox () {
        MyBox blankMode = new MyBox (BoxLayout.Y_AXIS);
        blankMode.add (createHeader (".typeLabel"));
        JComponent buttonPanel = new MyBox (BoxLayout.X_AXIS);
        buttonPanel.setAlignmentX (Component.LEFT_ALIGNMENT);
        ButtonGroup group = new ButtonGroup ();
        // CD-RW is preselected, and the DVD-RW or DVD+RW button takes the selection instead when
        // Mode.medium equals that string.
        CDRWBlankButton = createButton (buttonPanel, group, "CD-RW");
        CDRWBlankButton.setSelected (true);
        DVDMinusRWBlankButton = createButton (buttonPanel, group, "DVD-RW");
            DVDMinusRWBlankButton.setSelected (Mode.medium.equals ("DVD-RW"));
        DVDPlusRWBlankButton = createButton (buttonPanel, group, "DVD+RW");
        DVDPlusRWBlankButton.setSelected (Mode.medium.equals ("DVD+RW"));
        blankMode.add (buttonPanel);
        blankMode.add (Box.createVerticalStrut (10));
        blankMode.add (createHeader (".blankModeLabel"));
        group = new ButtonGroup ();
        blankFastButton = createButton (blankMode, group, i18n ("ODfast"));
        blankFastButton.setSelected (true);
        blankAllButton = createButton (blankMode, group, i18n ("ODall"));
        blankMode.add (Box.createVerticalStrut (10));
        blankMode.add (createHeader (i18n ("speed")));
        speedBox = OptionsDialog.createSpeedBox ();
        speedBox.setAlignmentX (Component.LEFT_ALIGNMENT);
        blankMode.add (speedBox);
        blankMode.add (Box.createVerticalGlue ());
        blankBox = blankMode;
    }

    protected void initBlankRejection () {
        // The change listener keeps acceptField enabled exactly while this box is checked. apply
        // then uses that enabled state to decide whether to keep the key.
        acceptKeyBox = new JCheckBox
            (i18n ("OptionsDialog.acceptKey"), true);
        acceptKeyBox.addChangeListener (new ChangeListener () {
                public void stateChanged (ChangeEvent event) {
                    acceptField.setEnabled (acceptKeyBox.isSelected ());
                }
            });
        // An empty stored accept key is replaced by the name from OptionsDialog.getUserName, and
        // that value is written back to Options.
        if (Options.acceptKey.length () == 0) {
            Options.acceptKey = OptionsDialog.getUserName ();
        }
        acceptField = OptionsDialog.createTextField (Options.acceptKey, 20);
        acceptField.setEnabled (acceptKeyBox.isSelected ());
        rejectEmptyCDBox = new JCheckBox
            (i18n ("OptionsDialog.rejectEmptyCD"), Options.rejectEmptyCD);
        rejectWithoutUserIDBox = new JCheckBox
            (i18n ("OptionsDialog.rejectWithoutUserID"),
             Options.rejectWithoutUserID);
    }

    protected void initMediumBox () {
        MyBox medium = new MyBox (BoxLayout.Y_AXIS);
        medium.add (createHeader (".typeLabel"));
        JComponent buttonPanel = new MyBox (BoxLayout.X_AXIS);
        buttonPanel.setAlignmentX (Component.LEFT_ALIGNMENT);
        ButtonGroup group = new ButtonGroup ();
        CDRButton = createButton (buttonPanel, group, "CD-R");
        // Each type button is preselected when Mode.medium equals its label exactly.
        CDRButton.setSelected (Mode.medium.equals ("CD-R"));
        CDRWButton = createButton (buttonPanel, group, "CD-RW");
        CDRWButton.setSelected (Mode.medium.equals ("CD-RW"));
        // The DVD-R and DVD-RW buttons are shown only if the drive supports either type. Otherwise
        // they are unattached placeholders, so later isSelected and setEnabled calls still work on
        // buttons that are never displayed.
        if (CDcreator.supports ("DVD-R") || CDcreator.supports ("DVD-RW")) {
            DVDMinusRButton = createButton (buttonPanel, group, i18n ("DVD-R"));
            DVDMinusRButton.setSelected (Mode.medium.equals ("DVD-R"));
            DVDMinusRWButton = createButton (buttonPanel, group, i18n ("DVD-RW"));
            DVDMinusRWButton.setSelected (Mode.medium.equals ("DVD-RW"));
        } else {
            DVDMinusRButton = new JRadioButton ();
            DVDMinusRWButton = new JRadioButton ();
        }
        DVDPlusRButton = createButton (buttonPanel, group, i18n ("DVD+R"));
        DVDPlusRButton.setSelected (Mode.medium.equals ("DVD+R")
                                    || Mode.medium.equals ("DVD+R DL"));
        DVDPlusRWButton = createButton (buttonPanel, group, i18n ("DVD+RW"));
        DVDPlusRWButton.setSelected (Mode.medium.equals ("DVD+RW"));
        DVDRAMButton = createButton (buttonPanel, group, i18n ("DVD-RAM"));
        DVDRAMButton.setSelected (Mode.medium.equals ("DVD-RAM"));
        medium.add (buttonPanel);
        medium.add (Box.createVerticalStrut (10));
        medium.add (createHeader (".mediumSize"));
        buttonPanel = new MyBox (BoxLayout.X_AXIS);
        buttonPanel.setAlignmentX (Component.LEFT_ALIGNMENT);
        group = new ButtonGroup ();
        // Each size button is preselected when Mode.mediumSize equals the number tested against
        // it.
        MB650Button = createButton (buttonPanel, group, "74/650 MB");
        MB650Button.setSelected (Mode.mediumSize == 650);
        MB700Button = createButton (buttonPanel, group, "80/700 MB");
        MB700Button.setSelected (Mode.mediumSize == 700);
        MB800Button = createButton (buttonPanel, group, "90/800 MB");
        MB800Button.setSelected (Mode.mediumSize == 800);
        MB4482Button = createButton (buttonPanel, group, "4.7 GB");
        MB4482Button.setSelected (Mode.mediumSize == 4482);
        MB8152Button = createButton (buttonPanel, group, "8.5 GB");
        MB8152Button.setSelected (Mode.mediumSize == 8152);
        medium.add (buttonPanel);
        medium.add (Box.createVerticalStrut (10));
        medium.add (createHeader (".ifNotEmpty"));
        buttonPanel = new MyBox (BoxLayout.Y_AXIS);
        buttonPanel.setAlignmentX (Component.LEFT_ALIGNMENT);
        group = new ButtonGroup ();
        // Warn is preselected when waitForEmptyCD is set, otherwise add. Overwrite and hide start
        // unselected.
        warnButton = createButton (buttonPanel, group, ".warnIfNotEmpty");
        warnButton .setSelected (Options.waitForEmptyCD);
        overwriteButton = createButton (buttonPanel, group, ".overwrite");
        hideButton = createButton (buttonPanel, group, ".hide");
        addButton = createButton (buttonPanel, group, ".add");
        addButton .setSelected (! Options.waitForEmptyCD);
        medium.add (buttonPanel);
        medium.add (Box.createVerticalGlue ());
        mediumBox = medium;
    }

    /**
     * Data mode is the default. Audio and copy are disabled unless their support flags are set,
     * and the startup checkbox writes Config on each click rather than in apply.
     */
    protected void initModesBox () {
        JPanel buttons = new JPanel ();
        buttons.setLayout (new BoxLayout (buttons, BoxLayout.Y_AXIS));
        ButtonGroup group = new ButtonGroup ();
        buttons.add (createHeader (".selectMode"));
        dataButton = createButton (buttons, group, ".storeFiles");
        dataButton.setSelected (true);
        imageButton = createButton (buttons, group, ".imageCD");
        audioButton = createButton (buttons, group, ".audioCD");
        audioButton.setEnabled (CDcreator.audioCDSupport);
        copyButton = createButton (buttons, group, ".copyCD");
        copyButton.setEnabled (CDcreator.copySupport);
        blankButton = createButton (buttons, group, ".blank");
        buttons.add (Box.createVerticalGlue ());
        buttons.add (Box.createVerticalStrut (20));
        final JCheckBox onStartupBox = new JCheckBox
            (i18n (".onStartup"),
             Config.getBool (Config.onStartup));
        onStartupBox.addActionListener (new ActionListener () {
                public void actionPerformed (ActionEvent event) {
                    Config.set (Config.onStartup,
                                onStartupBox.isSelected ());
                }
            });
        buttons.add (onStartupBox);
        JPanel panel = new JPanel ();
        panel.setLayout (new BoxLayout (panel, BoxLayout.X_AXIS));
        // A 60-pixel strut indents the mode list from the left edge.
        panel.add (Box.createHorizontalStrut (60));
        panel.add (buttons);
        modesBox = panel;
    }

    /**
     * True if any of the five DVD type buttons is selected. The placeholder DVD-R buttons count as
     * well but can never be selected from the UI.
     */
    protected boolean isDVDButtonSelected () {
        return
            DVDMinusRButton.isSelected ()
            || DVDMinusRWButton.isSelected ()
            || DVDPlusRButton.isSelected ()
            || DVDPlusRWButton.isSelected ()
            || DVDRAMButton.isSelected ();
    }

    /**
     * Up to three passes are made because a fix late in one pass changes enabled states computed
     * earlier in it. Example in audio mode with DVD-R still selected but disabled: pass 1 sees a
     * DVD, so it enables and selects 4.7 GB, then falls back to CD-R. Pass 2 sees no DVD, so it
     * disables 4.7 GB and moves the size to 650.
     */
    protected void validateMediumBox () {
        // fix bogus medium selections
        // multiple passes to ensure convergence to a valid state
        for (int i = 0; i < 3; i++) {
            MB650Button.setEnabled (! isDVDButtonSelected ());
            MB700Button.setEnabled (! isDVDButtonSelected ());
            MB800Button.setEnabled (CDcreator.overburnSupport
                                    && ! isDVDButtonSelected ());
            MB4482Button.setEnabled (isDVDButtonSelected ());
            MB8152Button.setEnabled (DVDPlusRButton.isSelected ()
                                     && CDcreator.supports ("DVD+R DL"));
            // For a DVD type the size becomes 4.7 GB unless 8.5 GB is selected together with
            // DVD+R.
            if (isDVDButtonSelected ()) {
                if (! MB8152Button.isSelected ()) {
                    MB4482Button.setSelected (true);
                } else if (! DVDPlusRButton.isSelected ()) {
                    MB4482Button.setSelected (true);
                }
            } else {
                // For a CD type, a leftover DVD size falls back to 650.
                if (MB4482Button.isSelected ()
                        || MB8152Button.isSelected ()) {
                    MB650Button.setSelected (true);
                }
            }

            // Overwrite is disabled for CD-R, DVD-R and DVD+R. Hide needs data mode on a CD type.
            overwriteButton.setEnabled (! CDRButton.isSelected ()
                                        && ! DVDMinusRButton.isSelected ()
                                        && ! DVDPlusRButton.isSelected ());
            hideButton.setEnabled (dataButton.isSelected ()
                                   && ! isDVDButtonSelected ());

            addButton.setEnabled (dataButton.isSelected ());
            // Keeps Mode.medium in the same CD or DVD family as the blank type selected. It
            // installs a freshly created speed model after each medium change.
            if (CDRWBlankButton.isSelected ()) {
                if (Mode.isMediumDVD ()) {
                    Mode.setMedium ("CD-R 74");
                    speedBox.setModel
                        (OptionsDialog.createSpeedBox ().getModel ());
                }
            } else {
                if (! Mode.isMediumDVD ()) {
                    Mode.setMedium ("DVD+RW");
                    speedBox.setModel
                        (OptionsDialog.createSpeedBox ().getModel ());
                }
            }
                
            // A DVD type that is selected but disabled falls back to CD-R.
            if (DVDMinusRButton.isSelected () && ! DVDMinusRButton.isEnabled ()
                    || DVDMinusRWButton.isSelected () && ! DVDMinusRWButton.isEnabled ()
                    || DVDPlusRButton.isSelected () && ! DVDPlusRButton.isEnabled ()
                    || DVDPlusRWButton.isSelected () && ! DVDPlusRWButton.isEnabled ()
                    || DVDRAMButton.isSelected () && ! DVDRAMButton.isEnabled ()) {
                CDRButton.setSelected (true);
            }
            // A disabled 4.7 GB falls back to 650, and a disabled add falls back to warn.
            if (MB4482Button.isSelected ()
                    && ! MB4482Button.isEnabled ()) {
                MB650Button.setSelected (true);
            }
            if (addButton.isSelected ()
                    && ! addButton.isEnabled ()) {
                warnButton.setSelected (true);
            }
        }
    }

}
