/*
 * Swing tree node that mirrors a directory and reads its contents from disk only when first asked
 * for children. The first call to getChildAt or getChildCount runs expand(), which lists the
 * directory, makes a child for each entry through createNode, and sorts them with directories
 * first. In audio CD mode only subdirectories and audio files are kept. Nodes built from a bare
 * name have no file and never touch the disk. Inserting or removing a child clears file, so the
 * hand-edited list is not overwritten by a later re-read.
 */
import java.io.File;
import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

class DirTreeNode implements MutableTreeNode {
    /* Insert methods assume the child list is sorted.
     * The child list is read from disk on demand.
     * If file==null the children are not read from disk.
     */
    protected final static boolean EXPANDED=true, FILE=true;

    private TreeNode parent=null;
    private String name;
    protected File file;
    protected boolean expanded, isDir, isExe;
    protected TreeNodesList childs;
    
    /**
     * Starts already expanded with an empty list; isDir gets FILE, which is true, so this node is
     * never a leaf.
     */
    DirTreeNode (String name)          {this.name=name; file=null;
                                        childs=new TreeNodesList(10);
                                        expanded=EXPANDED; isDir=FILE; isExe=false;}
    DirTreeNode (File file)            {this(file, false);}
    DirTreeNode (File file, boolean d) {
                                        name=file.getName();
                                        // A root such as "/" has an empty getName, so its name
                                        // becomes the first path character plus ":", e.g. "/:". An
                                        // empty path gives "a".
                                        if(name.length()==0)
                                          name=file.getPath().length()>0 ?
                                               file.getPath().substring(0,1)+":" : "a";

                                        this.file=file; expanded=!EXPANDED;
                                        // Passing d=true forces directory status; otherwise the
                                        // file system decides.
                                        isDir=d; if(!isDir) isDir=file.isDirectory(); isExe=false;
    }
    public Enumeration children () {return null;}
    // Directories sort before files, then by case-insensitive name
    public static int compare (TreeNode node1, TreeNode node2) {
      String name1=node1.toString().toLowerCase(), name2=node2.toString().toLowerCase();
      // A leaf always sorts after a non-leaf, e.g. file "a.txt" against directory "Zeta" gives 1.
      // Two nodes of the same kind compare by lowercased name.
      if(node1.isLeaf()) return !node2.isLeaf() ? 1 : name1.compareTo(name2);
      else            return  node2.isLeaf() ? -1 : name1.compareTo(name2);
    }
    /**
     * expand builds every child through this method, so overriding it decides the child node type.
     */
    protected DirTreeNode createNode (File file) {
      return new DirTreeNode(file);
    }
    private DirTreeNode createChild (File file) {
      DirTreeNode node=createNode(file); node.setParent(this); return node;
    }
    public boolean getAllowsChildren () {return !isLeaf();}
    public TreeNode getChildAt (int i) {expand(); return (TreeNode)childs.getNode(i);}
    /**
     * Expands first, so the count reflects the directory contents on first use.
     */
    public int getChildCount () {expand(); return childs.getNumOfNodes();}
    public File getFile () {return file;}
    /**
     * Case-sensitive exact match on the displayed name; returns -1 when no child matches.
     */
    public int getIndex (String name) {
      for(int i=0; i<getChildCount(); i++)
        if(getChildAt(i).toString().equals(name)) return i;
      return -1;
    }
    public int getIndex (TreeNode node) {
      for(int i=0; i<getChildCount(); i++)
        if(getChildAt(i)==node) return i;
      return -1;
    }
    public TreeNode getParent () {return parent;}
    protected void expand () {
      if(expanded) return;
      // With no file, the node is only marked expanded, keeping whatever children were inserted.
      if(file==null) {expanded=EXPANDED; return;}
      File files[]=file.listFiles();
      // listFiles returns null when the path cannot be listed, which is treated as an empty
      // directory.
      int size=files==null ? 0 : files.length;
      // Replaces any earlier children, so after resetExpanded the old child nodes are dropped. The
      // extra 10 slots leave room for later inserts.
      childs=new TreeNodesList(size+10);
      expanded=EXPANDED;
      for(int i=0; i<size; i++) {
        File f=files[i];
        // Audio files pass only if they end in ".wav", or in ".mp3" or ".ogg" while the matching
        // support flag is on.
        if(!Mode.audioCD() || f.isDirectory() ||
           (f.getName().toLowerCase().endsWith(".wav") ||
            CDcreator.mp3Support && f.getName().toLowerCase().endsWith(".mp3") ||
            CDcreator.oggSupport && f.getName().toLowerCase().endsWith(".ogg")))
            childs.append(createChild(f));
      }
      childs.sort();
    }
    /**
     * Clearing file stops any later expand from re-reading the directory over the inserted node.
     */
    public void insert (MutableTreeNode newNode) {insertChild(newNode); file=null;}
    public void insert (MutableTreeNode newNode, int i) {insertChild(newNode, i); file=null;}
    private void insertChild (MutableTreeNode newNode) {
      expand();
      int i;
      // Finds the first child not less than the new node. For example, with [dirA, b.txt, d.txt],
      // inserting c.txt stops at index 2.
      for(i=0; i<childs.getNumOfNodes(); i++)
        if(compare(childs.getNode(i), newNode)>=0) break;
      // In audio mode the sorted position is ignored and the node is appended, so the order of
      // insertion is kept.
      if(Mode.type==Mode.audio) i=childs.getNumOfNodes();
      insertChild(newNode, i);
    }
    private void insertChild (MutableTreeNode newNode, int i) {
      // Expanding before inserting matters: a later expand would replace childs and lose the new
      // node.
      expand();
      childs.insert(newNode, i); newNode.setParent(this);
    }
    public boolean isExecutable () {return isExe;}
    public boolean isExpanded () {return expanded;}
    public boolean isLeaf () {return !isDir;}
    public void remove (int i) {
      // A negative index, such as -1 from getIndex for an unknown child, is logged and ignored.
      if(i<0) {System.out.println("DirTreeNode.remove: index = "+i); return;}
      ((MutableTreeNode)childs.getNode(i)).setParent(null);
      childs.remove(i); file=null;
    }
    public void remove (MutableTreeNode aChild) {remove(getIndex(aChild));}
    public void removeFromParent () {((MutableTreeNode)getParent()).remove(this);}
    /**
     * If file is still set, the next child access lists the directory again.
     */
    public void resetExpanded () {expanded=!EXPANDED;}
    public void setParent (MutableTreeNode node) {parent=node;}
    public void setUserObject (Object object) {name=(String)object;}
    public String toString () {return name;}


    /**
     * Growable array of child nodes, kept in DirTreeNode.compare order after sort().
     */
    protected static class TreeNodesList {
      protected TreeNode nodes[];
      protected int numOfNodes;

      public TreeNodesList (int size) {nodes=new TreeNode[size]; numOfNodes=0;}

      public void append (TreeNode node) {insert(node, numOfNodes);}
      private int compare (int i, int j) {return DirTreeNode.compare(nodes[i], nodes[j]);}
      public TreeNode getNode (int i) {return nodes[i];}
      public int getNumOfNodes () {return numOfNodes;}
      public void insert (TreeNode node, int i) {
        // An index past the end is silently ignored.
        if(i>numOfNodes) return;
        // When the array is full it grows by 100 slots.
        if(numOfNodes==nodes.length) {
          TreeNode tmp[]=nodes;
          nodes=new TreeNode[numOfNodes+100];
          for(int j=0; j<numOfNodes; j++) nodes[j]=tmp[j];
        }
        for(int j=numOfNodes; j>i; j--) nodes[j]=nodes[j-1];
        nodes[i]=node; numOfNodes++;
      }
      public void remove (int i) {
        // Removal shifts the later nodes left by one.
        if(i<0) return;
        for(int j=i; j<numOfNodes-1; j++) nodes[j]=nodes[j+1];
        numOfNodes--;
      }
      // Heap sort
      public void sort () {
        // Builds a max-heap by sifting each node up, with the parent of i at (i+1)/2-1; for
        // example, i=4 has parent 1.
        for(int i=1; i<numOfNodes; i++) {
          int child=i, parent=((i+1)/2)-1;
          while(compare(parent, child)<0) {swap(parent, child); child=parent; if(child==0) break;
                                           parent=((child+1)/2)-1;}
        }
        // Moves the current maximum to position i, then sifts the new root down within 0..i-1, so
        // the result is ascending.
        for(int i=numOfNodes-1; i>0; i--) {
          swap(0, i);
          int parent=0, child=2*(parent+1)-1;
          while(child<i) {
            // Picks the larger of the two children (2p+1 and 2p+2) that still lie inside the heap.
            if(child+1<i && compare(child, child+1)<0) child++;
            if(compare(parent, child)<0) swap(parent, child); else break;
            parent=child; child=2*(parent+1)-1;
          }
        }
      }
      private void swap (int i1, int i2) {
        TreeNode tmp=nodes[i1];
        nodes[i1]=nodes[i2]; nodes[i2]=tmp;
      }
    }
}
