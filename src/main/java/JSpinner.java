/*
 * Integer spinner with value, bounds and step, usable as a ValueContainer.
 */
import javax.swing.SpinnerNumberModel;

class JSpinner extends javax.swing.JSpinner implements ValueContainer {
  JSpinner (int value, int minValue, int maxValue, int step) {
    super(new SpinnerNumberModel(value, minValue, maxValue, step));
  }
}
