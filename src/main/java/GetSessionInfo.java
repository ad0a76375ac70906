import java.io.IOException;

/**
 * Asks for a session's info with getSessionInfo and keeps its numbers of files and tracks.
 */

class GetSessionInfo extends Command {
  int numOfFiles=0, numOfTracks=0;

  void processHint (String hint) {
    try {
      if(hint.startsWith("files")) numOfFiles=parsePairStrInt(hint);
      else if(hint.startsWith("tracks")) numOfTracks=parsePairStrInt(hint);
    }
    catch(IOException e) {}
  }

  public void run (String dir, String options) {
    execCommand("getSessionInfo "+Command.spaceToEsc(dir)+" "+Command.spaceToEsc(options));
    super.run();
  }
}
