package externalip;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the external-IP services that ExternalIpChecker asks (v4.ident.me,
 * ipv4.icanhazip.com, api.ipify.org and their IPv6 twins), which this machine cannot reach: an
 * HTTPS server on this machine's loopback address that answers every request with the caller's
 * address as it sees it. Runs point those host names here by JVM settings, not by other URLs:
 * -Djdk.net.hosts.file=stubs/externalip/hosts, and a trust store holding this server's certificate
 * (target/external-ip.p12, made by the build with keytool; see the pom).
 * By hand: java -cp target/classes externalip.ExternalIpServer target/external-ip.p12 changeit
 */
public final class ExternalIpServer {
    private ExternalIpServer() {
    }

    /**
     * Serves with the key in the PKCS12 file keyStore until the returned server is stopped.
     */
    public static HttpsServer start(int port, String keyStore, String password) throws Exception {
        final KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            final byte[] body = (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n")
                    .getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(443, args[0], args[1]);
    }
}
