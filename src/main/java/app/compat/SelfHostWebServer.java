/*
 * Runs a JDK HttpServer on one port and answers each request with the current contents of the zip
 * file. The constructor starts the server at once; if binding fails, the error is logged and
 * server stays null. In that case stop still runs the callback, passing false. stop halts the
 * server with no grace delay and tells the callback whether a server had been running.
 */
package app.compat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * Serves the built zip over HTTP on every path, read fresh on each request; 404 while it is missing.
 */
public class SelfHostWebServer {
    private final File zip;
    private HttpServer server;
    private Consumer<Boolean> stopCallback;

    public SelfHostWebServer(Plugin plugin, File zip, int port) {
        this.zip = zip;
        try {
            // A backlog of 0 lets the system choose its default queue length.
            server = HttpServer.create(new InetSocketAddress(port), 0);
            server.createContext("/", this::serve);
            server.start();
        } catch (IOException ex) {
            server = null;
            ConsoleLog.error("[Host] Can't start the self-host webserver on port " + port + " (" + plugin.getName() + ")", ex);
        }
    }

    public void setStopCallback(Consumer<Boolean> stopCallback) {
        this.stopCallback = stopCallback;
    }

    /**
     * Returns once the port is free again.
     */
    public void stop() {
        boolean running = server != null;
        if (running) {
            server.stop(0);
            server = null;
        }
        if (stopCallback != null) {
            stopCallback.accept(running);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        // try-with-resources closes the exchange on every way out, including the 404 and HEAD
        // returns.
        try (exchange) {
            if (!zip.isFile()) {
                // A length of -1 means no response body is sent.
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            // The whole file is read into memory for each request, so a new build is picked up
            // without restarting the server.
            byte[] body = Files.readAllBytes(zip.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochMilli(zip.lastModified()).atZone(ZoneOffset.UTC)));
            // HEAD sets Content-Length by hand and sends -1 for no body, so clients still learn
            // the size without getting the bytes.
            if (exchange.getRequestMethod().equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
