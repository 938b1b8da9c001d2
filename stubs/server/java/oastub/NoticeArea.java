// Stand-in for the app's OA server: notices and news: the lists by read state, type
// and keyword with paging (notice|news/a/data.php ntype=refresh), my notices and news by published
// state and one of them for editing (flag 1, ntype=get flag 2), delete (flag 3), post or edit with
// an audience of departments, roles and people and attachments (add.php), the page of an item
// (notice/a/message.php, news/a/news.php). The audience is chosen from OrgArea's department and
// role lists (get/a/data.php 2, 3) and MailArea's people (get/a/data.php 1). Items are kept in the
// store's "notices" and "news", which the to-do center reads too (ntype=get).
package oastub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class NoticeArea implements Area {
    private static final int PAGE = 10;
    /** Type names by type_id, as the list's type menu and the write screen name them. */
    private static final String[] NOTICE_TYPES = {"公告", "动态", "决定", "通知", "其它"};
    private static final String[] NEWS_TYPES = {"公司动态", "行业资讯", "媒体关注", "客户新闻"};

    private final Store store;
    private final List<Map<String, Object>> notices;
    private final List<Map<String, Object>> news;
    private final List<Map<String, Object>> attachments;
    /** Where uploaded attachments are kept (their attachments name them by absolute path). */
    private final File uploads;

    public NoticeArea(Store store) throws IOException {
        this.store = store;
        Map<String, Object> seed = store.seed("notice");
        notices = store.list("notices");
        news = store.list("news");
        attachments = store.list("attachments");
        notices.addAll((List<Map<String, Object>>) seed.get("notices"));
        news.addAll((List<Map<String, Object>>) seed.get("news"));
        uploads = Files.createTempDirectory("oa-notice").toFile();
        uploads.deleteOnExit();
    }

    @Override
    public boolean serve(Request request) throws IOException {
        String path = request.path;
        boolean isNews = path.startsWith("/app/web/news/");
        String ntype = request.param("ntype");
        String flag = request.flag;
        boolean known;
        if (path.equals("/app/web/notice/a/data.php") || path.equals("/app/web/news/a/data.php")) {
            known = ntype.equals("refresh") || ntype.equals("get") && flag.equals("2")
                    || ntype.isEmpty() && flag.equals("3");
        } else {
            known = path.equals("/app/web/notice/a/add.php")
                    || path.equals("/app/web/news/a/add.php")
                    || path.equals("/app/web/notice/a/message.php")
                    || path.equals("/app/web/news/a/news.php");
        }
        if (!known) {
            return false;
        }
        Map<String, Object> user = request.user();
        if (user == null) {
            return true;
        }
        List<Map<String, Object>> items = isNews ? news : notices;
        if (path.endsWith("/add.php")) {
            request.json(save(request, user, items, isNews));
        } else if (path.endsWith(".php") && !path.endsWith("data.php")) {
            Map<String, Object> item = Store.find(items, "nid", request.param("nid"));
            if (item == null) {
                request.text(404, isNews ? "该新闻已被删除" : "该公告已被删除");
            } else {
                read(user, item, isNews);
                request.text(200, page(item, isNews));
            }
        } else if (flag.equals("3")) {
            request.json(delete(user, items, request.param("nid_str")));
        } else if (ntype.equals("get")) {
            request.json(edit(user, items, isNews, request));
        } else if (flag.equals("1")) {
            request.json(mine(user, items, isNews, request));
        } else {
            request.json(browse(user, items, isNews, request));
        }
        return true;
    }

    /** ntype=refresh, flag loadlist|getmore: the published items the user may read. */
    private Map<String, Object> browse(Map<String, Object> user, List<Map<String, Object>> items,
            boolean isNews, Request request) {
        String isread = request.param("isread");
        String type = request.param("code_type");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : sorted(items)) {
            if (published(item) && reaches(item, user)
                    && (type.isEmpty() || type.equals("all") || type.equals(typeId(item)))
                    && hasRead(user, item, isNews) == isread.equals("1")
                    && matches(item, request.param("keyword"))) {
                list.add(item);
            }
        }
        return page(user, list, isNews, request, request.flag.equals("getmore") ? "nodata" : "no");
    }

    /** flag 1: the user's own items, drafts (sflag 0) or published (sflag 1). */
    private Map<String, Object> mine(Map<String, Object> user, List<Map<String, Object>> items,
            boolean isNews, Request request) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : sorted(items)) {
            if (Store.str(item, "fuid").equals(Store.str(user, "uid"))
                    && published(item) == request.param("sflag").equals("1")
                    && matches(item, request.param("keyword"))) {
                list.add(item);
            }
        }
        return page(user, list, isNews, request, "no");
    }

    /** One page of rows from curid on: {"state":"ok","data":[NoticeBean]}, else the state given. */
    private Map<String, Object> page(Map<String, Object> user, List<Map<String, Object>> list,
            boolean isNews, Request request, String none) {
        int from = request.param("curid").isEmpty() ? 0 : Integer.parseInt(request.param("curid"));
        List<Object> data = new ArrayList<Object>();
        for (int i = from; i < list.size() && i < from + PAGE; i++) {
            data.add(row(user, list.get(i), isNews));
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("state", data.isEmpty() ? none : "ok");
        reply.put("data", data);
        return reply;
    }

    private Map<String, Object> row(Map<String, Object> user, Map<String, Object> item,
            boolean isNews) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("nid", Store.str(item, "nid"));
        row.put("mtitle", Store.str(item, "mtitle"));
        row.put("message", Store.str(item, "message"));
        row.put("top", top(item));
        row.put("stime", Store.str(item, "stime"));
        row.put("stime2", Store.str(item, "stime"));
        row.put("fid", Store.str(item, "fuid"));
        row.put("fuid", Store.str(item, "fuid"));
        row.put("fname", name(Store.str(item, "fuid")));
        row.put("has_file", files(item).isEmpty() ? "0" : "1");
        row.put("type_name", typeName(item, isNews));
        row.put("read", hasRead(user, item, isNews) ? "1" : "0");
        return row;
    }

    /**
     * ntype=get flag 2: one of the user's items for the manage screens, as the to-do center's
     * reply (ntype=get) with its type, top flag and audience (ids and names) added.
     */
    private Map<String, Object> edit(Map<String, Object> user, List<Map<String, Object>> items,
            boolean isNews, Request request) {
        Map<String, Object> item = Store.find(items, "nid", request.param("nid"));
        if (item == null || !Store.str(item, "fuid").equals(Store.str(user, "uid"))) {
            return state("1");
        }
        Map<String, Object> reply = store.notice(user, isNews, request.param("nid"), "",
                request.base);
        Map<String, Object> data = (Map<String, Object>) reply.get("data");
        data.put("type_name", typeName(item, isNews));
        data.put("top", top(item));
        data.put("stime2", Store.str(item, "stime"));
        data.put("t_did", Store.str(item, "did_str"));
        data.put("t_dname", names(store.depts(), "did", Store.str(item, "did_str"), "dname"));
        data.put("t_pid", Store.str(item, "pid_str"));
        data.put("t_pname", names(store.users(), "pid", Store.str(item, "pid_str"), "priv"));
        data.put("user_id", Store.str(item, "uid_str"));
        data.put("t_uname", names(store.users(), "user_id", Store.str(item, "uid_str"), "name"));
        return reply;
    }

    /** flag 3: deletes the user's own items of nid_str; "error" (and nothing deleted) otherwise. */
    private Map<String, Object> delete(Map<String, Object> user, List<Map<String, Object>> items,
            String nidStr) {
        List<Map<String, Object>> gone = new ArrayList<Map<String, Object>>();
        for (String nid : nidStr.split(",")) {
            Map<String, Object> item = Store.find(items, "nid", nid);
            if (item == null || !Store.str(item, "fuid").equals(Store.str(user, "uid"))) {
                return state("error");
            }
            gone.add(item);
        }
        items.removeAll(gone);
        return state("ok");
    }

    /**
     * add.php: a new item (flag 1) or an edit of the user's own (flag 2, nid), kept attachments
     * send_file_id plus the uploads file0, file1, ...; sflag 1 publishes it and reminds its
     * audience. "error" when it is not the user's or two attachments would have the same name.
     */
    private Map<String, Object> save(Request request, Map<String, Object> user,
            List<Map<String, Object>> items, boolean isNews) throws IOException {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        if (request.param("flag").equals("2")) {
            item = Store.find(items, "nid", request.param("nid"));
            if (item == null || !Store.str(item, "fuid").equals(Store.str(user, "uid"))) {
                return state("error");
            }
        }
        List<Object> kept = new ArrayList<Object>();
        List<String> names = new ArrayList<String>();
        for (String id : request.param("send_file_id").split(",")) {
            if (files(item).contains(id)) {
                kept.add(id);
                names.add(Store.str(Store.find(attachments, "file_id", id), "file_name"));
            }
        }
        Map<Integer, OaServer.Upload> added = new TreeMap<Integer, OaServer.Upload>();
        for (Map.Entry<String, OaServer.Upload> part : ((Map<String, OaServer.Upload>) request
                .exchange.getAttribute(OaServer.FILES)).entrySet()) {
            if (part.getKey().matches("file\\d+")) {
                added.put(Integer.valueOf(part.getKey().substring(4)), part.getValue());
            }
        }
        for (OaServer.Upload upload : added.values()) {
            String name = new File(upload.fileName).getName();
            if (names.contains(name)) {
                return state("error");
            }
            names.add(name);
        }
        for (OaServer.Upload upload : added.values()) {
            String id = nextId(attachments, "file_id");
            File saved = new File(uploads, id + "_" + new File(upload.fileName).getName());
            Files.write(saved.toPath(), upload.data);
            saved.deleteOnExit();
            Map<String, Object> a = new LinkedHashMap<String, Object>();
            a.put("file_id", id);
            a.put("file_name", new File(upload.fileName).getName());
            a.put("file", saved.getAbsolutePath());
            attachments.add(a);
            kept.add(id);
        }
        boolean wasPublished = item.containsKey("nid") && published(item);
        if (!item.containsKey("nid")) {
            item.put("nid", nextId(items, "nid"));
            item.put("fuid", Store.str(user, "uid"));
            items.add(item);
        }
        for (String field : new String[] {"mtitle", "message", "did_str", "pid_str", "uid_str",
                "type_id", "top", "sflag"}) {
            item.put(field, request.param(field));
        }
        item.put("stime", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .format(java.time.LocalDateTime.now()));
        item.put("files", kept);
        if (published(item) && !wasPublished) {
            remind(user, item, isNews);
        }
        return state("ok");
    }

    /** A reminder of a newly published item to each of its audience but the poster. */
    private void remind(Map<String, Object> poster, Map<String, Object> item, boolean isNews) {
        int sms = 0;
        for (Map<String, Object> u : store.users()) {
            for (Map<String, Object> r : (List<Map<String, Object>>) u.get("reminders")) {
                if (Store.str(r, "sms_id").matches("\\d+")) {
                    sms = Math.max(sms, Integer.parseInt(Store.str(r, "sms_id")));
                }
            }
        }
        for (Map<String, Object> u : store.users()) {
            if (u == poster || !reaches(item, u)) {
                continue;
            }
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("sms_id", String.valueOf(++sms));
            r.put("module", isNews ? "news" : "notify");
            r.put("did", Store.str(item, "nid"));
            r.put("from", Store.str(poster, "uid"));
            r.put("title", Store.str(item, "mtitle"));
            r.put("stime", Store.str(item, "stime"));
            r.put("read", "0");
            ((List<Map<String, Object>>) u.get("reminders")).add(r);
        }
    }

    /** The item's page, plain HTML: title, type, poster, time, text, attachment names. */
    private String page(Map<String, Object> item, boolean isNews) {
        StringBuilder files = new StringBuilder();
        for (Object id : files(item)) {
            files.append("<li>").append(html(Store.str(Store.find(attachments, "file_id",
                    id.toString()), "file_name"))).append("</li>\n");
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"GBK\"><title>"
                + html(Store.str(item, "mtitle")) + "</title></head>\n<body>\n<h3>"
                + html(Store.str(item, "mtitle")) + "</h3>\n<p>" + html(typeName(item, isNews))
                + " " + html(name(Store.str(item, "fuid"))) + " " + html(Store.str(item, "stime"))
                + "</p>\n<div>" + html(Store.str(item, "message")).replace("\n", "<br>\n")
                + "</div>\n" + (files.length() == 0 ? "" : "<ul>\n" + files + "</ul>\n")
                + "</body></html>\n";
    }

    /** The user has read the item (its page or ntype=get): marks it and their reminders of it. */
    static void read(Map<String, Object> user, Map<String, Object> item, boolean isNews) {
        List<Object> readers = (List<Object>) item.get("readers");
        if (readers == null) {
            readers = new ArrayList<Object>();
            item.put("readers", readers);
        }
        if (!readers.contains(Store.str(user, "uid"))) {
            readers.add(Store.str(user, "uid"));
        }
        for (Map<String, Object> r : (List<Map<String, Object>>) user.get("reminders")) {
            if (Store.str(r, "module").equals(isNews ? "news" : "notify")
                    && Store.str(r, "did").equals(Store.str(item, "nid"))) {
                r.put("read", "1");
            }
        }
    }

    /** Read by the user: opened, or a reminder of it read in the to-do center. */
    private static boolean hasRead(Map<String, Object> user, Map<String, Object> item,
            boolean isNews) {
        List<Object> readers = (List<Object>) item.get("readers");
        if (readers != null && readers.contains(Store.str(user, "uid"))) {
            return true;
        }
        for (Map<String, Object> r : (List<Map<String, Object>>) user.get("reminders")) {
            if (Store.str(r, "module").equals(isNews ? "news" : "notify")
                    && Store.str(r, "did").equals(Store.str(item, "nid"))
                    && "1".equals(Store.str(r, "read"))) {
                return true;
            }
        }
        return false;
    }

    /** Published unless saved as a draft (the to-do center's seeded items have no sflag). */
    private static boolean published(Map<String, Object> item) {
        return !Store.str(item, "sflag").equals("0");
    }

    /**
     * The user is in the item's audience: by a department or role of theirs (also the other ones
     * OrgArea gives them, d_other, p_other) or by name. An item naming no audience (did_str) is
     * everyone's, as the to-do center's seeded ones.
     */
    private static boolean reaches(Map<String, Object> item, Map<String, Object> user) {
        if (!item.containsKey("did_str")) {
            return true;
        }
        return shares(Store.str(item, "did_str"),
                Store.str(user, "did") + "," + Store.str(user, "d_other"))
                || shares(Store.str(item, "pid_str"),
                        Store.str(user, "pid") + "," + Store.str(user, "p_other"))
                || shares(Store.str(item, "uid_str"), Store.str(user, "user_id"));
    }

    /** Two comma lists have an id in common. */
    private static boolean shares(String ids, String others) {
        List<String> list = Arrays.asList(ids.split(","));
        for (String id : others.split(",")) {
            if (!id.isEmpty() && list.contains(id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Map<String, Object> item, String keyword) {
        return Store.str(item, "mtitle").contains(keyword)
                || Store.str(item, "message").contains(keyword);
    }

    /** Pinned first, then newest first. */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> items) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(items);
        list.sort((a, b) -> !top(a).equals(top(b)) ? top(b).compareTo(top(a))
                : Store.str(b, "stime").compareTo(Store.str(a, "stime")));
        return list;
    }

    private static String top(Map<String, Object> item) {
        return Store.str(item, "top").equals("1") ? "1" : "0";
    }

    private static String typeId(Map<String, Object> item) {
        return Store.str(item, "type_id").isEmpty() ? "0" : Store.str(item, "type_id");
    }

    private static String typeName(Map<String, Object> item, boolean isNews) {
        String[] types = isNews ? NEWS_TYPES : NOTICE_TYPES;
        int id = Integer.parseInt(typeId(item));
        return id < types.length ? types[id] : "";
    }

    private static List<Object> files(Map<String, Object> item) {
        List<Object> files = (List<Object>) item.get("files");
        return files == null ? new ArrayList<Object>() : files;
    }

    private String name(String uid) {
        Map<String, Object> u = Store.find(store.users(), "uid", uid);
        return u == null ? "" : Store.str(u, "name");
    }

    /** The names (field) of the ids (a comma list) in list, comma joined. */
    private static String names(List<Map<String, Object>> list, String key, String ids,
            String field) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            Map<String, Object> m = id.isEmpty() ? null : Store.find(list, key, id);
            if (m != null) {
                sb.append(sb.length() == 0 ? "" : ",").append(Store.str(m, field));
            }
        }
        return sb.toString();
    }

    private static String nextId(List<Map<String, Object>> list, String key) {
        int max = 0;
        for (Map<String, Object> m : list) {
            if (Store.str(m, key).matches("\\d+")) {
                max = Math.max(max, Integer.parseInt(Store.str(m, key)));
            }
        }
        return String.valueOf(max + 1);
    }

    private static Map<String, Object> state(String state) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("state", state);
        return reply;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
