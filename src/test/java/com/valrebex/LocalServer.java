/*
 * Binds to the loopback address on port 0 so the system picks a free port, which url reads back.
 * Requests are served on a cached thread pool. That is why pages is a concurrent map and the log a
 * synchronized list: tests may fill or read them while the server runs.
 */
package com.valrebex;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/** A test's own local server: answers a path with its page (else 404) and logs each request. */
public class LocalServer {

    private final HttpServer server;
    public final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public LocalServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Each path is logged before lookup, so requests answered with 404 still count. Only
            // the path is kept, without the query.
            log.add(path);
            byte[] page = pages.get(path);
            // A length of -1 sends no body for a 404; otherwise the exact page length is declared.
            exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (page != null) {
                    out.write(page);
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public boolean got(String path) {
        return log.contains(path);
    }

    public int count(String path) {
        return Collections.frequency(log, path);
    }

    public void stop() {
        server.stop(0);
    }
}
