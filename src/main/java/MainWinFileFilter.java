/*
 * File chooser filter that shows directories, so the user can move between them, and files whose
 * name ends in .cdw, matched case-sensitively.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

class MainWinFileFilter extends FileFilter {

    private final MainWin mainWin;

    MainWinFileFilter(final MainWin mW) {
        mainWin = mW;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().endsWith(".cdw");
    }

    public String getDescription() {
        return "webCDcreator";
    }
}
