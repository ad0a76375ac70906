/*
 * A directory-tree node for the disc contents that caches a file count and size for its subtree
 * and adds them into the global Project totals during recount. For data discs, sizes are rounded
 * up to 2048-byte blocks; for audio CDs they are play lengths in seconds. On expansion it runs
 * "/bin/ls -l" on local directories and flags children whose permission string has an execute bit.
 * The clear flag marks a cache as stale: clearCache sets it, and recount passes it down to
 * expanded children before recounting them.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

class CDNode extends DirTreeNode {

  public CDNode(String name) {
    super(name);
  }

  public CDNode(File f) {
    super(f);
  }

  /**
   * Makes the next recount recompute this subtree instead of reusing its cached totals.
   */
  public void clearCache() {
    clear = true;
  }

  /**
   * Children built by the inherited expand are CDNodes, which recount relies on when it casts
   * them.
   */
  protected DirTreeNode createNode(final File f) {
    return new CDNode(f);
  }
  
  /** 
   * Expands the node. 
   */
  protected void expand() {
    if (expanded)
	  return;
	super.expand();
	// Detect executables (only UNIX)
	final String lsCommand = "/bin/ls";
	boolean lsExist = false;
    try {
      lsExist = new SecFile(lsCommand).canRead();
	} catch (Exception e) {}
	// The ls scan is skipped for server files, when /bin/ls can't be read, and on the Netscape VM;
	// any exception is swallowed, so isExe flags may stay unset.
	if (!(file instanceof ServerFile) && lsExist && !CDcreator.isNetscapeVM()) {
	  try {
	    int len = 0;
        Version.debug("ls -l", "Running <" + lsCommand + " -l " + file.getPath() + ">");
        Process ps = Runtime.getRuntime().exec(new String[] {lsCommand, "-l", file.getPath()});
        BufferedReader br = new BufferedReader(new InputStreamReader(ps.getInputStream()));
        while (true) {
          if (CDcreator.isNetscapeVM() && len == childs.getNumOfNodes()) {
            ps.destroy();
            return;
          }
          String oneLine = br.readLine();
          if (oneLine == null) {
            ps.destroy();
            return;
          }
          StringTokenizer st = new StringTokenizer(oneLine, "\t ");
          int mode = 0;
          // Only lines starting with '-', 'd' or 'l' are counted, so a "total" header line is
          // skipped.
          String strMode = st.nextToken();
          if (strMode.charAt(0) != '-' && strMode.charAt(0) != 'd' && strMode.charAt(0) != 'l')
            continue;
          len++;
          if (strMode.charAt(0) == 'd')  // directories are never marked executable
            continue;
          // Each of the nine permission characters other than '-' sets one bit; for example
          // "-rwxr-xr--" gives binary 111101100, octal 754.
          for (int i = 1; i <= 9; i++) {
	        mode *= 2;
	        if (strMode.charAt(i) != '-')
	          mode++;
	      }
          // Skips the three fields before the size, then the three date fields after it.
          st.nextToken(); st.nextToken(); st.nextToken();
	      long size = Long.parseLong(st.nextToken());
	      st.nextToken(); st.nextToken(); st.nextToken();
          // the rest of the line: a name may hold spaces; a link's name ends before " -> "
          String name = st.nextToken("").substring(1);
          if (strMode.charAt(0) == 'l') name = name.substring(0, name.indexOf(" -> "));
          // Only the first couple of entries and the last few are logged.
          if (len < 3 || len > childs.getNumOfNodes() - 3)
            Version.debug("ls -l", len + " of " + childs.getNumOfNodes() + " <" + name + "> " + Integer.toOctalString(mode) + " " + size);
	      // Octal 0111 tests the owner, group and other execute bits; any one of them is enough.
	      if ((mode & 0111) > 0) {
	        // A child is matched by exact name, and the search stops at the first match.
	        for (int i = 0; i < childs.getNumOfNodes(); i++) {
	          DirTreeNode node = (DirTreeNode) childs.getNode(i); 
	          if (node.file.getName().equals(name)) {
	            node.isExe = true;
	            break;
	          }
	        }
	      }
	    }
	  } catch (Exception e) {}
	}
  }

  
  public int getNumOfFiles() {
    return numOfFiles;
  }
  
  
  public long getSize() {
    return size;
  }
  

  /**
   * Three cases: a leaf is measured directly; an expanded node recounts each child; a collapsed
   * node reuses its cached totals unless it is cleared or has zero files, in which case it walks
   * the file system.
   */
  public void recount() {
    if (isLeaf()) {   // leaf
      numOfFiles = 1;
      // Audio length comes from the server for server files; otherwise it tries Wave, then MP3 by
      // extension, else Ogg, and a file none of these can read counts as 0 seconds.
      if (Mode.audioCD()) {
        if (file instanceof ServerFile)
          size = ((ServerFile) file).getSeconds();
        else
          try {
            size = new Wave(file).getSeconds();
          } catch (Exception x) {
            try {
              if (file.getName().toLowerCase().endsWith(".mp3"))
                size = new MP3(file).getSeconds();
              else
                size = new Ogg(file).getSeconds();
            } catch (Exception xx) {
              size = 0;
            }
          }
      } else
        size = roundTo2048Blocks(file.length());
      Project.numOfFiles++;
      Project.size += size;
      // transferSize leaves out server files.
      if (!(file instanceof ServerFile))
        Project.transferSize += size;
    }
    else
      if (expanded) {    // A node with expanded successors
        numOfFiles = 0;
        size = 0;
        for (int i = 0; i < childs.numOfNodes; i++) {
          // Returning here skips the clear = false step at the end, so a stopped or oversized
          // count stays marked stale and is redone next time.
          if (State.stopRecount || Project.isTooBig())
            return;
          CDNode node = (CDNode) childs.getNode(i);
          if (clear)
            node.clearCache();
          node.recount();
          numOfFiles += node.getNumOfFiles();
          size += node.getSize();
        }
      }
      else
        if (!clear && numOfFiles != 0) {
          Project.numOfFiles += numOfFiles;
          Project.size += size;
          if (!(file instanceof ServerFile))
            Project.transferSize += size;
        }
        else {
          numOfFiles = 0;
          size = 0;
          recount(file);
        }
    clear = false;
  }
  
  
// No audio files here
  private void recount(File file) {
  	if (file.isDirectory()) {
  	  if (file instanceof ServerFile) {
  	    Stat stat = new Stat();
  	    stat.run(file.getPath());
  	    // The server reports two numbers packed into stat.seconds; for example, 25000000300 gives
  	    // dirs 25 and mul 300, so 2 files and 307200 bytes are added.
  	    long dirs = stat.seconds / 1000 / 1000 / 1000;
  	    long mul = stat.seconds - 1000000000L * dirs;
  	    numOfFiles += dirs / 10;
        size += 1024L * mul;
        Project.numOfFiles += dirs / 10;
        Project.size += 1024L * mul;
  	  } else {
    	  File[] files = file.listFiles();
    	  if (files != null)
		    for (int i = 0; i < files.length; i++) {
              // Zeroing the count makes the collapsed-node check treat this node as uncounted, so
              // it is rescanned; size is not reset.
              if (State.stopRecount || Project.isTooBig()) {
                numOfFiles = 0;
                return;
              }
			  recount(files[i]);
		    }
  		// Yields after each local directory so other threads can run during a long walk.
  		Thread.yield();
  		}
	} else {
	  numOfFiles++;
  	  long tmp = roundTo2048Blocks(file.length());
  	  size += tmp;
  	  Project.numOfFiles++;
  	  Project.size += tmp;
  	  if (!(file instanceof ServerFile))
  	    Project.transferSize += tmp;
  	}
  }


  /**
   * Examples: 1 gives 2048, 2048 gives 2048, 2049 gives 4096; zero or a negative value gives 0.
   */
  private long roundTo2048Blocks(long size) {
    if (size <= 0)
	  return 0;
    return 2048L * ((size - 1) / 2048 + 1);
  }
  
  
  /**
   * Starts true, so the first recount always computes.
   */
  private boolean clear = true;
  private int     numOfFiles = 0;
  private long    size = 0;

}
