/*
 * Opens an existing session through NewSession's flow. run() first sets the open-session
 * identifiers and then runs the inherited flow. processHint copies hints that start with "rank",
 * "files" or "tracks" into State.
 */
import java.io.IOException;

public class OpenSession extends NewSession
{
   void processHint(String hint)
   {
    // A parse IOException is swallowed, which leaves the State values as they were.
    try{
        if(hint.startsWith("rank"))
            parseRankHint(hint);
        else if(hint.startsWith("files"))
            State.numOfFiles = parsePairStrInt(hint);
        else if(hint.startsWith("tracks"))
            State.numOfTracks = parsePairStrInt(hint);
        }
     catch (IOException e){}   
   }

   public void run()
   {
      run("openSession","titleOpenSession","openSession");
      super.run();
   }
}
