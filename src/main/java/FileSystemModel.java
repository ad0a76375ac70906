/*
 * Two-column tree-table model: column 0 shows the DirTreeNode name and column 1 the CDNode size.
 * Only the tree column counts as editable, and setValueAt ignores its input.
 */
import java.text.DecimalFormat;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

class FileSystemModel extends DefaultTreeModel implements TreeTableModel {
    protected static final Class[] types = {TreeTableModel.class, String.class};

    /** Creates a new instance of FileSystemModel */
    public FileSystemModel (TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
    }
    public int getColumnCount () {return 2;}
    public String getColumnName (int column) {
      return Mode.audioCD() && column==1 ? CDcreator.i18n("MWLength") :
             column==0 ? CDcreator.i18n("MWName") : CDcreator.i18n("MWSize");
    }
    public Class getColumnClass (int column) {return types[column];}
    public Object getValueAt (Object node, int column) {
      if(column==0) return ((DirTreeNode)node).toString();
      long size=((CDNode)node).getSize();
      if(Mode.audioCD()) {
        // Audio size is in seconds; for example, 125 gives "2:05".
        String sec=String.valueOf(size%60); if(sec.length()<2) sec="0"+sec;
        long min=size/60;
        return min+":"+sec;
      }
      // For example, 3,500,000 bytes gives 3417 KB, which is at least 1024, so 3417/1024.0 is
      // formatted as "3.3 MB".
      size/=1024;
      if(size<1024) return size+" KB";
      else          return new DecimalFormat(".#").format(size/1024.0)+" MB";
    }
    public boolean isCellEditable(Object node, int column) {
      return types[column]==TreeTableModel.class;
    }
    public void setValueAt (Object aValue,Object node,int column) {}
}
