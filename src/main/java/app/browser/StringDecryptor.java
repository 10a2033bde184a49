/*
 * Returns whatever StringDecoder.decode returns, which is the value unchanged.
 */
package app.browser;

public final class StringDecryptor {
    public static String decode(String value) {
        return StringDecoder.decode(value);
    }
}
