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
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OaServer {
    private static final Charset GBK = Charset.forName("GBK");

    private final int port;
    private final File dataFile;
    private HttpServer server;
    private Store store;
    /** The groups of jobs' paths kept in files of their own, asked in turn. */
    private final List<Area> areas = new ArrayList<Area>();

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
        areas.clear();
        areas.add(new TongdaArea(store));
        areas.add(new SnsArea(store));
        areas.add(new NoticeArea(store));
        areas.add(new OrgArea(store));
        areas.add(new AttendArea(store));
        areas.add(new JappArea(store));
        areas.add(new MailArea(store));
        areas.add(new ScheduleArea(store));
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
            // an avatar uploaded through person/data.php
            byte[] avatar = store.avatar(file.getName());
            if (avatar != null) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                exchange.getResponseHeaders().set("Content-Type",
                        type == null ? "application/octet-stream" : type);
                exchange.sendResponseHeaders(200, avatar.length);
                exchange.getResponseBody().write(avatar);
                return;
            }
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
        // the to-do center and its items, the web pages, attachments
        if (center(exchange, path, flag, params, base)) {
            return;
        }
        Request request = new Request(exchange, path, params, base, store);
        for (Area area : areas) {
            if (area.serve(request)) {
                return;
            }
        }

        Object result = null;
        boolean known = flag.equals("1") && (path.equals("/app/web/job/a/data.php")
                || path.equals("/app/web/ind/data.php") || path.equals("/app/web/my/data.php")
                || path.equals("/app/web/right/a/data.php")
                || path.equals("/app/web/communication/a/data.php"))
                || flag.equals("2") && path.equals("/app/web/communication/a/data.php");
        // person/data.php, set/a/data.php, out.php
        known = known
                || (flag.equals("1") || flag.equals("2")) && path.equals("/app/web/person/data.php")
                || flag.equals("1") && (path.equals("/app/web/set/a/data.php")
                || path.equals("/app/web/out.php"));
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
        Object account = account(exchange, path, flag, params, user, base);
        if (account != null) {
            reply(exchange, 200, Json.write(account), null);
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

    /** My card and its edit, the password, the logout; null for another path. */
    @SuppressWarnings("unchecked")
    private Object account(HttpExchange exchange, String path, String flag, Map<String, String> params,
            Map<String, Object> user, String base) {
        if (path.equals("/app/web/person/data.php") && flag.equals("1")) {
            return store.person(param(params, "uid"), base);
        }
        if (path.equals("/app/web/person/data.php")) {
            Upload img = ((Map<String, Upload>) exchange.getAttribute(FILES)).get("img");
            return store.savePerson(user, params, img == null ? null : img.data,
                    img == null ? null : img.fileName);
        }
        if (path.equals("/app/web/set/a/data.php")) {
            return store.changePassword(user, param(params, "old_password"),
                    param(params, "new_password"));
        }
        if (path.equals("/app/web/out.php")) {
            return store.logout(cookie(exchange, "PHPSESSID"), user);
        }
        return null;
    }

    /**
     * The to-do center (task_center), the items its entries open, the schedule and
     * attendance pages, attachments (/app/get.php?fid=); false for another path or flag.
     */
    private boolean center(HttpExchange exchange, String path, String flag,
            Map<String, String> params, String base) throws IOException {
        boolean get = flag.isEmpty() && param(params, "ntype").equals("get");
        boolean news = path.equals("/app/web/news/a/data.php");
        if (!(flag.isEmpty() && path.equals("/app/web/task_center/a/data.php")
                || flag.equals("100") && path.equals("/app/web/mail/a/data.php")
                || get && (news || path.equals("/app/web/notice/a/data.php"))
                || flag.equals("3") && path.equals("/app/web/daily/a/data.php")
                || flag.equals("1") && (path.equals("/app/web/calendar/a/data.php")
                || path.equals("/app/web/knowledge_center/a/data.php"))
                || path.equals("/app/web/calendar/p/index.php")
                || path.equals("/app/web/attend/p/index.php")
                || path.equals("/app/get.php") && !param(params, "fid").isEmpty())) {
            return false;
        }
        Map<String, Object> user = store.sessionUser(cookie(exchange, "PHPSESSID"),
                param(params, "login_token"));
        if (user == null) {
            reply(exchange, 403, "not logged in", null);
            return true;
        }
        Object result;
        if (path.equals("/app/get.php")) {
            File file = store.attachment(param(params, "fid"));
            if (file == null || !file.isFile()) {
                reply(exchange, 404, "not found", null);
                return true;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            String type = java.net.URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type",
                    type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            return true;
        } else if (path.endsWith("/p/index.php")) {
            Map<String, Object> owner = store.pageUser(param(params, "uid"),
                    param(params, "user_id"), user);
            reply(exchange, 200, path.startsWith("/app/web/calendar/")
                    ? store.schedulePage(owner, user) : store.attendPage(owner), null);
            return true;
        } else if (path.equals("/app/web/task_center/a/data.php")) {
            result = store.taskCenter(user, base);
        } else if (path.equals("/app/web/mail/a/data.php")) {
            result = store.mail(user, param(params, "mid"), param(params, "sms"), base);
        } else if (get) {
            result = store.notice(user, news, param(params, "nid"), param(params, "sms_id"), base);
        } else if (path.equals("/app/web/daily/a/data.php")) {
            result = store.diary(user, param(params, "dia_id"), param(params, "sms_id"));
        } else if (path.equals("/app/web/calendar/a/data.php")) {
            result = store.schedule(user, param(params, "cid"), param(params, "sms_id"));
        } else {
            result = store.knowFile(user, param(params, "fid"), base);
        }
        reply(exchange, 200, Json.write(result), null);
        return true;
    }

    static void reply(HttpExchange exchange, int status, String text, String cookie)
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

    /** The exchange attribute holding the files of a multipart body by field name (see params). */
    static final String FILES = "files";

    /** A file posted in a multipart body. */
    static class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /**
     * Query and form body parameters (the last value of a repeated name, as PHP keeps it), decoded
     * by the body's charset, in the order their names first come;
     * a multipart body's text parts are parameters too, its files go to the FILES attribute.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String charset = "UTF-8";
        if (type != null && type.toLowerCase().contains("charset=")) {
            charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
        }
        addParams(params, exchange.getRequestURI().getRawQuery(), charset);
        exchange.setAttribute(FILES, new HashMap<String, Upload>());
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            addParams(params, new String(body(exchange), "ISO-8859-1"), charset);
        } else if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            addParts(exchange, params, body(exchange), type);
        }
        return params;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        return body.toByteArray();
    }

    /** The parts of a multipart/form-data body: text parts into params, files into FILES. */
    @SuppressWarnings("unchecked")
    private static void addParts(HttpExchange exchange, Map<String, String> params, byte[] body,
            String type) throws IOException {
        Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type);
        if (!boundary.find()) {
            return;
        }
        Map<String, Upload> files = (Map<String, Upload>) exchange.getAttribute(FILES);
        // one char a byte, so indexes into text are indexes into body
        String text = new String(body, "ISO-8859-1");
        String delimiter = "--" + boundary.group(1);
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int start = text.indexOf("\r\n", pos) + 2;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, start);
            if (start < 2 || headersEnd < 0 || next < 0) {
                return;
            }
            String headers = text.substring(start, headersEnd);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            Matcher name = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"").matcher(headers);
            Matcher charset = Pattern.compile("(?i)charset=([^;\\s]+)").matcher(headers);
            if (name.find()) {
                if (fileName.find()) {
                    files.put(name.group(1), new Upload(new String(
                            fileName.group(1).getBytes("ISO-8859-1"), "UTF-8"), content));
                } else {
                    params.put(name.group(1), new String(content,
                            charset.find() ? charset.group(1) : "UTF-8"));
                }
            }
            pos = next + 2;
        }
    }

    private static void addParams(Map<String, String> params, String raw, String charset)
            throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        // Each name is kept exactly as sent, and only its last value is kept. PHP differs: it
        // turns a name ending in [] into an array of all its values, and it changes dots and
        // spaces in names to underscores. So a[]=1&a[]=2 gives the key "a[]" with the value "2"
        // here, where PHP would give an array under "a".
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
            params.put(name, value);
        }
    }

    private static String param(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    static String cookie(HttpExchange exchange, String name) {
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
