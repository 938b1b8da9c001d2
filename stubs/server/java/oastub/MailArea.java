// Stand-in for the app's OA server: the mail boxes (mail/a/data.php: lists, search,
// paging, read, flag, delete, mark all read; flag 100 stays OaServer's), writing and drafts
// (mail/a/add.php with attachments), the mail pages (mail/a/message.php) and the recipient
// picker's people (get/a/data.php flag 1 with did). The mails are the items of store.list("mails"),
// which the to-do center reads too; data/mail.json adds more of them.
package oastub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class MailArea implements Area {
    /** Rows of a list page. */
    private static final int PAGE = 10;

    private final Store store;
    private final List<Map<String, Object>> mails;
    private final List<Map<String, Object>> attachments;
    /** Where the attachments written mails upload are kept. */
    private final File uploads;

    public MailArea(Store store) throws IOException {
        this.store = store;
        mails = store.list("mails");
        attachments = store.list("attachments");
        mails.addAll((List<Map<String, Object>>) store.seed("mail").get("mails"));
        uploads = Files.createTempDirectory("oastub-mail").toFile();
        uploads.deleteOnExit();
    }

    @Override
    public boolean serve(Request request) throws IOException {
        String path = request.path;
        if (!(path.equals("/app/web/mail/a/data.php") || path.equals("/app/web/mail/a/add.php")
                || path.equals("/app/web/mail/a/message.php")
                || path.equals("/app/web/get/a/data.php") && request.flag.equals("1")
                && request.params().containsKey("did"))) {
            return false;
        }
        Map<String, Object> user = request.user();
        if (user == null) {
            return true;
        }
        if (path.endsWith("/message.php")) {
            Map<String, Object> mail = mine(user, request.param("mid"));
            if (mail == null) {
                request.text(404, "not found");
            } else {
                request.text(200, page(mail, request.param("dtype").equals("re")));
            }
            return true;
        }
        if (path.endsWith("/add.php")) {
            request.json(add(request, user));
        } else if (path.startsWith("/app/web/get/")) {
            request.json(people(request.base));
        } else if (request.flag.equals("readok")) {
            request.json(readAll(user));
        } else if (request.param("sod").equals("read")) {
            request.json(read(user, request.param("mid"), request.base));
        } else if (request.param("sod").equals("sign")) {
            request.json(sign(user, request.param("mid"), request.param("do").equals("add")));
        } else if (request.param("sod").equals("delete")) {
            request.json(delete(user, request.param("mtype"), request.param("mid")));
        } else {
            request.json(list(user, request.param("mtype"), request.param("ftype").equals("query")
                    ? request.param("keyword") : "", request.param("curid")));
        }
        return true;
    }

    /** The uids a mail keeps under key (to, cc, read, sign, del, gone), created when absent. */
    private static List<Object> uids(Map<String, Object> mail, String key) {
        if (!(mail.get(key) instanceof List)) {
            mail.put(key, new ArrayList<Object>());
        }
        return (List<Object>) mail.get(key);
    }

    private static boolean draft(Map<String, Object> mail) {
        return "1".equals(Store.str(mail, "draft"));
    }

    private static boolean received(Map<String, Object> mail, String uid) {
        return !draft(mail) && (uids(mail, "to").contains(uid) || uids(mail, "cc").contains(uid));
    }

    /** Whether the mail is in the box mtype of the user. */
    private static boolean inBox(Map<String, Object> mail, String uid, String mtype) {
        boolean sent = !draft(mail) && Store.str(mail, "fuid").equals(uid);
        if (uids(mail, "gone").contains(uid)) {
            return false;
        }
        if (mtype.equals("omail")) {
            return draft(mail) && Store.str(mail, "fuid").equals(uid);
        }
        if (mtype.equals("dmail")) {
            return (sent || received(mail, uid)) && uids(mail, "del").contains(uid);
        }
        if (uids(mail, "del").contains(uid)) {
            return false;
        }
        if (mtype.equals("smail")) {
            return sent;
        }
        if (mtype.equals("signmail")) {
            return received(mail, uid) && uids(mail, "sign").contains(uid);
        }
        return received(mail, uid);
    }

    /** A mail the user may open (sent, received or their draft), or null. */
    private Map<String, Object> mine(Map<String, Object> user, String mid) {
        Map<String, Object> mail = Store.find(mails, "mid", mid);
        String uid = Store.str(user, "uid");
        if (mail == null || uids(mail, "gone").contains(uid)
                || !received(mail, uid) && !Store.str(mail, "fuid").equals(uid)) {
            return null;
        }
        return mail;
    }

    private Map<String, Object> userOf(String uid) {
        Map<String, Object> u = Store.find(store.users(), "uid", uid);
        return u == null ? new LinkedHashMap<String, Object>() : u;
    }

    /** The user_ids (login names) and names of the uids under key, comma separated. */
    private String[] names(Map<String, Object> mail, String key) {
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (Object uid : uids(mail, key)) {
            Map<String, Object> u = userOf(uid.toString());
            ids.append(ids.length() == 0 ? "" : ",").append(Store.str(u, "user_id"));
            names.append(names.length() == 0 ? "" : ",").append(Store.str(u, "name"));
        }
        return new String[] {ids.toString(), names.toString()};
    }

    /** A mail as the app's EmailBean; recipients (tid_str, cid_str) and fid are user_ids. */
    private Map<String, Object> bean(Map<String, Object> mail, String uid) {
        Map<String, Object> from = userOf(Store.str(mail, "fuid"));
        String[] to = names(mail, "to");
        String[] cc = names(mail, "cc");
        Map<String, Object> bean = new LinkedHashMap<String, Object>();
        bean.put("mid", Store.str(mail, "mid"));
        bean.put("uid", Store.str(mail, "fuid"));
        bean.put("from_uid", Store.str(mail, "fuid"));
        bean.put("fid", Store.str(from, "user_id"));
        bean.put("fname", Store.str(from, "name"));
        bean.put("from_name", Store.str(from, "name"));
        bean.put("tid_str", to[0]);
        bean.put("tname_str", to[1]);
        bean.put("cid_str", cc[0]);
        bean.put("cname_str", cc[1]);
        bean.put("mtitle", Store.str(mail, "subject"));
        bean.put("message", Store.str(mail, "content"));
        bean.put("stime", Store.str(mail, "stime"));
        bean.put("stime2", Store.str(mail, "stime").substring(5, 16));
        bean.put("read_flag", received(mail, uid) && !uids(mail, "read").contains(uid) ? "0" : "1");
        bean.put("sign_flag", uids(mail, "sign").contains(uid) ? "1" : "0");
        bean.put("has_file", uids(mail, "files").isEmpty() ? "0" : "1");
        return bean;
    }

    /** A page of the box mtype, newest first, of the mails matching keyword; "nodata" when empty. */
    private Map<String, Object> list(Map<String, Object> user, String mtype, String keyword,
            String curid) {
        String uid = Store.str(user, "uid");
        List<Map<String, Object>> box = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> mail : mails) {
            if (inBox(mail, uid, mtype) && (keyword.isEmpty()
                    || Store.str(mail, "subject").contains(keyword)
                    || Store.str(mail, "content").contains(keyword)
                    || Store.str(userOf(Store.str(mail, "fuid")), "name").contains(keyword))) {
                box.add(mail);
            }
        }
        Collections.sort(box, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Store.str(b, "stime").compareTo(Store.str(a, "stime"));
            }
        });
        int from = curid.isEmpty() ? 0 : Integer.parseInt(curid);
        List<Object> data = new ArrayList<Object>();
        for (int i = from; i < box.size() && i < from + PAGE; i++) {
            data.add(bean(box.get(i), uid));
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("state", data.isEmpty() ? "nodata" : "ok");
        reply.put("data", data);
        return reply;
    }

    /** The user's email reminders of the mail (of every mail when mid is null) read. */
    private static void readReminders(Map<String, Object> user, String mid) {
        for (Map<String, Object> r : (List<Map<String, Object>>) user.get("reminders")) {
            if ("email".equals(Store.str(r, "module"))
                    && (mid == null || mid.equals(Store.str(r, "did")))) {
                r.put("read", "1");
            }
        }
    }

    /** sod read: the mail with state ok and its file_info, now read by the user; state 1 when gone. */
    private Map<String, Object> read(Map<String, Object> user, String mid, String base) {
        Map<String, Object> mail = mine(user, mid);
        String uid = Store.str(user, "uid");
        if (mail == null) {
            return state("1");
        }
        if (received(mail, uid) && !uids(mail, "read").contains(uid)) {
            uids(mail, "read").add(uid);
        }
        readReminders(user, mid);
        Map<String, Object> reply = state("ok");
        reply.putAll(bean(mail, uid));
        reply.put("file_info", store.fileInfo(mail, base));
        return reply;
    }

    /** flag readok: every mail the user received read. */
    private Map<String, Object> readAll(Map<String, Object> user) {
        String uid = Store.str(user, "uid");
        for (Map<String, Object> mail : mails) {
            if (received(mail, uid) && !uids(mail, "read").contains(uid)) {
                uids(mail, "read").add(uid);
            }
        }
        readReminders(user, null);
        return state("ok");
    }

    /** sod sign: do add flags the received mail, do cal unflags it. */
    private Map<String, Object> sign(Map<String, Object> user, String mid, boolean add) {
        Map<String, Object> mail = mine(user, mid);
        String uid = Store.str(user, "uid");
        if (mail == null || !received(mail, uid)) {
            return state("1");
        }
        uids(mail, "sign").remove(uid);
        if (add) {
            uids(mail, "sign").add(uid);
        }
        return state("ok");
    }

    /**
     * sod delete: a draft is removed, a mail of the deleted box is gone for the user, another
     * moves to the user's deleted box.
     */
    private Map<String, Object> delete(Map<String, Object> user, String mtype, String mid) {
        Map<String, Object> mail = mine(user, mid);
        String uid = Store.str(user, "uid");
        if (mail == null) {
            return state("1");
        }
        if (draft(mail)) {
            mails.remove(mail);
        } else {
            uids(mail, mtype.equals("dmail") ? "gone" : "del").add(uid);
        }
        return state("ok");
    }

    /** The uids of the users a comma separated list of user_ids names. */
    private List<Object> toUids(String userIds) {
        List<Object> list = new ArrayList<Object>();
        for (String id : userIds.split(",")) {
            Map<String, Object> u = Store.find(store.users(), "user_id", id.trim());
            if (!id.trim().isEmpty() && u != null && !list.contains(Store.str(u, "uid"))) {
                list.add(Store.str(u, "uid"));
            }
        }
        return list;
    }

    private static int nextId(List<Map<String, Object>> list, String key) {
        int max = 0;
        for (Map<String, Object> m : list) {
            max = Math.max(max, Integer.parseInt(Store.str(m, key)));
        }
        return max + 1;
    }

    /**
     * add.php: sends (sflag 1) or saves as a draft (sflag 0) a mail to tid_str and cc cid_str
     * (user_ids), with the uploaded files file0, file1... and, editing draft bid (dtype edit), the
     * draft's files kept in send_file_id. A sent mail reminds each recipient.
     */
    private Map<String, Object> add(Request request, Map<String, Object> user) throws IOException {
        String uid = Store.str(user, "uid");
        boolean draft = request.param("sflag").equals("0");
        String dtype = request.param("dtype");
        List<Object> to = toUids(request.param("tid_str"));
        List<Object> cc = toUids(request.param("cid_str"));
        if (!draft && to.isEmpty() && cc.isEmpty()) {
            return state("收件人不存在");
        }
        Map<String, Object> mail = Store.find(mails, "mid", request.param("bid"));
        List<Object> files = new ArrayList<Object>();
        if (dtype.equals("edit") && mail != null && draft(mail)
                && Store.str(mail, "fuid").equals(uid)) {
            for (String id : request.param("send_file_id").split(",")) {
                if (uids(mail, "files").contains(id)) {
                    files.add(id);
                }
            }
        } else {
            mail = new LinkedHashMap<String, Object>();
            mail.put("mid", String.valueOf(nextId(mails, "mid")));
            mails.add(mail);
        }
        if (dtype.equals("re") || dtype.equals("fw")) {
            mail.put("ref", request.param("mid"));
        }
        Map<String, OaServer.Upload> uploaded =
                (Map<String, OaServer.Upload>) request.exchange.getAttribute(OaServer.FILES);
        List<String> parts = new ArrayList<String>(uploaded.keySet());
        // file0, file1 ... file10 in the order of their index
        Collections.sort(parts, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            }
        });
        for (String part : parts) {
            OaServer.Upload upload = uploaded.get(part);
            if (!part.matches("file\\d+")) {
                continue;
            }
            String fileId = String.valueOf(nextId(attachments, "file_id"));
            File file = new File(uploads, fileId + "-" + new File(upload.fileName).getName());
            Files.write(file.toPath(), upload.data);
            file.deleteOnExit();
            Map<String, Object> a = new LinkedHashMap<String, Object>();
            a.put("file_id", fileId);
            a.put("file_name", new File(upload.fileName).getName());
            a.put("file", file.getAbsolutePath());
            attachments.add(a);
            files.add(fileId);
        }
        String now = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());
        mail.put("fuid", uid);
        mail.put("to", to);
        mail.put("cc", cc);
        mail.put("subject", request.param("mtitle"));
        mail.put("content", request.param("message"));
        mail.put("stime", now);
        mail.put("files", files);
        if (draft) {
            mail.put("draft", "1");
            return state("ok");
        }
        mail.remove("draft");
        int sms = 0;
        for (Map<String, Object> u : store.users()) {
            for (Map<String, Object> r : (List<Map<String, Object>>) u.get("reminders")) {
                if (!Store.str(r, "sms_id").isEmpty()) {
                    sms = Math.max(sms, Integer.parseInt(Store.str(r, "sms_id")));
                }
            }
        }
        List<Object> all = new ArrayList<Object>(to);
        all.removeAll(cc);
        all.addAll(cc);
        for (Object r : all) {
            Map<String, Object> reminder = new LinkedHashMap<String, Object>();
            reminder.put("sms_id", String.valueOf(++sms));
            reminder.put("module", "email");
            reminder.put("did", Store.str(mail, "mid"));
            reminder.put("from", uid);
            reminder.put("title", Store.str(mail, "subject"));
            reminder.put("stime", now);
            reminder.put("read", "0");
            ((List<Object>) userOf(r.toString()).get("reminders")).add(reminder);
        }
        return state("ok");
    }

    /** get/a/data.php flag 1: every user as the picker's UserBean. */
    private List<Object> people(String base) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> u : store.users()) {
            Map<String, Object> dept = Store.find(store.depts(), "did", Store.str(u, "did"));
            Map<String, Object> bean = new LinkedHashMap<String, Object>();
            bean.put("uid", Store.str(u, "uid"));
            bean.put("user_id", Store.str(u, "user_id"));
            bean.put("name", Store.str(u, "name"));
            bean.put("avatar", Store.img(base, Store.str(u, "avatar")));
            bean.put("did", Store.str(u, "did"));
            bean.put("dname", dept == null ? "" : Store.str(dept, "dname"));
            bean.put("pname", Store.str(u, "priv"));
            list.add(bean);
        }
        return list;
    }

    /**
     * message.php: the mail as an HTML page, the mail it replies to or forwards quoted below;
     * dtype re: the mail quoted, as a reply or forward shows it.
     */
    private String page(Map<String, Object> mail, boolean quote) {
        StringBuilder body = new StringBuilder();
        if (!quote) {
            body.append("<div>").append(html(Store.str(mail, "content"))).append("</div>\n");
            Map<String, Object> ref = Store.find(mails, "mid", Store.str(mail, "ref"));
            if (ref != null) {
                body.append(quoted(ref));
            }
        } else {
            body.append(quoted(mail));
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"GBK\"><title>"
                + html(Store.str(mail, "subject")) + "</title></head>\n<body>\n" + body
                + "</body></html>\n";
    }

    private String quoted(Map<String, Object> mail) {
        String cc = names(mail, "cc")[1];
        return "<p>-----原始邮件-----</p>\n<p>发件人：" + html(Store.str(userOf(Store.str(mail,
                "fuid")), "name")) + "</p>\n<p>收件人：" + html(names(mail, "to")[1]) + "</p>\n"
                + (cc.isEmpty() ? "" : "<p>抄送：" + html(cc) + "</p>\n") + "<p>时间："
                + html(Store.str(mail, "stime")) + "</p>\n<p>主题：" + html(Store.str(mail, "subject"))
                + "</p>\n<blockquote>" + html(Store.str(mail, "content")) + "</blockquote>\n";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("\n", "<br>");
    }

    private static Map<String, Object> state(String state) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("state", state);
        return reply;
    }
}
