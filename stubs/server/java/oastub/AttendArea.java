// Stand-in for the app's OA server: attendance (attend/a/data.php: the user's type,
// the day's sign-ins and field sign-ins, signing a slot, field signing with photos, the types and
// their edit), the attendance statistics page of a kind (attend/p/stype.php) and footprints
// (foot/a/data.php). Sign-ins go to data.json's attend_records, which attend/p/index.php shows.
package oastub;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all of its data in Java collections in memory: records comes from Store.list, and the
 * types, field sign-ins, footprints and rights come from the attend seed. Any change made through
 * a request stays in those collections until the process ends.
 */
public class AttendArea implements Area {
    private static final String[] TYPE_FIELDS = {"title", "worktime_f", "worktime_b", "workafter_f",
            "workafter_b", "is_out", "wifi_on", "wifi_addr", "wifi_name", "datetime"};

    private final Store store;
    private final List<Map<String, Object>> records;
    private final List<Map<String, Object>> types;
    private final List<Map<String, Object>> waiqin;
    private final List<Map<String, Object>> foot;
    private final Map<String, Object> footRights;
    private final Map<String, Object> footTime;
    /** Field sign-in photos by file name. */
    private final Map<String, byte[]> pics = new HashMap<String, byte[]>();
    /**
     * A single counter numbers both field sign-in photo names and footprint ids, so no two of them
     * share a number within one run. It starts again at 100 each time the class is constructed.
     */
    private int nextId = 100;

    @SuppressWarnings("unchecked")
    public AttendArea(Store store) throws IOException {
        this.store = store;
        Map<String, Object> seed = store.seed("attend");
        records = store.list("attend_records");
        types = (List<Map<String, Object>>) seed.get("attend_types");
        waiqin = (List<Map<String, Object>>) seed.get("waiqin");
        foot = (List<Map<String, Object>>) seed.get("foot");
        footRights = (Map<String, Object>) seed.get("foot_rights");
        footTime = (Map<String, Object>) seed.get("foot_time");
        Map<String, Object> userTypes = (Map<String, Object>) seed.get("user_types");
        for (Map<String, Object> u : store.users()) {
            // Users without a sid get the sid that user_types lists for their uid, or "1" if it
            // lists none, so type(user) can always look one up.
            if (Store.str(u, "sid").isEmpty()) {
                Object sid = userTypes.get(Store.str(u, "uid"));
                u.put("sid", sid == null ? "1" : sid);
            }
        }
    }

    @Override
    public boolean serve(Request request) throws IOException {
        String path = request.path;
        if (path.startsWith("/app/web/attend/pic/")) {
            byte[] pic = pics.get(path.substring("/app/web/attend/pic/".length()));
            if (pic == null) {
                request.text(404, "not found");
            } else {
                request.bytes(pic, path);
            }
            return true;
        }
        boolean attend = path.equals("/app/web/attend/a/data.php")
                && request.flag.matches("[1-8]");
        boolean stype = path.equals("/app/web/attend/p/stype.php");
        // Flag 4 is not in this set, so a footprint request with flag 4 is not answered here.
        boolean footPath = path.equals("/app/web/foot/a/data.php")
                && request.flag.matches("[1235-8]");
        if (!attend && !stype && !footPath) {
            return false;
        }
        Map<String, Object> user = request.user();
        if (user == null) {
            return true;
        }
        if (stype) {
            request.text(200, statsPage(request));
        } else if (attend) {
            request.json(attend(request, user));
        } else {
            request.json(foot(request, user));
        }
        return true;
    }

    // ---- attend/a/data.php ----

    private Object attend(Request request, Map<String, Object> user) {
        String flag = request.flag;
        String uid = Store.str(user, "uid");
        if (flag.equals("8")) {
            return settings(type(user));
        }
        if (flag.equals("1")) {
            String date = request.param("adate").isEmpty() ? request.param("time") : request.param("adate");
            return day(uid, date, request.base);
        }
        if (flag.equals("3")) {
            return signIn(request, user);
        }
        if (flag.equals("5")) {
            return signOut(request, uid);
        }
        if (flag.equals("6")) {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> t : types) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("sid", t.get("sid"));
                row.put("title", t.get("title"));
                row.put("location", t.get("location"));
                list.add(row);
            }
            return list;
        }
        if (flag.equals("4")) {
            Map<String, Object> t = Store.find(types, "sid", request.param("sid"));
            return t == null ? state("nodata") : t;
        }
        if (flag.equals("2")) {
            return saveType(request);
        }
        // 7: delete a type; its users fall back to the first type
        Map<String, Object> t = Store.find(types, "sid", request.param("sid"));
        // Type "1" is the fallback for users whose type is deleted, so it can never be deleted
        // itself.
        if (t == null || Store.str(t, "sid").equals("1")) {
            return state("no");
        }
        types.remove(t);
        for (Map<String, Object> u : store.users()) {
            if (Store.str(u, "sid").equals(Store.str(t, "sid"))) {
                u.put("sid", "1");
            }
        }
        return state("ok");
    }

    private Map<String, Object> type(Map<String, Object> user) {
        Map<String, Object> t = Store.find(types, "sid", Store.str(user, "sid"));
        // When the user's sid matches no type, the first seeded type is used instead.
        return t == null ? types.get(0) : t;
    }

    /** Flag 8: the type in its nested form, "switch" first (the app renames its first match). */
    private static Map<String, Object> settings(Map<String, Object> t) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        Map<String, Object> swi = new LinkedHashMap<String, Object>();
        Map<String, Object> time = new LinkedHashMap<String, Object>();
        Map<String, Object> work = new LinkedHashMap<String, Object>();
        for (int i = 1; i <= 6; i++) {
            swi.put("swi_" + i, Store.str(t, "swi_" + i));
            time.put("atime" + i, Store.str(t, "atime" + i));
            work.put("commute_" + i, Store.str(t, "commute_" + i));
        }
        reply.put("switch", swi);
        reply.put("time", time);
        reply.put("work", work);
        for (String key : new String[] {"sid", "title", "worktime_f", "worktime_b", "workafter_f",
                "workafter_b", "range", "location", "is_out", "location_on", "wifi_on", "wifi_addr",
                "wifi_name"}) {
            reply.put(key, Store.str(t, key));
        }
        return reply;
    }

    /** Flag 1: the user's sign-ins (by time) and field sign-ins of the day. */
    private Map<String, Object> day(String uid, String date, String base) {
        List<Object> attend = new ArrayList<Object>();
        for (Map<String, Object> a : records) {
            if (Store.str(a, "uid").equals(uid) && Store.str(a, "date").equals(date)) {
                int at = 0;
                // This is an insertion sort on atime. Because "HH:mm" strings are zero-padded,
                // comparing them as strings gives time order, and equal times keep the order they
                // were recorded in.
                while (at < attend.size() && Store.str((Map<String, Object>) attend.get(at), "atime")
                        .compareTo(Store.str(a, "atime")) <= 0) {
                    at++;
                }
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (String key : new String[] {"atime", "atime_state", "commute", "address", "remark"}) {
                    row.put(key, Store.str(a, key));
                }
                attend.add(at, row);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> w : waiqin) {
            if (Store.str(w, "uid").equals(uid) && Store.str(w, "date").equals(date)) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (String key : new String[] {"atime_out", "remark_out", "address_out"}) {
                    row.put(key, Store.str(w, key));
                }
                List<Object> pic = new ArrayList<Object>();
                for (Object file : (List<?>) w.get("pic")) {
                    Map<String, Object> p = new LinkedHashMap<String, Object>();
                    p.put("file_real_path", base + "/app/web/attend/pic/" + file);
                    pic.add(p);
                }
                row.put("pic", pic);
                out.add(row);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("attend", attend);
        reply.put("waiqin", out);
        return reply;
    }

    /**
     * Flag 3: signs slot aflag of the user's type for the day, once; 上班 after the slot's time is
     * 迟到, 下班 before it 早退. Replies the day's records under info.
     */
    private Map<String, Object> signIn(Request request, Map<String, Object> user) {
        String uid = Store.str(user, "uid");
        String date = request.param("time");
        String aflag = request.param("aflag");
        for (Map<String, Object> a : records) {
            if (Store.str(a, "uid").equals(uid) && Store.str(a, "date").equals(date)
                    && Store.str(a, "aflag").equals(aflag)) {
                return state("repeat");
            }
        }
        Map<String, Object> t = type(user);
        String commute = Store.str(t, "commute_" + aflag);
        String slot = Store.str(t, "atime" + aflag);
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        String state = "正常";
        // Worked example: slot "09:00", commute "1", now "09:05" gives "09:05" > "09:00", so the
        // state is 迟到. With commute "2", slot "18:00" and now "17:30", the state is 早退.
        if (!slot.isEmpty() && commute.equals("1") && now.compareTo(slot) > 0) {
            state = "迟到";
        } else if (!slot.isEmpty() && !commute.equals("1") && now.compareTo(slot) < 0) {
            state = "早退";
        }
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("uid", uid);
        a.put("date", date);
        a.put("commute", commute.equals("1") ? "1" : "2");
        a.put("atime", now);
        a.put("atime_state", state);
        a.put("address", request.param("address"));
        a.put("remark", request.param("remark"));
        a.put("aflag", aflag);
        a.put("device", request.param("device"));
        records.add(a);
        Map<String, Object> reply = state("ok");
        reply.put("info", day(uid, date, request.base));
        return reply;
    }

    /** Flag 5: a field sign-in with its remark and photos file0, file1...; replies the day's. */
    private Map<String, Object> signOut(Request request, String uid) {
        String date = request.param("adate").isEmpty() ? request.param("time") : request.param("adate");
        List<Object> files = new ArrayList<Object>();
        for (int i = 0; i < 9; i++) {
            OaServer.Upload file = request.file("file" + i);
            if (file != null) {
                // getName keeps only the last part of the name the client sent, so a name like
                // "x/a.jpg" is stored as "100_a.jpg".
                String name = (nextId++) + "_" + new java.io.File(file.fileName).getName();
                pics.put(name, file.data);
                files.add(name);
            }
        }
        Map<String, Object> w = new LinkedHashMap<String, Object>();
        w.put("uid", uid);
        w.put("date", date);
        w.put("atime_out", new SimpleDateFormat("HH:mm").format(new Date()));
        w.put("remark_out", request.param("remark"));
        w.put("address_out", request.param("address"));
        w.put("pic", files);
        waiqin.add(w);
        Map<String, Object> reply = state("ok");
        reply.put("waiqin", day(uid, date, request.base).get("waiqin"));
        return reply;
    }

    /** Flag 2: adds a type, or with sid saves it; a slot's time is kept only while it is on. */
    private Map<String, Object> saveType(Request request) {
        Map<String, Object> t = Store.find(types, "sid", request.param("sid"));
        if (t == null) {
            t = new LinkedHashMap<String, Object>();
            int sid = 0;
            for (Map<String, Object> old : types) {
                // The new sid is one more than the largest existing sid; a sid that is not a
                // number makes parseInt throw.
                sid = Math.max(sid, Integer.parseInt(Store.str(old, "sid")));
            }
            t.put("sid", String.valueOf(sid + 1));
            types.add(t);
        }
        for (String key : TYPE_FIELDS) {
            t.put(key, request.param(key));
        }
        for (int i = 1; i <= 6; i++) {
            t.put("swi_" + i, request.param("swi_" + i));
            t.put("commute_" + i, request.param("commute_" + i));
            t.put("atime" + i, request.param("atime" + i));
        }
        t.put("location", request.param("location"));
        t.put("range", request.param("range").isEmpty() ? "0" : request.param("range"));
        t.put("location_on", request.param("location").isEmpty() ? "0" : "1");
        return state("ok");
    }

    private static Map<String, Object> state(String state) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("state", state);
        return reply;
    }

    // ---- attend/p/stype.php ----

    /**
     * The attendance page of one kind, isAttend 1 正常, 2 未考勤 (work days of the type without a
     * sign-in, up to today), 3 异常: of user uid, else of everyone; of month time (yyyy-M), else of
     * the whole record.
     */
    private String statsPage(Request request) {
        String kind = request.param("isAttend");
        String month = request.param("time");
        if (!month.isEmpty()) {
            String[] ym = month.split("-");
            // A one-digit month gets a leading zero, so startsWith can match dates stored as
            // yyyy-MM-dd.
            month = ym[0] + "-" + (ym[1].length() == 1 ? "0" + ym[1] : ym[1]);
        }
        List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
        Map<String, Object> one = Store.find(store.users(), "uid", request.param("uid"));
        if (one != null) {
            people.add(one);
        } else {
            people.addAll(store.users());
        }
        String title = kind.equals("1") ? "正常考勤" : kind.equals("2") ? "未考勤" : "异常考勤";
        StringBuilder rows = new StringBuilder();
        int count = 0;
        for (Map<String, Object> u : people) {
            String uid = Store.str(u, "uid");
            if (kind.equals("2")) {
                for (String date : workDays(type(u), month)) {
                    boolean signed = false;
                    for (Map<String, Object> a : records) {
                        // A sign-in on any slot marks the whole day as signed.
                        signed |= Store.str(a, "uid").equals(uid) && Store.str(a, "date").equals(date);
                    }
                    if (!signed) {
                        rows.append(row(date, Store.str(u, "name"), "", "未考勤", ""));
                        count++;
                    }
                }
                continue;
            }
            for (Map<String, Object> a : records) {
                boolean normal = Store.str(a, "atime_state").equals("正常");
                if (Store.str(a, "uid").equals(uid) && Store.str(a, "date").startsWith(month)
                        && normal == kind.equals("1")) {
                    String address = Store.str(a, "address");
                    String[] parts = address.split(",");
                    rows.append(row(Store.str(a, "date"), Store.str(u, "name"),
                            ("1".equals(Store.str(a, "commute")) ? "上班 " : "下班 ") + Store.str(a, "atime"),
                            Store.str(a, "atime_state"), parts.length >= 3 ? parts[2] : address));
                    count++;
                }
            }
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"GBK\"><title>" + title
                + "</title></head>\n<body>\n<h3>" + title + "</h3>\n<p>共" + count + "条</p>\n<table>\n"
                + row("日期", "姓名", "时间", "状态", "地点") + rows + "</table>\n</body></html>\n";
    }

    /** The days of the month (yyyy-MM; empty: this month) on the type's week days, up to today. */
    private static List<String> workDays(Map<String, Object> t, String month) {
        List<String> days = new ArrayList<String>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date());
        Calendar c = Calendar.getInstance();
        if (!month.isEmpty()) {
            c.set(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(5)) - 1, 1);
        }
        c.set(Calendar.DAY_OF_MONTH, 1);
        int m = c.get(Calendar.MONTH);
        String week = "," + Store.str(t, "datetime") + ",";
        // The loop stops at the end of the month or after today, so a month that lies wholly in
        // the future yields no days.
        while (c.get(Calendar.MONTH) == m && day.format(c.getTime()).compareTo(today) <= 0) {
            // Calendar counts Sunday 1 .. Saturday 7; the types count Monday 1 .. Sunday 7
            int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            if (week.contains("," + weekday + ",")) {
                days.add(day.format(c.getTime()));
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private static String row(String... cells) {
        StringBuilder sb = new StringBuilder("<tr>");
        for (String cell : cells) {
            sb.append("<td>").append(cell.replace("&", "&amp;").replace("<", "&lt;")).append("</td>");
        }
        return sb.append("</tr>\n").toString();
    }

    // ---- foot/a/data.php ----

    private Object foot(Request request, Map<String, Object> user) {
        String flag = request.flag;
        String uid = Store.str(user, "uid");
        if (flag.equals("1")) {
            Map<String, Object> f = new LinkedHashMap<String, Object>();
            f.put("id", String.valueOf(nextId++));
            f.put("uid", uid);
            f.put("day", new SimpleDateFormat("yyyy-MM-dd").format(
                    new Date(Long.parseLong(request.param("create_time")) * 1000)));
            for (String key : new String[] {"create_time", "update_time", "lng", "lat", "location"}) {
                f.put(key, request.param(key));
            }
            foot.add(f);
            Map<String, Object> reply = state("1");
            reply.put("id", f.get("id"));
            return reply;
        }
        if (flag.equals("5")) {
            Map<String, Object> f = Store.find(foot, "id", request.param("id"));
            if (f == null || !Store.str(f, "uid").equals(uid)) {
                return state("0");
            }
            f.put("update_time", request.param("update_time"));
            Map<String, Object> reply = state("1");
            reply.put("residence_time", String.valueOf(stay(f)));
            return reply;
        }
        if (flag.equals("3")) {
            List<Object> points = new ArrayList<Object>();
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (Map<String, Object> f : foot) {
                if (Store.str(f, "uid").equals(request.param("uid"))
                        && Store.str(f, "day").equals(request.param("day"))) {
                    Map<String, Object> p = new LinkedHashMap<String, Object>();
                    p.put("lng", f.get("lng"));
                    p.put("lat", f.get("lat"));
                    p.put("location", f.get("location"));
                    p.put("time", time.format(new Date(Long.parseLong(Store.str(f, "create_time")) * 1000)));
                    p.put("residence_time", String.valueOf(stay(f)));
                    points.add(p);
                }
            }
            return points;
        }
        if (flag.equals("2")) {
            return footList(request, user);
        }
        if (flag.equals("6") || flag.equals("7")) {
            if (flag.equals("7")) {
                footTime.put(uid, request.param("time"));
                return state("1");
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("time", footTime.containsKey(uid) ? footTime.get(uid) : "5");
            return reply;
        }
        // 8: whether the user may see everyone's ("all") or the department's ("part") footprints
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        @SuppressWarnings("unchecked")
        Map<String, Object> rights = (Map<String, Object>) footRights.get(uid);
        reply.put("all", rights == null ? "0" : rights.get("all"));
        reply.put("part", rights == null ? "0" : rights.get("part"));
        return reply;
    }

    private static long stay(Map<String, Object> f) {
        // The stay is in whole minutes: update_time 1000 and create_time 100 give 900/60 = 15.
        return (Long.parseLong(Store.str(f, "update_time")) - Long.parseLong(Store.str(f, "create_time"))) / 60;
    }

    /**
     * Flag 2: footprint days, newest first, ten a page from curid: app 1 the user's, 2 the
     * department's (with the right "part" or "all"), 3 everyone's (with "all"); keywords match names.
     */
    @SuppressWarnings("unchecked")
    private List<Object> footList(Request request, Map<String, Object> user) {
        Map<String, Object> rights = (Map<String, Object>) footRights.get(Store.str(user, "uid"));
        String app = request.param("app");
        boolean all = rights != null && "1".equals(rights.get("all"));
        boolean part = all || rights != null && "1".equals(rights.get("part"));
        List<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : foot) {
            Map<String, Object> u = Store.find(store.users(), "uid", Store.str(f, "uid"));
            boolean mine = u != null && Store.str(u, "uid").equals(Store.str(user, "uid"));
            boolean dept = u != null && Store.str(u, "did").equals(Store.str(user, "did"));
            // Only the user's own footprints pass for app 1. App 2 also passes the department's
            // footprints with part rights, and app 3 passes everyone's with all rights. Every
            // footprint must also match the keywords.
            if (u == null || !(mine || app.equals("2") && part && dept || app.equals("3") && all)
                    || app.equals("1") && !mine
                    || !Store.str(u, "name").contains(request.param("keywords"))) {
                continue;
            }
            boolean known = false;
            for (Map<String, Object> d : days) {
                known |= Store.str(d, "uid").equals(Store.str(u, "uid"))
                        && Store.str(d, "time").equals(Store.str(f, "day"));
            }
            if (!known) {
                Map<String, Object> d = new LinkedHashMap<String, Object>();
                d.put("uid", Store.str(u, "uid"));
                d.put("name", Store.str(u, "name"));
                Map<String, Object> dept2 = Store.find(store.depts(), "did", Store.str(u, "did"));
                d.put("dname", dept2 == null ? "" : Store.str(dept2, "dname"));
                d.put("time", Store.str(f, "day"));
                int at = 0;
                // Days are kept newest first; yyyy-MM-dd strings compare in date order.
                while (at < days.size() && Store.str(days.get(at), "time").compareTo(Store.str(f, "day")) >= 0) {
                    at++;
                }
                days.add(at, d);
            }
        }
        int from = request.param("curid").isEmpty() ? 0 : Integer.parseInt(request.param("curid"));
        // curid is an offset. Both ends of the slice are clamped, so an offset past the end
        // returns an empty page.
        return new ArrayList<Object>(days.subList(Math.min(from, days.size()), Math.min(from + 10, days.size())));
    }
}
