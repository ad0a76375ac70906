/*
 * Builds a multi-page Swing options dialog for burning a disc or making an ISO image, and writes
 * the choices into the static Options and Mode settings. The constructor creates the page-two
 * widgets and project fields once, then calls enterState. enterState clears statePanel and fills
 * it with the page for the given step: burn options first, then the image-file page, the
 * project-info page or the rejection page, chosen from the writer combo box. hasMore counts how
 * many pages the current choices need. apply reads the widgets back, skipping optional check boxes
 * left null because the medium or mode did not create them.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.StreamTokenizer;
import java.io.StringReader;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import netscape.security.PrivilegeManager;

public class OptionsDialog  extends SequenceDialog {
  /**
   * Vertical container that enterState and enterHelpState empty and refill, so every page and help
   * text shares this one panel.
   */
  protected JPanel statePanel;

  private JCheckBox
  offlineBox, acceptKeyBox,
  blankTOCBox, closeCDBox, DAOBox, DVDVideoBox, formatBox,
  HFSBox, jolietBox,
  MD5FileBox, overburnBox,
  protectionBox, rejectEmptyCDBox, rejectWithoutUserIDBox, rockRidgeBox,
  simulateBox, verifyBox;
  /**
   * Holds the two rejection check boxes so they can be indented together under the "reject if"
   * label.
   */
  private MyBox waitForSubBox;
  private JButton defaultButton;
  private JComboBox speedBox, writersBox;
  private MySpinner copiesSpinner;

  private JTextField acceptField, protectionField, saveImageAsField, volumeIDField;
  
  /**
   * Groups the four project text fields; they are filled from Options.projectInfo in the
   * constructor and written back by apply.
   */
  class ProjectInfoField {
    JTextField from, to, label, contents;
  };
  ProjectInfoField projectInfoField = new ProjectInfoField();
  

  public OptionsDialog() {
    super("titleOptions");

    // Closing the window goes through the same path as the cancel button, so Options are not
    // changed by apply.
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          cancelPressed();
        }
      });

    statePanel = new JPanel();
    statePanel.setLayout(new BoxLayout(statePanel, BoxLayout.Y_AXIS));
    statePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    getContentPane().add(statePanel, BorderLayout.CENTER);

    OKButton.setText(i18n("MainWin.continue"));
    // Must run before enterState so the rejection, protection and image-path fields exist for
    // later pages and for apply.
    initState2();

    projectInfoField.from     = createTextField(Options.projectInfo.from,     20);
    projectInfoField.to       = createTextField(Options.projectInfo.to,       20);
    projectInfoField.label    = createTextField(Options.projectInfo.label,    20);
    projectInfoField.contents = createTextField(Options.projectInfo.contents, 20);

    // On this first call writersBox is still null, and enterState's null check treats that as "not
    // saving an image".
    enterState(0);
      
    pack();
  }

  void addAskForProjectInfo() {
    statePanel.add(Box.createVerticalGlue());
    statePanel.add(createHeader(".projectLabel"));
    statePanel.add(createLabelItemBox(new JLabel(i18n(".initiator")),   110, projectInfoField.from));
    // Asks for focus on the first field so typing can begin on this page without a click.
    projectInfoField.from.requestFocus();
    statePanel.add(createLabelItemBox(new JLabel(i18n(".addressee")),   110, projectInfoField.to));
    statePanel.add(createLabelItemBox(new JLabel(i18n(".project")),     110, projectInfoField.label));
    statePanel.add(createLabelItemBox(new JLabel(i18n(".contents")),    110, projectInfoField.contents));
    statePanel.add(Box.createVerticalGlue());
  }
    
  void addState1() {
    JPanel box = new JPanel();
    box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));
    box.setAlignmentX(Component.LEFT_ALIGNMENT);
    box.add(createStepsGroup());
    box.add(Box.createVerticalStrut(5));
    JPanel myBox = new JPanel();
    myBox.setLayout(new BoxLayout(myBox, BoxLayout.Y_AXIS));
    myBox.add(createWritingGroup());
    myBox.add(createCopiesGroup());
    box.add(myBox);
    statePanel.add(box);
    // The filesystem options (volume ID, Joliet, Rock Ridge, HFS, MD5) matter only when an ISO
    // image is built, so the group is shown only then.
    if (Mode.makeISOImage()) {
      statePanel.add(Box.createVerticalStrut(5));
      statePanel.add(createFilesystemGroup());
    }
  }

  void addState2Rejection() {
    statePanel.add(Box.createVerticalGlue());
    statePanel.add(createHeader(".rejectionOfCDs"));
    statePanel.add(new JLabel(i18n(".rejectIf")));
    // Kept in a field so the indented pair can be reached after the page is built.
    waitForSubBox = createVBox(new JComponent[] {rejectEmptyCDBox, rejectWithoutUserIDBox});
    statePanel.add(createLabelItemBox(Box.createHorizontalStrut(20), waitForSubBox));
    statePanel.add(Box.createVerticalGlue());
    statePanel.add(new JLabel(i18n(".rejectWrongUserID")));
    statePanel.add(createLabelItemBox(Box.createHorizontalStrut(20), createLabelItemBox(new JLabel(i18n(".userID")), acceptField)));
    statePanel.add(Box.createVerticalGlue());
    statePanel.add(createLabelItemBox(protectionBox, protectionField));
    statePanel.add(Box.createVerticalGlue());
  }

  void addState2SaveImage() {
    statePanel.add(Box.createVerticalGlue());
    statePanel.add(createHeader(".saveISOImageAs"));
    AbstractButton browseButton = new JButton(i18n(".browse"));
    browseButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          JFileChooser d = new JFileChooser(saveImageAsField.getText());
          if (d.showDialog(CDcreator.mainWin, i18n(".select")) == JFileChooser.APPROVE_OPTION) {
            String n = d.getSelectedFile().getPath();
            // Forces the extension, e.g. a chosen path "/tmp/backup" becomes "/tmp/backup.iso"; a
            // path already ending in ".iso" is kept.
            if (!n.endsWith(".iso")) n += ".iso";
            saveImageAsField.setText(n);
          }
        }
      }
    );
    statePanel.add(createLabelItemBox(Box.createHorizontalStrut(10), createLabelItemBox(saveImageAsField, browseButton)));
    statePanel.add(Box.createVerticalGlue());
  }
    
  public boolean apply() {
    // The accept key is stored only when write protection is on and the field is enabled;
    // otherwise it is cleared to an empty string.
    if (CDcreator.writeProtection && acceptField.isEnabled())
          Options.acceptKey = acceptField.getText();
      else
        Options.acceptKey = "";
      if (protectionBox.isSelected())
        Options.writeProtection = protectionField.getText();
      else
        Options.writeProtection = "";
      // Optional boxes such as blankTOC, closeCD, format and overburn are created only for some
      // media or modes, so a null box leaves the stored option unchanged.
      if (blankTOCBox != null) Options.blankTOC = blankTOCBox.isSelected();
      Options.rejectEmptyCD = rejectEmptyCDBox.isSelected();
      Options.rejectWithoutUserID = rejectWithoutUserIDBox.isSelected();
      if (closeCDBox != null) Options.closeCD = closeCDBox.isSelected();
      // The spinner value is cast to Integer, so it must hold Integer values.
      Options.copies = ((Integer) copiesSpinner.getValue()).intValue();
      Options.DAO = DAOBox.isSelected();
      if (formatBox != null) Options.format = formatBox.isSelected();
      if (overburnBox != null) Options.overburn = overburnBox.isSelected();
      Options.simulate = simulateBox.isSelected();
      Options.writer = (String) writersBox.getSelectedItem();
      // Image saving is detected by the text "ISO" in the selected entry, which is the translated
      // ISO-image item; "auto" does not contain it.
      Mode.saveImage   = Options.writer.indexOf("ISO") >=0;
      // "auto" is stored as an empty writer name.
      if (Options.writer.equals("auto")) Options.writer = "";
      Mode.saveImageAs = saveImageAsField.getText();
      Options.speed = getSpeed(speedBox);
      Options.verify = verifyBox.isSelected();
      // The filesystem boxes exist only after createFilesystemGroup ran, which happens only in
      // ISO-image mode, so they are read under the same test.
      if (Mode.makeISOImage()) {
        if (DVDVideoBox != null) Options.DVDVideo = DVDVideoBox.isSelected();
        Options.HFS = HFSBox.isSelected();
        Options.joliet = jolietBox.isSelected();
        Options.MD5File = MD5FileBox.isSelected();
        Options.rockRidge = rockRidgeBox.isSelected();
        Options.volumeID = volumeIDField.getText();
      }
      if (projectInfoField.to != null) Options.projectInfo.to = projectInfoField.to.getText();
      if (projectInfoField.from != null) Options.projectInfo.from = projectInfoField.from.getText();
      if (projectInfoField.label != null) Options.projectInfo.label = projectInfoField.label.getText();
      if (projectInfoField.contents != null) Options.projectInfo.contents = projectInfoField.contents.getText();
      return true;
  }

  private JPanel createControlPanel() {
    JPanel p = new JPanel();
    p.setLayout(new FlowLayout());
    AbstractButton b = new JButton(i18n("cancel"));
    b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cancelPressed();
        }
      });  
    p.add(b);
    JButton db = new JButton(i18n("continue"));
    db.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          OKPressed();
        }
      });  
    p.add(db);
    // Remembers the continue button as the dialog's default action button.
    defaultButton = db;
    return p;
  }

  private JPanel createCopiesGroup() {
    JPanel group = new JPanel();
    group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));
    group.setBorder(
      BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(
          BorderFactory.createLineBorder(Color.black),
          i18n(".copiesGroup") 
        ),
        BorderFactory.createEmptyBorder(5,5,5,5)
      )
    );
    // The spinner runs from 1 to CDcreator.maxCopies in steps of 1 and starts from the stored copy
    // count.
    copiesSpinner = new MySpinner(1, 1, CDcreator.maxCopies, 1);
    copiesSpinner.setValue(new Integer(Options.copies));
    // The height is taken from a one-letter label plus 6 pixels so the spinner is as tall as a
    // line of text rather than stretching in the box layout.
    Dimension d = new JLabel("A").getMaximumSize();
    d.width = copiesSpinner.getComponent().getMaximumSize().width;
    d.height += 6;
    copiesSpinner.getComponent().setMaximumSize(d);
    group.add(createLabelItemBox(new JLabel(i18n(".copies")), copiesSpinner.getComponent()));
    group.add(Box.createHorizontalStrut(0));
    return group;
  }

  private JPanel filesystemGroup = null;

  private JPanel createFilesystemGroup() {
    // The group is built once and cached, so returning to the first page reuses the same check
    // boxes and keeps unapplied choices.
    if (filesystemGroup != null) return filesystemGroup;
    JPanel group = new JPanel();
    group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));
    group.setBorder(
      BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(
          BorderFactory.createLineBorder(Color.black),
          i18n("filesystemGroup") 
        ),
        BorderFactory.createEmptyBorder(5,5,5,5)
      )
    );
    volumeIDField = createTextField(Options.volumeID, 32);
    group.add(createLabelItemBox(new JLabel(i18n("volumeID")), volumeIDField));
    MyBox fs = new MyBox(BoxLayout.X_AXIS);
    Container myBox = Box.createVerticalBox();
    jolietBox = new JCheckBox(i18n("jolietOption"), Options.joliet);
    myBox.add(jolietBox);
    rockRidgeBox = new JCheckBox(i18n("rockRidgeOption"), Options.rockRidge);
    myBox.add(rockRidgeBox);
    HFSBox = new JCheckBox(i18n("HFSOption"), Options.HFS);
    myBox.add(HFSBox);
    fs.add(myBox);
    fs.add(Box.createHorizontalGlue());
    myBox = Box.createVerticalBox();
    if (Mode.isMediumDVD()) {
      DVDVideoBox = new JCheckBox("DVD Video", Options.DVDVideo);
      myBox.add(DVDVideoBox);
    }
    MD5FileBox = new JCheckBox(i18n(".MD5File"), Options.MD5File);
    MD5FileBox.setToolTipText(i18n(".MD5FileTip"));
    // The MD5 option is disabled when MD5 support is off or when running in the Netscape VM.
    MD5FileBox.setEnabled(CDcreator.MD5FileSupport && !CDcreator.isNetscapeVM());
    myBox.add(MD5FileBox);
    fs.add(myBox);
    fs.setAlignmentX(Component.LEFT_ALIGNMENT);
    group.add(fs);
    filesystemGroup = group;
    return filesystemGroup;
  }

  /**
   * Lays out label, a 10-pixel gap, the item and trailing glue in a left-aligned row; a JLabel is
   * also tied to its item for accessibility and mnemonics.
   */
  static MyBox createLabelItemBox(Component label, Component item) {
    if (label instanceof JLabel) {
      ((JLabel) label).setLabelFor(item);
    }
    MyBox modeBox = new MyBox(BoxLayout.X_AXIS);
    modeBox.setAlignmentX(Box.LEFT_ALIGNMENT);
    modeBox.add(label);
    modeBox.add(Box.createHorizontalStrut(10));
    modeBox.add(item);
    modeBox.add(Box.createHorizontalGlue());
    return modeBox;
  }

  /**
   * Fixing the label's preferred width (110 on the project page) lines up the items of several
   * rows in one column.
   */
  static MyBox createLabelItemBox(Component label, int width, Component item) {
    if (label instanceof JComponent) {
      Dimension d = label.getPreferredSize();
      d.width = width;
      ((JComponent) label).setPreferredSize(d);
    }
    return createLabelItemBox(label, item);
  }

  static JComboBox createSpeedBox() {
    String[] mediumDVDSpeeds  = {"auto",  "1x", "2.4x", "4x"};
    // Holds "1x" followed by each even speed, e.g. maxSpeed 8 gives {"1x","2x","4x","6x","8x"}, so
    // speed s sits at index s/2.
    String[] mediumCDSpeeds   = new String[CDcreator.maxSpeed/2+1];
    mediumCDSpeeds[0] = "1x";
    for (int i = 2; i <= CDcreator.maxSpeed; i += 2) mediumCDSpeeds[i/2] = String.valueOf(i) + "x";
    String[] speeds = Mode.isMediumDVD() ? mediumDVDSpeeds : mediumCDSpeeds;
    JComboBox speed = new JComboBox(speeds);
    // Preselects the stored speed on CD media only, e.g. speed 4 selects index 2 ("4x") and speed
    // 1 selects index 0 ("1x"); DVD lists keep the first entry.
    if (!Mode.isMediumDVD() && Options.speed <= CDcreator.maxSpeed)
      speed.setSelectedIndex(Options.speed/2);
    speed.setToolTipText(CDcreator.i18n("TTspeedBox"));
    Dimension d = new JLabel("A").getMaximumSize();
    // Width is about ten character widths plus the height and 6 pixels, which leaves room for the
    // text and the arrow button.
    d.width = 10*d.width+d.height+6;
    d.height += 6;
    speed.setMaximumSize(d);
    return speed;
  }

  private JPanel stepsGroup = null;

  private JPanel createStepsGroup() {
    // Cached like the other groups so the step check boxes survive page changes.
    if (stepsGroup != null) return stepsGroup;
    JPanel group = new JPanel();
    group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));
    group.setBorder(
      BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(
          BorderFactory.createLineBorder(Color.black),
          i18n("stepsGroup") 
        ),
        BorderFactory.createEmptyBorder(5,5,5,5)
      )
    );
    if (Mode.isMediumDVDRW()) {
      formatBox = new JCheckBox(i18n(".format"), Options.format);
      formatBox.setToolTipText(i18n(".formatTip"));
      group.add(formatBox);
    }
    blankTOCBox = new JCheckBox(i18n(".blankTOC"), Options.blankTOC);
    blankTOCBox.setToolTipText(i18n(".blankTOCTip"));
    group.add(blankTOCBox);
    group.add(new JLabel(i18n(".writeData")));
      // Closing is forced on for a disc copy via cdrdao and off for ISO image mode; only for media
      // whose name starts with "CD-R" is a closeCD box offered, otherwise closeCDBox stays null.
      if (Mode.copyCD() && CDcreator.cdrdao) Options.closeCD = true;
      else if (Mode.makeISOImage()) Options.closeCD = false;
	    else if (Mode.medium.startsWith("CD-R")) {
	      closeCDBox = new JCheckBox(i18n("closeCD"), Options.closeCD);
	      closeCDBox.setToolTipText(i18n("TTcloseCDBox"));
	      group.add(closeCDBox);
	    }
    verifyBox = new JCheckBox(i18n("verifyOption"), Options.verify);
    verifyBox.setToolTipText(i18n("TTverifyOption"));
    verifyBox.setEnabled(CDcreator.verifySupport);
    // verifyBox is always created, because apply reads it, but it is shown only when the disc is
    // not an audio CD.
    if (!Mode.audioCD()) group.add(verifyBox);
    group.add(Box.createVerticalGlue());
    stepsGroup = group;
    return stepsGroup;
  }

  static JTextField createTextField(String contents, final int length) {
    PlainDocument doc = new PlainDocument() {
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
          // Caps the document at length characters by cutting each insert to the free space, e.g.
          // length 20 with 18 characters present keeps only 2 of a 5-character paste.
          int free = length-getLength();
          if (free < 0) return;
          if (free < str.length()) str = str.substring(0, free);
          super.insertString(offs, str, a);
        }
    };
    JTextField result = new JTextField(doc, contents, length);
    result.setColumns(length);
    // The maximum width scales a ten-character sample label by length/10, e.g. length 20 allows
    // twice the sample's width, with the height padded by 6 pixels.
    Dimension d = new JLabel("012345mimi").getMaximumSize();
    d.width  = length*d.width/10;
    d.height += 6;
    result.setMaximumSize(d);
    return result;
  }

  static MyBox createVBox(JComponent[] items) {
    MyBox modeBox = new MyBox(BoxLayout.Y_AXIS);
    for (int i = 0; i < items.length; i++) {
      modeBox.setAlignmentX(Box.LEFT_ALIGNMENT);
      modeBox.add(items[i]);
    }
    return modeBox;
  }

  private JPanel writingGroup = null;

  private JPanel createWritingGroup() {
    if (writingGroup != null) return writingGroup;
    JPanel group = new JPanel();
    group.setLayout(new BoxLayout(group, BoxLayout.Y_AXIS));
    group.setBorder(
      BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(
          BorderFactory.createLineBorder(Color.black),
          i18n("burnGroup") 
        ),
        BorderFactory.createEmptyBorder(5,5,5,5)
      )
    );
    // The second item is the translated ISO-image entry whose "ISO" text apply, enterState and
    // hasMore look for.
    String[] writerItems = {"auto", i18n(".ISOImageFile")};
    writersBox = new JComboBox(writerItems);
    // Preselects from Mode.saveImage so a previous choice of image output is shown again.
    if (!Mode.saveImage)
      writersBox.setSelectedIndex(0);
    else
      writersBox.setSelectedIndex(1);
    // The writer choice is offered only when image saving is available and an ISO image is being
    // made; otherwise it keeps its preselected value.
    if (CDcreator.saveImageAs && Mode.makeISOImage()) {
      group.add(createLabelItemBox(new JLabel(i18n(".writer")), writersBox));
      group.add(Box.createVerticalStrut(5));
    }
    speedBox = createSpeedBox();
    group.add(createLabelItemBox(new JLabel(i18n("speed")), speedBox));
    simulateBox = new JCheckBox(i18n("optionSimulate"), Options.simulate);
    simulateBox.setToolTipText(i18n("optionSimulateTip"));
    group.add(simulateBox);
    // Created in every mode because apply always reads it, but added only for audio CDs.
    DAOBox = new JCheckBox(i18n("optionDAO"), Options.DAO);
    DAOBox.setToolTipText(i18n("optionDAOTip"));
    if (Mode.audioCD()) group.add(DAOBox);
    // Overburn is offered only when supported and the medium is exactly "CD-R".
    if (CDcreator.overburnSupport && Mode.medium.equals("CD-R")) {
      overburnBox = new JCheckBox(i18n(".overburn"), Options.overburn);
      overburnBox.setToolTipText(i18n(".overburnTip"));
      group.add(overburnBox);
    }
    group.add(Box.createHorizontalStrut(0));
    writingGroup = group;
    return writingGroup;
  }

  protected void enterHelpState(int helpState) {
    statePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    statePanel.removeAll();
    // Help state 0 shows the burn-options help and 1 the rejection help; other values leave the
    // panel empty.
    if (helpState == 0)
      statePanel.add(CDcreator.getHelp("BurnOptions"));
    else if (helpState == 1)
      statePanel.add(CDcreator.getHelp("RejectionOfCDs"));
    validate();
  }
  
  protected void enterState(int state) {
    // The 60-pixel left inset indents the page content, while help pages use 10 pixels on every
    // side.
    statePanel.setBorder(BorderFactory.createEmptyBorder(10,60,10,10));
    statePanel.removeAll();
    // Decides the second page from the live combo box selection, so switching the writer changes
    // which page follows before apply runs.
    boolean saveImage = writersBox != null && ((String) writersBox.getSelectedItem()).indexOf("ISO") >= 0;
    if (state == 0) addState1();
    else if (state == 1 && saveImage) addState2SaveImage();
    else if (state == 1 && CDcreator.askForProjectInfo) addAskForProjectInfo();
    else addState2Rejection();
    validate();
  }
  
  static int getSpeed(JComboBox speedBox) {
    try {
      // StreamTokenizer reads the leading number, e.g. "2.4x" gives 2.4, returned as 2.
      StreamTokenizer st = new StreamTokenizer(new StringReader((String) speedBox.getSelectedItem()));
      // A non-numeric entry such as "auto" yields 0 on DVD media and 1 on CD media; any exception
      // also yields 1.
      if (st.nextToken() != StreamTokenizer.TT_NUMBER) return Mode.isMediumDVD() ? 0 : 1;
      return (int) st.nval;
    } catch(Exception ignored) {
    }
    return 1;
  }
    
  static String getUserName() {
    if (CDcreator.isNetscapeVM())
      try {
        // Under the Netscape VM, reading the user.name property first needs this privilege; a
        // failure is ignored and the read is tried anyway.
        PrivilegeManager.enablePrivilege("UniversalPropertyRead");
      } catch (Exception ignored) {
      }
    String result = System.getProperty("user.name");
    // Cut to 20 characters to match the 20-character accept field, e.g. a 25-character name keeps
    // its first 20.
    if (result.length() > 20) result = result.substring(0, 20);
    return result;
  }

  protected boolean hasHelp(int state) {
    return true;
  }

  protected boolean hasMore() {
    // Pages are counted as 1 for burn options, plus 1 for the image page when saving an image,
    // otherwise plus 1 each for project info and write protection, e.g. both flags on give 3 pages
    // and more remain while state is below 2.
    boolean saveImage = writersBox != null && ((String) writersBox.getSelectedItem()).indexOf("ISO") >= 0;
    int resultingStates = 1;
    if (saveImage) resultingStates++;
    else {
      if (CDcreator.askForProjectInfo) resultingStates++;
      if (CDcreator.writeProtection) resultingStates++;
    }
    return state < resultingStates-1;
  }

  void initState2() {
    acceptKeyBox = new JCheckBox(i18n(".acceptKey"), true);
    acceptKeyBox.addChangeListener(
      new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          // Keeps the accept-key field editable only while its box is ticked; apply checks the
          // field's enabled state.
          acceptField.setEnabled(acceptKeyBox.isSelected());
        }  
      }
      );
    // An empty stored accept key is replaced with the login name, so the field starts filled.
    if (Options.acceptKey.length() == 0)
      Options.acceptKey = getUserName();
    acceptField = createTextField(Options.acceptKey, 20);
    acceptField.setEnabled(acceptKeyBox.isSelected());
    rejectEmptyCDBox = new JCheckBox(i18n(".rejectEmptyCD"), Options.rejectEmptyCD);
    rejectWithoutUserIDBox = new JCheckBox(i18n(".rejectWithoutUserID"), Options.rejectWithoutUserID);
    // Write protection starts ticked in ISO image mode and unticked otherwise.
    protectionBox = new JCheckBox(i18n(".writeProtectionBy"), Mode.makeISOImage());
    protectionBox.addChangeListener(
      new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          protectionField.setEnabled(protectionBox.isSelected());
        }  
      }
    );
    protectionField = createTextField(Options.writeProtection, 20);
    protectionField.setEnabled(protectionBox.isSelected());
    // With no stored image path, "image.iso" in the user's home directory becomes the default.
    if (Mode.saveImageAs.length() == 0) Mode.saveImageAs = new File(System.getProperty("user.home"), "image.iso").getPath();
    // A 64-character limit allows for long file paths.
    saveImageAsField = createTextField(Mode.saveImageAs, 64);
  }
}
