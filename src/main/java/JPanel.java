/**
 * A plain javax.swing.JPanel, created with Swing's default FlowLayout.
 */
class JPanel extends javax.swing.JPanel {
  JPanel() {
  }
}
