/*
 * Modal dialog that shows the shared log view above a close button, sized 440 by 330 and centered.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/*
 * Log-Fenster
 **/
public class LogWin extends JDialog {

    public LogWin() {
        super(CDcreator.frame, i18n("titleLogWin"), true);
        // Log.getView() returns one static pane, and a Swing component has only one parent, so
        // adding it here takes it from any earlier container.
        getContentPane().add(Log.getView(), BorderLayout.CENTER);
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
        JButton close = new JButton(i18n("close"));
        close.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        panel.add(close);
        getContentPane().add(panel, BorderLayout.SOUTH);
        setSize(440, 330);
        MainWin.center(this);
    }

    static String i18n(String s) {
        return CDcreator.i18n(s);
    }
}
