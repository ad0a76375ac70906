/*
 * A wizard dialog with a row of help, back, next, cancel and OK buttons along its bottom edge.
 * Each button's listener acts on the key it was built with. Back and next change the state through
 * go, which drops any help view. Help toggles between enterHelpState and enterState for the same
 * state. The subclass supplies the four abstract methods, which decide what each state shows and
 * which buttons are enabled.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A wizard: back and next walk through the subclass's states, help shows the help of the current
 * state and leaves it again, OK applies.
 */
abstract class SequenceDialog extends Dialog {
  /**
   * Index of the current step, starting at 0. Nothing here bounds it; it stays in range only
   * because back is disabled at 0 and next is disabled when hasMore is false.
   */
  int state = 0;
  /**
   * While true, back and next are disabled, so the state can change only after help is left.
   */
  boolean showingHelp = false;
  JButton OKButton, backButton, nextButton, helpButton;

  SequenceDialog(String titleKey) {
    super(titleKey);
    JPanel buttons = new JPanel();
    buttons.setLayout(new FlowLayout());
    helpButton = addButton(buttons, "help");
    backButton = addButton(buttons, "back");
    nextButton = addButton(buttons, "next");
    addButton(buttons, "cancel");
    OKButton = addButton(buttons, "OK");
    getContentPane().add(buttons, BorderLayout.SOUTH);
  }

  /**
   * The key gives both the label and the action. Any key other than help, back, next or cancel
   * acts as OK.
   */
  private JButton addButton(JPanel panel, final String key) {
    JButton button = new JButton(i18n(key));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (key.equals("help")) {
          // Clicking help twice returns to the same step: in state 1 the first click calls
          // enterHelpState(1) and the second calls enterState(1).
          showingHelp = !showingHelp;
          if (showingHelp) enterHelpState(state);
          else enterState(state);
        } else if (key.equals("back")) {
          go(state - 1);
        } else if (key.equals("next")) {
          go(state + 1);
        } else if (key.equals("cancel")) {
          cancelPressed();
          // Cancel and OK return here, so they skip the button update and pack that the other
          // buttons get.
          return;
        } else {
          OKPressed();
          return;
        }
        // The new step may change which buttons apply and how big the content is, so the enabled
        // flags are recomputed and the dialog is resized.
        updateButtons();
        pack();
      }
    });
    panel.add(button);
    return button;
  }

  private void go(int newState) {
    state = newState;
    // Cleared so that a help view is never carried into the new step.
    showingHelp = false;
    enterState(state);
  }

  void updateButtons() {
    backButton.setEnabled(state > 0 && !showingHelp);
    nextButton.setEnabled(hasMore() && !showingHelp);
    helpButton.setEnabled(hasHelp(state));
  }

  /**
   * The constructor never sets the enabled flags, so they are set here, before the dialog is first
   * shown.
   */
  public void show() {
    updateButtons();
    super.show();
  }

  JComponent createHeader(String key) {
    JLabel header = new JLabel(i18n(key));
    header.setFont(header.getFont().deriveFont(Font.BOLD));
    header.setAlignmentX(Component.LEFT_ALIGNMENT);
    return header;
  }

  protected abstract void enterState(int state);

  protected abstract void enterHelpState(int state);

  protected abstract boolean hasHelp(int state);

  protected abstract boolean hasMore();
}
