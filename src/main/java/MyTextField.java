/*
 * Plain text field used in place of a spinner: getValue parses the text and clamps it to the
 * range, e.g. with range 1 to 52, "60" reads as 52 and "" as 1, while setValue writes any value
 * unchecked.
 */
import javax.swing.JTextField;

class MyTextField extends JTextField implements ValueContainer {

    private int min;
    private int max;

    MyTextField(int initValue, int minValue, int maxValue) {
        super();
        setText(String.valueOf(initValue));
        min = minValue;
        max = maxValue;
    }

    public Object getValue() {
        int value;
        try {
            value = new Integer(getText()).intValue();
        } catch (NumberFormatException e) {
            // empty or no whole number: the lowest value
            value = min;
        }
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return new Integer(value);
    }

    public void setValue(Object value) {
        setText(value.toString());
    }
}
