/*
 * Stand-in for the cloud servers the app calls: the device SDK's REST servers (uws domain), the app
 * servers behind UpCloud, the user centre and family services, the add-device catalogue, the
 * resource server, crash, push (and Google's servers behind the push token), trace and the Alexa
 * auth API. None of them can be reached here.
 *
 * One small HTTP and HTTPS server on the loopback address, in-process, answering the paths the code
 * calls from the state it keeps (CloudState). How the code reaches it, without an edit of its URLs:
 * start() makes it the JVM's HTTP and HTTPS proxy (the http(s).proxyHost/proxyPort properties, read
 * by OkHttp's and HttpURLConnection's default ProxySelector on each call). A plain http:// request
 * arrives at the proxy port in absolute form and goes on to the HTTP server; an https:// request
 * opens a CONNECT tunnel there that ends at the HTTPS server, where TLS runs end to end with the
 * stand-in's certificate (the JVM trusts it through javax.net.ssl.trustStore), so every host, port
 * and IP address of a URL, default ports too, comes here and nowhere else.
 *
 * Paths: each part has one class of paths (see PATHS) whose register method adds them with on/onPrefix.
 */
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CloudStandIn {

    /** A path's answer. */
    public interface Handler {
        CloudReply handle(CloudRequest request) throws Exception;
    }

    /** A path's answer for the user whose token the request carries. */
    public interface UserHandler {
        CloudReply handle(CloudRequest request, CloudState.User user) throws Exception;
    }

    /** The paths of each part, one class a part: its register(CloudStandIn) adds them. */
    private static final List<Consumer<CloudStandIn>> PATHS = List.of(
            SdkPaths::register,
            GroupPaths::register,
            MeshPaths::register,
            DomainPaths::register,
            TransportPaths::register,
            ResourcePaths::register,
            PushPaths::register,
            FirebasePaths::register,
            ShellPaths::register,
            BindPaths::register,
            FindPaths::register,
            CrashPaths::register,
            AnalyticsPaths::register,
            PageTracePaths::register,
            CameraQrPaths::register
    );

    private static final char[] KEY_PASSWORD = "standin".toCharArray();
    private static CloudStandIn running;

    private final CloudState state = new CloudState();
    private final Map<String, Handler> paths = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixes = new TreeMap<>();
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cloud-stand-in");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket proxy;

    private CloudStandIn() {
        onPrefix(CloudState.FILES, request -> {
            byte[] data = state.file(request.path());
            return data == null ? CloudReply.status(404, "no such file") : CloudReply.bytes(data, "application/octet-stream");
        });
    }

    /**
     * Starts the stand-in once per class loader (later calls return the running one) and points the
     * JVM's HTTP and HTTPS proxy at it.
     */
    public static synchronized CloudStandIn start() {
        if (running == null) {
            CloudStandIn cloud = new CloudStandIn();
            for (Consumer<CloudStandIn> part : PATHS) {
                part.accept(cloud);
            }
            try {
                cloud.listen();
            } catch (Exception e) {
                throw new IllegalStateException("cloud stand-in did not start", e);
            }
            running = cloud;
        }
        running.pointProxy();
        return running;
    }

    public CloudState state() {
        return state;
    }

    /** Answers requests for this exact path (any host, any method). */
    public CloudStandIn on(String path, Handler handler) {
        paths.put(path, handler);
        return this;
    }

    /** Answers requests whose path starts with prefix; the longest prefix wins. */
    public CloudStandIn onPrefix(String prefix, Handler handler) {
        synchronized (prefixes) {
            prefixes.put(prefix, handler);
        }
        return this;
    }

    /**
     * Answers only requests whose header (e.g. "accessToken"; a "Bearer " prefix is dropped) holds a
     * token a login gave; others (a token revoked, renewed or never given) get 401 invalid_token.
     */
    public Handler withUser(String tokenHeader, UserHandler handler) {
        return request -> {
            String token = request.header(tokenHeader);
            CloudState.User user = state.user(token == null ? null : token.replaceFirst("^Bearer ", ""));
            return user == null ? CloudReply.error(401, "invalid_token", "invalid access token") : handler.handle(request, user);
        };
    }

    /**
     * Answers only requests whose sign header is right for the key of the app their appId header
     * names (see CloudRequest.signedWith); others get 401.
     */
    public Handler signed(Handler handler) {
        return request -> {
            String appId = request.header("appId");
            return request.signedWith(appId, state.appKey(appId))
                    ? handler.handle(request) : CloudReply.status(401, "sign mismatch");
        };
    }

    /** Like signed, for the sign of the app servers (UplusAppServer; see CloudRequest.appServerSignedWith). */
    public Handler appServerSigned(Handler handler) {
        return request -> {
            String appId = request.header("appId");
            return request.appServerSignedWith(appId, state.appKey(appId))
                    ? handler.handle(request) : CloudReply.status(401, "sign mismatch");
        };
    }

    /** The port of the proxy the JVM sends its HTTP(S) requests through. */
    public int port() {
        return proxy.getLocalPort();
    }

    private void listen() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::dispatch);
            server.setExecutor(threads);
            server.start();
        }
        proxy = new ServerSocket(0, 50, loopback);
        threads.execute(this::acceptTunnels);
    }

    private SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = CloudStandIn.class.getResourceAsStream("server.p12")) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void pointProxy() {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        CloudReply reply;
        try {
            CloudRequest request = new CloudRequest(exchange);
            Handler handler = find(request.path());
            reply = state.isDown(request.path()) ? CloudReply.status(503, "service unavailable")
                    : handler == null
                    ? CloudReply.status(404, "no such path: " + request.path())
                    : handler.handle(request);
        } catch (Exception e) {
            reply = CloudReply.status(500, String.valueOf(e));
        }
        reply.send(exchange);
    }

    private Handler find(String path) {
        Handler handler = paths.get(path);
        if (handler != null) {
            return handler;
        }
        synchronized (prefixes) {
            String best = null;
            for (String prefix : prefixes.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            return best == null ? null : prefixes.get(best);
        }
    }

    /**
     * The proxy port: CONNECT host:port becomes a tunnel to the HTTPS server, any other request
     * (absolute-form http://) is passed on to the HTTP server as it came.
     */
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                threads.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            // the request head up to its empty line
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                    break;
                }
            }
            boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            HttpServer target = connect ? https : http;
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), target.getAddress().getPort())) {
                OutputStream toClient = c.getOutputStream();
                OutputStream toServer = server.getOutputStream();
                if (connect) {
                    toClient.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    toClient.flush();
                } else {
                    toServer.write(head.toByteArray());
                }
                threads.execute(() -> pipe(server, c));
                pipe(c, server);
            }
        } catch (IOException ignored) {
            // the client or the server closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed first
        }
    }
}
