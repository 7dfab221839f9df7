// Stand-in for the image host (http://share.imagehost.example) that ImageUploader uploads the shared painting to.
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImageHostServer {
    private static final String CODE_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    private final HttpServer server;
    private final Set<String> pendingUploads = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    public ImageHostServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, what ImageUploader reads from the system property imagehost.url. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(method) && path.startsWith("/upload/init/") && path.length() > "/upload/init/".length()) {
            String id = UUID.randomUUID().toString();
            pendingUploads.add(id);
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("upload_url", url() + "/upload/" + id);
            answer.put("image_uuid", id);
            send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(method) && path.startsWith("/upload/")) {
            String id = path.substring("/upload/".length());
            byte[] image = jpegFilePart(exchange);
            if (image == null || !pendingUploads.remove(id)) {
                send(exchange, 400, "text/plain", "bad upload".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String code = newShortCode();
            images.put(code, image);
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("result", "ok");
            answer.put("short_code", code);
            send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(method) && images.containsKey(path.substring(1))) {
            send(exchange, 200, "image/jpeg", images.get(path.substring(1)));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String newShortCode() {
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            code = sb.toString();
        } while (images.containsKey(code));
        return code;
    }

    /** The bytes of the multipart part named "file" (image/jpeg), or null if it or the "submit" part is missing. */
    private static byte[] jpegFilePart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (type == null || !type.startsWith("multipart/form-data") || at < 0) {
            return null;
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        byte[] body = readAll(exchange.getRequestBody());
        byte[] dashBoundary = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        boolean submitted = false;
        int pos = indexOf(body, dashBoundary, 0);
        while (pos >= 0) {
            pos += dashBoundary.length;
            if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                return null;
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.ISO_8859_1).toLowerCase();
            if (headers.contains("name=\"file\"") && headers.contains("content-type: image/jpeg")) {
                file = Arrays.copyOfRange(body, headersEnd + 4, next);
            } else if (headers.contains("name=\"submit\"")) {
                submitted = true;
            }
            pos = next + 2;
        }
        return submitted && file != null && file.length > 0 ? file : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
