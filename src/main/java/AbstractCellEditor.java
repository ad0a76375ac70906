/*
 * DefaultCellEditor backed by a new JTextField, constructible without arguments.
 */
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

class AbstractCellEditor extends DefaultCellEditor {
    public AbstractCellEditor() { super(new JTextField()); }
}
