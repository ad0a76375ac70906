/*
* Klasse fuer den Befehl "list"
**/
class List extends Command {

    static String mutex = "List";
    String[] strs = new String[100];
    int count = 0;

    /**
     * Returns a copy trimmed to count, so callers never see the unused null slots.
     */
    String[] getStrings() {
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            strings[i] = strs[i];
        }
        return strings;
    }

    /**
     * Grows the array by 100 slots whenever it is full, so there is no limit; e.g. the 101st
     * string first copies the 100 held into a 200-slot array.
     */
    void processHint(String s) {
        if (count == strs.length) {
            String[] strs_old = strs;
            strs = new String[count + 100];
            for (int i = 0; i < count; i++) {
                strs[i] = strs_old[i];
            }
        }
        strs[count++] = s;
    }

    public void run(String sesID) {
        synchronized(mutex) {
            execCommand("list " + spaceToEsc(sesID));
        }
        super.run();
    }
}
