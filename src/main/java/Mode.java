/*
 * Holds the burn settings as static state shared by the whole program: the medium and its
 * capacity, where the session comes from, the CD type and the image flags. The media combo model
 * is the only place that derives medium and mediumSize, because every selection passes through its
 * setSelectedItem, whether it comes from the GUI or from setMedium. The boolean helpers combine
 * source, type and makeImage into the questions the rest of the program asks.
 */
import javax.swing.DefaultComboBoxModel;

class Mode {

    public static final String CDR = "CD-R";
    public static final String CDRW = "CD-RW";
    public static final String CDR74 = "CD-R 74";
    public static final String CDRW74 = "CD-RW 74";
    public static final String CDR80 = "CD-R 80";
    public static final String CDRW80 = "CD-RW 80";
    public static final String CDR90 = "CD-R 90";
    static String medium = CDR; // Art des Speichermediums
    static int mediumSize = 650; // Groesse des Speichermediums in MByte
    /**
     * type uses audio and data, while source uses copy, current and server; audio and copy share
     * the value 0 but belong to different fields.
     */
    public static final int audio = 0;
    public static final int data = 1; // Daten-CD
    public static final int copy = 0; // kopiere eingelegte CD
    public static final int current = 1; // aktuelle Session
    public static final int server = 2; // serverseitige Session
    static int source = current;
    static int type = data;
    static boolean makeImage = true;
    static boolean store = false;
    static boolean saveImage = false;
    static String saveImageAs = "";
    private static final String[] mediaLabels = {CDR74, CDRW74, CDR80, CDRW80};
    static DefaultComboBoxModel media =
            new DefaultComboBoxModel(mediaLabels) {

                public void setSelectedItem(Object anObject) {
                    super.setSelectedItem(anObject);
                    // Overburn is cleared on every selection and set again only for CD-R 90.
                    Options.overburn = false;
                    String s = (String) anObject;
                    // CD-RW must be tested first, since every CD-RW label also starts with CD-R;
                    // e.g. "CD-RW 80" gives medium CD-RW and size 700.
                    if (s.startsWith("CD-RW")) {
                        medium = CDRW;
                    } else if (s.startsWith("CD-R")) {
                        medium = CDR;
                    } else {
                        medium = s;
                    }
                    if (s.equals(CDR74) || s.equals(CDRW74)) {
                        mediumSize = 650;
                    } else if (s.equals(CDR80) || s.equals(CDRW80)) {
                        mediumSize = 700;
                    } else if (s.equals(CDR90)) {
                        mediumSize = 800;
                        Options.overburn = true;
                    } else if (s.startsWith("DVD")) {
                        // DVD labels containing " DL" get 8152 MB and other DVDs 4482; a label
                        // that matches no branch keeps the previous mediumSize.
                        if (s.indexOf(" DL") < 0) {
                            mediumSize = 4482;
                        } else {
                            mediumSize = 8152;
                        }
                    }
                    // The menu bar is rebuilt and the size view repainted so they show the new
                    // medium; both steps are skipped while no view exists.
                    if (CDcreator.view != null) {
                        CDcreator.view.createMenuBar();
                        if (CDcreator.view.sessionSizeView != null) {
                            CDcreator.view.sessionSizeView.repaint();
                            CDcreator.view.sessionSizeView.setToolTipText(
                                    CDcreator.i18n("TTsessionSize"));
                        }
                    }
                }
            };

    static void addMedium(String m) {
        if (media.getIndexOf(m) < 0) {
            if (m.equals(CDR90)) {
                // CD-R 90 goes before the last entry, e.g. at index 3 ahead of CD-RW 80 in the
                // default list; labels already present are ignored.
                media.insertElementAt(m, media.getSize() - 1);
            } else {
                media.addElement(m);
            }
        }
    }

    static boolean audioCD() {
        return type == audio;
    }

    // Vom User erstelltes ISO-Image auf CD brennen?
    static boolean burnImageFile() {
        return type == data && !makeImage;
    }

    // CD kopieren?
    static boolean copyCD() {
        return source == copy;
    }

    static boolean isMediumDVD() {
        return medium.startsWith("DVD");
    }

    static boolean isMediumDVDRW() {
        return medium.equals("DVD-RW") ||
                medium.equals("DVD+RW") ||
                medium.equals("DVD-RAM");
    }

    static boolean isMedium(String m) {
        return ((String) media.getSelectedItem()).startsWith(m);
    }

    // Aktuelles ISO-Image erstellen?
    static boolean makeISOImage() {
        // True only when not copying a disc, when building a data CD, and when creating the image
        // from the session rather than burning a ready-made one.
        return source != copy && type == data && makeImage;
    }

    // Mode auf Ausgangswert setzen
    static void reset() {
        source = current;
        type = data;
        makeImage = true;
        store = false;
    }

    // Serverseitige Session?
    static boolean serverSession() {
        return source == server;
    }

    // Setze Speichermedium
    static void setMedium(String m) {
        if (media.getIndexOf(m) < 0) {
            // Ungueltiges Speichermedium
            System.out.println("Invalid medium: <" + m + ">");
            return;
        }
        media.setSelectedItem(m);
        // CD-RW speed is applied only to non-audio types; audio keeps the speed set by
        // setTypeAudio.
        if (m.startsWith("CD-RW") && type != audio) {
            Options.speed = Options.speedCDRW;
        }
    }

    static void setTypeAudio() {
        type = audio;
        Options.speed = Options.speedAudio;
    }
}
