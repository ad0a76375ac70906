import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.CellRendererPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table whose first column draws the tree of a TreeTableModel, one tree row per table row; the
 * other columns show the model's values of each row's node. Clicks in the first column go to the
 * tree; when the tree edits a name, it becomes the column's editor and covers the column.
 */
class JTreeTable extends JTable {
  final TreeTableCellRenderer tree;

  JTreeTable(TreeTableModel model) {
    tree = new TreeTableCellRenderer(model);
    setModel(new TreeTableModelAdapter(model));
    setDefaultRenderer(TreeTableModel.class, tree);
    setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
    setShowGrid(false);
    setIntercellSpacing(new Dimension(0, 0));
    setRowHeight(18);
    tree.setRowHeight(getRowHeight());
    tree.setShowsRootHandles(true);
    tree.addContainerListener(new ContainerAdapter() {
      public void componentRemoved(ContainerEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (isEditing() && !tree.isEditing()) removeEditor();
          }
        });
      }
    });
  }

  // while the table edits, the tree is its editor and covers the first column: the cells beneath
  // take the default renderer, as drawing them with the tree would move it out of the table
  public TableCellRenderer getCellRenderer(int row, int column) {
    if (column == 0 && isEditing()) return getDefaultRenderer(Object.class);
    return super.getCellRenderer(row, column);
  }

  class TreeTableCellRenderer extends JTree implements TableCellRenderer {
    int visibleRow;

    TreeTableCellRenderer(TreeTableModel model) {
      super(model);
    }

    // the tree is as high as the table; painting shows the row being drawn
    public void setBounds(int x, int y, int w, int h) {
      super.setBounds(x, 0, w, JTreeTable.this.getHeight());
    }

    public void paint(Graphics g) {
      if (getParent() instanceof CellRendererPane) g.translate(0, -visibleRow * getRowHeight());
      super.paint(g);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
      setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      visibleRow = row;
      return this;
    }

    // the tree edits only as the table's editor, so that the editing field is seen
    public boolean isPathEditable(TreePath path) {
      return super.isPathEditable(path)
          && (getParent() == JTreeTable.this || editCellAt(getRowForPath(path), 0));
    }
  }

  class TreeTableCellEditor extends AbstractCellEditor {
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                 int row, int column) {
      return tree;
    }

    // a click is handed to the tree; only the tree's own editing makes the cell editable
    public boolean isCellEditable(EventObject e) {
      if (e instanceof MouseEvent) {
        MouseEvent me = (MouseEvent) e;
        tree.dispatchEvent(new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
            me.getX() - getCellRect(0, 0, true).x, me.getY(), me.getClickCount(),
            me.isPopupTrigger(), me.getButton()));
        return false;
      }
      return e == null;
    }

    public boolean stopCellEditing() {
      tree.stopEditing();
      return super.stopCellEditing();
    }

    public void cancelCellEditing() {
      tree.cancelEditing();
      super.cancelCellEditing();
    }
  }

  class TreeTableModelAdapter extends AbstractTableModel
      implements TreeExpansionListener, TreeModelListener {
    private final TreeTableModel model;

    TreeTableModelAdapter(TreeTableModel model) {
      this.model = model;
      tree.addTreeExpansionListener(this);
      model.addTreeModelListener(this);
    }

    private Object nodeForRow(int row) {
      return tree.getPathForRow(row).getLastPathComponent();
    }

    public int getRowCount() {
      return tree.getRowCount();
    }

    public int getColumnCount() {
      return model.getColumnCount();
    }

    public String getColumnName(int column) {
      return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
      return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
      return model.getValueAt(nodeForRow(row), column);
    }

    public boolean isCellEditable(int row, int column) {
      return model.isCellEditable(nodeForRow(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
      model.setValueAt(value, nodeForRow(row), column);
    }

    public void treeExpanded(TreeExpansionEvent e) {
      fireTableDataChanged();
    }

    public void treeCollapsed(TreeExpansionEvent e) {
      fireTableDataChanged();
    }

    // the tree updates its rows first
    private void treeChanged() {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          fireTableDataChanged();
        }
      });
    }

    public void treeNodesChanged(TreeModelEvent e) {
      treeChanged();
    }

    public void treeNodesInserted(TreeModelEvent e) {
      treeChanged();
    }

    public void treeNodesRemoved(TreeModelEvent e) {
      treeChanged();
    }

    public void treeStructureChanged(TreeModelEvent e) {
      treeChanged();
    }
  }
}
