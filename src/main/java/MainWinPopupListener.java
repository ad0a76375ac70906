/*
 * Opens a context menu on the CD view when a mouse event is a popup trigger. The row under the
 * pointer, if any, is selected first. All menu items report to the main window's shared action
 * listener and are told apart by their action command. A new menu is built on every trigger.
 */
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class MainWinPopupListener extends MouseAdapter {

    private final MainWin mainWin;

    MainWinPopupListener(MainWin mW) {
        mainWin = mW;
    }

    private void handle(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        // Waehle Knoten aus
        int row = mainWin.theCDView.rowAtPoint(new Point(e.getX(), e.getY()));
        // Selecting before showing the menu makes remove, rename and set boot image act on the
        // clicked row rather than on an earlier selection.
        // outside every row the selection stays as it is
        if (row >= 0) mainWin.theCDView.setRowSelectionInterval(row, row);

        // Erstelle Menue und fuege ein ...
        JPopupMenu popupMenu = new JPopupMenu();
        // ... "Neues Verzeichnis"
        MainWin.JMenuItem newDir = new MainWin.JMenuItem(mainWin, MainWin.i18n("newDirCmd"));
        newDir.setActionCommand("newDirCmd");
        newDir.addActionListener(mainWin.actionListener);
        newDir.setEnabled(Mode.makeISOImage());
        popupMenu.add(newDir);
        // ... "Entfernen"
        MainWin.JMenuItem remove = new MainWin.JMenuItem(mainWin, MainWin.i18n("removeCmd"));
        remove.setActionCommand("removeCmd");
        remove.addActionListener(mainWin.actionListener);
        popupMenu.add(remove);
        // ... "Umbenennen"
        MainWin.JMenuItem rename = new MainWin.JMenuItem(mainWin, MainWin.i18n("cmdRename"));
        rename.setActionCommand("cmdRename");
        rename.addActionListener(mainWin.actionListener);
        popupMenu.add(rename);
        // ... "Als Bootimage bestimmen"
        MainWin.JMenuItem setBootImage =
                new MainWin.JMenuItem(mainWin, MainWin.i18n("cmdSetBootImage"));
        setBootImage.setActionCommand("cmdSetBootImage");
        setBootImage.addActionListener(mainWin.actionListener);
        setBootImage.setEnabled(Mode.makeISOImage());
        popupMenu.add(setBootImage);
        // Zeige Popup-Menu
        popupMenu.show(mainWin.theCDView, e.getX(), e.getY());
    }

    /**
     * Both press and release are checked because platforms differ in which of them reports the
     * popup trigger.
     */
    public void mousePressed(MouseEvent e) {
        handle(e);
    }

    public void mouseReleased(MouseEvent e) {
        handle(e);
    }
}
