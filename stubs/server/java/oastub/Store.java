// Stand-in for the app's OA server: its in-memory store, seeded from the data file (company,
// departments, users with passwords, profiles, rights, reminders, app tiles, weather), and the work
// each path does on it. Replies are Maps and Lists in the shapes the app parses.
package oastub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Store {
    /** The workbench tiles of ind/data.php in the app's order; reminders name one of these. */
    static final String[] TILES = {"email", "attend", "notify", "workflow", "calendar", "diary",
            "news", "note", "task", "report", "file_personal", "file_public"};

    private final Map<String, Object> company;
    private final List<Map<String, Object>> depts;
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> apps;
    private final List<Map<String, Object>> appGroups;
    private final List<Map<String, Object>> weather;
    /** PHPSESSID -> uid */
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    public Store(File dataFile) throws IOException {
        Map<String, Object> data = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        company = (Map<String, Object>) data.get("company");
        depts = (List<Map<String, Object>>) data.get("depts");
        users = (List<Map<String, Object>>) data.get("users");
        apps = (List<Map<String, Object>>) data.get("apps");
        appGroups = (List<Map<String, Object>>) data.get("app_groups");
        weather = (List<Map<String, Object>>) data.get("weather");
    }

    /** One login.php attempt: type "2" with the user's fields, "1" wrong password, "0" no such user. */
    public Map<String, Object> login(String name, String password, String base) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        Map<String, Object> user = find(users, "user_id", name);
        if (user == null) {
            reply.put("uid", "");
            reply.put("type", "0");
            return reply;
        }
        if (!str(user, "password").equals(password)) {
            reply.put("uid", "");
            reply.put("type", "1");
            return reply;
        }
        String loginToken = token(16);
        user.put("login_token", loginToken);
        Map<String, Object> dept = find(depts, "did", str(user, "did"));
        reply.put("uid", str(user, "uid"));
        reply.put("type", "2");
        reply.put("user_id", str(user, "user_id"));
        reply.put("name", str(user, "name"));
        reply.put("img", img(base, str(user, "avatar")));
        reply.put("is_p", str(user, "is_p"));
        reply.put("bbs", str(user, "bbs"));
        reply.put("did", str(user, "did"));
        reply.put("dname", dept == null ? "" : str(dept, "dname"));
        reply.put("pname", str(user, "priv"));
        reply.put("ename", str(company, "ename"));
        reply.put("ban", str(company, "ban"));
        reply.put("user_token", str(company, "user_token"));
        reply.put("login_token", loginToken);
        return reply;
    }

    /** A new session of a user who logged in; returns its PHPSESSID. */
    public String openSession(String uid) {
        String id = token(13);
        sessions.put(id, uid);
        return id;
    }

    /** The user of a session, else the one the login token was given to, else null. */
    public Map<String, Object> sessionUser(String sessionId, String loginToken) {
        String uid = sessionId == null ? null : sessions.get(sessionId);
        if (uid != null) {
            return find(users, "uid", uid);
        }
        if (loginToken != null && !loginToken.isEmpty()) {
            return find(users, "login_token", loginToken);
        }
        return null;
    }

    /** job/a/data.php flag 1: the user's favourite apps grouped by app group, under "favor2". */
    public Map<String, Object> favourites(Map<String, Object> user, String base) {
        List<Object> favor = (List<Object>) user.get("favor");
        boolean admin = "1".equals(str(user, "is_p"));
        List<Object> groups = new ArrayList<Object>();
        for (Map<String, Object> group : appGroups) {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> app : apps) {
                if (!str(app, "tid").equals(str(group, "tid")) || !favor.contains(str(app, "aid"))
                        || ("1".equals(str(app, "admin")) && !admin)) {
                    continue;
                }
                Map<String, Object> bean = new LinkedHashMap<String, Object>();
                bean.put("aid", str(app, "aid"));
                bean.put("aname", str(app, "aname"));
                bean.put("code_type", str(app, "code_type"));
                bean.put("img", img(base, str(app, "img")));
                bean.put("path_url", str(app, "path_url"));
                bean.put("tid", str(app, "tid"));
                list.add(bean);
            }
            if (!list.isEmpty()) {
                Map<String, Object> g = new LinkedHashMap<String, Object>();
                g.put("tid", str(group, "tid"));
                g.put("tname", str(group, "tname"));
                g.put("app", list);
                groups.add(g);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("favor2", groups);
        return reply;
    }

    /**
     * ind/data.php flag 1: one entry per workbench tile (num = the user's unread reminders of that
     * tile, read = "1" when the user may open it), then a 13th entry whose num is all unread ones.
     */
    public List<Object> tiles(Map<String, Object> user) {
        List<Object> modules = (List<Object>) user.get("modules");
        List<Map<String, Object>> reminders = (List<Map<String, Object>>) user.get("reminders");
        List<Object> reply = new ArrayList<Object>();
        int total = 0;
        for (String tile : TILES) {
            int num = 0;
            for (Map<String, Object> r : reminders) {
                if (tile.equals(str(r, "module")) && "0".equals(str(r, "read"))) {
                    num++;
                }
            }
            total += num;
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            entry.put("num", String.valueOf(num));
            entry.put("read", modules.contains(tile) ? "1" : "0");
            reply.add(entry);
        }
        Map<String, Object> todo = new LinkedHashMap<String, Object>();
        todo.put("num", String.valueOf(total));
        todo.put("read", "1");
        reply.add(todo);
        return reply;
    }

    /** my/data.php flag 1: the user's profile under key "1". */
    public Map<String, Object> profile(Map<String, Object> user, String base) {
        Map<String, Object> dept = find(depts, "did", str(user, "did"));
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("uid", str(user, "uid"));
        p.put("user_id", str(user, "user_id"));
        p.put("name", str(user, "name"));
        p.put("img", img(base, str(user, "avatar")));
        p.put("priv", str(user, "priv"));
        p.put("did", str(user, "did"));
        p.put("dept", dept == null ? "" : str(dept, "dname"));
        p.put("sex", str(user, "sex"));
        p.put("tel", str(user, "tel"));
        p.put("email", str(user, "email"));
        p.put("birthday", str(user, "birthday"));
        p.put("bbs", str(user, "bbs"));
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("1", p);
        return reply;
    }

    /** right/a/data.php flag 1: info, files, log, schedule, task, to-do, settings as 0/1. */
    public List<Object> rights(Map<String, Object> user) {
        List<Object> reply = new ArrayList<Object>();
        for (Object r : (List<Object>) user.get("rights")) {
            reply.add(Integer.valueOf(r.toString()));
        }
        return reply;
    }

    /** communication/a/data.php flag 1: the department tree from the top, with each one's users. */
    public List<Object> deptTree(String parent, String base) {
        List<Object> reply = new ArrayList<Object>();
        for (Map<String, Object> dept : depts) {
            if (!str(dept, "parent").equals(parent)) {
                continue;
            }
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("did", str(dept, "did"));
            d.put("dname", str(dept, "dname"));
            List<Object> members = new ArrayList<Object>();
            for (Map<String, Object> user : users) {
                if (str(user, "did").equals(str(dept, "did"))) {
                    Map<String, Object> u = new LinkedHashMap<String, Object>();
                    u.put("uid", str(user, "uid"));
                    u.put("name", str(user, "name"));
                    u.put("avatar", img(base, str(user, "avatar")));
                    members.add(u);
                }
            }
            d.put("user", members);
            List<Object> child = deptTree(str(dept, "did"), base);
            if (!child.isEmpty()) {
                d.put("child", child);
            }
            reply.add(d);
        }
        return reply;
    }

    /** communication/a/data.php flag 2: the address book, every user with phone, department and role. */
    public List<Object> addressBook(String base) {
        List<Object> reply = new ArrayList<Object>();
        for (Map<String, Object> user : users) {
            Map<String, Object> dept = find(depts, "did", str(user, "did"));
            Map<String, Object> u = new LinkedHashMap<String, Object>();
            u.put("uid", str(user, "uid"));
            u.put("name", str(user, "name"));
            u.put("avatar", img(base, str(user, "avatar")));
            u.put("phone", str(user, "tel"));
            u.put("dname", dept == null ? "" : str(dept, "dname"));
            u.put("pname", str(user, "priv"));
            reply.add(u);
        }
        return reply;
    }

    /** today/a/data.php: the weather of a city; a city the store does not know gets empty fields. */
    public Map<String, Object> weather(String city, String base) {
        Map<String, Object> w = find(weather, "city", city);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("city", city);
        reply.put("weather", w == null ? "" : str(w, "weather"));
        reply.put("temperature", w == null ? "" : str(w, "temperature"));
        reply.put("cur_temperature", w == null ? "" : str(w, "cur_temperature"));
        reply.put("img", w == null ? "" : img(base, str(w, "img")));
        return reply;
    }

    static String img(String base, String file) {
        return file.isEmpty() ? "" : base + "/app/img/" + file;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) {
            if (str(m, key).equals(value)) {
                return m;
            }
        }
        return null;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
