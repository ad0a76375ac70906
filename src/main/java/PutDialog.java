/*
 * Modal progress dialog, owned by CDcreator.frame, showing the current file name, a progress bar
 * and two option checkboxes above a cancel button. The caller updates it through setMessage,
 * setRange and setProgress, reads the checkbox fields directly, and polls wasButtonPressed to
 * learn whether the user cancelled. The cancel button and closing the window both go through
 * handleButton, which sets the flag and hides the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

class PutDialog extends JDialog {
    JLabel label;
    JProgressBar bar;
    /**
     * Set by handleButton and never cleared within this class, so after one cancel every later
     * poll sees true.
     */
    boolean buttonPressed = false;
    JCheckBox ignoreAllUnreadableBox;
    JCheckBox shortenAllBox;
    PutDialog(){
        super(CDcreator.frame,"PutDialog",true);
        WindowListener wl = new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                handleButton();
            }
        };
        addWindowListener(wl);
        JPanel content = new JPanel(){
            public Insets getInsets(){ return new Insets(10,10,10,10);}
        };
        content.setLayout(new BoxLayout(content,BoxLayout.Y_AXIS));
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
        panel.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder(CDcreator.i18n("file")),
                            BorderFactory.createEmptyBorder(5,5,5,5)));
        label = new JLabel("init");
        panel.add(label);
        panel.add(Box.createHorizontalGlue());
        content.add(panel);
        // The 500-pixel-wide rigid area gives the content a preferred width of at least 500, which
        // pack then uses.
        content.add(Box.createRigidArea(new Dimension(500,20)));
        bar = new JProgressBar();
        bar.setStringPainted(true);
        content.add(bar);
        content.add(Box.createVerticalStrut(20));
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
        panel.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder(CDcreator.i18n("PutDialog.options")),
                            BorderFactory.createEmptyBorder(5,5,5,5)));
        ignoreAllUnreadableBox = new JCheckBox(CDcreator.i18n("PutDialog.ignoreAllUnreadable"),false);
        panel.add(ignoreAllUnreadableBox);
        panel.add(Box.createHorizontalStrut(20));
        shortenAllBox = new JCheckBox(CDcreator.i18n("PutDialog.shortenAll"),false);
        panel.add(shortenAllBox);
        panel.add(Box.createHorizontalGlue());
        content.add(panel);
        getContentPane().add(content,BorderLayout.CENTER);
        JPanel botomPanel = new JPanel(){
            public Insets getInsets(){ return new Insets(5,5,5,5);}
        };
        botomPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton button = new JButton(CDcreator.i18n("cancel"));
        button.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){ handleButton();}
        });
        botomPanel.add(button);
        getContentPane().add(botomPanel,BorderLayout.SOUTH);
        pack();
    }
    public void handleButton(){
        buttonPressed = true;
        setVisible(false);
    }
    /**
     * Centers the dialog on its owner each time it is sized, including the pack call at the end of
     * the constructor.
     */
    public void pack(){
        super.pack();
        Rectangle sRec = getParent().getBounds();
        Rectangle dRec = getBounds();
        setLocation(sRec.x + (sRec.width - dRec.width) / 2,
        sRec.y + (sRec.height - dRec.height) / 2);
    }
    public void setMessage(String s){
        // Long paths keep their last "/name" tail: for length 100 with the last slash at 80 the
        // tail is 20 characters, m is 48, and the label shows 48 + 3 + 20 = 71 characters; a tail
        // longer than 68 characters leaves the text unshortened.
        if (s.length() > 70){
            int i = s.lastIndexOf("/");
            if (i >= 0 && s.length() - i <= 68){
                int m = 68 - (s.length()-i);
                s = s.substring(0,m) + "..." + s.substring(i);
            }
        }
        label.setText(s);
    }
    /**
     * The painted string on the bar shows setProgress values as a percentage of this range.
     */
    public void setRange(int min, int max){
        bar.setMinimum(min);
        bar.setMaximum(max);
    }
    public void setProgress(int v){
        bar.setValue(v);
    }
    public boolean wasButtonPressed(){ return buttonPressed;}
}
