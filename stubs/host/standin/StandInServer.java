/*
 * Stand-in server: stands in for every outside host the app, the mediation library and the ad SDK
 * name (the guide's API and image host, the mediation server, the ad server). One process on a
 * free loopback port; each handler computes its answers from its data file in stubs/data and the
 * request. Started in-process by the Phone and by tests, or alone with `main`.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class StandInServer {

    /** Where stubs/data lies; tests run from the project root. */
    public static final File DATA = new File(System.getProperty("standin.data", "stubs/data"));

    private static StandInServer shared;
    private final HttpServer server;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        // One context per host: each handler is in its own file beside this one.
        context("/2/", new GuideHandler());
        context("/images/", new ImageHandler());
        context("/draratix", new AdServerHandler());
        context("/mediation", new MediationHandler());
        server.start();
    }

    private void context(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts the shared server once and points the hosts' settings at it (the Java system
     * properties the code reads where it builds its URLs).
     */
    public static synchronized StandInServer start() throws IOException {
        if (shared == null) {
            shared = new StandInServer(0);
        }
        // Each Robolectric sandbox loads its own copy of this class, with its own server and
        // records: the settings point at the server of the sandbox that starts last.
        String url = shared.url();
        System.setProperty("guiatv.api.server", url);
        System.setProperty("guiatv.images.server", url + "/images");
        System.setProperty("mediation.server", url + "/mediation");
        System.setProperty("draratix.server", url + "/draratix");
        return shared;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on " + s.url());
    }

    // ---- helpers for the handlers ----

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }
}
