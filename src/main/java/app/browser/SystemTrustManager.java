/*
 * Validates certificate chains by delegating each check to the platform's default X509 trust
 * manager. That manager is looked up afresh on every call from a TrustManagerFactory initialised
 * with the system trust store. Both a rejected chain and a failed lookup reach the caller as
 * CertificateException. getAcceptedIssuers returns an empty array.
 */
package app.browser;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SystemTrustManager implements X509TrustManager {
    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A rejected chain throws here and propagates. The emptyString call after it has no
        // effect.
        defaultTrustManager().checkClientTrusted(chain, authType);
        emptyString();
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager().checkServerTrusted(chain, authType);
        emptyString();
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // A new empty array on each call, so this manager names no accepted issuers.
        X509Certificate[] certificates = new X509Certificate[0];
        emptyString();
        return certificates;
    }

    // The platform's trust manager backed by the system trust store.
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509 manager found is used. Any others are ignored.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapped so callers see only CertificateException, the one checked exception the
            // interface methods declare.
            throw new CertificateException(e);
        }
        // Reached only when the factory yields no X509 manager at all.
        throw new CertificateException("No default X509TrustManager");
    }

    public static String emptyString() {
        return "";
    }

    public static void noOpLog(String unused, String value) {
    }
}
