/**
 * The client's session state.
 */
class State {
  static String userID = "";
  static String userPassword = "";
  static String eMail = "";
  // compared with != by NewSession, so always this literal until a project is opened
  static String sessionID = "none";
  static int numOfFiles;
  static int numOfTracks;
  // CDNode.recount stops when set
  static volatile boolean stopRecount;
}
