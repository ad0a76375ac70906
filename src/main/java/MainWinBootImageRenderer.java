/*
 * Tree cell renderer that draws the boot image entry with its own icon, loaded from boot.jpg, and
 * red unselected text; every other leaf is drawn the default way. Both overrides call isBootImage
 * on each call.
 */
import java.awt.Color;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeCellRenderer;

/* 
 * Renderer fuer Baumansicht,
 * stellt Datei, welche als Bootimage definiert wurde, ROT dar.
 */
class MainWinBootImageRenderer extends DefaultTreeCellRenderer {

    private Icon icon;
    private final MainWin mainWin;

    MainWinBootImageRenderer(final MainWin mW) {
        super();
        mainWin = mW;
        icon = MainWin.getIcon("boot.jpg");
    }

    public Icon getLeafIcon() {
        if (isBootImage()) {
            // Bootimage-Datei
            return icon;
        } else {
            return super.getLeafIcon();
        }
    }

    public Color getTextNonSelectionColor() {
        if (isBootImage()) {
            // Bootimage-Datei
            return Color.red;
        } else {
            return super.getTextNonSelectionColor();
        }
    }

    /**
     * False while no boot node is set; otherwise compares the label of the cell being drawn with
     * that node's string.
     */
    private boolean isBootImage() {
        return MainWin.bootImageNode != null &&
                super.getText() == MainWin.bootImageNode.toString();
    }
}
