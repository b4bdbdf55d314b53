/*
 * Sets up the JDK's TLS before any Robolectric sandbox runs: once Robolectric has put Conscrypt
 * first among the security providers, the JDK's TLS classes that the server stand-in uses cannot
 * initialise any more. Surefire runs it as a listener; AppHost calls it first.
 */
package host;

import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class TlsWarmUp extends RunListener {

    public static void warm() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, null, null);
        context.createSSLEngine();
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        warm();
    }
}
