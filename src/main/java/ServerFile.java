/*
 * A server-side file whose type, size and seconds come from one "stat" request, made on the first
 * query and then cached for the object's lifetime. Listing a directory sends a "list" request and
 * wraps each entry in a new ServerFile.
 */
import java.io.File;

/**
 * A file of a project stored on the server, known from the server's "stat" and "list" replies.
 */
class ServerFile extends SourceFile {
  private Stat stat;

  public ServerFile(String path) {
    super(path);
  }

  private Stat stat() {
    // Runs at most once per object, so later changes on the server are not seen by this instance.
    if (stat == null) {
      stat = new Stat();
      stat.run(getPath());
    }
    return stat;
  }

  public boolean isDirectory() {
    return stat().directory;
  }

  public long length() {
    return stat().size;
  }

  long getSeconds() {
    return stat().seconds;
  }

  public File[] listFiles() {
    List list = new List();
    list.run(getPath());
    String[] entries = list.getStrings();
    File[] files = new ServerFile[entries.length];
    for (int i = 0; i < entries.length; i++) {
      // The name is the part of the entry before its first space, with escape characters removed;
      // spaces inside a name therefore have to arrive escaped.
      String name = Command.removeEscChars(entries[i].substring(0, entries[i].indexOf(' ')));
      files[i] = new ServerFile(getPath() + "/" + name);
    }
    return files;
  }
}
