/*
 * Stand-in for the app's back-end, which can't be had: the parents API under
 * https://api.parents-app.example/sz/api/parents/parents/V2/, the absolute UserApiService URLs
 * (api.edu-service.example), the student side's hosts, the image/page/file hosts, the Aliyun OSS
 * upload endpoint and WeChat's sign-in endpoints. One HTTPS server on 127.0.0.1:443 answers for
 * all of them, keeping its state in memory (seeded from stubs/server/data/seed.json).
 * Pure JDK plus Gson: the server reads the request line and headers itself over a TLS server socket
 * (the JDK's HTTP server refuses, on newer builds, the request-URIs "//student/..." that the app sends).
 */
package standin;

import com.sun.net.httpserver.Headers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class StandInServer {

    /** Every host name the app calls; each goes into the hosts file and the certificate's SANs. */
    public static final List<String> HOSTS = Arrays.asList(
            "api.parents-app.example", "api.edu-service.example",
            "api.edu-platform.example", "api.learning-platform.example", "api.learnhub.example",
            "api.update-server.example", "api.printapp.example", "api.exercise.example", "api.eduapp.example",
            "api.app.example", "api.app-host.example",
            "img.app.example", "img.cdn.example", "img.app-host.example", "img.picserver.example",
            "img.photohost.example", "img.learnhub.example", "img.campus.example", "img.media.example",
            "img.media-host.example", "img.eduapp.example", "img.edu-app.example", "img.school.example",
            "img.paperhost.example", "img.files.example", "img.edu-platform.example", "img.sharingschool.com",
            "pages.app-host.example", "web.example", "wrongbook.example", "share.example", "reports.example",
            "oss.app.example", Oss.BUCKET + ".oss.app.example",
            "api.weixin.qq.com", "apilocate.amap.com");

    public static final String PASSWORD = "changeit";
    public static final int PORT = Integer.getInteger("standin.port", 443);

    private static SSLServerSocket server;
    private static State state;
    private static Router router;

    /** The folder holding hosts and server.p12: -Dstandin.dir, default target/standin. */
    public static File dir() {
        return new File(System.getProperty("standin.dir", "target/standin"));
    }

    public static File keyStoreFile() {
        String p = System.getProperty("standin.keystore");
        return p != null ? new File(p) : new File(dir(), "server.p12");
    }

    public static File hostsFile() {
        return new File(dir(), "hosts");
    }

    /** The seed file: -Dstandin.data, default stubs/server/data/seed.json. */
    public static File seedFile() {
        return new File(System.getProperty("standin.data", "stubs/server/data/seed.json"));
    }

    /**
     * Makes the hosts file (always rewritten, so it follows HOSTS) and, when missing, the
     * self-signed PKCS12 key store that is both the server's key and the clients' trust store.
     */
    public static synchronized void ensureFiles() throws IOException, InterruptedException {
        File d = dir();
        if (!d.isDirectory() && !d.mkdirs()) {
            throw new IOException("cannot make " + d);
        }
        StringBuilder hosts = new StringBuilder("127.0.0.1 localhost");
        for (String h : HOSTS) {
            hosts.append(' ').append(h);
        }
        hosts.append('\n');
        // The machine's own name too, so that InetAddress.getLocalHost() still resolves.
        File hostname = new File("/etc/hostname");
        if (hostname.isFile()) {
            String name = new String(Files.readAllBytes(hostname.toPath()), StandardCharsets.UTF_8).trim();
            if (!name.isEmpty() && !name.contains(" ")) {
                hosts.append("127.0.0.1 ").append(name).append('\n');
            }
        }
        Files.write(hostsFile().toPath(), hosts.toString().getBytes(StandardCharsets.UTF_8));
        File ks = keyStoreFile();
        if (ks.isFile()) {
            return;
        }
        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 0; i < HOSTS.size(); i++) {
            san.append(i == 0 ? "" : ",").append("dns:").append(HOSTS.get(i));
        }
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "36500", "-dname", "CN=" + HOSTS.get(0),
                "-ext", san.toString(), "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        byte[] out = readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
        }
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized String ensureStarted() throws Exception {
        if (server != null) {
            return "already running";
        }
        ensureFiles();
        state = State.load(seedFile());
        router = new Router(state);
        char[] pass = PASSWORD.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile())) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket s = (SSLServerSocket) ctx.getServerSocketFactory()
                .createServerSocket(PORT, 0, InetAddress.getByName("127.0.0.1"));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            try {
                while (true) {
                    Socket c = s.accept();
                    pool.execute(() -> serve(c));
                }
            } catch (IOException closed) {
                // stop() closed the server socket
            }
        });
        // Builds SunJSSE's tables now, before Robolectric can make Conscrypt the first provider.
        ctx.createSSLEngine();
        server = s;
        return "started";
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closed already
            }
            server = null;
        }
    }

    /** The live state, for test code (seeding a bought service, reading an issued code). */
    public static State state() {
        return state;
    }

    /** One connection: its requests one after another (keep-alive) until the client closes it. */
    static void serve(Socket socket) {
        try (Socket c = socket) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            String line;
            while ((line = readLine(in)) != null) {
                int sp1 = line.indexOf(' ');
                int sp2 = line.lastIndexOf(' ');
                if (sp2 <= sp1) {
                    return;
                }
                Headers headers = new Headers();
                String h;
                while ((h = readLine(in)) != null && !h.isEmpty()) {
                    int colon = h.indexOf(':');
                    if (colon > 0) {
                        headers.add(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                    }
                }
                String length = headers.getFirst("Content-Length");
                byte[] body = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
                new DataInputStream(in).readFully(body);
                String method = line.substring(0, sp1);
                Reply reply;
                try {
                    reply = handle(method, new URI(line.substring(sp1 + 1, sp2)), headers, body);
                } catch (URISyntaxException e) {
                    reply = Reply.text(400, "Bad request URI");
                }
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status)
                        .append(reply.status == 200 ? " OK" : " ").append("\r\n");
                head.append("Content-Type: ").append(reply.contentType).append("\r\n");
                for (String[] rh : reply.headers) {
                    head.append(rh[0]).append(": ").append(rh[1]).append("\r\n");
                }
                head.append("Content-Length: ").append(reply.body.length).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                if (!"HEAD".equals(method)) {
                    out.write(reply.body);
                }
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no HTTP request: the connection ends
        }
    }

    /** A line of the request head without its CR LF; null at the end of the stream. */
    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return line.length() == 0 ? null : line.toString();
            }
            line.append((char) b);
        }
        int end = line.length() > 0 && line.charAt(line.length() - 1) == '\r' ? line.length() - 1 : line.length();
        return line.substring(0, end);
    }

    static Reply handle(String method, URI uri, Headers headers, byte[] body) {
        String host = headers.getFirst("Host");
        if (host == null) {
            host = "";
        }
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        Request req = new Request(method, host.toLowerCase(), uri, headers, body);
        Reply reply;
        try {
            reply = router.route(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, Json.fail("服务器错误: " + e));
        }
        if (Boolean.getBoolean("standin.log")) {
            System.out.println("standin " + req.method + " " + host + req.path + " -> " + reply.status);
        }
        return reply;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /**
     * The start command's server: starts, prints READY and the JVM settings that point a client at
     * it, then runs until stdin closes (or, with --forever, until killed).
     */
    public static void main(String[] args) throws Exception {
        PrintStream out = System.out;
        out.println("standin: " + ensureStarted() + " on 127.0.0.1:" + PORT);
        out.println("standin: client settings: -Djdk.net.hosts.file=" + hostsFile().getAbsolutePath()
                + " -Djavax.net.ssl.trustStore=" + keyStoreFile().getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
        out.println("READY");
        out.flush();
        if (Arrays.asList(args).contains("--forever")) {
            Thread.currentThread().join();
        }
        while (System.in.read() >= 0) {
            // runs until the parent closes our stdin
        }
        stop();
    }
}
