import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Stand-in for the web server of the page that holds the applet. It serves the code base on
 * localhost from the given folders (the first that holds a file wins) and stores what is posted to
 * a path as STORE/<last path segment>.html (form field content, decoded with the request's charset,
 * UTF-8 when none is named), answering as a server-side script would.
 * Usage: PageServer PORT STORE FOLDER...
 */
public class PageServer implements HttpHandler {
    final File store;
    final File[] roots;

    PageServer(File store, File[] roots) {
        this.store = store;
        this.roots = roots;
    }

    public static HttpServer start(int port, File store, File[] roots) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new PageServer(store, roots));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        File[] roots = new File[args.length - 2];
        for (int i = 0; i < roots.length; i++)
            roots[i] = new File(args[i + 2]);
        start(Integer.parseInt(args[0]), new File(args[1]), roots);
        System.out.println("Serving on http://localhost:" + args[0] + "/");
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                String body = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
                String charset = at < 0 ? "UTF-8" : type.substring(at + 8).split(";")[0].trim();
                String content = body;
                String[] fields = body.split("&");
                for (int i = 0; i < fields.length; i++)
                    if (fields[i].startsWith("content="))
                        content = URLDecoder.decode(fields[i].substring(8), charset);
                store.mkdirs();
                File file = new File(store, path.substring(path.lastIndexOf('/') + 1) + ".html");
                OutputStream out = new FileOutputStream(file);
                out.write(content.getBytes("UTF-8"));
                out.close();
                answer(exchange, 200, "text/html", ("<html><body>Stored " + content.length() + " characters.</body></html>").getBytes("UTF-8"));
                return;
            }
            for (int i = 0; i < roots.length; i++) {
                File file = new File(roots[i], path.substring(1));
                if (file.isFile() && !path.contains("..")) {
                    answer(exchange, 200, type(path), Files.readAllBytes(file.toPath()));
                    return;
                }
            }
            answer(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    static String type(String path) {
        if (path.endsWith(".jnlp"))
            return "application/x-java-jnlp-file";
        if (path.endsWith(".jar"))
            return "application/java-archive";
        if (path.endsWith(".gif"))
            return "image/gif";
        if (path.endsWith(".html") || path.endsWith(".htm"))
            return "text/html";
        return "text/plain";
    }

    static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
