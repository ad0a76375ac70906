/*
 * A tree table for the disc contents whose row selection is kept in step with the tree's own
 * selection. The list selection model passes each add, set or remove of an interval to the tree
 * first and then updates itself. It reports a row as selected only if the tree has that row
 * selected.
 */
import javax.swing.DefaultListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;

class CDView extends JTreeTable {
  
  public CDView(TreeTableModel treeModel) {
    super(treeModel);
    // The tree gets its own selection model, which the list model then drives.
    tree.setSelectionModel(new DefaultTreeSelectionModel());
    setSelectionModel(new MyListSelectionModel(this));
  }
  
  
  static class MyListSelectionModel extends DefaultListSelectionModel {
    
    public MyListSelectionModel(CDView view) {
      this.view = view;
    }
    
    public void addSelectionInterval(int index0, int index1) {
      view.tree.addSelectionInterval(index0, index1);
      super.addSelectionInterval(index0, index1);
    }
    
    /**
     * Only the tree's state decides this, not the intervals stored in the list model.
     */
    public boolean isSelectedIndex(int index) {
     return view.tree.isRowSelected(index);
    }

    public void removeIndexInterval(int index0, int index1) {
      System.out.println("removeIndexInterval(" + index0 + ", " + index1 + ")");
      view.tree.removeSelectionInterval(index0, index1);
      super.removeIndexInterval(index0, index1);
    }

    public void removeSelectionInterval(int index0, int index1) {
      view.tree.removeSelectionInterval(index0, index1);
      super.removeSelectionInterval(index0, index1);
    }

    public void setLeadSelectionIndex(int leadIndex) {
      super.setLeadSelectionIndex(leadIndex);
    }

    public void setSelectionInterval(int index0, int index1) {
      view.tree.setSelectionInterval(index0, index1);
      super.setSelectionInterval(index0, index1);
    }
    
    private final CDView view;
    
  }
  
}
