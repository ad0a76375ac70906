import java.io.IOException;

/**
 * Runs "stat" synchronously for a file of a project stored on the server.
 */
class Stat extends Command {
  boolean directory;
  long size;
  // playing time of an audio track; for a directory 10 x files x 10^9 + KB
  long seconds;

  void processHint(String hint) {
    if (hint.startsWith("type")) directory = hint.endsWith("d");
    else if (hint.startsWith("size")) size = Long.parseLong(hint.substring(5).trim());
    else if (hint.startsWith("seconds")) seconds = Long.parseLong(hint.substring(8).trim());
  }

  public void run(String path) {
    synchronized (List.mutex) {
      execCommand("stat " + spaceToEsc(path));
    }
    super.run();
  }
}
