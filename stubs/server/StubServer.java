/*
 * Stand-in for the app's back end (the *.example hosts, ACRA's report server, Qiniu's upload host): a local server
 * with in-memory state. Nothing in the app's URLs changes: start() points the JVM's proxy and trust settings at it, so
 * every request stays on loopback. HTTP requests arrive as a proxy sees them (absolute URIs); HTTPS requests come
 * through the CONNECT tunnel into the HttpsServer; plain sockets to other addresses (ACRA's Apache client) come
 * through the same tunnel port as SOCKS5.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {
    /** Serves one path; returns a Reply, or any object that is sent as JSON. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** Hosts the app names (the certificate covers them). */
    static final String[] HOSTS = {"user.service.example", "user.arapp.example", "passport.service.example",
            "passport.arapp.example", "www.arapp.example", "storage.app-host.example", "passport.app.example",
            "www.service.example", "mobile-api.example", "api.example", "passport.profile-service.example",
            "mobile-appv3.app-host.example", "mobile-app.example", "www.arguide.example", "mobile-appv3.calletix.com",
            "user.arservice.example", "docs.example", "appv2.mobile.app.example", "alog.service.example",
            "alog-test.service.example", "upload.qiniu.com", "up.qiniu.com", "upload.qiniup.com", "up.qbox.me",
            "uc.qbox.me", "files.app-host.example", "ad.dorlavan.example", "localhost"};
    private static final String PASS = "changeit";
    private static StubServer instance;

    public final Store store = new Store();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<Req> received = new ArrayList<>();
    private final HttpServer http;
    private final HttpsServer https;
    private final Tunnel tunnel;

    private StubServer() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::dispatch);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        tunnel = new Tunnel(http.getAddress().getPort(), https.getAddress().getPort());
        Routes.register(this);
    }

    /**
     * Starts the server once per JVM (or returns the running one), and points the JVM at it: HTTP proxy, HTTPS proxy
     * (the CONNECT tunnel), SOCKS proxy for plain sockets, no proxy exceptions, and the trust store.
     */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            instance = new StubServer();
        }
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(instance.http.getAddress().getPort()));
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", String.valueOf(instance.tunnel.port()));
        System.setProperty("socksProxyHost", host);
        System.setProperty("socksProxyPort", String.valueOf(instance.tunnel.port()));
        System.setProperty("http.nonProxyHosts", "");
        return instance;
    }

    /** Adds or replaces the handler of a path (any host); a path that starts with "^" is a regular expression. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The requests received so far on a path (a "^" regular expression as in route), oldest first. */
    public synchronized List<Req> received(String path) {
        List<Req> list = new ArrayList<>();
        for (Req r : received) {
            if (r.path.equals(path) || path.startsWith("^") && r.path.matches(path)) list.add(r);
        }
        return list;
    }

    /** Forgets all state and received requests (tests call it before each test). */
    public synchronized void reset() {
        received.clear();
        store.clear();
    }

    private void dispatch(HttpExchange ex) {
        try {
            Req req = new Req(ex);
            Handler handler = routes.get(req.path);
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (handler == null && e.getKey().startsWith("^") && req.path.matches(e.getKey())) {
                    handler = e.getValue();
                }
            }
            Reply reply;
            if (handler == null) {
                System.out.println("[server] 404 " + req.method + " " + req.host + req.path);
                reply = Reply.status(404, "not found: " + req.path);
            } else {
                synchronized (this) {
                    received.add(req);
                    Object out = handler.handle(req);
                    reply = out instanceof Reply ? (Reply) out : Reply.json(out);
                }
            }
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /**
     * A self-signed certificate for HOSTS, made once per JVM with the JDK's keytool (kept out of git), and a trust
     * store holding it, which becomes the JVM's default.
     */
    private static SSLContext sslContext() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "stub-server-" + ProcessHandle.current().pid());
        File keys = new File(dir, "keys.p12");
        File trust = new File(dir, "trust.p12");
        if (!trust.exists()) {
            dir.mkdirs();
            // ACRA's report server by IP, also as a name: the Apache verifier under Robolectric matches IPs by name
            StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,ip:203.0.113.10,dns:203.0.113.10");
            for (String h : HOSTS) san.append(",dns:").append(h);
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stub-server", "-ext", san.toString(), "-keystore", keys.getPath(),
                    "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS).inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
            KeyStore ks = load(keys);
            KeyStore ts = KeyStore.getInstance("PKCS12");
            ts.load(null, null);
            ts.setCertificateEntry("stub", ks.getCertificate("stub"));
            try (FileOutputStream out = new FileOutputStream(trust)) {
                ts.store(out, PASS.toCharArray());
            }
            dir.deleteOnExit();
            keys.deleteOnExit();
            trust.deleteOnExit();
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(keys), PASS.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load(trust));
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return server;
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            ks.load(in, PASS.toCharArray());
        }
        return ks;
    }
}
