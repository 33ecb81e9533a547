// Stand-in for the timetable update server: answers /bdo/version.php with {"version": N} and
// /bdo/tm-401.php with the timetable database file it is given, on loopback.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Point the app at it with the system property bdocompanion.update.server set to baseUrl().
 * The key in the download query is not checked.
 */
public final class UpdateServer {

    private final HttpServer server;

    private UpdateServer(int port, int version, File timetableDb) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/bdo/version.php", exchange ->
                send(exchange, "application/json",
                        ("{\"version\": " + version + "}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/bdo/tm-401.php", exchange ->
                send(exchange, "application/octet-stream", Files.readAllBytes(timetableDb.toPath())));
        server.start();
    }

    /** Starts a server on a free port. */
    public static UpdateServer start(int version, File timetableDb) throws IOException {
        return new UpdateServer(0, version, timetableDb);
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** For a run by hand: java updateserver.UpdateServer PORT VERSION TIMETABLE_DB */
    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                new File(args[2]));
        System.out.println(server.baseUrl());
    }
}
