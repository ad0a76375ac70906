import java.io.IOException;

/**
 * @description <p>Получает информацию о сессии командой getSessionInfo и
 *  сохраняет количество файлов и дорожек в переменных</p>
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
