/*
 * Draws a status line, then one row per accepted font: its name in the component font at x=10 and
 * the sample text in that font at x=400, with rows 20 pixels apart from y=40.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JComponent;

class FontView extends JComponent {
 public FontView (String text) {
   this.text=text;
 }

 public void paint (Graphics g) {
   g.clearRect(0, 0, getWidth(), getHeight());
   g.setColor(Color.black);
   g.drawString("Test "+fontNo+" "+fontName, 10, 10);
   for(int i=0; i<fonts.size(); i++) {
     g.setFont(getFont());
     g.drawString(((Font)fonts.get(i)).getFontName(), 10, 40+20*i);
     g.setFont((Font)fonts.get(i));
     g.drawString(text, 400, 40+20*i);
   }
 }

 public void show (Font font) {
   // getAllFonts yields 1-point fonts, so each is scaled to 12 points to fit the rows.
   fonts.add(font.deriveFont(12.0f));
   paintImmediately(0, 0, getWidth(), getHeight());
 }

 public void status (int fontNo, String fontName) {
   this.fontNo=fontNo; this.fontName=fontName;
   paintImmediately(0, 0, getWidth(), getHeight());
 }

 int count=0;
 Vector fonts=new Vector(100);
 String text="text";
 int  fontNo;
 String fontName;
}
