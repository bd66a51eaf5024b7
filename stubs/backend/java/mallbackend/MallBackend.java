// Stand-in for the mall backend: a small HTTP server on 127.0.0.1 that answers the app's API paths from in-memory state and serves the images and pages it hands out.
package mallbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MallBackend implements HttpHandler {

    /** System-properties entries shared by every class loader of one JVM (Robolectric loads these classes once per sandbox). */
    private static final String SERVER_KEY = "mall.backend.server";
    private static final String OWNER_KEY = "mall.backend.owner";
    /** Set (as text) once the in-process server runs: its base URL. */
    public static final String URL_KEY = "mall.backend.url";

    private static final List<String> IMAGE_SUFFIXES = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp");
    /** Path prefixes of the images this backend hands out. */
    private static final List<String> IMAGE_PREFIXES = Arrays.asList("/goods/", "/adver/", "/category/", "/customer/");

    /** This class loader's in-process backend. */
    private static MallBackend inProcess;

    private final Map<String, Route> routes = new HashMap<String, Route>();
    private volatile MallState state;
    private HttpServer server;
    private byte[] placeholder;

    public MallBackend(MallState state) {
        this.state = state;
        CoreRoutes.register(this);
        CartRoutes.register(this);
        GoodsRoutes.register(this);
        SearchRoutes.register(this);
        AccountRoutes.register(this);
        PersonRoutes.register(this);
        OrderRoutes.register(this);
    }

    /** Registers the handler of an API path, e.g. "/category/list.json". */
    public void route(String path, Route route) {
        routes.put(path.startsWith("/") ? path : "/" + path, route);
    }

    public MallState getState() {
        return state;
    }

    public void setState(MallState state) {
        this.state = state;
    }

    /** Starts serving on 127.0.0.1:port (0 = any free port). */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            Properties props = System.getProperties();
            synchronized (props) {
                if (props.get(SERVER_KEY) == server) {
                    props.remove(SERVER_KEY);
                    props.remove(OWNER_KEY);
                    props.remove(URL_KEY);
                }
            }
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // ---- in-process use (tests) ----

    /**
     * Starts the in-process backend once per JVM and returns its base URL "http://127.0.0.1:<port>/". The port is
     * the setting mall.backend.port, default any free port. When another class loader (another Robolectric sandbox)
     * already runs the server, this loader's backend takes over its handler, so one port serves the whole JVM.
     */
    public static synchronized String ensureStarted() {
        try {
            if (inProcess == null) {
                inProcess = new MallBackend(MallState.load());
            }
            Properties props = System.getProperties();
            synchronized (props) {
                Object running = props.get(SERVER_KEY);
                if (running instanceof HttpServer) {
                    if (props.get(OWNER_KEY) != inProcess) {
                        HttpServer shared = (HttpServer) running;
                        shared.removeContext("/");
                        shared.createContext("/", inProcess);
                        inProcess.server = shared;
                        props.put(OWNER_KEY, inProcess);
                    }
                } else {
                    inProcess.start(Integer.getInteger("mall.backend.port", 0));
                    props.put(SERVER_KEY, inProcess.server);
                    props.put(OWNER_KEY, inProcess);
                    props.setProperty(URL_KEY, inProcess.url());
                }
            }
            return inProcess.url();
        } catch (IOException e) {
            throw new IllegalStateException("mall backend: cannot start", e);
        }
    }

    /** The in-process backend's state (starting it if needed). */
    public static MallState state() {
        ensureStarted();
        return inProcess.state;
    }

    /** Reseeds the in-process backend's state from seed.json (starting it if needed). */
    public static void reset() {
        ensureStarted();
        inProcess.state = MallState.load();
    }

    /** Runs the backend on the setting mall.backend.port (default 18089) until the process ends. */
    public static void main(String[] args) throws IOException {
        MallBackend backend = new MallBackend(MallState.load());
        backend.start(Integer.getInteger("mall.backend.port", 18089));
        System.out.println("mall backend stand-in: " + backend.url());
    }

    // ---- serving ----

    @Override
    public void handle(HttpExchange exchange) {
        try {
            MallState s = state;
            Call call = new Call(exchange, s);
            System.out.println("mall backend: " + call.method + " " + call.path
                    + (call.params.isEmpty() ? "" : " " + call.params.toJSONString()));
            synchronized (s) {
                serve(call);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the reply had already begun
            }
        } finally {
            exchange.close();
        }
    }

    private void serve(Call call) throws Exception {
        Route route = routes.get(call.path);
        if (call.state.failures.containsKey(call.path)) {
            call.send(call.state.failures.get(call.path), "text/plain;charset=UTF-8", new byte[0]);
            return;
        }
        if (call.state.replies.containsKey(call.path)) {
            call.html(call.state.replies.get(call.path));
            return;
        }
        if (route != null) {
            route.handle(call);
            return;
        }
        String lower = call.path.toLowerCase();
        if (isImage(lower)) {
            call.send(200, "image/png", placeholder());
        } else if (lower.endsWith(".apk")) {
            // As a file server: a resumed download (Range: bytes=N-) gets the rest, or 416 from the end on.
            String range = call.exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            byte[] apk = notAPackage();
            if (from >= apk.length) {
                call.send(416, "text/plain;charset=UTF-8", new byte[0]);
            } else {
                call.send(from > 0 ? 206 : 200, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, from, apk.length));
            }
        } else if (call.state.pages.containsKey(call.path)) {
            call.html(call.state.pages.get(call.path));
        } else {
            call.send(404, "text/plain;charset=UTF-8", ("mall backend: no route " + call.path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean isImage(String path) {
        for (String suffix : IMAGE_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        for (String prefix : IMAGE_PREFIXES) {
            if (path.startsWith(prefix) && !path.endsWith(".json")) {
                return true;
            }
        }
        return false;
    }

    private synchronized byte[] placeholder() throws IOException {
        if (placeholder == null) {
            placeholder = Files.readAllBytes(new File(MallState.dir(), "placeholder.png").toPath());
        }
        return placeholder;
    }

    /** The app update's download: 256 KB of text, which is no Android package. */
    private static byte[] notAPackage() {
        byte[] line = "mall backend stand-in: this download is not an Android package.\n".getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[256 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = line[i % line.length];
        }
        return bytes;
    }
}
