package giftcode;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the gift code auth server, a licence server whose codes unlock the games: it can't
 * be had, so this one, on 127.0.0.1, serves each app's auther.php and refuses every code. It answers
 * as the client reads it: a two-character status other than "0:", then the message.
 */
public final class AuthServer {
    private static final String[] APPS = {"speedx", "shakytower", "plushwar"};

    /** Starts the server on the given port (0 takes a free one) and returns it running. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String app : APPS) {
            server.createContext("/" + app + "_auth_server/auther.php", exchange -> {
                String query = exchange.getRequestURI().getRawQuery();
                String code = null;
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("k=")) code = URLDecoder.decode(pair.substring(2), "UTF-8");
                }
                String answer = code == null || code.isEmpty() ? "2:No gift code given" : "1:Gift code " + code + " is not valid";
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        return server;
    }
}
