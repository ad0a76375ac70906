/*
 * A File whose listFiles yields no children; the local and server subclasses override it.
 */
import java.io.File;

class SourceFile extends File {
  public SourceFile (File parent, String child) {
    super(parent, child);
  }
  public SourceFile (String pathname) {
    super(pathname);
  }
  // Always reports an empty directory
  public File[] listFiles () {
    return new SourceFile[0];
  }
}
