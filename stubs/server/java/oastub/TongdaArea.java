// Stand-in for the app's OA server. The work log (daily/a/data.php flags 1, 2, 4, 5, 6
// and its message.php page; flag 3 is OaServer's, fed by the "detail" kept with each log), the
// internal mail (mail/a/data.php folders sent without mtype, its email.php page, the people and
// sending of /general/gos/h5/mail/a/data.php, get/a/data.php people sent without did), their
// attachments, and the workflow pages (login2.php list, a flow, its original form).
package oastub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static oastub.Store.find;
import static oastub.Store.str;

/**
 * Answers the OA server's work log, internal mail, people, attachment and workflow requests from
 * memory: serve matches the path and flag, returns false for any other request, resolves the user
 * and replies with JSON, an HTML page or a file's bytes. Logs, mails, attachments, flows and
 * original form keys are held in this object's lists and maps, filled once in the constructor from
 * the store's "tongda" seed, with the store's own "diaries" list as the starting set of logs. Each
 * log carries a detail map that is built in the constructor and rebuilt on every save of that log.
 * A flow page mints a random key and maps it to the viewing user; an original form request that
 * brings a known key as P is served for that user, and any other is served for the request's own
 * user. List pages run newest first, at most ten rows from the offset num.
 */
@SuppressWarnings("unchecked")
public class TongdaArea implements Area {
    /** Rows a list page holds. */
    private static final int PAGE = 10;

    private final Store store;
    /** The main file's diaries, with this area's logs added. */
    private final List<Map<String, Object>> diaries;
    /** uid -> the uids a new log is shared with by default. */
    private final Map<String, Object> dailyShare;
    private final List<Map<String, Object>> mails;
    /** Attachment id -> {file name, bytes}, served by /app/tongda/file.php?fid=. */
    private final Map<String, Object[]> files = new LinkedHashMap<String, Object[]>();
    /** run_id -> the flow's form and steps. */
    private final Map<String, Object> flows;
    /** The P of the original form links this server gave out -> uid. */
    private final Map<String, String> formKeys = new HashMap<String, String>();

    public TongdaArea(Store store) throws IOException {
        this.store = store;
        Map<String, Object> seed = store.seed("tongda");
        diaries = store.list("diaries");
        diaries.addAll((List<Map<String, Object>>) seed.get("diaries"));
        for (Map<String, Object> d : diaries) {
            d.put("detail", detail(d, ""));
        }
        dailyShare = (Map<String, Object>) seed.get("daily_share");
        mails = (List<Map<String, Object>>) seed.get("mails");
        for (Map<String, Object> f : (List<Map<String, Object>>) seed.get("files")) {
            files.put(str(f, "file_id"), new Object[] {str(f, "file_name"),
                    str(f, "text").getBytes(StandardCharsets.UTF_8)});
        }
        flows = (Map<String, Object>) seed.get("flows");
    }

    @Override
    public boolean serve(Request r) throws IOException {
        String path = r.path;
        boolean daily = path.equals("/app/web/daily/a/data.php")
                && Arrays.asList("1", "2", "4", "5", "6").contains(r.flag);
        boolean mail = path.equals("/app/web/mail/a/data.php") && !r.params().containsKey("mtype")
                && Arrays.asList("1", "2", "3", "8", "6", "7").contains(r.flag);
        boolean gos = path.equals("/general/gos/h5/mail/a/data.php")
                && (r.flag.equals("4") || r.flag.equals("5"));
        boolean people = path.equals("/app/web/get/a/data.php") && r.flag.equals("1")
                && !r.params().containsKey("did");
        boolean form = path.equals("/mobile/work_flow/original_form.php");
        if (!(daily || mail || gos || people || form || path.equals("/app/web/daily/a/message.php")
                || path.equals("/app/web/mail/a/email.php") || path.equals("/app/tongda/file.php")
                || path.equals("/mobile/login2.php")
                || path.equals("/app/h5/pda/workflow/index.php"))) {
            return false;
        }
        // the original form's P names the user it was given to
        String keyUid = form ? formKeys.get(r.param("P")) : null;
        Map<String, Object> user = keyUid != null ? find(store.users(), "uid", keyUid) : r.user();
        if (user == null) {
            return true;
        }
        if (daily) {
            r.json(r.flag.equals("1") ? dailyList(r, user) : r.flag.equals("5") ? dailyDelete(r, user)
                    : r.flag.equals("6") ? dailyShare(user) : dailySave(r, user));
        } else if (path.equals("/app/web/daily/a/message.php")) {
            Map<String, Object> d = find(diaries, "dia_id", r.param("dia_id"));
            r.text(d == null ? 404 : 200, d == null ? page("日志", "<p>日志不存在</p>\n")
                    : page(str(d, "subject"), "<p>" + html(userName(str(d, "uid"))) + " "
                    + html(str(d, "sub_time")) + "</p>\n<div>" + text(str(d, "content")) + "</div>\n"));
        } else if (mail) {
            r.json(r.flag.equals("2") ? mailRead(r, user, r.base)
                    : r.flag.equals("6") || r.flag.equals("7") ? mailDelete(r, user)
                    : mailFolder(r, user));
        } else if (path.equals("/app/web/mail/a/email.php")) {
            Map<String, Object> m = visibleMail(r.param("email_id"), user);
            r.text(m == null ? 404 : 200, m == null ? page("邮件", "<p>邮件不存在</p>\n")
                    : page(str(m, "subject"), "<div>" + text(str(m, "content")) + "</div>\n"));
        } else if (gos && r.flag.equals("5")) {
            r.json(mailSend(r, user));
        } else if (gos || people) {
            r.json(people());
        } else if (path.equals("/app/tongda/file.php")) {
            Object[] file = files.get(r.param("fid"));
            if (file == null) {
                r.text(404, "not found");
            } else {
                r.bytes((byte[]) file[1], (String) file[0]);
            }
        } else {
            workflow(r, user);
        }
        return true;
    }

    // ---- work logs ----

    /** flag 1: a page of my logs (dtype 2) or of the work logs others share with me (dtype 1). */
    private Map<String, Object> dailyList(Request r, Map<String, Object> user) {
        String uid = str(user, "uid");
        boolean mine = !r.param("dtype").equals("1");
        String keyword = r.param("type").equals("query") ? r.param("keyword") : "";
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> d : diaries) {
            boolean own = uid.equals(str(d, "uid"));
            boolean match = mine ? own : !own && "1".equals(str(d, "type")) && sharedWith(d, user);
            if (match && (str(d, "subject").contains(keyword) || str(d, "content").contains(keyword))) {
                newestFirst(found, d, "sub_time");
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> d : page(found, r.param("num"))) {
            Map<String, Object> bean = new LinkedHashMap<String, Object>();
            bean.put("dia_id", str(d, "dia_id"));
            bean.put("subject", str(d, "subject"));
            bean.put("content", str(d, "content"));
            bean.put("type", str(d, "type"));
            bean.put("sub_time", str(d, "sub_time"));
            bean.put("att_name", fileNames(d));
            bean.put("f_name", userName(str(d, "uid")));
            rows.add(bean);
        }
        return rows.isEmpty() ? state("no") : state("ok", "daily", rows);
    }

    private static boolean sharedWith(Map<String, Object> d, Map<String, Object> user) {
        List<String> to = Arrays.asList(str(d, "to_id").split(","));
        return to.contains(str(user, "uid")) || to.contains(str(user, "user_id"));
    }

    /** flag 2 writes a new log, flag 4 saves my log dia_id again; both take uploads file0..fileN. */
    private Map<String, Object> dailySave(Request r, Map<String, Object> user) {
        Map<String, Object> d;
        List<Object> kept = new ArrayList<Object>();
        if (r.flag.equals("4")) {
            d = find(diaries, "dia_id", r.param("dia_id"));
            if (d == null || !str(d, "uid").equals(str(user, "uid"))) {
                return state(d == null ? "日志不存在" : "不能修改他人的日志");
            }
            // the attachments the app sends back by id stay
            List<String> ids = Arrays.asList(r.param("send_file_id").split(","));
            for (Object id : d.get("files") == null ? kept : (List<Object>) d.get("files")) {
                if (ids.contains(id.toString())) {
                    kept.add(id);
                }
            }
        } else {
            d = new LinkedHashMap<String, Object>();
            d.put("dia_id", nextId(diaries, "dia_id"));
            d.put("uid", str(user, "uid"));
            diaries.add(d);
        }
        d.put("subject", r.param("mtitle"));
        d.put("content", r.param("message"));
        d.put("type", r.param("dtype").equals("2") ? "2" : "1");
        String date = r.param("date").trim().replaceAll("\\s+", " ");
        d.put("sub_time", date.isEmpty() ? now() : date);
        d.put("to_id", r.param("uid_str"));
        kept.addAll(uploads(r));
        d.put("files", kept);
        d.put("detail", detail(d, r.base));
        return state("ok");
    }

    /**
     * What daily/a/data.php flag 3 (OaServer) adds for the log's own detail screen: the type's
     * name and number, the author, the people it is shared with, the attachments.
     */
    private Map<String, Object> detail(Map<String, Object> d, String base) {
        StringBuilder names = new StringBuilder();
        for (String id : str(d, "to_id").split(",")) {
            if (!id.isEmpty()) {
                Map<String, Object> u = find(store.users(), "uid", id);
                if (u == null) {
                    u = find(store.users(), "user_id", id);
                }
                names.append(names.length() == 0 ? "" : ",").append(u == null ? "" : str(u, "name"));
            }
        }
        Map<String, Object> detail = new LinkedHashMap<String, Object>();
        detail.put("type_num", str(d, "type"));
        detail.put("type", "1".equals(str(d, "type")) ? "工作日志" : "个人日志");
        detail.put("time", str(d, "sub_time"));
        detail.put("uid", str(d, "uid"));
        detail.put("name", userName(str(d, "uid")));
        detail.put("to_id", str(d, "to_id"));
        detail.put("to_name", names.toString());
        detail.put("att_name", fileNames(d));
        detail.put("file_info", fileInfo(d, base));
        return detail;
    }

    /** flag 5: deletes my log dia_id: state "1", else "0". */
    private Map<String, Object> dailyDelete(Request r, Map<String, Object> user) {
        Map<String, Object> d = find(diaries, "dia_id", r.param("dia_id"));
        if (d == null || !str(d, "uid").equals(str(user, "uid"))) {
            return state("0");
        }
        diaries.remove(d);
        return state("1");
    }

    /** flag 6: the people a new log of mine is shared with by default. */
    private Map<String, Object> dailyShare(Map<String, Object> user) {
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        Object share = dailyShare.get(str(user, "uid"));
        for (Object id : share == null ? new ArrayList<Object>() : (List<Object>) share) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
            names.append(names.length() == 0 ? "" : ",").append(userName(id.toString()));
        }
        Map<String, Object> reply = state("ok");
        reply.put("to_name", names.toString());
        reply.put("to_id", ids.toString());
        return reply;
    }

    // ---- internal mail ----

    /** flag 1 inbox, 3 sent, 8 drafts: a page of the folder from num, type "query" by keyword. */
    private Map<String, Object> mailFolder(Request r, Map<String, Object> user) {
        String uid = str(user, "uid");
        String keyword = r.param("type").equals("query") ? r.param("keyword") : "";
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : mails) {
            boolean draft = "1".equals(str(m, "draft"));
            boolean sent = uid.equals(str(m, "from"));
            boolean in = r.flag.equals("1") ? !draft && received(m, uid)
                    : r.flag.equals("3") ? !draft && sent : draft && sent;
            if (in && !((List<Object>) m.get("deleted")).contains(uid)
                    && (str(m, "subject").contains(keyword) || str(m, "content").contains(keyword)
                    || userName(str(m, "from")).contains(keyword))) {
                newestFirst(found, m, "time");
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> m : page(found, r.param("num"))) {
            rows.add(mailBean(m, uid));
        }
        return rows.isEmpty() ? state("no") : state("ok", "email", rows);
    }

    private static boolean received(Map<String, Object> m, String uid) {
        return ((List<Object>) m.get("to")).contains(uid) || ((List<Object>) m.get("cc")).contains(uid);
    }

    /** A mail the user sent or received and did not delete, or null. */
    private Map<String, Object> visibleMail(String id, Map<String, Object> user) {
        Map<String, Object> m = find(mails, "email_id", id);
        String uid = str(user, "uid");
        return m == null || ((List<Object>) m.get("deleted")).contains(uid)
                || !uid.equals(str(m, "from")) && !received(m, uid) ? null : m;
    }

    private Map<String, Object> mailBean(Map<String, Object> m, String uid) {
        Map<String, Object> bean = new LinkedHashMap<String, Object>();
        bean.put("email_id", str(m, "email_id"));
        bean.put("read_id", str(m, "email_id") + "_" + uid);
        bean.put("uid", str(m, "from"));
        bean.put("from_name", userName(str(m, "from")));
        bean.put("to_name", names((List<Object>) m.get("to")));
        bean.put("copy_name", names((List<Object>) m.get("cc")));
        bean.put("mtitle", str(m, "subject"));
        bean.put("content", str(m, "content"));
        bean.put("time", str(m, "time"));
        bean.put("att_name", fileNames(m));
        bean.put("read_flag", uid.equals(str(m, "from"))
                || ((List<Object>) m.get("read")).contains(uid) ? "1" : "0");
        return bean;
    }

    /**
     * flag 2: the mail email_id with its attachments, read by the user from now on; a draft read by
     * its author carries its receivers' uids in uid.
     */
    private Map<String, Object> mailRead(Request r, Map<String, Object> user, String base) {
        Map<String, Object> m = visibleMail(r.param("email_id"), user);
        if (m == null) {
            return state("no");
        }
        String uid = str(user, "uid");
        Map<String, Object> bean = mailBean(m, uid);
        bean.put("file_info", fileInfo(m, base));
        if ("1".equals(str(m, "draft")) && uid.equals(str(m, "from"))) {
            bean.put("uid", String.join(",", (List<String>) m.get("to")));
        }
        if (received(m, uid) && !((List<Object>) m.get("read")).contains(uid)) {
            ((List<Object>) m.get("read")).add(uid);
        }
        return state("ok", "email", bean);
    }

    /** flag 6 (inbox) or 7 (sent, drafts): the user's copy of email_id goes; state "1", else "0". */
    private Map<String, Object> mailDelete(Request r, Map<String, Object> user) {
        Map<String, Object> m = visibleMail(r.param("email_id"), user);
        if (m == null) {
            return state("0");
        }
        if ("1".equals(str(m, "draft"))) {
            mails.remove(m);
        } else {
            ((List<Object>) m.get("deleted")).add(str(user, "uid"));
        }
        return state("1");
    }

    /**
     * /general/gos/h5/mail/a/data.php flag 5: sends (send 1) or keeps as a draft a mail to the
     * uids of to_name, copy to copy_name, with the uploads file0..fileN; a reply or forward (etype)
     * of email_id keeps that mail's attachments.
     */
    private Map<String, Object> mailSend(Request r, Map<String, Object> user) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("email_id", nextId(mails, "email_id"));
        m.put("from", str(user, "uid"));
        m.put("to", ids(r.param("to_name")));
        m.put("cc", ids(r.param("copy_name")));
        m.put("subject", r.param("title"));
        m.put("content", r.param("content"));
        m.put("time", now());
        List<Object> attached = new ArrayList<Object>();
        Map<String, Object> original = visibleMail(r.param("email_id"), user);
        if (original != null && !r.param("etype").isEmpty()) {
            attached.addAll((List<Object>) original.get("files"));
        }
        attached.addAll(uploads(r));
        m.put("files", attached);
        m.put("read", new ArrayList<Object>());
        m.put("deleted", new ArrayList<Object>());
        m.put("draft", r.param("send").equals("1") ? "0" : "1");
        mails.add(m);
        return state("ok");
    }

    private static List<Object> ids(String list) {
        List<Object> ids = new ArrayList<Object>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** Everyone a mail may go to: {"state":"ok","email":[{user_id (uid), user_name, ...}]}. */
    private Map<String, Object> people() {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> u : store.users()) {
            Map<String, Object> dept = find(store.depts(), "did", str(u, "did"));
            Map<String, Object> bean = new LinkedHashMap<String, Object>();
            bean.put("user_id", str(u, "uid"));
            bean.put("user_name", str(u, "name"));
            bean.put("user_priv_name", str(u, "priv"));
            bean.put("dept_name", dept == null ? "" : str(dept, "dname"));
            list.add(bean);
        }
        return state("ok", "email", list);
    }

    // ---- workflow pages ----

    /**
     * login2.php: the flows waiting for the user and those the user applied for, as links;
     * index.php?run_id=: one flow (its applicant or approver only) with its original form's link;
     * original_form.php?P=&RUN_ID=: the flow's form as first filled in.
     */
    private void workflow(Request r, Map<String, Object> user) throws IOException {
        String uid = str(user, "uid");
        String token = r.param("login_token").isEmpty() ? "" : "&login_token=" + r.param("login_token");
        List<Map<String, Object>> runs = store.list("workflows");
        if (r.path.equals("/mobile/login2.php")) {
            StringBuilder todo = new StringBuilder();
            StringBuilder mine = new StringBuilder();
            for (Map<String, Object> run : runs) {
                Map<String, Object> flow = (Map<String, Object>) flows.get(str(run, "run_id"));
                String link = "<li><a href=\"" + r.base + "/app/h5/pda/workflow/index.php?run_id="
                        + str(run, "run_id") + token + "\">" + html(str(run, "title")) + "</a> "
                        + html(str(run, "stime")) + "</li>\n";
                if (flow != null && uid.equals(str(flow, "approver"))) {
                    todo.append(link);
                }
                if (uid.equals(str(run, "uid"))) {
                    mine.append(link);
                }
            }
            r.text(200, page("工作流", "<h4>待我审批</h4>\n<ul>\n" + todo + "</ul>\n<h4>我的申请</h4>\n<ul>\n"
                    + mine + "</ul>\n"));
            return;
        }
        boolean original = r.path.equals("/mobile/work_flow/original_form.php");
        String runId = original ? r.param("RUN_ID") : r.param("run_id");
        Map<String, Object> run = find(runs, "run_id", runId);
        Map<String, Object> flow = (Map<String, Object>) flows.get(runId);
        if (run == null || flow == null) {
            r.text(404, page("工作流", "<p>工作不存在</p>\n"));
            return;
        }
        if (!uid.equals(str(run, "uid")) && !uid.equals(str(flow, "approver"))) {
            r.text(403, page("工作流", "<p>无权查看此工作</p>\n"));
            return;
        }
        StringBuilder body = new StringBuilder("<p>流程：" + html(str(flow, "flow_name")) + "</p>\n<p>申请人："
                + html(userName(str(run, "uid"))) + " " + html(str(run, "stime")) + "</p>\n<table>\n");
        for (List<Object> field : (List<List<Object>>) flow.get("form")) {
            body.append(row(field));
        }
        body.append("</table>\n");
        if (original) {
            r.text(200, page("原始表单：" + str(run, "title"), body));
            return;
        }
        body.append("<p>当前步骤：第").append(str(flow, "prcs_id")).append("步 审批人：")
                .append(html(userName(str(flow, "approver")))).append("</p>\n<table>\n");
        for (List<Object> step : (List<List<Object>>) flow.get("steps")) {
            body.append(row(step));
        }
        String key = store.token(8);
        formKeys.put(key, uid);
        body.append("</table>\n<script>\nfunction gotoWork(op) {\n  if (op == 'show_original') {\n")
                .append("    Android.showOriginalForm('").append(key).append("', '").append(runId)
                .append("', '").append(str(flow, "flow_id")).append("', '").append(str(flow, "prcs_id"))
                .append("', '").append(str(flow, "flow_prcs")).append("', '1');\n  }\n}\n</script>\n")
                .append("<p><a href=\"javascript:gotoWork('show_original')\">原始表单</a></p>\n");
        r.text(200, page(str(run, "title"), body));
    }

    // ---- shared ----

    /** The uploads file0..fileN of the request, kept as attachments; their ids. */
    private List<Object> uploads(Request r) {
        List<Object> ids = new ArrayList<Object>();
        for (int i = 0; i < 100; i++) {
            OaServer.Upload upload = r.file("file" + i);
            if (upload != null) {
                String id = String.valueOf(files.size() + 1);
                files.put(id, new Object[] {upload.fileName, upload.data});
                ids.add(id);
            }
        }
        return ids;
    }

    /** An item's attachments as the app's FileBean list. */
    private List<Object> fileInfo(Map<String, Object> item, String base) {
        List<Object> list = new ArrayList<Object>();
        for (Object id : item.get("files") == null ? new ArrayList<Object>() : (List<Object>) item.get("files")) {
            Object[] file = files.get(id.toString());
            String name = (String) file[0];
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            Map<String, Object> f = new LinkedHashMap<String, Object>();
            f.put("file_id", id.toString());
            f.put("file_name", name);
            f.put("file_real_path", base + "/app/tongda/file.php?fid=" + id);
            f.put("file_url", base + "/app/tongda/file.php?fid=" + id);
            f.put("file_mimetype", ext);
            f.put("file_size", String.valueOf(((byte[]) file[1]).length));
            f.put("is_image", Arrays.asList("png", "jpg", "jpeg", "gif").contains(ext) ? "1" : "0");
            list.add(f);
        }
        return list;
    }

    /** The attachments' names joined by "*", "" without any. */
    private String fileNames(Map<String, Object> item) {
        StringBuilder names = new StringBuilder();
        for (Object id : item.get("files") == null ? new ArrayList<Object>() : (List<Object>) item.get("files")) {
            names.append(files.get(id.toString())[0]).append('*');
        }
        return names.toString();
    }

    private String names(List<Object> uids) {
        StringBuilder names = new StringBuilder();
        for (Object uid : uids) {
            names.append(names.length() == 0 ? "" : ",").append(userName(uid.toString()));
        }
        return names.toString();
    }

    private String userName(String uid) {
        Map<String, Object> u = find(store.users(), "uid", uid);
        return u == null ? "" : str(u, "name");
    }

    private static void newestFirst(List<Map<String, Object>> list, Map<String, Object> item, String key) {
        int at = 0;
        while (at < list.size() && str(list.get(at), key).compareTo(str(item, key)) >= 0) {
            at++;
        }
        list.add(at, item);
    }

    /** The rows from offset num (the rows the app already shows), PAGE at most. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> list, String num) {
        int from = num.matches("\\d+") ? Integer.parseInt(num) : 0;
        return list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size()));
    }

    private static String nextId(List<Map<String, Object>> list, String key) {
        int max = 0;
        for (Map<String, Object> m : list) {
            max = Math.max(max, Integer.parseInt(str(m, key)));
        }
        return String.valueOf(max + 1);
    }

    private static Map<String, Object> state(String state, Object... keyValues) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("state", state);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            reply.put((String) keyValues[i], keyValues[i + 1]);
        }
        return reply;
    }

    private static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());
    }

    private static String row(List<Object> cells) {
        StringBuilder sb = new StringBuilder("<tr>");
        for (Object cell : cells) {
            sb.append("<td>").append(html(cell.toString())).append("</td>");
        }
        return sb.append("</tr>\n").toString();
    }

    private static String text(String text) {
        return html(text).replace("\n", "<br>\n");
    }

    private static String page(String title, CharSequence body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"GBK\"><title>" + html(title)
                + "</title></head>\n<body>\n<h3>" + html(title) + "</h3>\n" + body + "</body></html>\n";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
