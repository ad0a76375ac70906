import javax.swing.BoxLayout;

/**
 * A panel laid out like a Box along the given axis.
 */
class MyBox extends JPanel {
  MyBox(int axis) {
    setLayout(new BoxLayout(this, axis));
  }
}
