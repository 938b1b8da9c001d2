// Stand-in for the app's OA server: a JDK HTTP server on 127.0.0.1 serving the paths and flags the
// app calls (login.php with its PHPSESSID session, the start screens' data.php paths, the images
// they link to), each answered from the Store seeded by the data file, as GBK text.
package oastub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class OaServer {
    private static final Charset GBK = Charset.forName("GBK");

    private final int port;
    private final File dataFile;
    private HttpServer server;
    private Store store;

    /** Port from the system property oa.port (0 = a free port), data from oa.data. */
    public OaServer() {
        this(Integer.getInteger("oa.port", 0));
    }

    public OaServer(int port) {
        this(port, System.getProperty("oa.data", "stubs/server/data.json"));
    }

    public OaServer(int port, String dataFile) {
        this.port = port;
        this.dataFile = new File(dataFile);
    }

    /** Seeds a fresh store from the data file and starts listening. */
    public void start() throws IOException {
        store = new Store(dataFile);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply(exchange, 500, "server error", null);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The port actually bound. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to give the app as its regUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/app/img/")) {
            File file = new File(new File(dataFile.getAbsoluteFile().getParentFile(), "img"),
                    new File(path.substring("/app/img/".length())).getName());
            if (!file.isFile()) {
                reply(exchange, 404, "not found", null);
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            return;
        }
        Map<String, String> params = params(exchange);
        String flag = param(params, "flag");
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = host == null ? getUrl() : "http://" + host;

        if (path.equals("/app/web/login.php") && flag.equals("1")) {
            Map<String, Object> result = store.login(param(params, "name"),
                    param(params, "password"), base);
            String cookie = null;
            if ("2".equals(result.get("type"))) {
                cookie = "PHPSESSID=" + store.openSession((String) result.get("uid")) + "; path=/";
            }
            reply(exchange, 200, Json.write(result), cookie);
            return;
        }
        if (path.equals("/app/web/today/a/data.php")) {
            reply(exchange, 200, Json.write(store.weather(param(params, "city"), base)), null);
            return;
        }

        Object result = null;
        boolean known = flag.equals("1") && (path.equals("/app/web/job/a/data.php")
                || path.equals("/app/web/ind/data.php") || path.equals("/app/web/my/data.php")
                || path.equals("/app/web/right/a/data.php")
                || path.equals("/app/web/communication/a/data.php"))
                || flag.equals("2") && path.equals("/app/web/communication/a/data.php");
        if (!known) {
            reply(exchange, 404, "not found", null);
            return;
        }
        Map<String, Object> user = store.sessionUser(cookie(exchange, "PHPSESSID"),
                param(params, "login_token"));
        if (user == null) {
            reply(exchange, 403, "not logged in", null);
            return;
        }
        if (path.equals("/app/web/job/a/data.php")) {
            result = store.favourites(user, base);
        } else if (path.equals("/app/web/ind/data.php")) {
            result = store.tiles(user);
        } else if (path.equals("/app/web/my/data.php")) {
            result = store.profile(user, base);
        } else if (path.equals("/app/web/right/a/data.php")) {
            result = store.rights(user);
        } else if (flag.equals("2")) {
            result = store.addressBook(base);
        } else {
            result = store.deptTree("0", base);
        }
        reply(exchange, 200, Json.write(result), null);
    }

    private static void reply(HttpExchange exchange, int status, String text, String cookie)
            throws IOException {
        byte[] bytes = text.getBytes(GBK);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
        if (cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    /** Query and form body parameters (first value of each name), decoded by the body's charset. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String charset = "UTF-8";
        if (type != null && type.toLowerCase().contains("charset=")) {
            charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
        }
        addParams(params, exchange.getRequestURI().getRawQuery(), charset);
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            addParams(params, new String(body.toByteArray(), "ISO-8859-1"), charset);
        }
        return params;
    }

    private static void addParams(Map<String, String> params, String raw, String charset)
            throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
    }

    private static String param(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private static String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    /** Runs the server alone: [port] [data file]; it serves until the process is stopped. */
    public static void main(String[] args) throws IOException {
        OaServer server = args.length > 1 ? new OaServer(Integer.parseInt(args[0]), args[1])
                : args.length > 0 ? new OaServer(Integer.parseInt(args[0])) : new OaServer();
        server.start();
        System.out.println("OA stand-in server at " + server.getUrl());
    }
}
