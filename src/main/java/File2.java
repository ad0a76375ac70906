import java.io.File;

class File2 extends File {
  public File2 (File parent, String child) {
    super(parent, child);
  }
  public File2 (String pathname) {
    super(pathname);
  }
  // Always reports an empty directory
  public File[] listFiles () {
    return new File2[0];
  }
}
