/*
 * Checks HTTPS host names by rejecting a null host name or session, then deferring to the
 * platform's default HttpsURLConnection verifier. The two static helpers return an empty string
 * and do nothing.
 */
package app.browser;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class SystemHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        if (hostname == null || session == null) {
            return false;
        }
        // Check the host against the certificate like the platform does.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    /**
     * Returns an empty string and is not called within this class.
     */
    public static String emptyString() {
        return "";
    }

    public static void noOpLog(String unused, String value) {
    }
}
