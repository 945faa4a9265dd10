// Stand-in for the game's online config host: serves one JSON text at /config.json on 127.0.0.1.
// Use: System.setProperty("config.url", new ConfigServer(json).url()) before Device.start().
package com.jalrabex.princesscoloring.device;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConfigServer {
    private final HttpServer server;
    /** Requests served so far. */
    public volatile int hits;

    public ConfigServer(File json) throws IOException {
        this(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
    }

    public ConfigServer(String json) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        server.createContext("/config.json", ex -> {
            hits++;
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json";
    }

    public void stop() {
        server.stop(0);
    }
}
