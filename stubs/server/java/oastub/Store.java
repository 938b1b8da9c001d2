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
    /** The whole data file, for the areas' own top-level keys. */
    private final Map<String, Object> data;
    private final File dataDir;

    public Store(File dataFile) throws IOException {
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        data = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        company = (Map<String, Object>) data.get("company");
        depts = (List<Map<String, Object>>) data.get("depts");
        users = (List<Map<String, Object>>) data.get("users");
        apps = (List<Map<String, Object>>) data.get("apps");
        appGroups = (List<Map<String, Object>>) data.get("app_groups");
        weather = (List<Map<String, Object>>) data.get("weather");
        loadCenter(data, dataFile);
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
        // the company's licence: 5 past its end date, 6 more users than its trial allows, 7 a user
        // new to the app when as many as it allows use it
        int appUsers = 0;
        for (Map<String, Object> u : users) {
            appUsers += str(u, "app").equals("1") ? 1 : 0;
        }
        String[] end = str(company, "end_date").split("\\D+");
        String refused = java.time.LocalDate.now().isAfter(java.time.LocalDate.of(Integer.parseInt(end[0]),
                Integer.parseInt(end[1]), Integer.parseInt(end[2]))) ? "5"
                : users.size() > Integer.parseInt(str(company, "trial_users")) ? "6"
                : !str(user, "app").equals("1") && appUsers >= Integer.parseInt(str(company, "app_users")) ? "7"
                : null;
        if (refused != null) {
            reply.put("uid", "");
            reply.put("type", refused);
            // the fields the splash reads before the type, empty
            for (String key : new String[] {"img", "name", "user_id", "is_p", "bbs", "ename", "user_token",
                    "login_token"}) {
                reply.put(key, "");
            }
            return reply;
        }
        user.put("app", "1");
        String loginToken = token(16);
        user.put("login_token", loginToken);
        // the last login time, shown on the user's card (person/data.php)
        user.put("last_time", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .format(java.time.LocalDateTime.now()));
        Map<String, Object> dept = find(depts, "did", str(user, "did"));
        reply.put("uid", str(user, "uid"));
        reply.put("type", "2");
        reply.put("user_id", str(user, "user_id"));
        reply.put("name", str(user, "name"));
        reply.put("img", img(base, str(user, "avatar")));
        reply.put("is_p", str(user, "is_p"));
        reply.put("bbs", str(user, "bbs"));
        reply.put("did", str(user, "did"));
        reply.put("pid", str(user, "pid"));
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
                // a user disabled in the user screen (active 1) is left out
                if (str(user, "did").equals(str(dept, "did")) && !str(user, "active").equals("1")) {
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
            if (str(user, "active").equals("1")) {
                continue;
            }
            Map<String, Object> dept = find(depts, "did", str(user, "did"));
            Map<String, Object> u = new LinkedHashMap<String, Object>();
            u.put("uid", str(user, "uid"));
            u.put("name", str(user, "name"));
            u.put("avatar", img(base, str(user, "avatar")));
            u.put("phone", str(user, "phone"));
            u.put("did", str(user, "did")); // the approval screen's colleagues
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

    // ---- Edit my info, contact card (person/data.php), change password
    // (set/a/data.php), log out (out.php) ----

    /** Avatars uploaded through person/data.php flag 2: file name -> bytes, served as /app/img/<name>. */
    private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();

    /** The fields person/data.php flag 2 saves, as the edit screen names them. */
    private static final String[] PERSON_FIELDS = {"name", "nick_name", "sex", "birthday", "phone",
            "tel", "email", "bbs"};

    /** person/data.php flag 1: the card of user uid (an empty object for an unknown one). */
    public Map<String, Object> person(String uid, String base) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        Map<String, Object> user = find(users, "uid", uid);
        if (user == null) {
            return reply;
        }
        Map<String, Object> dept = find(depts, "did", str(user, "did"));
        reply.put("uid", str(user, "uid"));
        reply.put("user_id", str(user, "user_id"));
        for (String field : PERSON_FIELDS) {
            reply.put(field, str(user, field));
        }
        // an unset birthday goes out as the app expects it
        if (str(user, "birthday").isEmpty()) {
            reply.put("birthday", "0000-00-00");
        }
        reply.put("img", img(base, str(user, "avatar")));
        reply.put("did", str(user, "did"));
        reply.put("dept", dept == null ? "" : str(dept, "dname"));
        reply.put("priv", str(user, "priv"));
        reply.put("last_time", str(user, "last_time"));
        return reply;
    }

    /**
     * person/data.php flag 2: saves the user's own profile from the posted fields and, when one
     * came, the new avatar (fileName names its type). Type "0" saved, "2" the name is another
     * user's.
     */
    public Map<String, Object> savePerson(Map<String, Object> user, Map<String, String> params,
            byte[] avatar, String fileName) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        String name = params.get("name");
        for (Map<String, Object> other : users) {
            if (other != user && name != null && name.equals(str(other, "name"))) {
                reply.put("type", "2");
                return reply;
            }
        }
        for (String field : PERSON_FIELDS) {
            if (params.containsKey(field)) {
                user.put(field, params.get(field));
            }
        }
        if (avatar != null) {
            int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
            String file = "u" + str(user, "uid") + "_" + token(4)
                    + (dot < 0 ? ".jpg" : fileName.substring(dot));
            avatars.put(file, avatar);
            user.put("avatar", file);
        }
        reply.put("type", "0");
        return reply;
    }

    /** An avatar uploaded through person/data.php, or null. */
    public byte[] avatar(String file) {
        return avatars.get(file);
    }

    /** set/a/data.php flag 1: type "0" the password changed, "1" the old one is wrong. */
    public Map<String, Object> changePassword(Map<String, Object> user, String oldPassword,
            String newPassword) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if (!str(user, "password").equals(oldPassword)) {
            reply.put("type", "1");
            return reply;
        }
        user.put("password", newPassword);
        reply.put("type", "0");
        return reply;
    }

    /** out.php flag 1: ends the session and the user's login token; type "0". */
    public Map<String, Object> logout(String sessionId, Map<String, Object> user) {
        if (sessionId != null) {
            sessions.remove(sessionId);
        }
        user.remove("login_token");
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("type", "0");
        return reply;
    }

    // ---- The to-do center (task_center/a/data.php) and the items its entries
    // open (mail, notice, news, work log, schedule, file), the schedule and attendance pages,
    // attachments (/app/get.php) ----

    /** Reminder module -> [reply key of task_center, row type the app dispatches on]. */
    private static final String[][] SECTIONS = {{"email", "mail_data", "mail"},
            {"notify", "notice_data", "notice"}, {"news", "news_data", "news"},
            {"diary", "daily_data", "daily"}, {"calendar", "cal_data", "cal"},
            {"workflow", "workflow_data", "workflow"}, {"file_personal", "file_data", "file"},
            {"file_public", "file_data", "file"}};

    private List<Map<String, Object>> mails;
    private List<Map<String, Object>> notices;
    private List<Map<String, Object>> news;
    private List<Map<String, Object>> diaries;
    private List<Map<String, Object>> schedules;
    private List<Map<String, Object>> workflows;
    private List<Map<String, Object>> knowFiles;
    private List<Map<String, Object>> attachments;
    private List<Map<String, Object>> attendRecords;
    /** The folder of the attachments' files. */
    private File filesDir;

    private void loadCenter(Map<String, Object> data, File dataFile) {
        mails = (List<Map<String, Object>>) data.get("mails");
        notices = (List<Map<String, Object>>) data.get("notices");
        news = (List<Map<String, Object>>) data.get("news");
        diaries = (List<Map<String, Object>>) data.get("diaries");
        schedules = (List<Map<String, Object>>) data.get("schedules");
        workflows = (List<Map<String, Object>>) data.get("workflows");
        knowFiles = (List<Map<String, Object>>) data.get("know_files");
        attachments = (List<Map<String, Object>>) data.get("attachments");
        attendRecords = (List<Map<String, Object>>) data.get("attend_records");
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
    }

    /**
     * task_center/a/data.php: the user's unread reminders as rows of the seven sections, newest
     * first; the row's did names the item, sms_id the reminder, a workflow row's url its page.
     */
    public Map<String, Object> taskCenter(Map<String, Object> user, String base) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        for (String[] section : SECTIONS) {
            if (!reply.containsKey(section[1])) {
                reply.put(section[1], new ArrayList<Object>());
            }
        }
        for (Map<String, Object> r : (List<Map<String, Object>>) user.get("reminders")) {
            String[] section = null;
            for (String[] s : SECTIONS) {
                if (s[0].equals(str(r, "module"))) {
                    section = s;
                }
            }
            if (section == null || !"0".equals(str(r, "read"))) {
                continue;
            }
            Map<String, Object> from = find(users, "uid", str(r, "from"));
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("type", section[2]);
            row.put("img", img(base, "workflow".equals(section[2]) || "file".equals(section[2])
                    ? "app_collab.png" : "app_personal.png"));
            row.put("avatar", from == null ? "" : img(base, str(from, "avatar")));
            row.put("from_name", from == null ? "" : str(from, "name"));
            row.put("mtitle", str(r, "title"));
            row.put("stime", str(r, "stime"));
            Map<String, Object> item = item(section[2], str(r, "did"));
            row.put("has_file", item != null && item.get("files") != null
                    && !((List<Object>) item.get("files")).isEmpty() ? "1" : "0");
            row.put("did", str(r, "did"));
            row.put("sms_id", str(r, "sms_id"));
            if ("workflow".equals(section[2])) {
                row.put("url", base + "/app/h5/pda/workflow/index.php?run_id=" + str(r, "did"));
            }
            List<Object> rows = (List<Object>) reply.get(section[1]);
            int at = 0;
            while (at < rows.size() && str((Map<String, Object>) rows.get(at), "stime")
                    .compareTo(str(row, "stime")) >= 0) {
                at++;
            }
            rows.add(at, row);
        }
        return reply;
    }

    /** The stored item a row of that type names, or null when it is gone. */
    private Map<String, Object> item(String type, String id) {
        if ("mail".equals(type)) {
            return find(mails, "mid", id);
        } else if ("notice".equals(type)) {
            return find(notices, "nid", id);
        } else if ("news".equals(type)) {
            return find(news, "nid", id);
        } else if ("daily".equals(type)) {
            return find(diaries, "dia_id", id);
        } else if ("cal".equals(type)) {
            return find(schedules, "cid", id);
        } else if ("workflow".equals(type)) {
            return find(workflows, "run_id", id);
        }
        return find(knowFiles, "sid", id);
    }

    /** Marks the user's reminder sms_id read. */
    private void readReminder(Map<String, Object> user, String smsId) {
        for (Map<String, Object> r : (List<Map<String, Object>>) user.get("reminders")) {
            if (!smsId.isEmpty() && smsId.equals(str(r, "sms_id"))) {
                r.put("read", "1");
            }
        }
    }

    /** The attachments of an item as the app's FileBean list, served by /app/get.php. */
    List<Object> fileInfo(Map<String, Object> item, String base) {
        List<Object> reply = new ArrayList<Object>();
        for (Object id : (List<Object>) item.get("files")) {
            Map<String, Object> a = find(attachments, "file_id", id.toString());
            String name = str(a, "file_name");
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            Map<String, Object> f = new LinkedHashMap<String, Object>();
            f.put("file_id", str(a, "file_id"));
            f.put("file_name", name);
            f.put("file_real_path", base + "/app/get.php?fid=" + str(a, "file_id"));
            f.put("file_url", base + "/app/get.php?fid=" + str(a, "file_id"));
            f.put("file_mimetype", ext);
            f.put("file_size", String.valueOf(attachment(str(a, "file_id")).length()));
            f.put("is_image", ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg")
                    || ext.equals("gif") ? "1" : "0");
            reply.add(f);
        }
        return reply;
    }

    private String userName(String uid) {
        Map<String, Object> user = find(users, "uid", uid);
        return user == null ? "" : str(user, "name");
    }

    /**
     * mail/a/data.php flag 100: a mail of the user's (sent to or by them) as the app's EmailBean
     * with fid/fname and its file_info; {"state":"1"} when it is gone. Either way its reminder sms
     * is read, as are those of the other items below.
     */
    public Map<String, Object> mail(Map<String, Object> user, String mid, String sms, String base) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        Map<String, Object> mail = find(mails, "mid", mid);
        String uid = str(user, "uid");
        readReminder(user, sms);
        if (mail == null || !((List<Object>) mail.get("to")).contains(uid)
                // a copy (MailArea) is the user's too
                && !(mail.get("cc") instanceof List && ((List<Object>) mail.get("cc")).contains(uid))
                && !str(mail, "fuid").equals(uid)) {
            reply.put("state", "1");
            return reply;
        }
        StringBuilder tids = new StringBuilder();
        StringBuilder tnames = new StringBuilder();
        for (Object to : (List<Object>) mail.get("to")) {
            tids.append(tids.length() == 0 ? "" : ",").append(to);
            tnames.append(tnames.length() == 0 ? "" : ",").append(userName(to.toString()));
        }
        reply.put("mid", mid);
        reply.put("fid", str(mail, "fuid"));
        reply.put("fname", userName(str(mail, "fuid")));
        reply.put("mtitle", str(mail, "subject"));
        reply.put("message", str(mail, "content"));
        reply.put("stime", str(mail, "stime"));
        reply.put("tid_str", tids.toString());
        reply.put("tname_str", tnames.toString());
        reply.put("cid_str", "");
        reply.put("cname_str", "");
        reply.put("read_flag", "1");
        List<Object> files = fileInfo(mail, base);
        reply.put("has_file", files.isEmpty() ? "0" : "1");
        reply.put("file_info", files);
        return reply;
    }

    /**
     * notice/a/data.php or news/a/data.php, ntype "get": {"state":"ok","data":NoticeBean with
     * has_file and file_info}, its reminder sms_id read; {"state":"1"} when it is gone.
     */
    public Map<String, Object> notice(Map<String, Object> user, boolean isNews, String nid,
            String smsId, String base) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        Map<String, Object> notice = find(isNews ? news : notices, "nid", nid);
        readReminder(user, smsId);
        if (notice == null) {
            reply.put("state", "1");
            return reply;
        }
        // the notice and news lists' read state
        NoticeArea.read(user, notice, isNews);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("nid", nid);
        data.put("mtitle", str(notice, "mtitle"));
        data.put("message", str(notice, "message"));
        data.put("stime", str(notice, "stime"));
        data.put("fid", str(notice, "fuid"));
        data.put("fuid", str(notice, "fuid"));
        data.put("fname", userName(str(notice, "fuid")));
        data.put("type_name", isNews ? "新闻" : "公告");
        data.put("read", "1");
        List<Object> files = fileInfo(notice, base);
        data.put("has_file", files.isEmpty() ? "0" : "1");
        data.put("file_info", files);
        reply.put("state", "ok");
        reply.put("data", data);
        return reply;
    }

    /** daily/a/data.php flag 3: {"state":"OK","diary":TongdaDailyBean}; {"state":"1"} when gone. */
    public Map<String, Object> diary(Map<String, Object> user, String diaId, String smsId) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        Map<String, Object> diary = find(diaries, "dia_id", diaId);
        readReminder(user, smsId);
        if (diary == null) {
            reply.put("state", "1");
            return reply;
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("dia_id", diaId);
        d.put("subject", str(diary, "subject"));
        d.put("content", str(diary, "content"));
        d.put("type", str(diary, "type"));
        d.put("sub_time", str(diary, "sub_time"));
        d.put("att_name", "");
        d.put("f_name", userName(str(diary, "uid")));
        // TongdaArea: what the log's own detail screen reads, kept with the log
        if (diary.get("detail") != null) {
            d.putAll((Map<String, Object>) diary.get("detail"));
            d.put("readonly", str(diary, "uid").equals(str(user, "uid")) ? "0" : "1");
        }
        reply.put("state", "OK");
        reply.put("diary", d);
        return reply;
    }

    /** calendar/a/data.php flag 1: {"state":"OK","data":[ScheMegBean]}; {"state":"1"} when gone. */
    public Map<String, Object> schedule(Map<String, Object> user, String cid, String smsId) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        Map<String, Object> s = find(schedules, "cid", cid);
        readReminder(user, smsId);
        if (s == null) {
            reply.put("state", "1");
            return reply;
        }
        List<Object> data = new ArrayList<Object>();
        data.add(scheduleBean(s));
        reply.put("state", "OK");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> scheduleBean(Map<String, Object> s) {
        Map<String, Object> bean = new LinkedHashMap<String, Object>();
        bean.put("did", str(s, "cid"));
        for (String field : new String[] {"message", "dtype", "state", "begin_date", "begin_time",
                "end_date", "end_time"}) {
            bean.put(field, str(s, field));
        }
        return bean;
    }

    /**
     * knowledge_center/a/data.php flag 1: the file sid as the app's KnowCdataBean, the user's
     * reminders of it read; {"state":"nodata"} when it is gone.
     */
    public Map<String, Object> knowFile(Map<String, Object> user, String sid, String base) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        Map<String, Object> file = find(knowFiles, "sid", sid);
        if (file == null) {
            reply.put("state", "nodata");
            return reply;
        }
        for (Map<String, Object> r : (List<Map<String, Object>>) user.get("reminders")) {
            if (str(r, "module").startsWith("file_") && sid.equals(str(r, "did"))) {
                r.put("read", "1");
            }
        }
        reply.put("sid", sid);
        reply.put("name", str(file, "name"));
        reply.put("stime", str(file, "stime"));
        reply.put("uid", str(file, "uid"));
        reply.put("uname", userName(str(file, "uid")));
        reply.put("message", str(file, "message"));
        reply.put("file_desc", str(file, "file_desc"));
        List<Object> files = fileInfo(file, base);
        reply.put("has_file", files.isEmpty() ? "0" : "1");
        reply.put("file_info", files);
        reply.put("has_down", "1");
        reply.put("has_delete", str(file, "uid").equals(str(user, "uid")) ? "1" : "0");
        return reply;
    }

    /** /app/get.php?fid=: the attachment's name and file, or null. */
    public File attachment(String fid) {
        Map<String, Object> a = find(attachments, "file_id", fid);
        // an uploaded file is named by its absolute path
        return a == null ? null : new File(str(a, "file")).isAbsolute() ? new File(str(a, "file"))
                : new File(filesDir, str(a, "file"));
    }

    /** The user whose page is asked for: by uid or user_id, else the one logged in. */
    public Map<String, Object> pageUser(String uid, String userId, Map<String, Object> user) {
        Map<String, Object> other = !uid.isEmpty() ? find(users, "uid", uid)
                : !userId.isEmpty() ? find(users, "user_id", userId) : null;
        return other == null ? user : other;
    }

    /**
     * calendar/p/index.php: the user's schedule as a plain HTML page, by begin time, then links
     * through the app's JS interface to the notices and the viewer's favourite form-built apps.
     */
    public String schedulePage(Map<String, Object> user, Map<String, Object> viewer) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : schedules) {
            if (str(s, "uid").equals(str(user, "uid"))) {
                int at = 0;
                while (at < list.size()
                        && str(list.get(at), "begin_date").compareTo(str(s, "begin_date")) <= 0) {
                    at++;
                }
                list.add(at, s);
            }
        }
        StringBuilder body = new StringBuilder("<p>共" + list.size() + "条</p>\n<table>\n");
        body.append(row("开始", "结束", "类型", "内容", "状态"));
        for (Map<String, Object> s : list) {
            body.append(row(str(s, "begin_date"), str(s, "end_date"), str(s, "dtype"),
                    str(s, "message"), "1".equals(str(s, "state")) ? "已完成" : "未完成"));
        }
        body.append("</table>\n<p><a href=\"javascript:Android.goToApp('notice')\">公告通知</a>");
        for (Map<String, Object> app : apps) {
            if (str(app, "path_url").startsWith("gapp")
                    && ((List<Object>) viewer.get("favor")).contains(str(app, "aid"))) {
                body.append(" <a href=\"javascript:Android.goToApp('").append(str(app, "path_url"))
                        .append("')\">").append(html(str(app, "aname"))).append("</a>");
            }
        }
        body.append("</p>\n");
        return page(str(user, "name") + "的日程安排", body);
    }

    /** attend/p/index.php: the user's attendance records and the count of each state. */
    public String attendPage(Map<String, Object> user) {
        StringBuilder rows = new StringBuilder(row("日期", "类别", "时间", "状态", "地点", "备注"));
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Map<String, Object> a : attendRecords) {
            if (!str(a, "uid").equals(str(user, "uid"))) {
                continue;
            }
            String state = str(a, "atime_state");
            counts.put(state, counts.containsKey(state) ? counts.get(state) + 1 : 1);
            rows.append(row(str(a, "date"), "1".equals(str(a, "commute")) ? "上班" : "下班",
                    str(a, "atime"), state, str(a, "address"), str(a, "remark")));
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Integer> c : counts.entrySet()) {
            body.append("<p>").append(html(c.getKey())).append("：").append(c.getValue())
                    .append("次</p>\n");
        }
        body.append("<table>\n").append(rows).append("</table>\n");
        return page(str(user, "name") + "的考勤统计", body);
    }

    private static String row(String... cells) {
        StringBuilder sb = new StringBuilder("<tr>");
        for (String cell : cells) {
            sb.append("<td>").append(html(cell)).append("</td>");
        }
        return sb.append("</tr>\n").toString();
    }

    private static String page(String title, CharSequence body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"GBK\"><title>" + html(title)
                + "</title></head>\n<body>\n<h3>" + html(title) + "</h3>\n" + body
                + "</body></html>\n";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    static String img(String base, String file) {
        return file.isEmpty() ? "" : base + "/app/img/" + file;
    }

    /** A top-level list of the data file (an area's items), created empty when the file has none. */
    public List<Map<String, Object>> list(String key) {
        if (!data.containsKey(key)) {
            data.put(key, new ArrayList<Object>());
        }
        return (List<Map<String, Object>>) data.get(key);
    }

    /** An area's own seed data: data/NAME.json beside the data file (its top-level object). */
    public Map<String, Object> seed(String name) throws IOException {
        return (Map<String, Object>) Json.parse(new String(Files.readAllBytes(
                new File(new File(dataDir, "data"), name + ".json").toPath()), StandardCharsets.UTF_8));
    }

    /** The users, each a map of the data file's user fields. */
    public List<Map<String, Object>> users() {
        return users;
    }

    /** The departments. */
    public List<Map<String, Object>> depts() {
        return depts;
    }

    /** The company (ename, ban, user_token). */
    public Map<String, Object> company() {
        return company;
    }

    static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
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

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
