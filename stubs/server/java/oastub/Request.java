// Stand-in for the app's OA server: one request as an Area sees it, with the ways to answer it.
package oastub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

public class Request {
    public final String path;
    public final String flag;
    /** http://host:port as the app called it, for links in replies. */
    public final String base;
    final HttpExchange exchange;
    private final Map<String, String> params;
    private final Store store;

    Request(HttpExchange exchange, String path, Map<String, String> params, String base, Store store) {
        this.exchange = exchange;
        this.path = path;
        this.params = params;
        this.flag = param("flag");
        this.base = base;
        this.store = store;
    }

    /** A query or form parameter, "" when absent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public Map<String, String> params() {
        return params;
    }

    /** A file of a multipart body by its field name, or null. */
    @SuppressWarnings("unchecked")
    public OaServer.Upload file(String name) {
        return ((Map<String, OaServer.Upload>) exchange.getAttribute(OaServer.FILES)).get(name);
    }

    /** The logged-in user of the request's session (or login_token); null after answering 403. */
    public Map<String, Object> user() throws IOException {
        Map<String, Object> user = store.sessionUser(OaServer.cookie(exchange, "PHPSESSID"),
                param("login_token"));
        if (user == null) {
            text(403, "not logged in");
        }
        return user;
    }

    /** Answers 200 with the value as JSON text (GBK). */
    public void json(Object value) throws IOException {
        OaServer.reply(exchange, 200, Json.write(value), null);
    }

    /** Answers with plain text or an HTML page (GBK). */
    public void text(int status, String text) throws IOException {
        OaServer.reply(exchange, status, text, null);
    }

    /** Answers 200 with a file's bytes, typed by its name. */
    public void bytes(byte[] data, String name) throws IOException {
        String type = URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, data.length);
        exchange.getResponseBody().write(data);
    }
}
