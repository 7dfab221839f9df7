// Stand-in for the remote-settings server (http://fernlight.example/remote) that RemoteControlLoader fetches.
// It listens on this machine; the JVM's http.proxyHost and http.proxyPort settings send the loader's requests to it.
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteSettingsServer {
    private final HttpServer server;
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public RemoteSettingsServer(Path jsonFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            requests.add(exchange.getRequestURI().toString());
            byte[] body = Files.readAllBytes(jsonFile);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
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
