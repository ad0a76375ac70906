import java.io.File;

import netscape.security.PrivilegeManager;

/**
 * A file on the local disk. Under the Netscape VM the read privilege is asked for first.
 */
class SecFile extends SourceFile {
  public SecFile(String path) {
    super(path);
  }

  private static void enableRead() {
    if (CDcreator.isNetscapeVM())
      try {
        PrivilegeManager.enablePrivilege("UniversalFileRead");
      } catch (Exception e) {}
  }

  public boolean canRead() {
    enableRead();
    return super.canRead();
  }

  public File[] listFiles() {
    enableRead();
    String[] names = list();
    if (names == null) return null;
    File[] files = new SecFile[names.length];
    for (int i = 0; i < names.length; i++)
      files[i] = new SecFile(new File(this, names[i]).getPath());
    return files;
  }
}
