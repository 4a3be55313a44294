/*
 * Part of the stand-in back end (see StubServer): one loopback port that takes HTTP CONNECT (https.proxyPort) and
 * SOCKS5 (socksProxyPort), and joins the client to the local HttpsServer (CONNECT, or SOCKS whose first bytes are a
 * TLS handshake) or HttpServer (other SOCKS).
 * It never connects anywhere else.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class Tunnel {
    private final ServerSocket socket;
    private final int httpPort;
    private final int httpsPort;

    Tunnel(int httpPort, int httpsPort) throws IOException {
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "stub-tunnel");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    private void accept() {
        while (true) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> open(client), "stub-tunnel-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void open(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            int target;
            byte[] early = new byte[0];
            int first = in.read();
            if (first == 5) {
                // SOCKS5: greeting, "no auth", then CONNECT with an IPv4, domain or IPv6 address
                in.skipBytes(in.read());
                // This always chooses "no authentication" (0) without reading the methods the
                // client offered, whereas RFC 1928 has the server pick one of the offered methods
                // or answer 0xFF.
                out.write(new byte[]{5, 0});
                in.skipBytes(3);
                int type = in.read();
                in.skipBytes(type == 1 ? 4 : type == 4 ? 16 : in.read());
                in.skipBytes(2);
                out.write(new byte[]{5, 0, 0, 1, 127, 0, 0, 1, 0, 0});
                out.flush();
                early = new byte[]{(byte) in.read()};
                target = early[0] == 0x16 ? 443 : 80; // a TLS handshake (any port) goes to the HttpsServer
            } else {
                // CONNECT host:port HTTP/1.1, headers, blank line
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                head.write(first);
                while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                    int b = in.read();
                    if (b < 0) throw new IOException("closed");
                    head.write(b);
                }
                String line = head.toString("ISO-8859-1").split("\r\n")[0];
                String authority = line.split(" ")[1];
                System.out.println("[server] tunnel " + authority);
                target = 443; // CONNECT carries TLS
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
            }
            out.flush();
            Socket server = new Socket(InetAddress.getLoopbackAddress(), target == 443 ? httpsPort : httpPort);
            server.getOutputStream().write(early);
            pipe(server.getInputStream(), out, server, client);
            pipe(in, server.getOutputStream(), client, server);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(InputStream from, OutputStream to, Socket a, Socket b) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try {
                for (int n; (n = from.read(buf)) > 0; ) {
                    to.write(buf, 0, n);
                    to.flush();
                }
            } catch (IOException ignored) {
            }
            close(a);
            close(b);
        }, "stub-tunnel-pipe");
        t.setDaemon(true);
        t.start();
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
