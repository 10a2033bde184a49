/*
 * Holds a shared zero-length int array that callers can use instead of allocating new empty
 * arrays.
 */
package app.browser;

public abstract class Defaults {
    public static final int[] EMPTY_INTS = new int[0];

    static {
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noOpLog(String unused, String value) {
    }
}
