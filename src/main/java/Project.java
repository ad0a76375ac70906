/*
 * Keeps a tree of CDNode entries rooted at CDRoot together with an ordered log of edit commands
 * that callers read back by index through getNumOfCommands and the three getters. Each edit comes
 * in two forms: the TreePath overloads only turn the selected node's path into a slash-separated
 * string and log a command, while the String overloads first apply the edit to the tree through
 * getCDNode and then log the same command. setCDRoot must be called before the String overloads,
 * since they resolve every path from CDRoot, and it also empties the log.
 */
import java.io.File;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

class Project{
    public static CDNode CDRoot;
    /**
     * One logged edit: type is add, mkdir, down, up, rm or mv, and an argument a command does not
     * use is passed as an empty string.
     */
    static class Command{
        public String type;
        public String arg1;
        public String arg2;
        public Command(String t, String a1, String a2){
            type = t; arg1 = a1; arg2 = a2;
        }
    }
    /**
     * Starts with five slots; append enlarges it by 100 when full, so logging a sixth command
     * makes it 105 long.
     */
    private static Command[] commands = new Command[5];
    private static int numOfCommands = 0;
    public static int numOfFiles = 0;
    public static long size = 0;
    public static long transferSize = 0;
    public static void add(CDNode node, TreePath target){
        String f = "";
        // The prefix lets the String overload of add rebuild a ServerFile from the text after its
        // seven characters.
        if (node.getFile() instanceof ServerFile){
            f = "server:";
        }
        String targetDir = toString(target);
        if (! targetDir.endsWith("/")) targetDir += "/";
        append("add",f + node.getFile(), targetDir);
    }
    public static void add(String f, String target){
        SourceFile file = null;
        if (f.startsWith("server:")){
            file = new ServerFile(f.substring(7));
        }else{            
            file = new SecFile(f);
        }
        // A directory given with a trailing slash contributes each of its children directly under
        // target; without the slash the directory itself becomes a single node.
        if (file.isDirectory() && f.endsWith("/")){
            File[] files = file.listFiles();
            if (files != null)
                for (int i = 0 ; i < files.length; i++){
                    CDNode node = new CDNode(files[i]);
                    getCDNode(CDRoot,target).insert(node);    
                }
        }else{
            CDNode node = new CDNode(file);
            getCDNode(CDRoot,target).insert(node);
        }
        append("add",f,target);
    }
    private static void append(String type, String a1, String a2){ 
        Version.debug("Project::append()",type + " " + a1 + " " + a2);
        // Collapses every doubled slash in the second argument only, e.g. a rename under the root
        // gives "//x", which becomes "/x".
        while (true){
            int p = a2.indexOf("//");
            if (p < 0) break;
            a2 = a2.substring(0,p) + a2.substring(p+1);
        }
        if (numOfCommands == commands.length){
            Command[] c = commands;
            commands = new Command[numOfCommands+100];
            for (int i = 0; i < numOfCommands; i++){
                commands[i] = c[i];
            }
        }
        commands[numOfCommands] = new Command(type,a1,a2);
        numOfCommands++;
    }
    public static String getCommandArg1(int i){
        return commands[i].arg1;
    }
    public static String getCommandArg2(int i){
        return commands[i].arg2;
    }
    public static String getCommandType(int i){
        return commands[i].type;
    }
    // missing intermediate directories are created; a missing last element gives null
    protected static CDNode getCDNode(CDNode node, String d){
        int i;
        for (i = 0; i < d.length(); i++){
            if (d.charAt(i) != '/') break;            
        }
        d = d.substring(i);
        // A trailing slash leaves an empty rest here, so "/a/b/" returns node b after creating
        // both a and b; mkdir(String) relies on this to create its last element.
        if (d.length() == 0) return node;
        i = d.indexOf("/");
        if (i < 0){
            int j = node.getIndex(d);
            if (j < 0) return null;
            return (CDNode)node.getChildAt(j);
        }
        String subD = d.substring(0,i);
        d = d.substring(d.indexOf("/"));
        i = node.getIndex(subD);
        if (i < 0){
            CDNode newNode = new CDNode(subD);
            node.insert(newNode);
            return getCDNode(newNode, d);
        }else{
            return getCDNode((CDNode)node.getChildAt(i),d);
        }
    }
    public static int getNumOfCommands(){ return numOfCommands;}
    /**
     * The cast applies before multiplying, so 9216*1024*1024 = 9663676416 is computed in long and
     * cannot overflow int.
     */
    public static boolean isTooBig(){ return size > (long)9216*1024*1024;}
    public static void mkdir(TreePath target){
        append("mkdir",toString(target),"");
    }
    public static void mkdir(String f){
        getCDNode(CDRoot, f+"/");
        append("mkdir",f,"");
    }
    public static void moveDown(TreePath target){
        append("down",toString(target),"");
    }
    public static void moveDown(String f){
        CDNode node = getCDNode(CDRoot,f);
        if (node == null) return;
        MutableTreeNode parent = (MutableTreeNode)node.getParent();
        if (parent == null) return;
        int i = parent.getIndex(node);
        // The last child stays in place, yet the command is still logged; only an unresolvable
        // path or a node without a parent skips logging.
        if (i >= 0 && i < parent.getChildCount()-1){
            parent.remove(i);
            parent.insert(node,i+1);
        }
        append("down",f,"");
    }
    public static void moveUp(TreePath target){
        append("up",toString(target),"");
    }
    public static void moveUp(String f){
        CDNode node = getCDNode(CDRoot,f);
        if (node == null) return;
        MutableTreeNode parent = (MutableTreeNode)node.getParent();
        if (parent == null) return;
        int i = parent.getIndex(node);
        // The first child stays in place, and as in moveDown the command is logged anyway.
        if (i > 0){
            parent.remove(i);
            parent.insert(node,i-1);
        }
        append("up",f,"");
    }
    public static void remove(TreePath target){
        append("rm",toString(target),"");
    }
    public static void remove(String f){
        CDNode node = getCDNode(CDRoot, f);
        if (node == null) return;
        node.removeFromParent();
        append("rm",f,"");
    }
    public static void rename(TreePath source, String newName){
        append("mv",toString(source), 
        toString(source.getParentPath()) + "/" + newName);
    }
    public static void rename(String f, String newF){
        CDNode node = getCDNode(CDRoot,f);
        if (node == null) return;
        int i = newF.lastIndexOf('/');
        if (i < 0) return;
        String newPartF = newF.substring(0,i);
        String newName = newF.substring(i+1);
        CDNode start = getCDNode(CDRoot, newPartF);
        if (start == null) return;
        // A new path ending in a slash moves the node into that directory under its old name;
        // otherwise an existing entry with the new name aborts the rename, and nothing is logged.
        if (newName.length() == 0){
            node.removeFromParent();
            start.insert(node);
        }else{        
            i = start.getIndex(newName);
            if (i >= 0) return;
            node.removeFromParent();
            node.setUserObject(newName);
            start.insert(node);
        }
        append("mv",f,newF);
    }
    public static void setCDRoot(CDNode root){ 
        CDRoot = root;
        // Resetting the count drops earlier commands; their array slots are overwritten as new
        // ones arrive.
        numOfCommands = 0;
    }
    static String toString(TreePath tp){
        String rstr = "";
        // Component 0 is the root and is skipped, so root, music, a.mp3 yields "/music/a.mp3", and
        // a root-only path yields "/".
        for (int i = 1; i < tp.getPathCount(); i++){
            CDNode node = (CDNode)tp.getPathComponent(i);
            rstr = rstr + "/" + node.toString(); 
        }
        if (rstr.length() == 0) rstr = "/";
        return rstr;
    }
}
