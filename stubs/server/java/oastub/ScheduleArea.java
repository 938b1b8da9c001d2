// Stand-in for the app's OA server: the schedule by day, its search, create, edit, mark
// done and delete (calendar/a/data.php, calendar/add.php, calendar/a/get_connect.php), the notes
// (note/a/data.php), the knowledge base and my documents: folders, files, uploads, deletes and a
// file's text page (knowledge_center/a/data.php, add.php, message.php). Schedules and files are
// kept in the store's "schedules" and "know_files", which the to-do center reads too.
package oastub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ScheduleArea implements Area {
    /** Days the schedule list shows, from today on. */
    private static final int DAYS = 7;
    private static final int NOTE_PAGE = 10;
    private static final int KNOW_PAGE = 50;

    private final Store store;
    private final List<Map<String, Object>> schedules;
    private final List<Map<String, Object>> notes;
    private final List<Map<String, Object>> folders;
    /** The form-built apps (JappArea's), which name a schedule's record link. */
    private final List<Map<String, Object>> gapps;
    private final List<Map<String, Object>> files;
    private final List<Map<String, Object>> attachments;
    /** Where uploaded files are kept (their attachments name them by absolute path). */
    private final File uploads;

    public ScheduleArea(Store store) throws IOException {
        this.store = store;
        Map<String, Object> seed = store.seed("schedule");
        schedules = store.list("schedules");
        files = store.list("know_files");
        attachments = store.list("attachments");
        notes = (List<Map<String, Object>>) seed.get("notes");
        folders = (List<Map<String, Object>>) seed.get("know_folders");
        gapps = store.list("gapps");
        files.addAll((List<Map<String, Object>>) seed.get("know_files"));
        LocalDate today = LocalDate.now();
        for (Map<String, Object> s : (List<Map<String, Object>>) seed.get("schedules")) {
            String day = today.plusDays(Integer.parseInt(Store.str(s, "day"))).toString();
            s.put("begin_date", day + " " + Store.str(s, "begin"));
            s.put("begin_time", Store.str(s, "begin"));
            s.put("end_date", day + " " + Store.str(s, "end"));
            s.put("end_time", Store.str(s, "end"));
            schedules.add(s);
        }
        uploads = Files.createTempDirectory("oa-uploads").toFile();
        uploads.deleteOnExit();
    }

    @Override
    public boolean serve(Request request) throws IOException {
        String path = request.path;
        boolean calendar = path.equals("/app/web/calendar/a/data.php")
                && (request.flag.equals("loadlist") || request.flag.equals("2"));
        boolean know = path.equals("/app/web/knowledge_center/a/data.php")
                && request.flag.equals("loadlist");
        if (!(calendar || know || path.equals("/app/web/calendar/add.php")
                || path.equals("/app/web/calendar/a/get_connect.php")
                || path.equals("/app/web/note/a/data.php")
                || path.equals("/app/web/knowledge_center/a/add.php")
                || path.equals("/app/web/knowledge_center/a/message.php"))) {
            return false;
        }
        Map<String, Object> user = request.user();
        if (user == null) {
            return true;
        }
        if (calendar && request.flag.equals("2")) {
            request.json(done(user, request.param("did"), request.param("state")));
        } else if (calendar && request.param("ctype").equals("get")) {
            request.json(search(user, request.param("keyword")));
        } else if (calendar) {
            request.json(days(user));
        } else if (path.equals("/app/web/calendar/add.php")) {
            request.json(request.param("do").equals("del") ? deleteSchedule(user, request.param("did"))
                    : saveSchedule(user, request));
        } else if (path.endsWith("/get_connect.php")) {
            request.json(link(user, request.param("did"), request.base));
        } else if (path.equals("/app/web/note/a/data.php")) {
            request.json(note(user, request));
        } else if (know) {
            request.json(folder(user, request.param("ktype"), request.param("pid"),
                    request.param("cuid"), request.base));
        } else if (path.endsWith("/add.php")) {
            request.json(request.flag.equals("1") ? createFolder(user, request)
                    : request.flag.equals("2") ? createFile(user, request) : delete(user, request));
        } else {
            Map<String, Object> file = Store.find(files, "sid", request.param("cid"));
            request.text(file == null ? 404 : 200, file == null ? "not found"
                    : "<!DOCTYPE html>\n<html><head><meta charset=\"GBK\"><title>"
                    + html(Store.str(file, "name")) + "</title></head>\n<body>\n<p>"
                    + html(Store.str(file, "message")).replace("\n", "<br>")
                    + "</p>\n</body></html>\n");
        }
        return true;
    }

    private static Map<String, Object> state(String state) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("state", state);
        return reply;
    }

    private static String now(String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(LocalDateTime.now());
    }

    private static String nextId(List<Map<String, Object>> list, String key) {
        int max = 0;
        for (Map<String, Object> m : list) {
            max = Math.max(max, Integer.parseInt(Store.str(m, key)));
        }
        return String.valueOf(max + 1);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- the schedule ----

    /** The user's schedules by begin time. */
    private List<Map<String, Object>> mine(Map<String, Object> user) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : schedules) {
            if (Store.str(s, "uid").equals(Store.str(user, "uid"))) {
                list.add(s);
            }
        }
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Store.str(a, "begin_date").compareTo(Store.str(b, "begin_date"));
            }
        });
        return list;
    }

    private static Map<String, Object> bean(Map<String, Object> s) {
        Map<String, Object> bean = new LinkedHashMap<String, Object>();
        bean.put("did", Store.str(s, "cid"));
        for (String field : new String[] {"message", "dtype", "state", "begin_date", "begin_time",
                "end_date", "end_time"}) {
            bean.put(field, Store.str(s, field));
        }
        return bean;
    }

    /** loadlist, ctype refresh: [{cal_date, cal_message:[ScheMegBean]}] of the next days. */
    private List<Object> days(Map<String, Object> user) {
        List<Object> reply = new ArrayList<Object>();
        for (int i = 0; i < DAYS; i++) {
            String day = LocalDate.now().plusDays(i).toString();
            List<Object> messages = new ArrayList<Object>();
            for (Map<String, Object> s : mine(user)) {
                if (Store.str(s, "begin_date").startsWith(day)) {
                    messages.add(bean(s));
                }
            }
            Map<String, Object> date = new LinkedHashMap<String, Object>();
            date.put("cal_date", day);
            date.put("cal_message", messages);
            reply.add(date);
        }
        return reply;
    }

    /** loadlist, ctype get: {"state":"ok","data":[ScheMegBean]} whose text holds the keyword. */
    private Map<String, Object> search(Map<String, Object> user, String keyword) {
        List<Object> data = new ArrayList<Object>();
        for (Map<String, Object> s : mine(user)) {
            if (Store.str(s, "message").contains(keyword)) {
                data.add(bean(s));
            }
        }
        Map<String, Object> reply = state(data.isEmpty() ? "nodata" : "ok");
        reply.put("data", data);
        return reply;
    }

    /** flag 2: marks the user's schedule did done ("1") or not ("0"); replies the new state. */
    private Map<String, Object> done(Map<String, Object> user, String did, String state) {
        Map<String, Object> s = Store.find(mine(user), "cid", did);
        if (s == null || !(state.equals("0") || state.equals("1"))) {
            return state("no");
        }
        s.put("state", state);
        return state(state);
    }

    /**
     * add.php flag app: a new schedule (no did) or the user's schedule did saved; dtype "0" is a
     * personal one, else work. Times come as yyyy-MM-dd HH:mm[:ss].
     */
    private Map<String, Object> saveSchedule(Map<String, Object> user, Request request) {
        Map<String, Object> s;
        if (request.param("did").isEmpty()) {
            s = new LinkedHashMap<String, Object>();
            s.put("cid", nextId(schedules, "cid"));
            s.put("uid", Store.str(user, "uid"));
            s.put("state", "0");
            schedules.add(s);
        } else {
            s = Store.find(mine(user), "cid", request.param("did"));
            if (s == null) {
                return state("no");
            }
        }
        String begin = request.param("begin_time");
        String end = request.param("end_time");
        s.put("message", request.param("message"));
        s.put("dtype", request.param("dtype").equals("0") ? "个人" : "工作");
        s.put("begin_date", begin.length() > 16 ? begin.substring(0, 16) : begin);
        s.put("begin_time", begin.length() >= 16 ? begin.substring(11, 16) : "");
        s.put("end_date", end.length() > 16 ? end.substring(0, 16) : end);
        s.put("end_time", end.length() >= 16 ? end.substring(11, 16) : "");
        for (String field : new String[] {"gapp_id", "col_id", "col_value", "value_id"}) {
            s.put(field, request.param(field));
        }
        return state("ok");
    }

    /** add.php do=del: deletes the user's schedule did. */
    private Map<String, Object> deleteSchedule(Map<String, Object> user, String did) {
        Map<String, Object> s = Store.find(mine(user), "cid", did);
        if (s == null) {
            return state("no");
        }
        schedules.remove(s);
        return state("ok");
    }

    /**
     * get_connect.php: the app record a schedule was made from, with the app's name and icon; {}
     * when it has none.
     */
    private Map<String, Object> link(Map<String, Object> user, String did, String base) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        Map<String, Object> s = Store.find(mine(user), "cid", did);
        Map<String, Object> gapp = s == null ? null : Store.find(gapps, "gapp_id", Store.str(s, "gapp_id"));
        if (gapp == null) {
            return reply;
        }
        reply.put("app_name", Store.str(gapp, "gname"));
        reply.put("pic", Store.img(base, Store.str(gapp, "pic")));
        for (String field : new String[] {"gapp_id", "col_id", "col_value", "value_id"}) {
            reply.put(field, Store.str(s, field));
        }
        return reply;
    }

    // ---- notes ----

    /**
     * note/a/data.php: flag 1 the user's notes newest first, holding keyword, 10 a page from curid
     * (a bare array); 2 a new note; 3 the user's note nid saved; 4 it deleted.
     */
    private Object note(Map<String, Object> user, Request request) {
        String uid = Store.str(user, "uid");
        if (request.flag.equals("1")) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> n : notes) {
                if (Store.str(n, "uid").equals(uid)
                        && Store.str(n, "message").contains(request.param("keyword"))) {
                    list.add(n);
                }
            }
            Collections.sort(list, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Store.str(b, "time").compareTo(Store.str(a, "time"));
                }
            });
            int from = request.param("curid").isEmpty() ? 0 : Integer.parseInt(request.param("curid"));
            List<Object> reply = new ArrayList<Object>();
            for (int i = from; i < list.size() && i < from + NOTE_PAGE; i++) {
                Map<String, Object> bean = new LinkedHashMap<String, Object>();
                for (String field : new String[] {"nid", "message", "time", "color"}) {
                    bean.put(field, Store.str(list.get(i), field));
                }
                reply.add(bean);
            }
            return reply;
        }
        Map<String, Object> n = Store.find(notes, "nid", request.param("nid"));
        if (request.flag.equals("2")) {
            n = new LinkedHashMap<String, Object>();
            n.put("nid", nextId(notes, "nid"));
            n.put("uid", uid);
            notes.add(n);
        } else if (n == null || !Store.str(n, "uid").equals(uid)
                || !(request.flag.equals("3") || request.flag.equals("4"))) {
            return state("no");
        }
        if (request.flag.equals("4")) {
            notes.remove(n);
        } else {
            n.put("message", request.param("message"));
            n.put("color", request.param("color"));
            n.put("time", now("yyyy-MM-dd HH:mm"));
        }
        return state("ok");
    }

    // ---- the knowledge base (ktype 1) and my documents (ktype 2) ----

    private static String ktype(Map<String, Object> item) {
        return item.containsKey("ktype") ? Store.str(item, "ktype") : "1";
    }

    private static String pid(Map<String, Object> item) {
        return item.containsKey("pid") ? Store.str(item, "pid") : "0";
    }

    private static boolean admin(Map<String, Object> user) {
        return "1".equals(Store.str(user, "is_p"));
    }

    /** Whether the user sees the folder or file: the knowledge base's all, my documents' own. */
    private static boolean visible(Map<String, Object> user, Map<String, Object> item, String ktype) {
        return ktype(item).equals(ktype)
                && (ktype.equals("1") || Store.str(item, "uid").equals(Store.str(user, "uid")));
    }

    /** Whether the user may add to or delete in folder pid: the owner in my documents, an admin in the base. */
    private boolean manages(Map<String, Object> user, String ktype, String pid) {
        if (!pid.equals("0")) {
            Map<String, Object> parent = Store.find(folders, "sid", pid);
            if (parent == null || !visible(user, parent, ktype)) {
                return false;
            }
        }
        return ktype.equals("2") || admin(user);
    }

    /** loadlist: {sdata:[KnowSdataBean], cdata:[KnowCdataBean]} of folder pid, 50 from cuid. */
    private Map<String, Object> folder(Map<String, Object> user, String ktype, String pid,
            String cuid, String base) {
        String right = manages(user, ktype, pid.isEmpty() ? "0" : pid) ? "1" : "0";
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : folders) {
            if (visible(user, f, ktype) && pid(f).equals(pid)) {
                items.add(f);
            }
        }
        int count = items.size();
        for (Map<String, Object> f : files) {
            if (visible(user, f, ktype) && pid(f).equals(pid)) {
                items.add(f);
            }
        }
        int from = cuid.isEmpty() ? 0 : Integer.parseInt(cuid);
        List<Object> sdata = new ArrayList<Object>();
        List<Object> cdata = new ArrayList<Object>();
        for (int i = from; i < items.size() && i < from + KNOW_PAGE; i++) {
            Map<String, Object> item = items.get(i);
            Map<String, Object> bean = new LinkedHashMap<String, Object>();
            if (i < count) {
                // the rights in a folder are those the user has where it lies
                String inside = manages(user, ktype, Store.str(item, "sid")) ? "1" : "0";
                bean.put("sid", Store.str(item, "sid"));
                bean.put("sname", Store.str(item, "sname"));
                bean.put("has_new", inside);
                bean.put("has_new_file", inside);
                bean.put("has_manage", inside);
                bean.put("has_down", "1");
                sdata.add(bean);
            } else {
                String uid = Store.str(item, "uid");
                Map<String, Object> owner = Store.find(store.users(), "uid", uid);
                List<Object> info = store.fileInfo(item, base);
                bean.put("sid", Store.str(item, "sid"));
                bean.put("name", Store.str(item, "name"));
                bean.put("stime", Store.str(item, "stime"));
                bean.put("uid", uid);
                bean.put("uname", owner == null ? "" : Store.str(owner, "name"));
                bean.put("message", Store.str(item, "message"));
                bean.put("file_desc", Store.str(item, "file_desc"));
                bean.put("has_file", info.isEmpty() ? "0" : "1");
                bean.put("file_info", info);
                bean.put("has_down", "1");
                bean.put("has_delete", right.equals("1") || uid.equals(Store.str(user, "uid"))
                        ? "1" : "0");
                cdata.add(bean);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("sdata", sdata);
        reply.put("cdata", cdata);
        return reply;
    }

    /** stype (or ctype) 5 is the knowledge base, 4 my documents. */
    private static String ktypeOf(String stype) {
        return stype.equals("5") ? "1" : "2";
    }

    /** add.php flag 1: folder sname (number sno) in folder pid. */
    private Map<String, Object> createFolder(Map<String, Object> user, Request request) {
        String ktype = ktypeOf(request.param("stype"));
        if (!manages(user, ktype, request.param("pid"))) {
            return state("no");
        }
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("sid", nextId(folders, "sid"));
        f.put("sname", request.param("sname"));
        f.put("sno", request.param("sno"));
        f.put("pid", request.param("pid"));
        f.put("ktype", ktype);
        f.put("uid", Store.str(user, "uid"));
        folders.add(f);
        return state("ok");
    }

    /** add.php flag 2: file mtitle in folder pid with the uploads file0, file1, ... */
    private Map<String, Object> createFile(Map<String, Object> user, Request request)
            throws IOException {
        String ktype = ktypeOf(request.param("ctype"));
        if (!manages(user, ktype, request.param("pid"))) {
            return state("没有权限");
        }
        List<Object> ids = new ArrayList<Object>();
        for (int i = 0; i < 100; i++) {
            OaServer.Upload upload = request.file("file" + i);
            if (upload == null) {
                continue;
            }
            String id = nextId(attachments, "file_id");
            File saved = new File(uploads, id + "_" + new File(upload.fileName).getName());
            Files.write(saved.toPath(), upload.data);
            saved.deleteOnExit();
            Map<String, Object> a = new LinkedHashMap<String, Object>();
            a.put("file_id", id);
            a.put("file_name", new File(upload.fileName).getName());
            a.put("file", saved.getAbsolutePath());
            attachments.add(a);
            ids.add(id);
        }
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("sid", nextId(files, "sid"));
        f.put("uid", Store.str(user, "uid"));
        f.put("name", request.param("mtitle"));
        f.put("stime", now("yyyy-MM-dd HH:mm:ss"));
        f.put("message", request.param("message"));
        f.put("file_desc", request.param("file_desc"));
        f.put("cno", request.param("cno"));
        f.put("files", ids);
        f.put("pid", request.param("pid"));
        f.put("ktype", ktype);
        files.add(f);
        return state("ok");
    }

    /** add.php flag 3: folder sid with all it holds, or file cid. */
    private Map<String, Object> delete(Map<String, Object> user, Request request) {
        if (!request.param("sid").isEmpty()) {
            Map<String, Object> f = Store.find(folders, "sid", request.param("sid"));
            if (f == null || !manages(user, ktype(f), pid(f))) {
                return state("no");
            }
            removeFolder(f);
            return state("ok");
        }
        Map<String, Object> f = Store.find(files, "sid", request.param("cid"));
        if (f == null || !visible(user, f, ktype(f)) || !manages(user, ktype(f), pid(f))
                && !Store.str(f, "uid").equals(Store.str(user, "uid"))) {
            return state("no");
        }
        files.remove(f);
        return state("ok");
    }

    private void removeFolder(Map<String, Object> folder) {
        folders.remove(folder);
        String sid = Store.str(folder, "sid");
        for (Map<String, Object> f : new ArrayList<Map<String, Object>>(files)) {
            if (ktype(f).equals(ktype(folder)) && pid(f).equals(sid)) {
                files.remove(f);
            }
        }
        for (Map<String, Object> f : new ArrayList<Map<String, Object>>(folders)) {
            if (ktype(f).equals(ktype(folder)) && pid(f).equals(sid)) {
                removeFolder(f);
            }
        }
    }
}
