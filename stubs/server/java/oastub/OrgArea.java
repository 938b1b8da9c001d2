// Stand-in for the app's OA server: the organisation: departments (user/a/data.php
// getDeptList, dept/a/edit.php), company details (unit/a/data.php), roles (priv/a/data.php), users
// (user/a/data.php 1-5), the department and role pickers (get/a/data.php 2, 3), inviting colleagues
// (user/a/invite.php, invite_on/a/data.php), the chat's user info (qwechat/a/qwechat.php 16) and
// the form pickers' people, departments and roles (person/data.php 1, 2, 3, told apart as serve says).
// Departments and users are data.json's own (Store.depts()/users()), so the org chart and the
// address book show every change; seed data: data/org.json.
package oastub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class OrgArea implements Area {
    /** The category of users whose department was deleted; the last entry of the pickers' list. */
    static final String NO_DEPT = "未指定部门";

    private final Store store;
    private final List<Map<String, Object>> roles;
    private final Map<String, Object> unit;
    private final Map<String, Object> newUser;
    private final int maxUsers;
    private String inviteOn;
    /** Colleagues invited from the phone's contacts: name, phone, by (uid). */
    private final List<Map<String, Object>> invites = new ArrayList<Map<String, Object>>();

    public OrgArea(Store store) throws IOException {
        this.store = store;
        Map<String, Object> seed = store.seed("org");
        merge(store.depts(), "did", (Map<String, Object>) seed.get("dept_info"));
        merge(store.users(), "uid", (Map<String, Object>) seed.get("user_info"));
        // kept in the store, where the form-built apps (JappArea) name a role column's role
        roles = store.list("roles");
        roles.addAll((List<Map<String, Object>>) seed.get("roles"));
        unit = (Map<String, Object>) seed.get("unit");
        newUser = (Map<String, Object>) seed.get("new_user");
        // the head count (users and invitations): the company's licence's trial users
        maxUsers = Integer.parseInt(Store.str(store.company(), "trial_users"));
        inviteOn = Store.str(seed, "invite_on");
    }

    /** Adds the seed's fields to the entries of list, by their key. */
    private static void merge(List<Map<String, Object>> list, String key, Map<String, Object> info) {
        for (Map<String, Object> entry : list) {
            Map<String, Object> fields = (Map<String, Object>) info.get(Store.str(entry, key));
            if (fields != null) {
                for (Map.Entry<String, Object> field : fields.entrySet()) {
                    if (!entry.containsKey(field.getKey())) {
                        entry.put(field.getKey(), field.getValue());
                    }
                }
            }
        }
    }

    /** The paths and flags this area answers, as "path flag". */
    private static final List<String> ROUTES = Arrays.asList("/app/web/user/a/data.php getDeptList",
            "/app/web/user/a/data.php 1", "/app/web/user/a/data.php 2", "/app/web/user/a/data.php 3",
            "/app/web/user/a/data.php 4", "/app/web/user/a/data.php 5", "/app/web/dept/a/edit.php 1",
            "/app/web/dept/a/edit.php 2", "/app/web/dept/a/edit.php 3", "/app/web/dept/a/edit.php 4",
            "/app/web/get/a/data.php 2", "/app/web/get/a/data.php 3", "/app/web/unit/a/data.php 1",
            "/app/web/unit/a/data.php 2", "/app/web/priv/a/data.php 1", "/app/web/priv/a/data.php 2",
            "/app/web/priv/a/data.php 3", "/app/web/priv/a/data.php 5", "/app/web/priv/a/data.php 6",
            "/app/web/user/a/invite.php ", "/app/invite_on/a/data.php 1", "/app/invite_on/a/data.php 2",
            "/app/web/qwechat/a/qwechat.php 16");

    @Override
    public boolean serve(Request request) throws IOException {
        String path = request.path;
        String flag = request.flag;
        // the form pickers post person/data.php flag 1, 2, 3 with the session's fields
        // alone: flag 3 is theirs only, flag 2 carries no profile field, and flag 1 the login's uid
        // after token (a card's caller sends its own before it)
        List<String> names = new ArrayList<String>(request.params().keySet());
        boolean picker = path.equals("/app/web/person/data.php") && (flag.equals("3")
                || flag.equals("2") && !names.contains("name")
                || flag.equals("1") && names.contains("token") && names.indexOf("uid") > names.indexOf("token"));
        if (!ROUTES.contains(path + " " + flag) && !ROUTES.contains(path + " ") && !picker) {
            return false;
        }
        if (request.user() == null) {
            return true;
        }
        Object reply;
        if (picker) {
            reply = flag.equals("1") ? store.addressBook(request.base) : flag.equals("2") ? deptList()
                    : roleList();
        } else if (path.equals("/app/web/user/a/data.php")) {
            reply = flag.equals("getDeptList") ? deptTree("0") : user(request);
        } else if (path.equals("/app/web/dept/a/edit.php")) {
            reply = dept(request);
        } else if (path.equals("/app/web/get/a/data.php")) {
            reply = flag.equals("2") ? deptList() : roleList();
        } else if (path.equals("/app/web/unit/a/data.php")) {
            reply = unit(request);
        } else if (path.equals("/app/web/priv/a/data.php")) {
            reply = role(request);
        } else if (path.equals("/app/web/user/a/invite.php")) {
            reply = invite(request);
        } else if (path.equals("/app/invite_on/a/data.php")) {
            if (flag.equals("1")) {
                inviteOn = request.param("swison");
            }
            reply = map("state", "OK", "swison", inviteOn);
        } else {
            reply = imUser(request);
        }
        request.json(reply);
        return true;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static String nextId(List<Map<String, Object>> list, String key) {
        int max = 0;
        for (Map<String, Object> m : list) {
            max = Math.max(max, Integer.parseInt(Store.str(m, key)));
        }
        return String.valueOf(max + 1);
    }

    // ---- departments ----

    /** user/a/data.php getDeptList: the department tree [{did,dname,detele,child}]. */
    private List<Object> deptTree(String parent) {
        List<Object> reply = new ArrayList<Object>();
        for (Map<String, Object> dept : store.depts()) {
            if (Store.str(dept, "parent").equals(parent)) {
                Map<String, Object> d = map("did", Store.str(dept, "did"), "dname", Store.str(dept, "dname"),
                        "detele", Store.str(dept, "detele").equals("1") ? "1" : "0");
                List<Object> child = deptTree(Store.str(dept, "did"));
                if (!child.isEmpty()) {
                    d.put("child", child);
                }
                reply.add(d);
            }
        }
        return reply;
    }

    /** The departments in tree order. */
    private void deptsInOrder(String parent, List<Map<String, Object>> into) {
        for (Map<String, Object> dept : store.depts()) {
            if (Store.str(dept, "parent").equals(parent)) {
                into.add(dept);
                deptsInOrder(Store.str(dept, "did"), into);
            }
        }
    }

    /** get/a/data.php flag 2: every department, then the category of users without one. */
    private List<Object> deptList() {
        List<Map<String, Object>> depts = new ArrayList<Map<String, Object>>();
        deptsInOrder("0", depts);
        List<Object> reply = new ArrayList<Object>();
        for (Map<String, Object> dept : depts) {
            reply.add(deptBean(Store.str(dept, "did"), Store.str(dept, "dname")));
        }
        reply.add(deptBean("0", NO_DEPT));
        return reply;
    }

    private static Map<String, Object> deptBean(String did, String dname) {
        return map("did", did, "dname", dname, "dept_id", did, "dept_name", dname);
    }

    private String dname(String did) {
        Map<String, Object> dept = Store.find(store.depts(), "did", did);
        return dept == null ? NO_DEPT : Store.str(dept, "dname");
    }

    /** dept/a/edit.php: 1 read, 2 update, 3 create, 4 delete (with its sub-departments). */
    private Object dept(Request request) {
        String did = request.param("did");
        Map<String, Object> dept = Store.find(store.depts(), "did", did);
        if (request.flag.equals("1")) {
            if (dept == null) {
                return map();
            }
            String parent = Store.str(dept, "parent");
            return map("no", Store.str(dept, "no"), "name", Store.str(dept, "dname"), "parent", parent,
                    "p_dname", parent.equals("0") ? "" : dname(parent), "tel", Store.str(dept, "tel"),
                    "fax", Store.str(dept, "fax"), "addr", Store.str(dept, "addr"));
        }
        if (request.flag.equals("4")) {
            if (dept == null || Store.str(dept, "detele").equals("1")) {
                return map("state", "no");
            }
            deleteDept(did);
            return map("state", "ok");
        }
        String name = request.param("name");
        String parent = request.param("parent").equals("无") ? "0" : request.param("parent");
        for (Map<String, Object> other : store.depts()) {
            if (other != dept && Store.str(other, "dname").equals(name)
                    && Store.str(other, "parent").equals(parent)) {
                return map("state", "exist");
            }
        }
        if (request.flag.equals("3")) {
            dept = map("did", nextId(store.depts(), "did"), "detele", "0");
            store.depts().add(dept);
        } else if (dept == null) {
            return map("state", "no");
        }
        dept.put("dname", name);
        dept.put("parent", parent);
        for (String field : new String[] {"no", "tel", "fax", "addr"}) {
            dept.put(field, request.param(field));
        }
        return map("state", "ok");
    }

    /** Deletes the department and those under it; their users go to the users without one. */
    private void deleteDept(String did) {
        for (Map<String, Object> child : new ArrayList<Map<String, Object>>(store.depts())) {
            if (Store.str(child, "parent").equals(did)) {
                deleteDept(Store.str(child, "did"));
            }
        }
        store.depts().remove(Store.find(store.depts(), "did", did));
        for (Map<String, Object> user : store.users()) {
            if (Store.str(user, "did").equals(did)) {
                user.put("did", "0");
            }
        }
    }

    // ---- company ----

    /** unit/a/data.php: 1 the company's details, 2 saves items (JSON with upper-case keys). */
    private Object unit(Request request) {
        if (request.flag.equals("1")) {
            Map<String, Object> reply = map("uname", Store.str(store.company(), "ename"));
            reply.putAll(unit);
            return reply;
        }
        Map<String, Object> items = (Map<String, Object>) Json.parse(request.param("items"));
        if (Store.str(items, "UNAME").isEmpty()) {
            return map("state", "0");
        }
        store.company().put("ename", Store.str(items, "UNAME"));
        for (String field : new String[] {"tel", "fax", "post", "address", "url", "mail", "bname", "bno",
                "message"}) {
            unit.put(field, Store.str(items, field.toUpperCase()));
        }
        return map("state", "1");
    }

    // ---- roles ----

    private List<Map<String, Object>> rolesInOrder() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(roles);
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Integer.compare(number(Store.str(a, "pno")), number(Store.str(b, "pno")));
            }
        });
        return list;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    private List<Map<String, Object>> members(String pid) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> user : store.users()) {
            if (Store.str(user, "pid").equals(pid)) {
                list.add(user);
            }
        }
        return list;
    }

    /** get/a/data.php flag 3: the roles for the pickers, by number. */
    private List<Object> roleList() {
        List<Object> reply = new ArrayList<Object>();
        for (Map<String, Object> role : rolesInOrder()) {
            String id = Store.str(role, "priv_id");
            String name = Store.str(role, "pname");
            reply.add(map("pid", id, "pname", name, "priv_id", id, "priv_name", name));
        }
        return reply;
    }

    /**
     * priv/a/data.php: 5 the roles {priv_id,pname,count,pno,delete} (a role users hold may not be
     * deleted), 6 the names of its users, 1 create, 3 edit (its users' role name follows), 2 delete.
     */
    private Object role(Request request) {
        Map<String, Object> role = Store.find(roles, "priv_id", request.param("pid"));
        if (request.flag.equals("5")) {
            List<Object> reply = new ArrayList<Object>();
            for (Map<String, Object> r : rolesInOrder()) {
                int count = members(Store.str(r, "priv_id")).size();
                reply.add(map("priv_id", Store.str(r, "priv_id"), "pname", Store.str(r, "pname"),
                        "count", String.valueOf(count), "pno", Store.str(r, "pno"),
                        "delete", count > 0 ? "1" : "0"));
            }
            return reply;
        }
        if (request.flag.equals("6")) {
            StringBuilder names = new StringBuilder();
            for (Map<String, Object> user : role == null ? members("") : members(Store.str(role, "priv_id"))) {
                names.append(names.length() > 0 ? "," : "").append(Store.str(user, "name"));
            }
            return map("names", names.toString());
        }
        if (request.flag.equals("2")) {
            if (role == null || !members(Store.str(role, "priv_id")).isEmpty()) {
                return map("state", "no");
            }
            roles.remove(role);
            return map("state", "ok");
        }
        String pname = request.param("pname");
        if (pname.isEmpty() || request.flag.equals("3") && role == null) {
            return map("state", "no");
        }
        if (request.flag.equals("1")) {
            role = map("priv_id", nextId(roles, "priv_id"));
            roles.add(role);
        }
        role.put("pno", request.param("pno"));
        role.put("pname", pname);
        for (Map<String, Object> user : members(Store.str(role, "priv_id"))) {
            user.put("priv", pname);
        }
        return map("state", "ok");
    }

    // ---- users ----

    /** user/a/data.php: 1 the tree of users, 2 one user, 3 save, 4 disable/enable, 5 create. */
    private Object user(Request request) {
        String flag = request.flag;
        if (flag.equals("1")) {
            List<Object> tree = userTree("0", request.base);
            List<Object> without = usersOf("0", request.base);
            if (!without.isEmpty()) {
                tree.add(map("dname", NO_DEPT, "user", without));
            }
            return tree;
        }
        if (flag.equals("4")) {
            // the user acted on comes as uid, before the app's own
            Map<String, Object> user = Store.find(store.users(), "uid", request.param("uid"));
            if (user == null) {
                return map("state", "0");
            }
            user.put("active", request.param("state").equals("1") ? "1" : "0");
            return map("state", "1");
        }
        Map<String, Object> user = Store.find(store.users(), "uid", request.param("ouid"));
        if (flag.equals("2")) {
            return user == null ? map() : userInfo(user);
        }
        String nameId = request.param("name_id");
        Map<String, Object> holder = Store.find(store.users(), "user_id", nameId);
        if (flag.equals("3")) {
            if (holder != null && holder != user) {
                return map("state", "0");
            }
            if (user == null || request.param("name").isEmpty()) {
                return map("state", "2");
            }
        } else {
            if (holder != null) {
                return map("state", "1");
            }
            if (nameId.isEmpty() || request.param("name").isEmpty()) {
                return map("state", "2");
            }
            if (store.users().size() + invites.size() >= maxUsers) {
                return map("state", "4");
            }
            user = new LinkedHashMap<String, Object>(newUser);
            user.put("rights", new ArrayList<Object>((List<Object>) newUser.get("rights")));
            user.put("modules", new ArrayList<Object>((List<Object>) newUser.get("modules")));
            user.put("favor", new ArrayList<Object>((List<Object>) newUser.get("favor")));
            user.put("reminders", new ArrayList<Object>());
            user.put("uid", nextId(store.users(), "uid"));
            user.put("user_id", nameId);
            user.put("active", "0");
            store.users().add(user);
        }
        user.put("name", request.param("name"));
        user.put("sex", request.param("sex"));
        user.put("did", request.param("did"));
        Map<String, Object> role = Store.find(roles, "priv_id", request.param("pid"));
        user.put("pid", role == null ? "" : Store.str(role, "priv_id"));
        user.put("priv", role == null ? "" : Store.str(role, "pname"));
        for (String field : new String[] {"d_other", "p_other", "no", "post_priv"}) {
            user.put(field, request.param(field).equals("null") ? "" : request.param(field));
        }
        user.put("sid", request.param("sid").equals("null") ? "" : request.param("sid"));
        return map("state", flag.equals("3") ? "1" : "3");
    }

    private List<Object> userTree(String parent, String base) {
        List<Object> reply = new ArrayList<Object>();
        for (Map<String, Object> dept : store.depts()) {
            if (Store.str(dept, "parent").equals(parent)) {
                Map<String, Object> d = map("did", Store.str(dept, "did"), "dname", Store.str(dept, "dname"),
                        "user", usersOf(Store.str(dept, "did"), base));
                List<Object> child = userTree(Store.str(dept, "did"), base);
                if (!child.isEmpty()) {
                    d.put("child", child);
                }
                reply.add(d);
            }
        }
        return reply;
    }

    private List<Object> usersOf(String did, String base) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> user : store.users()) {
            if (Store.str(user, "did").equals(did)) {
                list.add(map("uid", Store.str(user, "uid"), "name", Store.str(user, "name"),
                        "avatar", Store.img(base, Store.str(user, "avatar")), "post_priv", Store.str(user, "post_priv"),
                        "active", Store.str(user, "active").equals("1") ? "1" : "0"));
            }
        }
        return list;
    }

    /** A UserBean of user/a/data.php flag 2, with the names of its department, role and extras. */
    private Map<String, Object> userInfo(Map<String, Object> user) {
        StringBuilder dOther = new StringBuilder();
        for (String did : Store.str(user, "d_other").split(",")) {
            if (!did.isEmpty()) {
                dOther.append(dOther.length() > 0 ? "," : "").append(dname(did));
            }
        }
        StringBuilder pOther = new StringBuilder();
        for (String pid : Store.str(user, "p_other").split(",")) {
            Map<String, Object> role = Store.find(roles, "priv_id", pid);
            if (role != null) {
                pOther.append(pOther.length() > 0 ? "," : "").append(Store.str(role, "pname"));
            }
        }
        return map("uid", Store.str(user, "uid"), "user_id", Store.str(user, "user_id"),
                "name", Store.str(user, "name"), "sex", Store.str(user, "sex"), "did", Store.str(user, "did"),
                "dname", dname(Store.str(user, "did")), "pid", Store.str(user, "pid"),
                "pname", Store.str(user, "priv"), "post_priv", Store.str(user, "post_priv"),
                "d_other", Store.str(user, "d_other"), "d_other_name", dOther.toString(),
                "p_other", Store.str(user, "p_other"), "p_other_name", pOther.toString(),
                "sid", Store.str(user, "sid"), "sname", "", "no", Store.str(user, "no"));
    }

    // ---- inviting colleagues ----

    /**
     * user/a/invite.php: fs, the contacts [{name,phone}]; each is invited unless its number is no
     * mobile number (unnormal), is a user's already (isExist) or the head count is full (nobody).
     * While invitations are switched off: state 0.
     */
    private Object invite(Request request) {
        if (!inviteOn.equals("1")) {
            return map("state", "0");
        }
        List<Object> exist = new ArrayList<Object>();
        List<Object> unnormal = new ArrayList<Object>();
        List<Object> nobody = new ArrayList<Object>();
        for (Object o : (List<Object>) Json.parse(request.param("fs"))) {
            Map<String, Object> contact = (Map<String, Object>) o;
            String name = Store.str(contact, "name");
            String phone = Store.str(contact, "phone");
            if (!phone.matches("1\\d{10}")) {
                unnormal.add(name);
            } else if (Store.find(store.users(), "tel", phone) != null
                    || Store.find(store.users(), "phone", phone) != null) {
                exist.add(name);
            } else if (store.users().size() + invites.size() >= maxUsers) {
                nobody.add(name);
            } else if (Store.find(invites, "phone", phone) == null) {
                invites.add(map("name", name, "phone", phone, "by", request.param("cuid")));
            }
        }
        return map("isExist", exist, "isFail", new ArrayList<Object>(), "unnormal", unnormal,
                "nobody", nobody);
    }

    // ---- chat ----

    /** qwechat/a/qwechat.php flag 16: the chat user uid (user_token + uid) {uid,uname,ename,picture}. */
    private Object imUser(Request request) {
        String imId = request.param("uid");
        String token = Store.str(store.company(), "user_token");
        Map<String, Object> user = imId.startsWith(token)
                ? Store.find(store.users(), "uid", imId.substring(token.length())) : null;
        if (user == null) {
            return map();
        }
        return map("uid", imId, "uname", Store.str(user, "name"), "ename", Store.str(store.company(), "ename"),
                "picture", Store.img(request.base, Store.str(user, "avatar")));
    }
}
