/*
 * Stand-in for the web server of an M4 Series (CPU21) device, as the IDE reads it: HTTP on
 * 127.0.0.1 (port 80 by default, as the IDE asks) serving the device's /data/status.txt ("idle" or
 * "run") and /data/version.conf (the properties of the program it runs) from the data/ folder of
 * the device directory, which the device's eplc.sh (stubs/plcsim/eplc.sh) keeps up to date. Like
 * the device it wants HTTP basic authentication (any user and password) and answers 401 without.
 *
 * java stubs/m4/M4Http.java DEVICE_DIR [PORT]      (PORT 0 picks a free one)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class M4Http {

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[0], "data").toAbsolutePath().normalize();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        server.createContext("/data/", exchange -> serve(exchange, data));
        server.start();
        System.out.println("m4 http 127.0.0.1:" + server.getAddress().getPort() + " serving " + data);
        System.out.println("ready");
    }

    static void serve(HttpExchange exchange, Path data) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Path file = data.resolve(exchange.getRequestURI().getPath().substring("/data/".length())).normalize();
        int status;
        byte[] body;
        if (auth == null || !auth.startsWith("Basic ")) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"device\"");
            status = 401;
            body = "authorization required\n".getBytes();
        } else if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            status = 404;
            body = "not found\n".getBytes();
        } else {
            status = 200;
            body = Files.readAllBytes(file);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
