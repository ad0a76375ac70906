/*
 * Modal progress dialog for a burn session, owned by CDcreator.frame, with a message label, a
 * progress bar, a button row and an optional log section below. Burn creates it, then drives it
 * through setMessage, setRange, setProgress and addButton as server hints arrive. The Details
 * button removes the button row and the spacer above it and calls showDetails, which adds a
 * collapse bar and the shared Log view. The up and down buttons then swap that bar and view for an
 * expand bar and back.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class BurnDialog extends JDialog {

    JPanel panel;
    JLabel label;
    JProgressBar bar;
    Component space;
    JPanel buttons;

    // header for detail section
    JPanel hideBar, showBar;

    BurnDialog() {
        super(CDcreator.frame, "burnDialog", true);
        // Closing from the window frame does nothing by itself; Burn adds a WindowListener during
        // verification that sends cancel instead.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // This anonymous subclass gives a fixed 10-pixel margin on all four sides.
        panel = new JPanel() {
            public Insets getInsets() {
                return new Insets(10, 10, 10, 10);
            }
        };
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        label = new JLabel();
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        Dimension size = new Dimension(400, 30);
        label.setPreferredSize(size);
        panel.add(label);

        size = new Dimension(300, 10);
        panel.add(Box.createRigidArea(size));

        bar = new JProgressBar();
        bar.setStringPainted(true);
        panel.add(bar);

        size = new Dimension(300, 15);
        space = Box.createRigidArea(size);
        panel.add(space);

        JButton button = new JButton(CDcreator.i18n("details"));
        button.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The button row goes away with the spacer, so any button added through
                    // addButton disappears too once details are shown.
                    panel.remove(buttons);
                    panel.remove(space);
                    showDetails();
                }
            }
        );
        buttons = new JPanel();
        buttons.setLayout(new FlowLayout());
        buttons.add(button);
        panel.add(buttons);

        this.getContentPane().add(panel);
        this.pack();
        this.center();
    }

    void addButton(JButton button) {
        buttons.add(button);
        this.pack();
    }

    void center() {
        // Centers on the owner's bounds: an owner at (100, 50) sized 800x600 and a dialog of
        // 420x150 give location (290, 275).
        Rectangle invokerBounds = this.getParent().getBounds();
        Rectangle dialogBounds = this.getBounds();
        this.setLocation(
            invokerBounds.x + (invokerBounds.width - dialogBounds.width) / 2,
            invokerBounds.y + (invokerBounds.height - dialogBounds.height) / 2
        );
    }

    public void setMessage(String text) {
        label.setText(text);
        this.pack();
    }

    public void setRange(int min, int max) {
        bar.setMinimum(min);
        bar.setMaximum(max);
    }

    /**
     * The bar paints its percentage of the current range, so range 0..642 with value 142 shows
     * 22%.
     */
    public void setProgress(int x) {
        bar.setValue(x);
    }

    void showDetails() {
        JButton button = new JButton(MainWin.getIcon("up.png"));
        button.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                   // Collapses by swapping the up bar and log view for the down bar, which is
                   // built after this listener but before any click can reach it.
                   panel.remove(Log.getView());
                   panel.remove(hideBar);
                   panel.add(showBar);
                   panel.add(Box.createVerticalGlue());
                   pack();
                }
            }
        );
        button.setPreferredSize(new Dimension(25, 25));
        hideBar = new JPanel();
        hideBar.setLayout(new BoxLayout(hideBar, BoxLayout.X_AXIS));
        hideBar.add(Box.createHorizontalGlue());
        hideBar.add(button);
        panel.add(hideBar);

        Log.getView().setAlignmentX(Component.CENTER_ALIGNMENT);
        Log.getView().setPreferredSize(new Dimension(300, 160));
        panel.add(Log.getView());
        pack();

        button = new JButton(MainWin.getIcon("down.png"));
        button.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    panel.remove(showBar);
                    panel.add(hideBar);
                    panel.add(Log.getView());
                    pack();
                }
            }
        );
        button.setPreferredSize(new Dimension(25, 25));
        showBar = new JPanel();
        showBar.setLayout(new BoxLayout(showBar, BoxLayout.X_AXIS));
        showBar.add(Box.createHorizontalGlue());
        showBar.add(button);
    }
}
