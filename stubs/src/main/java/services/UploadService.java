// Stand-in for the public file hosts the plug-in uploads packs to (a Catbox-like and a Lobfile-like API).
package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POST /catbox (fields reqtype=fileupload, fileToUpload) answers the file's URL as plain text.
 * POST /lobfile (field file, header X-API-Key) answers {"success":true,"url":...}.
 * GET or HEAD /f/NAME serves a stored file as application/zip with Last-Modified.
 */
public class UploadService {
    private final HttpServer server;
    private final String apiKey;
    /**
     * Uploads are kept only in memory, so every stored file is lost when the process ends, unlike
     * on a real file host.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Long> times = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    /** port 0 picks a free port; apiKey null accepts any key. */
    public UploadService(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        // Listens on the loopback address only, over plain HTTP, whereas Catbox is a public HTTPS
        // service.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/catbox", ex -> upload(ex, false));
        server.createContext("/lobfile", ex -> upload(ex, true));
        server.createContext("/f/", this::download);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange ex, boolean lobfile) throws IOException {
        try (ex) {
            Map<String, byte[]> parts = parseMultipart(ex);
            byte[] data = parts.get(lobfile ? "file" : "fileToUpload");
            String error = null;
            if (!ex.getRequestMethod().equals("POST")) error = "POST only";
            else if (lobfile && apiKey != null && !apiKey.equals(ex.getRequestHeaders().getFirst("X-API-Key"))) error = "Invalid API key";
            else if (!lobfile && !"fileupload".equals(text(parts.get("reqtype")))) error = "Invalid reqtype";
            else if (data == null) error = "No file uploaded";
            String url = null;
            if (error == null) {
                // Names are a sequential counter plus .zip, whatever was uploaded, while Catbox
                // gives each file a random name that keeps its own extension.
                String name = counter.incrementAndGet() + ".zip";
                files.put(name, data);
                times.put(name, System.currentTimeMillis());
                url = "http://127.0.0.1:" + getPort() + "/f/" + name;
                System.out.println("[UploadService] stored " + data.length + " bytes at " + url);
            }
            String answer = lobfile
                    ? (error == null ? "{\"success\":true,\"url\":\"" + url + "\"}" : "{\"success\":false,\"error\":\"" + error + "\"}")
                    : (error == null ? url : error);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", lobfile ? "application/json" : "text/plain");
            ex.sendResponseHeaders(error == null || lobfile ? 200 : 412, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private void download(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/f/".length());
            byte[] data = files.get(name);
            if (data == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            // Every stored file is served as application/zip, whatever its content, unlike Catbox,
            // which serves a type that matches the file's extension.
            ex.getResponseHeaders().set("Content-Type", "application/zip");
            ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochMilli(times.get(name)).atZone(ZoneOffset.UTC)));
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(200, head ? -1 : data.length);
            if (!head) ex.getResponseBody().write(data);
        }
    }

    private static String text(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** Part name -> content, for a multipart/form-data body. */
    private static Map<String, byte[]> parseMultipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary=")) return parts;
        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no leading CRLF: match it against a body with one put in front.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2; // past the CRLF after the delimiter
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(data, delimiter, headersStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) break;
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("; name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 8, headers.indexOf('"', nameAt + 8));
                parts.put(name, Arrays.copyOfRange(data, headersEnd + 4, next));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Arguments: [port (default 8170)] [lobfile API key]. */
    public static void main(String[] args) throws IOException {
        UploadService service = new UploadService(args.length > 0 ? Integer.parseInt(args[0]) : 8170, args.length > 1 ? args[1] : null);
        System.out.println("[UploadService] catbox upload-url: http://127.0.0.1:" + service.getPort() + "/catbox");
        System.out.println("[UploadService] lobfile upload-url: http://127.0.0.1:" + service.getPort() + "/lobfile");
    }
}
