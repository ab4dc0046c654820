/*
 * Stand-in for the app's servers (the JSON API under the ApiHelper base URLs and the other URL
 * constants). Not the real backend: a small HTTP server on 127.0.0.1 that keeps its data in memory
 * and computes each answer from the request and the stored data.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server. Start it with {@link #start()} (a free port) or {@link #start(int)}, point the app
 * at {@link #baseUrl()} with the system property {@code app.api.host}, and stop it with
 * {@link #stop()}. {@link #main} starts it from the command line.
 * <p>
 * The app's URLs differ by host (which the property replaces) and by their first path segment,
 * one per service: {@link #FRONTEND}, {@link #MARKET}, {@link #TRADE}, {@link #STORE},
 * {@link #PROMOTION}. Routes are registered under the full path, e.g. {@code FRONTEND +
 * "login/phone"}, by one class per area; an unknown path answers HTTP 404.
 */
public class Backend {
    public static final String FRONTEND = "/frontend/";
    public static final String MARKET = "/market-stock-frontend/";
    public static final String TRADE = "/trade-frontend/";
    public static final String STORE = "/store-frontend/";
    public static final String PROMOTION = "/promotion-frontend/";

    /** Answers a request with the bytes and content type it returns. */
    public interface RawRoute {
        Reply answer(String path, Map<String, String> headers, byte[] body) throws IOException;
    }

    /** Status, content type and body of a raw answer. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final Map<String, RawRoute> rawRoutes = new ConcurrentHashMap<String, RawRoute>();
    private final Store store;
    private final UserRoutes users;
    private final MarketRoutes markets;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    private Backend() {
        store = new Store(MarketData.load());
        // one line per area
        users = new UserRoutes(this);
        new StartupRoutes(this);
        markets = new MarketRoutes(this);
        new TradeRoutes(this);
        new StoreRoutes(this);
        new InfoRoutes(this);
        new FeedRoutes(this);
        new IxdafenRoutes(this);
        new SharedRoutes(this);
        new GroupRoutes(this);
    }

    public static Backend start() throws IOException {
        return start(0);
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend();
        backend.listen(port);
        return backend;
    }

    private void listen(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    public Store store() {
        return store;
    }

    /** The people data kept beside the accounts: follows, reports, mutes, uploaded files. */
    public UserRoutes users() {
        return users;
    }

    /** The market data kept beside the accounts: watch-lists and price alerts. */
    public MarketRoutes markets() {
        return markets;
    }

    /** Registers a JSON route under its full path. */
    public void json(String path, Route route) {
        routes.put(path, route);
    }

    /** The JSON route registered under the path, or null (an area may answer a shared path for its part and hand the rest on). */
    public Route route(String path) { return routes.get(path); }

    /** Registers a route that reads and writes the bytes itself (the XML protocols); a path ending in "/" answers every file in that folder. */
    public void raw(String path, RawRoute route) {
        rawRoutes.put(path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Reply reply;
        try {
            Route route = routes.get(path);
            RawRoute rawRoute = rawRoutes.get(path);
            if (rawRoute == null) {
                rawRoute = rawRoutes.get(path.substring(0, path.lastIndexOf('/') + 1));
            }
            if (route != null) {
                Call call = Codec.readCall(this, path, exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), body);
                reply = Codec.answer(route, call);
            } else if (rawRoute != null) {
                Map<String, String> headers = new java.util.HashMap<String, String>();
                for (String name : exchange.getRequestHeaders().keySet()) {
                    headers.put(name, exchange.getRequestHeaders().getFirst(name));
                }
                reply = rawRoute.answer(path, headers, body);
            } else {
                reply = new Reply(404, "text/plain; charset=UTF-8", ("no route " + path).getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    /** Starts the stand-in on the port given as first argument (default 8080) until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend backend = start(port);
        System.out.println("Backend stand-in listening on " + backend.baseUrl()
                + " (run the app with -Dapp.api.host=" + backend.baseUrl() + ")");
    }
}
