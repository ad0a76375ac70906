/**
 * Label whose first HTML text in the program prints progress while setText loads the HTML
 * renderer, catching any Throwable. On the Netscape VM, HTML is converted to plain text.
 * HTMLToText drops tags, turns <br, </h and </p into newlines and source newlines into spaces,
 * e.g. "<b>Hi</b><br>there" gives "Hi\nthere".
 */
class JLabel extends javax.swing.JLabel {
  private static int count=0;
  JLabel () {
  }
  JLabel (String text) {
    this();
    if(text.indexOf("<html>")>=0)
    {
      if(count++==0) {
        System.out.print("Loading HTML viewer...");
        System.out.flush();
        try {
          setText(text);
          System.out.println(" done");

        } catch(Throwable e) {
          System.out.println("<"+e+">");
        }
      }
      if(CDcreator.isNetscapeVM())
        text=HTMLToText(text);
    }
    setText(text);
  }
  static String HTMLToText (String html) {
    char[] chars=html.toCharArray();
    char[] text=new char[chars.length];
    int textLen=0;
    for(int i=0; i<chars.length; i++) {
      if(chars[i]=='<') {
        if(chars[i+1]=='b' && chars[i+2]=='r' ||
           chars[i+1]=='/' && chars[i+2]=='h' ||
           chars[i+1]=='/' && chars[i+2]=='p'
           ) text[textLen++]='\n';
        while(i<chars.length && chars[i]!='>') i++;
      } else if(chars[i]=='\n') {
        text[textLen++]=' ';
      } else {
        text[textLen++]=chars[i];
      }
    }
    return new String(text, 0, textLen);
  }
}
