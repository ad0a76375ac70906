/*
 * Tree cell editor that selects the whole label when editing starts, so typing replaces the old
 * name. It passes both the start and the end of editing to Version.debug.
 */
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

/*
 * Editor fuer die Baumansicht
 */
class MainWinTreeCellEditor extends DefaultTreeCellEditor {

    private final MainWin mainWin;

    MainWinTreeCellEditor(final MainWin mW,
            final JTree t,
            final DefaultTreeCellRenderer dTCR,
            final TreeCellEditor tCE) {
        super(t, dTCR, tCE);
        mainWin = mW;
    }

    protected void prepareForEditing() {
        Version.debug("cellEditor", "prepareForEditing()");
        // The cast after this call requires the wrapped editor to be a DefaultCellEditor around a
        // JTextField; the text is selected only after super has set up the editing component.
        super.prepareForEditing();
        ((JTextField) ((DefaultCellEditor) realEditor).
                getComponent()).selectAll();
    }

    public boolean stopCellEditing() {
        Version.debug("cellEditor", "stopCellEditing()");
        return super.stopCellEditing();
    }
}
