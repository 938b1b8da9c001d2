// Stand-in for the app's OA server: the colleague circle (wechat/a/data.php), the work
// report (work_briefing/a/data.php) and tasks (task/a/data.php), seeded from data/sns.json; the
// pictures and files posted to them are kept in memory and served under /app/upload/.
package oastub;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class SnsArea implements Area {
    private static final String UPLOADS = "/app/upload/";
    private static final List<String> WECHAT_FLAGS = Arrays.asList("1", "2", "3", "4", "5", "7", "8", "10");
    private static final List<String> TASK_FLAGS = Arrays.asList("0", "1", "2", "3", "4", "5", "8", "9", "10", "11");

    private final Store store;
    private final List<Map<String, Object>> posts;
    private final List<Map<String, Object>> comments;
    private final List<Map<String, Object>> tasks;
    private final List<Map<String, Object>> together;
    /** The form-built apps (JappArea's), which a task comment may link a record of. */
    private final List<Map<String, Object>> gapps;
    /** Served name (n.ext) -> the bytes posted. */
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int nextId = 100;

    public SnsArea(Store store) throws IOException {
        this.store = store;
        Map<String, Object> seed = store.seed("sns");
        posts = (List<Map<String, Object>>) seed.get("posts");
        comments = (List<Map<String, Object>>) seed.get("comments");
        tasks = (List<Map<String, Object>>) seed.get("tasks");
        together = (List<Map<String, Object>>) seed.get("together");
        gapps = store.list("gapps");
    }

    @Override
    public boolean serve(Request request) throws IOException {
        if (request.path.startsWith(UPLOADS)) {
            String name = request.path.substring(UPLOADS.length());
            byte[] data = uploads.get(name);
            if (data == null) {
                request.text(404, "not found");
            } else {
                request.bytes(data, name);
            }
            return true;
        }
        boolean wechat = request.path.equals("/app/web/wechat/a/data.php") && WECHAT_FLAGS.contains(request.flag);
        boolean report = request.path.equals("/app/web/work_briefing/a/data.php")
                && (request.flag.equals("1") || request.flag.equals("2"));
        boolean task = request.path.equals("/app/web/task/a/data.php") && TASK_FLAGS.contains(request.flag);
        if (!wechat && !report && !task) {
            return false;
        }
        Map<String, Object> user = request.user();
        if (user != null) {
            request.json(wechat ? wechat(request, user) : report ? report(request, user) : task(request, user));
        }
        return true;
    }

    // ---- the colleague circle

    private Object wechat(Request request, Map<String, Object> user) {
        String flag = request.flag;
        String uid = Store.str(user, "uid");
        Map<String, Object> post = Store.find(posts, "wid", request.param("wid"));
        if (flag.equals("1")) {
            return feed(request, uid);
        }
        if (flag.equals("3")) {
            List<Object> pics = new ArrayList<Object>();
            for (int i = 0; i < 9; i++) {
                OaServer.Upload file = request.file("file" + i);
                if (file != null) {
                    pics.add(upload(file));
                }
            }
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("wid", id());
            p.put("uid", uid);
            p.put("message", request.param("message"));
            p.put("time", now());
            p.put("pics", pics);
            p.put("likes", new ArrayList<Object>());
            posts.add(p);
            return state("ok");
        }
        if (flag.equals("2") && post != null) {
            List<Object> likes = (List<Object>) post.get("likes");
            if (!likes.remove(uid)) {
                likes.add(uid);
            }
            return state("ok");
        }
        if (flag.equals("4")) {
            // a comment on post wid, or (tid set) a reply to comment cid
            Map<String, Object> to = request.param("tid").isEmpty() ? null
                    : Store.find(comments, "cid", request.param("cid"));
            if (to == null && (post == null || !request.param("tid").isEmpty())) {
                return state("fail");
            }
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("cid", id());
            c.put("wid", to == null ? Store.str(post, "wid") : Store.str(to, "wid"));
            c.put("rid", to == null ? "0" : Store.str(to, "cid"));
            c.put("uid", uid);
            c.put("tid", request.param("tid"));
            c.put("message", request.param("message"));
            c.put("time", now());
            comments.add(c);
            return state("ok");
        }
        if (flag.equals("5")) {
            List<Object> rows = thread(request.param("wid"), "0", request.base);
            int from = request.param("type").equals("getmore") ? number(request.param("curid")) : 0;
            return page(rows, from);
        }
        if (flag.equals("7") && post != null) {
            posts.remove(post);
            for (Iterator<Map<String, Object>> it = comments.iterator(); it.hasNext();) {
                if (Store.str(it.next(), "wid").equals(Store.str(post, "wid"))) {
                    it.remove();
                }
            }
            return state("ok");
        }
        if (flag.equals("8")) {
            // the comment's cid comes as wid; its replies go with it
            removeComment(request.param("wid"));
            return state("ok");
        }
        if (flag.equals("10") && post != null) {
            List<Object> rows = new ArrayList<Object>();
            for (Object liker : (List<Object>) post.get("likes")) {
                Map<String, Object> u = Store.find(store.users(), "uid", (String) liker);
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("uid", liker);
                row.put("name", Store.str(u, "name"));
                row.put("avatar", Store.img(request.base, Store.str(u, "avatar")));
                rows.add(row);
            }
            return rows;
        }
        return state("fail");
    }

    /** Posts newest first, 10 a page (getmore from curid), of the keyword in text or poster name. */
    private List<Object> feed(Request request, String uid) {
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(posts);
        Collections.sort(sorted, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Store.str(b, "time").compareTo(Store.str(a, "time"));
            }
        });
        String keyword = request.param("keyword");
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> p : sorted) {
            Map<String, Object> poster = Store.find(store.users(), "uid", Store.str(p, "uid"));
            if (!Store.str(p, "message").contains(keyword) && !Store.str(poster, "name").contains(keyword)) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("wid", Store.str(p, "wid"));
            // the list tells the user's own posts by login name
            row.put("uid", Store.str(poster, "user_id"));
            row.put("avatar", Store.img(request.base, Store.str(poster, "avatar")));
            row.put("name", Store.str(poster, "name"));
            row.put("message", Store.str(p, "message"));
            row.put("time", Store.str(p, "time"));
            List<Object> pics = new ArrayList<Object>();
            for (Object pic : (List<Object>) p.get("pics")) {
                pics.add(Collections.singletonMap("file_real_path", request.base + pic));
            }
            row.put("pic", pics);
            List<Object> likes = (List<Object>) p.get("likes");
            row.put("like_num", String.valueOf(likes.size()));
            row.put("is_like", likes.contains(uid) ? "1" : "0");
            int count = 0;
            for (Map<String, Object> c : comments) {
                count += Store.str(c, "wid").equals(Store.str(p, "wid")) ? 1 : 0;
            }
            row.put("comment_num", String.valueOf(count));
            rows.add(row);
        }
        return page(rows, request.param("type").equals("getmore") ? number(request.param("curid")) : 0);
    }

    /** The comments of post wid under comment rid, oldest first, each with its "reply" thread. */
    private List<Object> thread(String wid, String rid, String base) {
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> c : comments) {
            if (!Store.str(c, "wid").equals(wid) || !Store.str(c, "rid").equals(rid)) {
                continue;
            }
            Map<String, Object> u = Store.find(store.users(), "uid", Store.str(c, "uid"));
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("cid", Store.str(c, "cid"));
            row.put("wid", wid);
            row.put("uid", Store.str(c, "uid"));
            row.put("avatar", Store.img(base, Store.str(u, "avatar")));
            row.put("name", Store.str(u, "name"));
            row.put("nname", Store.str(u, "nick_name"));
            row.put("message", Store.str(c, "message"));
            row.put("time", Store.str(c, "time"));
            row.put("rid", rid);
            row.put("tid", Store.str(c, "tid"));
            Map<String, Object> t = Store.find(store.users(), "uid", Store.str(c, "tid"));
            // a plain comment has no tname: the detail shows "回复@tname:" for replies only
            row.put("tname", t == null ? null : Store.str(t, "name"));
            row.put("tnname", t == null ? null : Store.str(t, "nick_name"));
            row.put("tavatar", t == null ? null : Store.img(base, Store.str(t, "avatar")));
            row.put("reply", thread(wid, Store.str(c, "cid"), base));
            rows.add(row);
        }
        return rows;
    }

    private void removeComment(String cid) {
        for (Iterator<Map<String, Object>> it = comments.iterator(); it.hasNext();) {
            if (Store.str(it.next(), "cid").equals(cid)) {
                it.remove();
            }
        }
        for (Map<String, Object> c : new ArrayList<Map<String, Object>>(comments)) {
            if (Store.str(c, "rid").equals(cid)) {
                removeComment(Store.str(c, "cid"));
            }
        }
    }

    // ---- the work report

    private static final String[] OA_ITEMS = {"公告数", "日程数", "工作日志数", "新闻数", "社区动态"};
    private static final String[] OA_TYPES = {"notify", "calendar", "diary", "news", "wechat"};

    /** flag 1: the user's counts of month name_time; flag 2: the company's. */
    private List<Object> report(Request request, Map<String, Object> user) {
        String[] ym = request.param("name_time").split("-");
        String month = ym[0] + "-" + (ym[1].length() == 1 ? "0" + ym[1] : ym[1]);
        String uid = request.flag.equals("1") ? Store.str(user, "uid") : null;
        int[] counts = {
            count(store.list("notices"), "fuid", uid, "stime", month),
            count(store.list("schedules"), "uid", uid, "begin_date", month),
            count(store.list("diaries"), "uid", uid, "sub_time", month),
            count(store.list("news"), "fuid", uid, "stime", month),
            count(posts, "uid", uid, "time", month)};
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < OA_ITEMS.length; i++) {
            rows.add(item(OA_ITEMS[i], counts[i], OA_TYPES[i], ""));
        }
        String page = request.base + "/app/web/attend/p/index.php?uid=" + Store.str(user, "uid");
        List<Map<String, Object>> records = store.list("attend_records");
        if (uid == null) {
            rows.add(item("考勤统计", count(records, "uid", null, "date", month), "attend", page));
            return rows;
        }
        int normal = 0;
        int other = 0;
        List<String> days = new ArrayList<String>();
        for (Map<String, Object> a : records) {
            if (Store.str(a, "uid").equals(uid) && Store.str(a, "date").startsWith(month)) {
                normal += Store.str(a, "atime_state").equals("正常") ? 1 : 0;
                other += Store.str(a, "atime_state").equals("正常") ? 0 : 1;
                days.add(Store.str(a, "date"));
            }
        }
        // each opens the attendance page of its kind (AttendStypeActivity adds the login)
        String kind = request.base + "/app/web/attend/p/stype.php?uid=" + uid + "&time="
                + request.param("name_time") + "&isAttend=";
        rows.add(item("正常考勤", normal, "attend", kind + "1"));
        rows.add(item("未考勤", workdaysWithout(month, days), "attend", kind + "2"));
        rows.add(item("异常考勤", other, "attend", kind + "3"));
        return rows;
    }

    private static int count(List<Map<String, Object>> list, String owner, String uid, String date,
            String month) {
        int n = 0;
        for (Map<String, Object> m : list) {
            if ((uid == null || Store.str(m, owner).equals(uid)) && Store.str(m, date).startsWith(month)) {
                n++;
            }
        }
        return n;
    }

    /** Monday to Friday of the month, up to today, that have no attendance record. */
    private static int workdaysWithout(String month, List<String> days) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(5)) - 1, 1);
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        int n = 0;
        while (format.format(day.getTime()).startsWith(month) && !day.getTime().after(today)) {
            int weekday = day.get(Calendar.DAY_OF_WEEK);
            if (weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY
                    && !days.contains(format.format(day.getTime()))) {
                n++;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return n;
    }

    private static Map<String, Object> item(String name, int num, String type, String url) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("name", name);
        row.put("num", String.valueOf(num));
        row.put("type", type);
        row.put("url", url);
        row.put("quanx", "1");
        return row;
    }

    // ---- tasks

    private Object task(Request request, Map<String, Object> user) {
        String flag = request.flag;
        String uid = Store.str(user, "uid");
        Map<String, Object> task = Store.find(tasks, "tid", request.param("tid"));
        if (flag.equals("0")) {
            // aflag 1: the finished tasks; else the open ones, of the user's own top-level tasks
            boolean finished = request.param("aflag").equals("1");
            List<Object> rows = new ArrayList<Object>();
            for (Map<String, Object> t : tasks) {
                if (Store.str(t, "ptid").equals("0") && takesPart(t, uid)
                        && Store.str(t, "completion").equals("100") == finished) {
                    rows.add(listRow(t, request.base));
                }
            }
            return rows;
        }
        if (flag.equals("1") || flag.equals("2") && task != null) {
            if (task == null) {
                task = new LinkedHashMap<String, Object>();
                task.put("tid", id());
                task.put("ptid", request.param("ptid"));
                task.put("creater", uid);
                tasks.add(task);
            }
            for (String field : new String[] {"tname", "manager", "taker", "completion", "label", "tdesc",
                    "level"}) {
                task.put(field, request.param(field));
            }
            task.put("begin_time", fullTime(request.param("begin_time")));
            task.put("end_time", fullTime(request.param("end_time")));
            Map<String, Object> reply = state("ok");
            reply.put("tid", task.get("tid"));
            return reply;
        }
        if (flag.equals("3")) {
            return task == null ? state("fail") : detail(task, request.base);
        }
        if (flag.equals("4") && task != null) {
            String type = request.param("type");
            if (type.equals("0")) {
                comment(task, uid, "0", request.param("message"), null);
            }
            if (type.equals("4")) {
                Map<String, Object> c = comment(task, uid, "4", "", null);
                c.put("gapp_id", request.param("gappid"));
                c.put("did", request.param("did"));
            }
            for (int i = 0; i < 9; i++) {
                OaServer.Upload file = request.file("file" + i);
                if (file != null) {
                    comment(task, uid, type, "", file);
                }
            }
            return state("ok");
        }
        if (flag.equals("5")) {
            // the form-built apps, in one group
            List<Object> apps = new ArrayList<Object>();
            for (Map<String, Object> g : gapps) {
                Map<String, Object> app = new LinkedHashMap<String, Object>();
                app.put("id", Store.str(g, "gapp_id"));
                app.put("gappid", Store.str(g, "gapp_id"));
                app.put("name", Store.str(g, "gname"));
                app.put("pic", Store.img(request.base, Store.str(g, "pic")));
                apps.add(app);
            }
            Map<String, Object> group = new LinkedHashMap<String, Object>();
            group.put("tid", "1");
            group.put("tname", "表单应用");
            group.put("app", apps);
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("1", group);
            return reply;
        }
        if (flag.equals("8") && task != null) {
            List<String> takers = new ArrayList<String>(Arrays.asList(Store.str(task, "taker").split(",")));
            takers.remove(uid);
            task.put("taker", join(takers));
            return state("ok");
        }
        if (flag.equals("9")) {
            together.remove(Store.find(together, "id", request.param("id")));
            return state("ok");
        }
        if ((flag.equals("10") || flag.equals("11")) && task != null) {
            // only its manager or creator may delete a task
            if (!uid.equals(Store.str(task, "manager")) && !uid.equals(Store.str(task, "creater"))) {
                return state("fail");
            }
            removeTask(Store.str(task, "tid"));
            return state("ok");
        }
        return state("fail");
    }

    private static boolean takesPart(Map<String, Object> t, String uid) {
        return uid.equals(Store.str(t, "manager")) || uid.equals(Store.str(t, "creater"))
                || Arrays.asList(Store.str(t, "taker").split(",")).contains(uid);
    }

    private Map<String, Object> listRow(Map<String, Object> t, String base) {
        Map<String, Object> manager = Store.find(store.users(), "uid", Store.str(t, "manager"));
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("tid", Store.str(t, "tid"));
        row.put("tname", Store.str(t, "tname"));
        times(t, row);
        row.put("completion", number(Store.str(t, "completion")));
        row.put("manager", Store.str(t, "manager"));
        row.put("avatar", manager == null ? "" : Store.img(base, Store.str(manager, "avatar")));
        row.put("manager_name", manager == null ? "" : Store.str(manager, "name"));
        return row;
    }

    /** begin/end/now as seconds, the days used so far (time_do), left (time_has) and in all (task_time). */
    private static void times(Map<String, Object> t, Map<String, Object> row) {
        long begin = seconds(Store.str(t, "begin_time"));
        long end = seconds(Store.str(t, "end_time"));
        long now = System.currentTimeMillis() / 1000;
        row.put("begin_time", String.valueOf(begin));
        row.put("end_time", String.valueOf(end));
        row.put("now_time", String.valueOf(now));
        row.put("time_do", String.valueOf(Math.max(0, (now - begin) / 86400)));
        row.put("time_has", String.valueOf(Math.max(0, (end - now) / 86400)));
        row.put("task_time", String.valueOf((end - begin + 86399) / 86400));
    }

    private Map<String, Object> detail(Map<String, Object> t, String base) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("tid", Store.str(t, "tid"));
        row.put("tname", Store.str(t, "tname"));
        for (String role : new String[] {"creater", "manager"}) {
            Map<String, Object> u = Store.find(store.users(), "uid", Store.str(t, role));
            row.put(role, Store.str(t, role));
            row.put(role + "_name", u == null ? "" : Store.str(u, "name"));
            row.put(role + "_avatar", u == null ? "" : Store.img(base, Store.str(u, "avatar")));
        }
        row.put("taker", Store.str(t, "taker"));
        List<Object> takers = new ArrayList<Object>();
        for (String taker : Store.str(t, "taker").split(",")) {
            Map<String, Object> u = Store.find(store.users(), "uid", taker);
            if (u != null) {
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("uid", taker);
                info.put("user_id", Store.str(u, "user_id"));
                info.put("name", Store.str(u, "name"));
                info.put("avatar", Store.img(base, Store.str(u, "avatar")));
                takers.add(info);
            }
        }
        row.put("taker_info", takers);
        times(t, row);
        row.put("begin_time_show", Store.str(t, "begin_time"));
        row.put("end_time_show", Store.str(t, "end_time"));
        row.put("completion", number(Store.str(t, "completion")));
        row.put("label", Store.str(t, "label"));
        row.put("tdesc", Store.str(t, "tdesc"));
        row.put("level", number(Store.str(t, "level")));
        List<Object> child = new ArrayList<Object>();
        for (Map<String, Object> sub : tasks) {
            if (Store.str(sub, "ptid").equals(Store.str(t, "tid"))) {
                child.add(detail(sub, base));
            }
        }
        row.put("child", child);
        List<Object> thread = new ArrayList<Object>();
        for (Map<String, Object> c : together) {
            if (Store.str(c, "tid").equals(Store.str(t, "tid"))) {
                Map<String, Object> u = Store.find(store.users(), "uid", Store.str(c, "uid"));
                Map<String, Object> entry = new LinkedHashMap<String, Object>();
                entry.put("id", Store.str(c, "id"));
                entry.put("uid", Store.str(c, "uid"));
                entry.put("avatar", Store.img(base, Store.str(u, "avatar")));
                entry.put("type", Store.str(c, "type"));
                entry.put("data", Store.str(c, "type").equals("0") ? Store.str(c, "data")
                        : Json.write(files((List<Object>) c.get("files"), base)));
                if (Store.str(c, "type").equals("4")) {
                    Map<String, Object> g = Store.find(gapps, "gapp_id", Store.str(c, "gapp_id"));
                    entry.put("gapp_name", g == null ? "" : Store.str(g, "gname"));
                    entry.put("gapp_pic", g == null ? "" : Store.img(base, Store.str(g, "pic")));
                    entry.put("gapp_id", Store.str(c, "gapp_id"));
                    entry.put("did", Store.str(c, "did"));
                }
                thread.add(entry);
            }
        }
        row.put("together", thread);
        return row;
    }

    /** A task comment's files as FileBean rows. */
    private List<Object> files(List<Object> names, String base) {
        List<Object> rows = new ArrayList<Object>();
        for (Object f : names) {
            Map<String, Object> file = (Map<String, Object>) f;
            String name = Store.str(file, "file_name");
            String served = Store.str(file, "served");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("file_id", served);
            row.put("file_name", name);
            row.put("file_real_path", base + UPLOADS + served);
            row.put("file_url", base + UPLOADS + served);
            row.put("file_mimetype", name.substring(name.lastIndexOf('.') + 1));
            byte[] data = uploads.get(served);
            row.put("file_size", data == null ? "" : (data.length + 1023) / 1024 + "KB");
            row.put("is_image", name.matches(".*\\.(jpg|jpeg|png)") ? "1" : "0");
            rows.add(row);
        }
        return rows;
    }

    private Map<String, Object> comment(Map<String, Object> task, String uid, String type, String text,
            OaServer.Upload file) {
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("id", id());
        c.put("tid", task.get("tid"));
        c.put("uid", uid);
        c.put("type", type);
        c.put("data", text);
        List<Object> files = new ArrayList<Object>();
        if (file != null) {
            Map<String, Object> f = new LinkedHashMap<String, Object>();
            f.put("file_name", file.fileName);
            f.put("served", upload(file).substring(UPLOADS.length()));
            files.add(f);
        }
        c.put("files", files);
        together.add(c);
        return c;
    }

    private void removeTask(String tid) {
        tasks.remove(Store.find(tasks, "tid", tid));
        for (Iterator<Map<String, Object>> it = together.iterator(); it.hasNext();) {
            if (Store.str(it.next(), "tid").equals(tid)) {
                it.remove();
            }
        }
        for (Map<String, Object> sub : new ArrayList<Map<String, Object>>(tasks)) {
            if (Store.str(sub, "ptid").equals(tid)) {
                removeTask(Store.str(sub, "tid"));
            }
        }
    }

    // ---- shared

    /** Keeps a posted file; its served path. */
    private String upload(OaServer.Upload file) {
        String name = file.fileName == null ? "" : file.fileName;
        String served = id() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        uploads.put(served, file.data);
        return UPLOADS + served;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static Map<String, Object> state(String state) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("state", state);
        return reply;
    }

    private static List<Object> page(List<Object> rows, int from) {
        return new ArrayList<Object>(rows.subList(Math.min(from, rows.size()), Math.min(from + 10, rows.size())));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** "yyyy-MM-dd HH:mm[:ss]" as "yyyy-MM-dd HH:mm:ss". */
    private static String fullTime(String text) {
        return text.length() == 16 ? text + ":00" : text;
    }

    private static long seconds(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(sb.length() == 0 ? "" : ",").append(part);
        }
        return sb.toString();
    }
}
