import javax.swing.tree.TreeModel;

/**
 * A TreeModel whose nodes have columns, shown by JTreeTable.
 */
interface TreeTableModel extends TreeModel {
  int getColumnCount();
  String getColumnName(int column);
  Class getColumnClass(int column);
  Object getValueAt(Object node, int column);
  boolean isCellEditable(Object node, int column);
  void setValueAt(Object value, Object node, int column);
}
