// Stand-in for the app's OA server: the apps built from server forms (/gapp/gapp_auto/a/):
// an app's form and rights, its records (list, search, query, load, save, delete), detail-table
// rows, related-app counts, the pictures and attachments uploaded with a record, and for flow apps
// the applications, their steps and history.
package oastub;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class JappArea implements Area {
    private static final String DATA = "/gapp/gapp_auto/a/data.php";
    private static final String VOICE = "/gapp/voice/";
    private static final String FILE = "/gapp/file/";
    /** Flags a column leaves out, with the values they default to. */
    private static final String[][] DEFAULTS = {{"COL_STYLE", ""}, {"COL_STR", ""}, {"COL_DTYPE", ""},
        {"COL_FONT", "01"}, {"COL_COLOR", "01"}, {"IS_MUST", "0"}, {"IS_KEY", "0"}, {"IS_HIDDEN", "0"},
        {"IS_READONLY", "0"}, {"IS_LIST", "1"}, {"DEFAULT_VAL", ""}, {"INPUT_TIPS", ""}, {"DATA_FROM", ""},
        {"FORMULA_STYLE", ""}, {"COL_FROM", ""}, {"FORMULA_TEXT", ""}, {"IS_WRITE", "1"}};

    private final Store store;
    private final List<Map<String, Object>> gapps;
    private final List<Map<String, Object>> records;
    private final List<Map<String, Object>> rows;
    /** Voice notes of approvals and files uploaded with records, by path. */
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    /** The record each session (PHPSESSID) saved or opened last, as a PHP server keeps it in the session. */
    private final Map<String, Map<String, Object>> opened = new HashMap<String, Map<String, Object>>();
    /**
     * A single in-memory counter numbers record dids, detail-row rids and upload folders, so none
     * of them repeat within one run.
     */
    private int nextId = 1000;

    public JappArea(Store store) throws IOException {
        this.store = store;
        Map<String, Object> seed = store.seed("japp");
        // kept in the store, where the task (SnsArea) and schedule (ScheduleArea) paths name the apps
        gapps = store.list("gapps");
        gapps.addAll((List<Map<String, Object>>) seed.get("gapps"));
        records = (List<Map<String, Object>>) seed.get("records");
        rows = (List<Map<String, Object>>) seed.get("rows");
    }

    @Override
    public boolean serve(Request request) throws IOException {
        // Uploaded files are looked up by exact path before anything else, so they are served no
        // matter which area's prefix their path has.
        if (files.containsKey(request.path)) {
            request.bytes(files.get(request.path), request.path);
            return true;
        }
        boolean data = request.path.equals(DATA);
        boolean submit = request.path.equals("/gapp/gapp_auto/a/submit.php");
        boolean turn = request.path.equals("/gapp/gapp_auto/a/turn.php");
        if (!data && !submit && !turn) {
            return false;
        }
        Map<String, Object> user = request.user();
        if (user == null) {
            return true;
        }
        String flag = request.flag;
        Object result = null;
        if (submit) {
            result = submit(request, user);
        } else if (turn) {
            result = turn(request, user);
        } else if (flag.equals("2") || flag.equals("4") || flag.equals("5")) {
            result = list(request, user);
        } else if (flag.equals("8") || flag.equals("10")) {
            result = applications(request, user);
        } else if (flag.equals("1")) {
            result = form(request);
        } else if (flag.equals("3")) {
            result = delete(request, user);
        } else if (flag.equals("6")) {
            result = detailRows(request.param("did"), request.param("tableid"));
        } else if (flag.equals("7")) {
            result = saveRow(request);
        } else if (flag.equals("12")) {
            result = detailCounts(request.param("did"), request.param("tableid"));
        } else if (flag.equals("14")) {
            result = relatedCounts(request.param("data"));
        } else if (flag.equals("13")) {
            result = flowOptions(gapp(request.param("gapp_id")), opened.get(session(request)));
        } else if (flag.equals("9")) {
            result = history(record(request.param("gapp_id"), request.param("mdid")));
        }
        if (result == null) {
            request.text(404, "not found");
        } else {
            request.json(result);
        }
        return true;
    }

    private static String session(Request request) {
        return OaServer.cookie(request.exchange, "PHPSESSID");
    }

    private Map<String, Object> gapp(String id) {
        return Store.find(gapps, "gapp_id", id);
    }

    private Map<String, Object> record(String gappId, String did) {
        for (Map<String, Object> r : records) {
            if (Store.str(r, "gapp_id").equals(gappId) && Store.str(r, "did").equals(did)) {
                return r;
            }
        }
        return null;
    }

    private static Map<String, Object> values(Map<String, Object> m) {
        return (Map<String, Object>) m.get("values");
    }

    private static List<Map<String, Object>> columns(Map<String, Object> table) {
        return (List<Map<String, Object>>) table.get("columns");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String userName(String uid) {
        Map<String, Object> u = Store.find(store.users(), "uid", uid);
        return u == null ? "" : Store.str(u, "name");
    }

    /** The app's rights for the user (admins have priv, the others priv_user). */
    private static Map<String, Object> priv(Map<String, Object> gapp, Map<String, Object> user) {
        // Users with is_p "1" get the app's priv map; all other users get priv_user.
        return (Map<String, Object>) gapp.get(Store.str(user, "is_p").equals("1") ? "priv" : "priv_user");
    }

    private static boolean may(Map<String, Object> gapp, Map<String, Object> user, String right) {
        return Store.str(priv(gapp, user), right).equals("1");
    }

    /** A stored value as the form shows it: a person, department or role column's id as "id|name". */
    private String shown(Map<String, Object> column, String value) {
        // The index picks the source of the name: 0 is a user, 1 a department, 2 a role.
        int kind = Arrays.asList("0901", "0902", "0903").indexOf(Store.str(column, "COL_TYPE"));
        if (kind >= 0 && !value.isEmpty() && !value.contains("|")) {
            Map<String, Object> named = Store.find(kind == 0 ? store.users() : kind == 1 ? store.depts()
                    : store.list("roles"), new String[] {"uid", "did", "priv_id"}[kind], value);
            return value + "|" + (named == null ? ""
                    : Store.str(named, new String[] {"name", "dname", "pname"}[kind]));
        }
        return value;
    }

    // ---- lists (flags 2, 4, 5) ----

    /** ClientManageBean: the app's name, the user's rights and a page of its records. */
    private Map<String, Object> list(Request request, Map<String, Object> user) {
        Map<String, Object> gapp = gapp(request.param("gapp_id"));
        if (gapp == null) {
            return null;
        }
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        List<Object> where = request.flag.equals("5") && !request.param("where").isEmpty()
                ? (List<Object>) Json.parse(request.param("where")) : null;
        String keyword = request.param("keyword");
        // The loop walks backwards, so the newest records come first, since new ones are appended.
        for (int i = records.size() - 1; i >= 0; i--) {
            Map<String, Object> r = records.get(i);
            if (!Store.str(r, "gapp_id").equals(Store.str(gapp, "gapp_id"))) {
                continue;
            }
            if (request.flag.equals("4") && !keyword.isEmpty() && !matches(gapp, r, request.param("where"), keyword)) {
                continue;
            }
            if (where != null && !meets(r, where)) {
                continue;
            }
            found.add(r);
        }
        // Only flag 2 pages by curid; flags 4 and 5 always return their first ten matches.
        return listReply(gapp, user, page(found, request.flag.equals("2") ? request.param("curid") : ""));
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> found, String curid) {
        int from = curid.isEmpty() ? 0 : Integer.parseInt(curid);
        return found.subList(Math.min(from, found.size()), Math.min(from + 10, found.size()));
    }

    private Map<String, Object> listReply(Map<String, Object> gapp, Map<String, Object> user,
            List<Map<String, Object>> page) {
        Map<String, Object> info = new LinkedHashMap<String, Object>(priv(gapp, user));
        info.put("FLOW_STYLE", Store.str(gapp, "flow_style"));
        List<Object> data = new ArrayList<Object>();
        for (Map<String, Object> r : page) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("GAPP_ID", Store.str(gapp, "gapp_id"));
            row.put("TAB_ID", Store.str(gapp, "tab_id"));
            row.put("DID", Store.str(r, "did"));
            row.put("CREATE_TIME", Store.str(r, "create_time"));
            row.put("UID", Store.str(r, "uid"));
            row.put("UNAME", userName(Store.str(r, "uid")));
            row.put("GNAME", Store.str(gapp, "gname"));
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> c : columns(gapp)) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("colid", Store.str(c, "COL_ID"));
                item.put("colname", Store.str(c, "COL_NAME"));
                item.put("colvalue", shown(c, Store.str(values(r), Store.str(c, "COL_ID"))));
                item.put("is_title", c.containsKey("is_title") ? Store.str(c, "is_title") : "0");
                items.add(item);
            }
            row.put("ITEM", items);
            data.add(row);
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("GNAME", Store.str(gapp, "gname"));
        reply.put("priv_info", info);
        reply.put("data", data);
        return reply;
    }

    /** The keyword search: a value of one of the where columns (all when none) contains it. */
    private boolean matches(Map<String, Object> gapp, Map<String, Object> r, String where, String keyword) {
        for (Map<String, Object> c : columns(gapp)) {
            String id = Store.str(c, "COL_ID");
            if ((where.isEmpty() || ("," + where + ",").contains("," + id + ","))
                    && shown(c, Store.str(values(r), id)).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** The advanced query: every condition holds (1 greater, 2 equal, 3 less, 4 between, 5 contains). */
    private static boolean meets(Map<String, Object> r, List<Object> where) {
        for (Object o : where) {
            Map<String, Object> cond = (Map<String, Object>) o;
            String value = Store.str(values(r), Store.str(cond, "col_id"));
            String[] want = Store.str(cond, "value").split(",");
            String type = Store.str(cond, "condition");
            boolean ok;
            if (type.equals("2")) {
                ok = value.equals(want[0]);
            } else if (type.equals("5")) {
                ok = value.contains(want[0]);
            } else if (type.equals("4")) {
                // Between uses the first and last comma parts of the value. Worked example: value
                // "5" with "1,10" compares numerically, 5 >= 1 and 5 <= 10, so it matches.
                ok = compare(value, want[0]) >= 0 && compare(value, want[want.length - 1]) <= 0;
            } else {
                ok = type.equals("1") ? compare(value, want[0]) > 0 : compare(value, want[0]) < 0;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Numbers are compared by value, so "10" is greater than "9". A value that is not a number
     * falls back to string order.
     */
    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    // ---- the form (flag 1) ----

    /** GappTableBean: the main table's columns (with the record's values when did names one). */
    private Map<String, Object> form(Request request) {
        Map<String, Object> gapp = gapp(request.param("gapp_id"));
        String did = request.param("did");
        Map<String, Object> r = did.isEmpty() ? null : record(request.param("gapp_id"), did);
        // A did that names no record gives null, which serve answers with 404.
        if (gapp == null || !did.isEmpty() && r == null) {
            return null;
        }
        if (r != null) {
            opened.put(session(request), r);
        }
        Map<String, Object> main = new LinkedHashMap<String, Object>();
        main.put("tab_id", Store.str(gapp, "tab_id"));
        main.put("did", did);
        main.put("gapp_name", Store.str(gapp, "gname"));
        main.put("item", items(columns(gapp), r == null ? null : values(r)));
        main.put("connect_array", gapp.containsKey("connect") ? gapp.get("connect") : new ArrayList<Object>());
        List<Object> detail = new ArrayList<Object>();
        if (gapp.containsKey("details")) {
            for (Map<String, Object> t : (List<Map<String, Object>>) gapp.get("details")) {
                Map<String, Object> d = new LinkedHashMap<String, Object>();
                d.put("tab_id", Store.str(t, "tab_id"));
                d.put("tab_name", Store.str(t, "tab_name"));
                d.put("gapp_id", Store.str(gapp, "gapp_id"));
                d.put("did", did);
                d.put("count", String.valueOf(detailRows(did, Store.str(t, "tab_id")).size()));
                d.put("item", items(columns(t), null));
                detail.add(d);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("main", main);
        reply.put("detail", detail);
        return reply;
    }

    /** NewItemBeans of the columns, valued from values (the defaults when null). */
    private List<Object> items(List<Map<String, Object>> columns, Map<String, Object> values) {
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> c : columns) {
            // Each column is copied, so removing is_title and filling in defaults leaves the app's
            // own column maps unchanged.
            Map<String, Object> item = new LinkedHashMap<String, Object>(c);
            item.remove("is_title");
            for (String[] d : DEFAULTS) {
                if (!item.containsKey(d[0])) {
                    item.put(d[0], d[1]);
                }
            }
            item.put("COL_VALUE", values == null ? Store.str(item, "DEFAULT_VAL")
                    : shown(c, Store.str(values, Store.str(c, "COL_ID"))));
            items.add(item);
        }
        return items;
    }

    // ---- saving (submit.php) and deleting (flag 3) ----

    /** Adds (op add) or edits a record from the "main" map, with the detail rows of "list". */
    private Map<String, Object> submit(Request request, Map<String, Object> user) {
        Map<String, Object> gapp = gapp(request.param("gid"));
        if (gapp == null) {
            return null;
        }
        Map<String, Object> main = (Map<String, Object>) Json.parse(request.param("main"));
        boolean flow = Store.str(gapp, "flow_style").equals("1");
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        Map<String, Object> r;
        if (request.param("op").equals("add")) {
            if (!may(gapp, user, "IS_NEW")) {
                reply.put("state", "no");
                return reply;
            }
            r = new LinkedHashMap<String, Object>();
            r.put("gapp_id", Store.str(gapp, "gapp_id"));
            r.put("did", String.valueOf(nextId++));
            r.put("uid", Store.str(user, "uid"));
            r.put("create_time", now());
            r.put("values", new LinkedHashMap<String, Object>());
            if (flow) {
                r.put("flow", startFlow(Store.str(user, "uid")));
            }
            records.add(r);
        } else {
            r = record(Store.str(gapp, "gapp_id"), Store.str(main, "did"));
            if (r == null || !may(gapp, user, "IS_EDIT") || flow && !holds(r, user)) {
                reply.put("state", "no");
                return reply;
            }
        }
        for (Map<String, Object> c : columns(gapp)) {
            String id = Store.str(c, "COL_ID");
            String type = Store.str(c, "COL_TYPE");
            if (type.equals("0701") || type.equals("0601")) {
                // the form's pictures all come again as file0..; new attachments as file06<n>, the
                // ones kept (not sent again) stay
                values(r).put(id, uploads(request, type.equals("0701") ? "file" : "file06", Store.str(r, "did"),
                        type.equals("0601") ? Store.str(values(r), id) : ""));
            } else if (main.containsKey(id)) {
                values(r).put(id, Store.str(main, id));
            } else if (!Store.str(c, "COL_KTYPE").equals("05")) {
                values(r).remove(id);
            }
        }
        if (!request.param("list").isEmpty()) {
            Map<String, Object> lists = (Map<String, Object>) Json.parse(request.param("list"));
            for (Map.Entry<String, Object> e : lists.entrySet()) {
                for (Object row : (List<Object>) e.getValue()) {
                    addRow(e.getKey(), Store.str(r, "did"),
                            (Map<String, Object>) ((Map<String, Object>) row).get("item"));
                }
            }
        }
        opened.put(session(request), r);
        reply.put("state", "ok");
        reply.put("did", Store.str(r, "did"));
        if (flow) {
            Map<String, Object> f = (Map<String, Object>) r.get("flow");
            reply.put("id", Store.str(r, "did"));
            reply.put("sid", Store.str(r, "did") + "-" + Store.str(f, "step"));
            reply.put("step", Store.str(f, "step"));
            reply.put("fgid", Store.str(gapp, "gapp_id"));
        }
        return reply;
    }

    /** value with the uploads prefix0, prefix1.. added, kept under FILE, as "url,name|..". */
    private String uploads(Request request, String prefix, String did, String value) {
        StringBuilder all = new StringBuilder(value);
        for (int i = 0; i < 100; i++) {
            OaServer.Upload file = request.file(prefix + i);
            if (file != null) {
                // Each upload gets its own folder, for example /gapp/file/1000-1001/a.png, so
                // equal file names never overwrite each other.
                String path = FILE + did + "-" + nextId++ + "/" + file.fileName;
                files.put(path, file.data);
                all.append(all.length() > 0 ? "|" : "").append(request.base).append(path).append(',')
                        .append(file.fileName);
            }
        }
        return all.toString();
    }

    private Map<String, Object> delete(Request request, Map<String, Object> user) {
        Map<String, Object> gapp = gapp(request.param("gapp_id"));
        Map<String, Object> r = record(request.param("gapp_id"), request.param("did"));
        if (gapp == null || r == null) {
            return null;
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        boolean flow = r.containsKey("flow");
        // an application goes while it still runs, by its applicant or who holds it
        if (flow ? !Store.str((Map<String, Object>) r.get("flow"), "state").equals("0") || !holds(r, user)
                : !may(gapp, user, "IS_DELETE")) {
            reply.put("state", "no");
            return reply;
        }
        records.remove(r);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (Store.str(rows.get(i), "mdid").equals(Store.str(r, "did"))) {
                rows.remove(i);
            }
        }
        reply.put("state", "ok");
        return reply;
    }

    // ---- detail-table rows (flags 6, 7, 12) and related apps (flag 14) ----

    private Map<String, Object> detailTable(String tabId) {
        for (Map<String, Object> g : gapps) {
            if (g.containsKey("details")) {
                Map<String, Object> t = Store.find((List<Map<String, Object>>) g.get("details"), "tab_id", tabId);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private void addRow(String tabId, String mdid, Map<String, Object> values) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("tab_id", tabId);
        row.put("mdid", mdid);
        row.put("rid", String.valueOf(nextId++));
        row.put("values", new LinkedHashMap<String, Object>(values));
        rows.add(row);
    }

    /** The rows of detail table tableid of record did, as ClientManageDetailBeans. */
    private List<Object> detailRows(String did, String tabId) {
        Map<String, Object> t = detailTable(tabId);
        if (t == null) {
            return null;
        }
        List<Object> reply = new ArrayList<Object>();
        for (Map<String, Object> row : rows) {
            if (Store.str(row, "tab_id").equals(tabId) && Store.str(row, "mdid").equals(did)) {
                Map<String, Object> d = new LinkedHashMap<String, Object>();
                d.put("tab_id", tabId);
                d.put("tab_name", Store.str(t, "tab_name"));
                d.put("did", Store.str(row, "rid"));
                d.put("item", items(columns(t), values(row)));
                reply.add(d);
            }
        }
        return reply;
    }

    /** Adds (mdid), updates or deletes (did) a detail-table row. */
    private Map<String, Object> saveRow(Request request) {
        String tabId = request.param("tableid");
        if (detailTable(tabId) == null) {
            return null;
        }
        String op = request.param("op");
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if (op.equals("add")) {
            addRow(tabId, request.param("mdid"), (Map<String, Object>) Json.parse(request.param("data")));
            reply.put("state", "ok");
            return reply;
        }
        Map<String, Object> row = Store.find(rows, "rid", request.param("did"));
        if (row == null) {
            reply.put("state", "no");
        } else if (op.equals("delete")) {
            rows.remove(row);
            reply.put("state", "ok");
        } else {
            values(row).putAll((Map<String, Object>) Json.parse(request.param("data")));
            reply.put("state", "ok");
        }
        return reply;
    }

    private Map<String, Object> detailCounts(String did, String tabIds) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        for (String tabId : tabIds.split(",")) {
            int n = 0;
            for (Map<String, Object> row : rows) {
                if (Store.str(row, "tab_id").equals(tabId) && Store.str(row, "mdid").equals(did)) {
                    n++;
                }
            }
            if (n > 0) {
                Map<String, Object> count = new LinkedHashMap<String, Object>();
                count.put("count", String.valueOf(n));
                reply.put(tabId, count);
            }
        }
        return reply;
    }

    /** "app,column,value|...": how many records of each app hold value in column COL<column>. */
    private List<Object> relatedCounts(String data) {
        List<Object> reply = new ArrayList<Object>();
        for (String link : data.split("\\|")) {
            // The appended space keeps a trailing empty value through split: "g1,3," becomes three
            // parts, and p[2].trim() is "".
            String[] p = (link + " ").split(",");
            if (p.length < 3) {
                continue;
            }
            int n = 0;
            for (Map<String, Object> r : records) {
                if (Store.str(r, "gapp_id").equals(p[0])
                        && Store.str(values(r), "COL" + p[1]).split("\\|")[0].equals(p[2].trim())) {
                    n++;
                }
            }
            Map<String, Object> count = new LinkedHashMap<String, Object>();
            count.put("data_gid", p[0]);
            count.put("data_num", String.valueOf(n));
            reply.add(count);
        }
        return reply;
    }

    // ---- applications of flow apps (flags 8, 10, 13, 9; turn.php) ----

    private static Map<String, Object> startFlow(String uid) {
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("state", "0");
        f.put("step", "1");
        f.put("cur_gid", "0");
        f.put("cur_user", uid);
        List<Object> history = new ArrayList<Object>();
        history.add(entry("1", "0|发起申请", uid));
        f.put("history", history);
        return f;
    }

    private static Map<String, Object> entry(String step, String app, String uid) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("step", step);
        e.put("cur_app", app);
        e.put("cur_app_user", uid);
        e.put("state", "0");
        e.put("utime", "");
        e.put("view", "");
        e.put("audio", "");
        return e;
    }

    /** The application waits on the user (or, before its first hand-on, on its applicant). */
    private static boolean holds(Map<String, Object> r, Map<String, Object> user) {
        return Store.str((Map<String, Object>) r.get("flow"), "cur_user").equals(Store.str(user, "uid"));
    }

    /** The user's applications (made, held or handled) of a flow app: state 0 running, 1 ended. */
    private Map<String, Object> applications(Request request, Map<String, Object> user) {
        Map<String, Object> gapp = gapp(request.param("gapp_id"));
        if (gapp == null) {
            return null;
        }
        String uid = Store.str(user, "uid");
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (int i = records.size() - 1; i >= 0; i--) {
            Map<String, Object> r = records.get(i);
            Map<String, Object> f = (Map<String, Object>) r.get("flow");
            if (!Store.str(r, "gapp_id").equals(Store.str(gapp, "gapp_id"))
                    || !Store.str(f, "state").equals(request.param("state"))) {
                continue;
            }
            boolean mine = Store.str(r, "uid").equals(uid);
            for (Object e : (List<Object>) f.get("history")) {
                mine |= Store.str((Map<String, Object>) e, "cur_app_user").equals(uid);
            }
            if (mine && (!request.flag.equals("10") || request.param("keyword").isEmpty()
                    || matches(gapp, r, request.param("where"), request.param("keyword")))) {
                found.add(r);
            }
        }
        return listReply(gapp, user, page(found, request.flag.equals("8") ? request.param("curid") : ""));
    }

    /**
     * The current step of application r, the session's last of the app (flag 13 names no
     * application): 0 its applicant's (or none), n step n.
     */
    private static int place(Map<String, Object> gapp, Map<String, Object> r) {
        List<Map<String, Object>> steps = (List<Map<String, Object>>) gapp.get("steps");
        Map<String, Object> f = r == null || !Store.str(r, "gapp_id").equals(Store.str(gapp, "gapp_id")) ? null
                : (Map<String, Object>) r.get("flow");
        // When cur_gid names no step, as with "0" after a return, indexOf gives -1 and place gives
        // 0.
        return f == null ? 0 : steps.indexOf(Store.find(steps, "gid", Store.str(f, "cur_gid"))) + 1;
    }

    /**
     * What the user may do with an application: the next step and its handlers, the app's notice
     * defaults, end, return.
     */
    private Map<String, Object> flowOptions(Map<String, Object> gapp, Map<String, Object> r) {
        if (gapp == null || !gapp.containsKey("steps")) {
            return null;
        }
        List<Map<String, Object>> steps = (List<Map<String, Object>>) gapp.get("steps");
        int place = place(gapp, r);
        StringBuilder next = new StringBuilder();
        if (place < steps.size()) {
            Map<String, Object> step = steps.get(place);
            StringBuilder names = new StringBuilder();
            for (Object uid : (List<Object>) step.get("users")) {
                names.append(names.length() > 0 ? "," : "").append(userName(uid.toString()));
            }
            next.append(Store.str(step, "gid")).append(',').append(Store.str(step, "name")).append('|')
                    .append(place == 0 ? "0" : Store.str(steps.get(place - 1), "gid")).append('|')
                    .append(String.join(",", (List<String>) (List<?>) step.get("users"))).append('|')
                    .append(names);
        } else {
            next.append('|').append(Store.str(steps.get(place - 1), "gid")).append("||");
        }
        next.append('|').append(Store.str(gapp, "sms"));
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("FLOW_NEXT_APP", next.toString());
        reply.put("FLOW_STOP", place > 0 ? "1" : "0");
        reply.put("FLOW_BACK", place > 0 ? "1" : "0");
        return reply;
    }

    /** Hands the application on (flag 1), ends it (2) or returns it to its applicant (3). */
    private Map<String, Object> turn(Request request, Map<String, Object> user) throws IOException {
        Map<String, Object> r = record(request.param("fgid"), request.param("mdid"));
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if (r == null) {
            return null;
        }
        Map<String, Object> f = (Map<String, Object>) r.get("flow");
        List<Object> history = (List<Object>) f.get("history");
        if (!holds(r, user) || !Store.str(f, "state").equals("0")
                || !request.param("sid").equals(Store.str(r, "did") + "-" + Store.str(f, "step"))) {
            reply.put("state", "no");
            return reply;
        }
        Map<String, Object> current = (Map<String, Object>) history.get(history.size() - 1);
        current.put("state", "1");
        current.put("utime", now());
        current.put("view", request.param("view"));
        StringBuilder paths = new StringBuilder();
        // Voice files are read until the first missing fileN index.
        for (int i = 0; request.file("file" + i) != null; i++) {
            String name = VOICE + Store.str(r, "did") + "-" + Store.str(f, "step") + "-" + i + ".amr";
            files.put(name, request.file("file" + i).data);
            paths.append(i > 0 ? "," : "").append(request.base).append(name);
        }
        if (paths.length() > 0) {
            current.put("audio", paths + "|" + request.param("aud_time"));
        }
        String flag = request.flag;
        int step = Integer.parseInt(Store.str(f, "step")) + 1;
        if (flag.equals("2")) {
            f.put("state", "1");
        } else if (flag.equals("1") || flag.equals("3")) {
            Map<String, Object> gapp = gapp(Store.str(r, "gapp_id"));
            String gid = flag.equals("1") ? request.param("next_app") : "0";
            Map<String, Object> s = Store.find((List<Map<String, Object>>) gapp.get("steps"), "gid", gid);
            String to = flag.equals("1") ? request.param("next_app_user") : Store.str(r, "uid");
            // When the chosen handler is not on the step, the current entry is set back to state
            // "0" and the flow stays where it was.
            if (flag.equals("1") && (s == null || !((List<Object>) s.get("users")).contains(to))) {
                current.put("state", "0");
                reply.put("state", "no");
                return reply;
            }
            f.put("step", String.valueOf(step));
            f.put("cur_gid", gid);
            f.put("cur_user", to);
            // s is null only for a return (gid "0"), which gets the fixed 退回申请人 entry.
            history.add(entry(String.valueOf(step), s == null ? "0|退回申请人" : gid + "|" + Store.str(s, "name"), to));
        } else {
            return null;
        }
        reply.put("state", "ok");
        return reply;
    }

    /** The application's steps as FlowChartBeans (handlers as "uid|name"). */
    private List<Object> history(Map<String, Object> r) {
        if (r == null || !r.containsKey("flow")) {
            return null;
        }
        List<Object> reply = new ArrayList<Object>();
        for (Object o : (List<Object>) ((Map<String, Object>) r.get("flow")).get("history")) {
            Map<String, Object> e = new LinkedHashMap<String, Object>((Map<String, Object>) o);
            String uid = Store.str(e, "cur_app_user");
            e.put("cur_app_user", uid + "|" + userName(uid));
            e.put("did", Store.str(r, "did"));
            e.put("uid", uid);
            reply.add(e);
        }
        return reply;
    }
}
