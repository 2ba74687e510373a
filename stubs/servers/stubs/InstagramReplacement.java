/*
 * A small working replacement of Instagram, for the tests and the start command, which can't
 * reach the real one. Over https on 127.0.0.1:443 (the hosts file sends Instagram's hosts there)
 * it serves the posts that it is given, a folder each under its folder: picture.jpg, video.mp4
 * for a video post, and caption.txt.
 *   https://www.instagram.com/p/<post>/                     the post page, whose lines hold the
 *                                                           picture's address (none for a video
 *                                                           post without picture.jpg) and, for a
 *                                                           video, the video's after it
 *   https://api.instagram.com/publicapi/oembed/?url=<page>  the oembed answer on one line
 *   https://www.instagram.com/media/<post>.jpg and .mp4     the media files
 * An unknown post or a missing file is a 404; a post without caption.txt gets no oembed answer
 * (the connection closes). Its key is the build's trust store
 * (javax.net.ssl.trustStore), made for those two hosts.
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class InstagramReplacement {
    private static final Pattern POST = Pattern.compile("/p/([^/?&]+)");
    private static final String MEDIA = "https://www.instagram.com/media/";

    private static File posts;
    private static HttpsServer server;

    /** Serves the posts under folder; the first call starts the server. */
    public static synchronized void serve(File folder) throws Exception {
        posts = folder;
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", InstagramReplacement::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = null;
        if (path.startsWith("/media/")) {
            String name = path.substring("/media/".length());
            File file = new File(new File(posts, name.replaceAll("\\.(jpg|mp4)$", "")),
                    name.endsWith(".mp4") ? "video.mp4" : "picture.jpg");
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        } else {
            boolean oembed = path.equals("/publicapi/oembed/");
            Matcher post = POST.matcher(oembed && query != null ? query : path);
            File folder = post.find() ? new File(posts, post.group(1)) : null;
            if (folder != null && folder.isDirectory()) {
                body = (oembed ? oembed(folder) : page(folder)).getBytes(UTF_8);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static String page(File post) {
        String media = MEDIA + post.getName();
        boolean video = new File(post, "video.mp4").isFile();
        return "<html>\n<head>\n"
                + (new File(post, "picture.jpg").isFile() || !video
                        ? "<meta property=\"og:image\" content=\"" + media + ".jpg\" />\n" : "")
                + (video
                        ? "<meta property=\"og:video\" content=\"" + media + ".mp4\" />\n" : "")
                + "</head>\n<body></body>\n</html>\n";
    }

    private static String oembed(File post) throws IOException {
        String caption = new String(Files.readAllBytes(new File(post, "caption.txt").toPath()), UTF_8).trim();
        return "{\"version\":\"1.0\",\"provider_name\":\"Instagram\",\"provider_url\":\"https://www.instagram.com\","
                + "\"title\":" + json(caption) + ",\"html\":" + json("<blockquote>" + caption + "</blockquote>")
                + "}\n";
    }

    /** A JSON string, as a JSON writer writes it: non-ASCII characters as \\uXXXX. */
    private static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
