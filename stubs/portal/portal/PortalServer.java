/*
 * Stand-in for the portal API: a local HTTP server for tests. It serves the menu, the newest
 * package and the menu icons from the files under stubs/portal/data, read relative to the
 * project root. In the JSON files the token {base} stands for this server's root URL.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PortalServer {
    /**
     * The port the build's api.baseUrl points at.
     */
    public static final int PORT = URI.create(System.getProperty("api.baseUrl", "http://127.0.0.1:18080/")).getPort();
    public static final String API_PATH = "/basic/api/";
    private static final Path DATA_DIR = Paths.get("stubs", "portal", "data");

    private int port;
    private HttpServer server;

    public PortalServer() {
        this(PORT);
    }

    /**
     * A port of 0 takes any free port.
     */
    public PortalServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
        server = null;
    }

    /**
     * The server's root, e.g. http://127.0.0.1:18080/ ; valid once started.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The API base, e.g. http://127.0.0.1:18080/basic/api/ ; valid once started.
     */
    public String apiBaseUrl() {
        return baseUrl() + API_PATH.substring(1);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String contentType;
        if (path.equals(API_PATH + "getAppMenu.action")) {
            body = readJson("menu.json");
            contentType = "application/json;charset=utf-8";
        } else if (path.equals(API_PATH + "getAppPackage.action")) {
            body = readJson("package.json");
            contentType = "application/json;charset=utf-8";
        } else if (path.startsWith("/icons/") && path.endsWith(".png")
                && Files.isRegularFile(DATA_DIR.resolve(path.substring(1)))) {
            body = Files.readAllBytes(DATA_DIR.resolve(path.substring(1)));
            contentType = "image/png";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private byte[] readJson(String name) throws IOException {
        String text = new String(Files.readAllBytes(DATA_DIR.resolve(name)), StandardCharsets.UTF_8);
        return text.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
    }
}
