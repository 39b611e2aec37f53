package com.dramevik.portail_citoyen_android;

import android.provider.Settings;
import com.mivero.cardsdkandroid.standin.IdMobileHost;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.robolectric.RuntimeEnvironment;
import stubs.appserver.AppServer;

/**
 * The app's server_domain, https://127.0.0.1:8443, for the runs: in front, with the app server
 * stand-in's certificate, it hands the card SDK's calls (/api/...) to the SDK's host stand-in and
 * the others to the app server stand-in, and answers the help pages (help_url, nouvelle_carte_url)
 * with a plain page. One request a connection. The phone gets its name.
 */
public final class StandInServers implements AutoCloseable {
    public final AppServer app;
    public final IdMobileHost host;
    private final ServerSocket front;

    public StandInServers() throws Exception {
        File dir = new File("target/app-server");
        app = new AppServer(0, dir).start();
        host = new IdMobileHost(IdMobileHost.AF_CARD_ACCESS, IdMobileHost.AF_CARD_PIN);
        // the app server opens each authentication's transaction at the card SDK's host
        app.openTransactionsAt(() -> host.createTransaction(IdMobileHost.AF_CARD_PIN));
        char[] password = AppServer.STORE_PASSWORD.toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given, so the front presents the key store's certificate; null
        // trust managers and random source select the JSSE defaults.
        context.init(kmf.getKeyManagers(), null, null);
        // Bound to the loopback address only, with a backlog of 50; while another process holds
        // the port this throws BindException, which the standInServers helper catches and retries
        // on.
        front = context.getServerSocketFactory().createServerSocket(AppServer.DEFAULT_PORT, 50, InetAddress.getByName("127.0.0.1"));
        // Every HttpsURLConnection opened afterwards in this JVM uses the app server's client
        // socket factory; close leaves this setting in place.
        HttpsURLConnection.setDefaultSSLSocketFactory(app.clientSocketFactory());
        // the phone's name, which the app sends to its server as the User-Agent
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DEVICE_NAME, "Pixel");
        // The accept loop ends when close closes the front, since accept then throws; each client
        // gets its own daemon thread.
        daemon(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    daemon(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        // Daemon threads let the JVM exit at the end of the run even while a relay is still
        // blocked on its sockets.
        Thread t = new Thread(r, "server-domain");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            // readHead gives null when the client closes before a blank line, and the connection
            // is then simply closed.
            String head = readHead(in);
            if (head == null) return;
            // The request line is split on spaces and its second token is the path, with runs of
            // slashes collapsed, so //api//x becomes /api/x; a request line without a second token
            // is treated as /.
            String[] request = head.substring(0, head.indexOf("\r\n")).split(" ");
            String path = request.length > 1 ? request[1].replaceAll("/+", "/") : "/";
            OutputStream out = c.getOutputStream();
            if (path.startsWith("/aide") || path.startsWith("/nouvelle-carte")) {
                byte[] page = "<html><body><h1>Aide</h1></body></html>".getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: " + page.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(page);
                return;
            }
            // /api/ paths go over the host's own TLS context and all others over the app server's
            // client factory, each to the port parsed from that server's URL.
            Socket backend = path.startsWith("/api/")
                ? host.sslContext().getSocketFactory().createSocket("127.0.0.1", port(host.domain()))
                : app.clientSocketFactory().createSocket("127.0.0.1", port(app.url()));
            try (Socket b = backend) {
                StringBuilder forwarded = new StringBuilder();
                // The head is forwarded without any Connection header, matched case-insensitively,
                // and with Connection: close added, so the backend ends its response by closing.
                // The request line goes out unchanged, with its original slashes.
                for (String line : head.trim().split("\r\n")) {
                    if (!line.regionMatches(true, 0, "Connection:", 0, 11)) forwarded.append(line).append("\r\n");
                }
                b.getOutputStream().write(forwarded.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                // The body is pumped from the same buffered stream that read the head, since that
                // buffer may already hold body bytes; it runs on its own thread while this one
                // copies the response back until the backend closes.
                daemon(() -> {
                    try {
                        in.transferTo(b.getOutputStream());
                    } catch (IOException e) {
                        // the exchange is over
                    }
                });
                b.getInputStream().transferTo(out);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static int port(String url) {
        return Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last = 0;
        // Reads one byte at a time, shifting each into an int that holds the last four, until they
        // are CR LF CR LF. Nothing past the blank line is consumed, and ISO-8859-1 maps each byte
        // to one char.
        for (int c = in.read(); c >= 0; c = in.read()) {
            head.write(c);
            last = (last << 8) | c;
            if (last == 0x0D0A0D0A) return head.toString(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        // The front closes first, so no new connection is accepted while the host and the app
        // server stop.
        front.close();
        host.close();
        app.stop();
    }
}
