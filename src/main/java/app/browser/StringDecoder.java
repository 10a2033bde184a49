package app.browser;

/** Returns the app's strings as they are: it decodes nothing. */
public final class StringDecoder {
    public static String decode(String value) {
        return value;
    }
}
