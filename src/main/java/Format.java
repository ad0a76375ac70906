/**
 * Pads text to a minimum width with a fill character: left() appends the padding and right()
 * prepends it. Longer strings come back unchanged. The long overloads pad the decimal form, e.g.
 * right(42,5,'0') gives "00042".
 */
class Format {
          static String left (String s, int size, char ch) {
            if(s.length()>=size) return s;
            char[] padding=new char[size-s.length()];
            for(int i=0; i<padding.length; i++)
              padding[i]=ch;
            return s+new String(padding);
          }
          static String left (long l, int size, char ch) {
            return left((new Long(l)).toString(), size, ch);
          }
          static String right (String s, int size, char ch) {
            if(s.length()>=size) return s;
            char[] padding=new char[size-s.length()];
            for(int i=0; i<padding.length; i++)
              padding[i]=ch;
            return new String(padding)+s;
          }
          static String right (long l, int size, char ch) {
            return right((new Long(l)).toString(), size, ch);
          }
}
