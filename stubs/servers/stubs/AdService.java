/*
 * A plain stand-in of the ad service, for the tests and the start command: not the service, only
 * what lets the app's ad code run. Over http on 127.0.0.1:80 (the hosts file sends every host of
 * the service there) it answers each request with the file of the same path under the folder
 * that it is given (ads.svc/gbm for ads.svc/gbm/, ad.aspx, the images), empty where there is
 * none, and records each request with its form fields.
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdService {

    /** A request that the stand-in had: its path and its form fields, from the query and the body. */
    public static class Request {
        public final String path;
        public final Map<String, String> fields = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        private void read(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                String[] field = pair.split("=", 2);
                fields.put(URLDecoder.decode(field[0], UTF_8),
                        field.length > 1 ? URLDecoder.decode(field[1], UTF_8) : "");
            }
        }
    }

    public static final List<Request> requests = new CopyOnWriteArrayList<>();

    private static File files;
    private static HttpServer server;

    /** Answers from the files under folder and forgets the requests so far; the first call starts the server. */
    public static synchronized void serve(File folder) throws IOException {
        files = folder;
        requests.clear();
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", AdService::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestURI().getPath());
        request.read(exchange.getRequestURI().getRawQuery());
        request.read(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        requests.add(request);
        File file = new File(files, request.path.replaceAll("^/+|/+$", ""));
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
