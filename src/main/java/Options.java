/**
 * Holds the burn and project settings as static fields shared across the program. reset() restores
 * the disc and filesystem flags, bootImage and copies. It does not touch the speeds, writer,
 * acceptKey, volumeID, writeProtection, the MD5 and verify choices, or projectInfo. calculateMD5s
 * and doVerify each combine a user choice with a support flag from CDcreator, and the matching
 * Always flag overrides both.
 */
class Options
{
   static boolean     blankTOC;
   static boolean    closeCD;
   static boolean    DAO;
   static boolean     format;
   static boolean    DVDVideo;
   static boolean     joliet;
   static boolean     linkedMultisession;
   static boolean     rejectEmptyCD;
   static boolean     rejectWithoutUserID;
   static boolean     rockRidge;
   static boolean     simulate;
   static boolean     verbose;
   static boolean    waitForEmptyCD;
   static boolean    HFS;
   static boolean    hideContents;
   static boolean MD5File=true;
   static boolean MD5FileAlways=false;
   static boolean     verify=true;
   static boolean     verifyAlways=false;
   static boolean     overburn=false; 
   static String      acceptKey = "";
   /**
    * Starts at 0 until reset() sets it to 1.
    */
   static int         copies;
   static String      bootImage = null;
   static String  volumeID = "";
   static String writeProtection="";
   static int         speed=4;
   static int         speedAudio=4;
   static int         speedCDRW=4;
   static String    writer="";

   static class ProjectInfo
   {
      String from = "";
      String to = "";
      String label = "";
      String contents = "";
   };
   
   
   /**
    * One shared instance, whose fields start as empty strings rather than null.
    */
   static ProjectInfo projectInfo=new ProjectInfo();
    
   static boolean calculateMD5s()
   {
       // && binds tighter than ||. For example, with MD5FileSupport false and MD5File true, the
       // result is false unless MD5FileAlways is true.
       return CDcreator.MD5FileSupport && MD5File || MD5FileAlways;
   }
   
    static boolean doVerify()
    {
        return CDcreator.verifySupport && verify || verifyAlways;
    }
    
    public static void reset()
    {
   	  blankTOC=false;
      bootImage=null;
      closeCD=false;
      copies=1;
      DAO=false;
      DVDVideo=false;
      format=false;
      HFS=false;
      hideContents=false;
      joliet=true;
      linkedMultisession=true;
      rejectEmptyCD=false;
      rejectWithoutUserID=true;
      rockRidge=true;
      simulate=false;
      verbose=false;
      waitForEmptyCD=false;    
    }
}
