package com.calderio.colorful.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A stand-in for the update server, which cannot be reached from here: a local HTTP server that
 * answers every GET with AppVersion.json (the file beside this one), or with the status and body
 * given to serve(). Point the app at it with the system property colorful.update.url = url().
 */
public final class UpdateServerStandIn implements AutoCloseable {
    public static final String APP_VERSION_JSON = read();

    private final HttpServer server;
    private volatile int status = 200;
    private volatile String body = APP_VERSION_JSON;

    /** Listens on the loopback address; port 0 picks a free port. */
    public UpdateServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/AppVersion/AppVersion.json";
    }

    public void serve(int status, String body) {
        this.status = status;
        this.body = body;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static String read() {
        try {
            return new String(Files.readAllBytes(Paths.get("stubs/host/com/calderio/colorful/standin/AppVersion.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
