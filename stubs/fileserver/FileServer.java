/*
 * Stand-in for the shop's web server (www.shop.example) and the vendor's update server
 * (app.vendor.example), which can't be reached here. It is a small HTTP proxy for the JVM's
 * standard http.proxyHost / http.proxyPort settings: whatever host a GET names, it answers
 * with the file under its folder at the request's path, or 404 when there is none.
 * Tests start it in-process; the app knows nothing of it.
 */
package fileserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileServer {
    private final HttpServer server;

    /** Serves {@code root} on a free port of 127.0.0.1. */
    public FileServer(Path root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            if (exchange.getRequestMethod().equals("GET") && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
