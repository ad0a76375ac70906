/**
 * Debug output, printed only when the system property "debug" is set to a level above 0.
 */
class Version {
  static final int level = Integer.getInteger("debug", 0).intValue();

  static void debug(String topic, String text) {
    if (level > 0) System.out.println(topic + ": " + text);
  }

  static void showDebugInfo(int minLevel, String text) {
    if (level >= minLevel) System.out.println(text);
  }
}
