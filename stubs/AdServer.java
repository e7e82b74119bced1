/*
 * Ad server stand-in: not the real ad service, only enough for the app to show an ad here. It
 * listens on localhost, and the app's HTTP reaches it through http.proxyHost and http.proxyPort,
 * so whatever host a request names, a path ending in .png gets that file from beside the JSON
 * file, and any other path gets the JSON file itself.
 *
 * Usage: java stubs/AdServer.java stubs/ad.json 8089
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdServer {
    public static void main(String[] args) throws Exception {
        Path json = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = Files.readAllBytes(path.endsWith(".png") ? json.resolveSibling(Path.of(path).getFileName()) : json);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Ad server on localhost:" + args[1]);
    }
}
