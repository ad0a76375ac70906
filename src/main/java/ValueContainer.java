/**
 * Holds one value of any type that can be read and replaced.
 */
interface ValueContainer {
  Object getValue();
  void setValue(Object value);
}
