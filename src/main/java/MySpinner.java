/*
 * Wraps a numeric input behind ValueContainer. It uses a JSpinner when the class
 * javax.swing.JSpinner can be loaded and a range-clamping MyTextField otherwise, and passes every
 * call to the chosen delegate.
 */
import javax.swing.JComponent;

class MySpinner implements ValueContainer {

    private ValueContainer vc;

    public MySpinner(int initValue, int minValue, int maxValue, int stepSize) {
        try {
            getClass().getClassLoader().loadClass("javax.swing.JSpinner");
            vc = new JSpinner(initValue,
                    minValue,
                    maxValue,
                    stepSize);
            vc.setValue(new Integer(initValue));
        } catch(Exception e) {
            // JRE version < 1.4
            System.out.println(
                    "JRE < 1.4: use JTextField instead of JSpinner");
            vc = new MyTextField(initValue, minValue, maxValue);
            vc.setValue(new Integer(initValue));
        }
    }

    /**
     * Both delegates must be JComponents for this cast to succeed.
     */
    public JComponent getComponent() {
        return (JComponent) vc;
    }

    public Object getValue() {
        return vc.getValue();
    }

    public void setValue(Object value) {
        vc.setValue(value);
    }
}
