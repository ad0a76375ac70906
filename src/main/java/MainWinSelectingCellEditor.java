/*
 * Text field cell editor that also moves keyboard focus into its field whenever asked to select a
 * cell, so typing goes straight to the editor; the answer itself is the default one.
 */
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/*
 * Zelleneditor fuer die Baumansicht, der beim Auswaehlen einer Zelle
 * den Fokus anfordert.
 */
class MainWinSelectingCellEditor extends DefaultCellEditor {

    private final MainWin mainWin;

    MainWinSelectingCellEditor(final MainWin mW, final JTextField jTF) {
        super(jTF);
        mainWin = mW;
    }

    public boolean shouldSelectCell(EventObject e) {
        boolean b = super.shouldSelectCell(e);
        getComponent().requestFocus();
        return b;
    }
}
