/*
 * Builds TLS helpers that limit trust to a fixed set of certificates. One is an SSLSocketFactory
 * whose trust store holds only X.509 certificates read from raw resources. The other is a
 * HostnameVerifier that accepts only hostnames on a given list. The two helpers are independent
 * static methods and share no state.
 */
package com.xy.common.xysdk.network;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpsSecurityFactory {
    // 根据本地证书生成SSLSocketFactory
    public static SSLSocketFactory createSSLSocketFactory(Context context, int[] certificates) {

        try {
            //CertificateFactory用来证书生成
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, so only the certificates added below
            // become trust anchors.
            keyStore.load(null, null);

            for (int i = 0, length = certificates.length; i < length; i++) {

                int certificateResId = certificates[i];
                //读取raw资源中的证书
                InputStream in = context.getResources().openRawResource(certificateResId);
                Certificate cer = certificateFactory.generateCertificate(in);
                // The loop index is the alias, so each certificate gets a distinct entry; two
                // resources give aliases "0" and "1".
                String certificateAlias = i + "";
                // 将证书放入keyStore
                keyStore.setCertificateEntry(certificateAlias, cer);

                //关闭流
                if (in != null)
                    in.close();
            }
            String alg = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(alg);
            // 将keyStore作为证书库给trustManagerFactory
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered; trust comes only
            // from the key store built above.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            return sslSocketFactory;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a missing resource or an unparsable certificate, is printed and
        // becomes a null return.
        return null;
    }

    public static HostnameVerifier createHostnameVerifier(final List<String> hosts) {
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Matching ignores case and never looks at the session; an empty list rejects
                // every hostname.
                boolean ret = false;
                for (String host : hosts) {
                    if (host.equalsIgnoreCase(hostname)) {
                        ret = true;
                    }
                }
                return ret;
            }
        };
        return hostnameVerifier;
    }
}
