/*
 * Robolectric tests that drive the app's organisation screens (departments, company details,
 * roles, users), the phone-contact invitation flow and the IM chat screens through taps, typed
 * text and returned results. Each test logs in through the support base class and opens a screen.
 * For every screen that screen starts, it drains the recorded starts with started, launches the
 * found intent and hands the result back with back. Static helpers read lists back as single
 * strings (names, roles, lines), so one assertion checks a whole order. Await-based helpers wait
 * for asynchronous loads, toasts and dialogs. Tests share the app-wide ACache address book and the
 * Cfg preferences, which communications clears and re-reads so that a change can be checked as a
 * new login sees it.
 */
package com.obnenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obnenex.activity.AddressBookActivity;
import com.obnenex.activity.ChatRoomActivity;
import com.obnenex.activity.ChatSettingActivity;
import com.obnenex.activity.ChooseActivity2;
import com.obnenex.activity.ChoosePeoActivity;
import com.obnenex.activity.DeptActivity;
import com.obnenex.activity.DeptInfosActivity;
import com.obnenex.activity.MineActivity;
import com.obnenex.activity.MineInviteActivity;
import com.obnenex.activity.MySetActivity;
import com.obnenex.activity.RoleActivity;
import com.obnenex.activity.RoleAddActivity;
import com.obnenex.activity.RoleDetailActivity;
import com.obnenex.activity.SecondActivity;
import com.obnenex.activity.SetInviteActivity;
import com.obnenex.activity.UnitActivity;
import com.obnenex.activity.UserActivity;
import com.obnenex.activity.UserInfosActivity;
import com.obnenex.bean.DeptBean;
import com.obnenex.utils.ACache;
import com.obnenex.utils.Cfg;
import com.obnenex.view.tree.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Departments, company, roles, users, address book, invitations and chat. */
@RunWith(RobolectricTestRunner.class)
public class OrgChatTest extends AppTestSupport {

    /**
     * The latest start of screen (null: the kit's rong:// view intents) that was asked for, once it
     * has come; the starts before it are dropped.
     */
    private static ShadowActivity.IntentForResult started(final Activity from, final Class<?> screen)
            throws InterruptedException {
        // A one-slot array lets the lambda given to await record the match, since locals it
        // captures must be effectively final.
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        await(() -> {
            ShadowActivity.IntentForResult next;
            // Each poll drains every start recorded so far, and a later match overwrites an
            // earlier one. For starts A, B, B when B is sought, the second B is returned and the
            // other two are consumed and gone.
            while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                // A null screen matches only intents without a component, the implicit view
                // intents. A non-null screen compares class names, and the null check keeps
                // implicit intents from throwing when a concrete screen is sought.
                if (screen == null ? next.intent.getComponent() == null
                        : next.intent.getComponent() != null && next.intent.getComponent()
                                .getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            // Once found is set it stays set across polls, so a match from an earlier round still
            // ends the wait even when the newest round drained nothing.
            return found[0] != null;
        });
        return found[0];
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }


    private static View row(ListView list, int position) {
        // No convertView is passed, so a fresh row is built from the adapter's current data
        // whether or not the list has laid out, and clicks on its views reach the listeners the
        // adapter attached.
        return list.getAdapter().getView(position, null, list);
    }

    private static String dialogTitle() {
        // Reads the title view of the most recent dialog; this throws if no dialog has been shown
        // or if the latest one has no such view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_title))
                .getText().toString();
    }


    /** The departments and people a tree shows, in order. */
    private static String names(ListView tree) {
        StringBuilder sb = new StringBuilder();
        // A ListView with footers wraps its adapter, and the wrapped count includes the footers,
        // whose items are not nodes. For example, four nodes plus one footer give a count of five,
        // but only four names are read.
        for (int i = 0; i < tree.getAdapter().getCount() - tree.getFooterViewsCount(); i++) {
            // Every node's name is a DeptBean, people's rows included, so getDname gives the label
            // shown for departments and people alike.
            sb.append(((DeptBean) ((Node) tree.getAdapter().getItem(i)).getName()).getDname()).append(' ');
        }
        // trim drops the trailing space. An empty tree gives the empty string, which callers pass
        // to loaded as the before value of a first load.
        return sb.toString().trim();
    }

    /** A tree once its (re)load has come. */
    private static ListView loaded(Activity screen, int id, String before) throws InterruptedException {
        final ListView tree = (ListView) screen.findViewById(id);
        // The wait ends once an adapter exists and the listing differs from before, so callers
        // pass the listing they expect the reload to change.
        await(() -> tree.getAdapter() != null && !names(tree).equals(before));
        return tree;
    }

    /** The position of the row of a tree showing name. */
    private static int node(ListView tree, String name) {
        // The index in the space-separated listing equals the adapter position because names
        // writes one word per row in adapter order. The first occurrence wins, and an absent name
        // gives -1.
        return Arrays.asList(names(tree).split(" ")).indexOf(name);
    }

    /** The communications tab of a new login of admin's, once the address book is cached. */
    private SecondActivity communications() throws Exception {
        // Clearing the cache first means the await below can only pass once this new login has
        // written the address book again.
        ACache.get(app).clear();
        // Drains application-level starts left by earlier steps, so they do not sit ahead of this
        // login's starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }
        Intent second = tab(login("admin", "123456"), "second");
        // The address book cache is a precondition for the tab, so the tab is launched only after
        // it has been written.
        await(() -> ACache.get(app).getAsString("addressbook") != null);
        return (SecondActivity) launch(second);
    }

    /** The org chart as the communications tab shows it to a new login. */
    private String orgChart() throws Exception {
        SecondActivity second = communications();
        // The frame entry switches the tab to the org chart tree; the empty before value waits for
        // its first load.
        second.findViewById(R.id.commun_frame).performClick();
        return names(loaded(second, R.id.lv_frame_listView1, ""));
    }

    /** Waits for the department and role lists, each of which comes with a request of its own. */
    private static void awaitLists(UserInfosActivity screen) throws Exception {
        // Each field is filled by a separate request, so each is awaited in turn; they are read
        // reflectively with access forced on.
        for (String name : new String[] {"deptbeans", "actorbeans"}) {
            Field list = UserInfosActivity.class.getDeclaredField(name);
            list.setAccessible(true);
            await(() -> {
                try {
                    return list.get(screen) != null;
                } catch (IllegalAccessException e) {
                    // Rethrown as an AssertionError so that a reflection failure fails the test
                    // instead of being folded into the await's boolean.
                    throw new AssertionError(e);
                }
            });
        }
    }

    /** Picks the row named name in the department or role picker a screen opened. */
    private static void pick(Activity screen, String name) throws Exception {
        // The picker is started for a result, so its record is taken from the for-result starts,
        // and the same record is passed to back to deliver the choice.
        ShadowActivity.IntentForResult opened = started(screen, ChooseActivity2.class);
        ChooseActivity2 choose = (ChooseActivity2) launch(opened.intent);
        ListView list = (ListView) choose.findViewById(R.id.lv_favadd_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Given that texts ends each text with a newline, a row matches only when its whole
            // text is exactly the name, so a row with more text is passed over.
            if (texts(row(list, i)).equals(name + "\n")) {
                // The position is given both as the position and as the id.
                list.performItemClick(null, i, i);
                back(choose, screen, opened);
                return;
            }
        }
        // When no row carries the name, the test fails with the missing name as the message.
        throw new AssertionError(name);
    }

    @Test
    public void departmentsAreAddedEditedAndDeletedAndTheOrgChartFollows() throws Exception {
        DeptActivity depts = (DeptActivity) openFavourite(login("admin", "123456"), "system/dept");
        ListView tree = loaded(depts, R.id.lv_favadd_listview, "");
        // The three seeded departments, in tree order.
        assertEquals("总经理办公室 技术部 市场部", names(tree));
        // the top department may not be deleted
        assertEquals(View.GONE, row(tree, 0).findViewById(R.id.id_dept_tv2).getVisibility());

        // The title's right action opens an empty department form for a result.
        depts.findViewById(R.id.textTitleRight).performClick();
        ShadowActivity.IntentForResult opened = started(depts, DeptInfosActivity.class);
        DeptInfosActivity info = (DeptInfosActivity) launch(opened.intent);
        assertEquals("新建部门", text(info, R.id.textTitleName));
        type(info, R.id.tv_dept_name, "财务部");
        type(info, R.id.tv_dept_num, "04");
        info.findViewById(R.id.textTitleRight).performClick();
        // The two-digit number is refused before anything asynchronous happens, so the toast is
        // read at once rather than awaited.
        assertEquals("部门序号必须为三位数字", ShadowToast.getTextOfLatestToast());
        type(info, R.id.tv_dept_num, "004");
        // The parent field opens the department picker, and pick chooses the row and returns it.
        info.findViewById(R.id.tv_dept_updept).performClick();
        pick(info, "总经理办公室");
        info.findViewById(R.id.textTitleRight).performClick();
        awaitToast("保存成功");
        back(info, depts, opened);
        // Handing the result back starts a reload; the old listing is passed so that loaded waits
        // until the new one is shown.
        tree = loaded(depts, R.id.lv_favadd_listview, "总经理办公室 技术部 市场部");
        assertEquals("总经理办公室 技术部 市场部 财务部", names(tree));

        // edit: its fields come back; a name its sibling has is refused
        row(tree, 3).findViewById(R.id.id_dept_tv1).performClick();
        // The label tap above opens the fourth row, the department just added, for editing.
        opened = started(depts, DeptInfosActivity.class);
        DeptInfosActivity edit = (DeptInfosActivity) launch(opened.intent);
        // The form's fields load asynchronously, so the name is awaited before the other fields
        // are read.
        await(() -> text(edit, R.id.tv_dept_name).equals("财务部"));
        assertEquals("004", text(edit, R.id.tv_dept_num));
        assertEquals("总经理办公室", text(edit, R.id.tv_dept_updept));
        type(edit, R.id.tv_dept_name, "市场部");
        edit.findViewById(R.id.textTitleRight).performClick();
        // The sibling-name refusal arrives asynchronously, hence awaitToast instead of reading the
        // latest toast.
        awaitToast("同一级部门下该部门已存在");
        type(edit, R.id.tv_dept_name, "财务中心");
        edit.findViewById(R.id.textTitleRight).performClick();
        awaitToast("保存成功");
        back(edit, depts, opened);
        // The before value still holds 财务部 because the tree was last read before the rename.
        tree = loaded(depts, R.id.lv_favadd_listview, "总经理办公室 技术部 市场部 财务部");

        // delete 技术部: its people go to the users without a department
        row(tree, 1).findViewById(R.id.id_dept_tv2).performClick();
        // The delete tap raises a question, and confirm answers it before the deletion proceeds.
        confirm();
        awaitToast("删除成功");
        // The before value is the listing after the rename, so the wait ends once the deletion
        // shows.
        tree = loaded(depts, R.id.lv_favadd_listview, "总经理办公室 技术部 市场部 财务中心");
        assertEquals("总经理办公室 市场部 财务中心", names(tree));
        // orgChart goes through a new admin login and another screen's tree, so this checks the
        // stored result and not the list screen's own state.
        assertEquals("总经理办公室 王建国 市场部 李四 财务中心", orgChart());
    }

    /** Adds a department under parent through the list's 新建 and the parent picker; waits for the reload. */
    private static void addDept(DeptActivity depts, String name, String number, String parent) throws Exception {
        depts.findViewById(R.id.textTitleRight).performClick();
        ShadowActivity.IntentForResult opened = started(depts, DeptInfosActivity.class);
        DeptInfosActivity info = (DeptInfosActivity) launch(opened.intent);
        type(info, R.id.tv_dept_name, name);
        type(info, R.id.tv_dept_num, number);
        info.findViewById(R.id.tv_dept_updept).performClick();
        pick(info, parent);
        info.findViewById(R.id.textTitleRight).performClick();
        // The form finishes itself after a successful save, which marks the save as done.
        await(info::isFinishing);
        ListView tree = (ListView) depts.findViewById(R.id.lv_favadd_listview);
        // The adapter now shown is kept so the reload can be detected by identity rather than by
        // names.
        ListAdapter shown = tree.getAdapter();
        back(info, depts, opened);
        // A new adapter object marks the reload. This works even when the added department is left
        // out of the tree, where a names-based wait would never end.
        await(() -> tree.getAdapter() != shown);
    }

    @Test
    public void theChildOfTheLeftOutDepartmentShowsUnderThatDepartmentsParent() throws Exception {
        DeptActivity depts = (DeptActivity) openFavourite(login("admin", "123456"), "system/dept");
        ListView tree = loaded(depts, R.id.lv_favadd_listview, "");
        // the admin adds the leavers' department under the top one, after 市场部, and one inside it
        addDept(depts, "离职人员或外部人员", "004", "总经理办公室");
        // The child is numbered after the leavers' department and has it as parent.
        addDept(depts, "实习生", "005", "离职人员或外部人员");
        // the leavers' department is left out; its child hangs from the top department, not from
        // 市场部 before it
        assertEquals("总经理办公室 技术部 市场部 实习生", names(tree));
        // The tree's items are Node objects, which hold a parent and a level, not just the label.
        Node intern = (Node) tree.getAdapter().getItem(node(tree, "实习生"));
        assertEquals("总经理办公室", ((DeptBean) intern.getParent().getName()).getDname());
        // The child sits one level below the top department, alongside 技术部 and 市场部.
        assertEquals(1, intern.getLevel());
        // folding 市场部 leaves it shown
        tree.performItemClick(null, node(tree, "市场部"), 0);
        assertEquals("总经理办公室 技术部 市场部 实习生", names(tree));
    }

    @Test
    public void theCompanysDetailsAreSavedAndItsNewNameGoesOutAtLogin() throws Exception {
        UnitActivity unit = (UnitActivity) openFavourite(login("admin", "123456"), "system/unit");
        // The details arrive asynchronously; the remaining fields are read as soon as the name
        // shows.
        await(() -> text(unit, R.id.et_unit_uname).equals("示例科技有限公司"));
        assertEquals("100080", text(unit, R.id.et_unit_post));
        assertTrue(text(unit, R.id.et_unit_message).startsWith("示例科技有限公司成立于2010年。"));
        type(unit, R.id.et_unit_mail, "office@");
        unit.findViewById(R.id.textTitleRight).performClick();
        // The malformed address is refused before any save, so the toast is read at once.
        assertEquals("输入电子邮件格式有误", ShadowToast.getTextOfLatestToast());
        type(unit, R.id.et_unit_mail, "hr@example.com");
        type(unit, R.id.et_unit_uname, "");
        unit.findViewById(R.id.textTitleRight).performClick();
        // An empty name passes the local checks but the save itself fails, so the toast is
        // awaited.
        awaitToast("保存失败");
        type(unit, R.id.et_unit_uname, "示例集团");
        type(unit, R.id.et_unit_tel, "010-88888888");
        unit.findViewById(R.id.textTitleRight).performClick();
        awaitToast("保存成功");
        // A successful save also writes the new name to the ename preference.
        assertEquals("示例集团", Cfg.loadStr(app, "ename", ""));

        // a new login gets the new name; the screen shows what was saved
        Cfg.saveStr(app, "ename", "");
        // ename was blanked just before, so finding the new name again shows that this login wrote
        // it, not the earlier save.
        UnitActivity again = (UnitActivity) openFavourite(login("admin", "123456"), "system/unit");
        assertEquals("示例集团", Cfg.loadStr(app, "ename", ""));
        // The fields reload asynchronously; the mail is read once the saved telephone shows.
        await(() -> text(again, R.id.et_unit_tel).equals("010-88888888"));
        assertEquals("hr@example.com", text(again, R.id.et_unit_mail));
    }

    /** The rows of the role list as "number name count". */
    private static String roles(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            sb.append(((TextView) row.findViewById(R.id.xrole_number)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.xrole_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.xrole_count)).getText()).append(", ");
        }
        // Every row, including the last, ends with a comma and a space, so expected listings carry
        // a trailing separator.
        return sb.toString();
    }

    /** The role list once it shows the rows expected. */
    private static ListView roleList(RoleActivity screen, String expected) throws InterruptedException {
        final ListView list = (ListView) screen.findViewById(R.id.listViewRole);
        // The whole listing is compared, so numbers, names and member counts must all match before
        // the wait ends.
        await(() -> list.getAdapter() != null && roles(list).equals(expected));
        return list;
    }

    @Test
    public void rolesAreAddedEditedDeletedAndListTheirMembers() throws Exception {
        RoleActivity screen = (RoleActivity) openFavourite(login("admin", "123456"), "system/user_priv");
        // Three seeded roles with one member each.
        String seeded = "1 总经理 共1人, 2 工程师 共1人, 3 市场专员 共1人, ";
        ListView list = roleList(screen, seeded);

        screen.findViewById(R.id.textTitleRight).performClick();
        ShadowActivity.IntentForResult opened = started(screen, RoleAddActivity.class);
        RoleAddActivity add = (RoleAddActivity) launch(opened.intent);
        assertEquals("新建角色", text(add, R.id.textTitleName));
        // role_et1 takes the number and role_et2 the name, as the new row "4 财务专员" in the listing
        // shows.
        type(add, R.id.role_et1, "4");
        type(add, R.id.role_et2, "财务专员");
        add.findViewById(R.id.textTitleRight).performClick();
        awaitToast("新建成功");
        back(add, screen, opened);
        // The new role comes last with no members.
        list = roleList(screen, seeded + "4 财务专员 共0人, ");

        // rename 工程师: its member's role follows
        row(list, 1).findViewById(R.id.xrole_operate).performClick();
        // The operate view on the second row opens the edit form, prefilled with that role.
        opened = started(screen, RoleAddActivity.class);
        RoleAddActivity edit = (RoleAddActivity) launch(opened.intent);
        assertEquals("工程师", text(edit, R.id.role_et2));
        type(edit, R.id.role_et2, "");
        edit.findViewById(R.id.textTitleRight).performClick();
        // An empty name fails the save.
        awaitToast("保存失败");
        type(edit, R.id.role_et2, "高级工程师");
        edit.findViewById(R.id.textTitleRight).performClick();
        awaitToast("保存成功");
        back(edit, screen, opened);
        // The rename keeps the role's number and member count.
        list = roleList(screen, "1 总经理 共1人, 2 高级工程师 共1人, 3 市场专员 共1人, 4 财务专员 共0人, ");

        row(list, 1).findViewById(R.id.xrole_count).performClick();
        // Tapping the count opens the member list, whose title carries the new name and the count.
        RoleDetailActivity members = (RoleDetailActivity) launch(started(screen, RoleDetailActivity.class).intent);
        assertEquals("高级工程师(共1)人", text(members, R.id.textTitleName));
        assertEquals("张三\n", texts(members.findViewById(R.id.lv_favadd_listview)));

        // a role someone holds is kept; an unused one goes
        row(list, 0).findViewById(R.id.rolelist_del).performClick();
        // A role with members is refused at once, without a question.
        assertEquals("此角色不能删除", ShadowToast.getTextOfLatestToast());
        // The unused fourth role asks for confirmation before it is deleted.
        row(list, 3).findViewById(R.id.rolelist_del).performClick();
        confirm();
        roleList(screen, "1 总经理 共1人, 2 高级工程师 共1人, 3 市场专员 共1人, ");
        // A new login caches the address book again, and the cached copy carries the renamed role.
        communications();
        assertTrue(ACache.get(app).getAsString("addressbook").contains("高级工程师"));
    }

    private static ListView userTree(UserActivity screen, String before) throws InterruptedException {
        return loaded(screen, R.id.user_listView1, before);
    }

    /** A user's screen as a tap on their row of the user list opens it, once it has loaded. */
    private static UserInfosActivity openUser(UserActivity screen, ListView tree, String name,
            ShadowActivity.IntentForResult[] opened) throws Exception {
        // The position comes from the listing, so the name must appear in it; if it appears twice,
        // the first row is used.
        tree.performItemClick(null, node(tree, name), 0);
        // opened works as an out-parameter, so the caller can hand the result back later with
        // back.
        opened[0] = started(screen, UserInfosActivity.class);
        final UserInfosActivity info = (UserInfosActivity) launch(opened[0].intent);
        // The wait ends once the name matches and a role is shown, so the form holds the user's
        // loaded data.
        await(() -> text(info, R.id.info_name).equals(name) && !text(info, R.id.info_pname).isEmpty());
        return info;
    }

    @Test
    public void usersAreCreatedEditedDisabledAndEnabled() throws Exception {
        UserActivity screen = (UserActivity) openFavourite(login("admin", "123456"), "system/user");
        ListView tree = userTree(screen, "");
        String seeded = "总经理办公室 王建国 技术部 张三 市场部 李四";
        // Two seeded people and a department for each, in tree order.
        assertEquals(seeded, names(tree));

        screen.findViewById(R.id.textTitleRight2).performClick();
        // A one-element array, so openUser can replace the record as later screens are opened.
        ShadowActivity.IntentForResult[] opened = {started(screen, UserInfosActivity.class)};
        final UserInfosActivity create = (UserInfosActivity) launch(opened[0].intent);
        // the last role is the new user's
        await(() -> text(create, R.id.info_pname).equals("市场专员"));
        // The pickers read both lists, so both are awaited before saving or picking.
        awaitLists(create);
        type(create, R.id.info_name, "赵六");
        type(create, R.id.info_uname, "zhaoliu");
        create.findViewById(R.id.buttonsave).performClick();
        // Without a department, the save is refused at once.
        assertEquals("请选择部门", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.info_dname).performClick();
        pick(create, "技术部");
        type(create, R.id.info_uname, "lisi");
        create.findViewById(R.id.buttonsave).performClick();
        // The login name lisi is already taken; that refusal arrives asynchronously.
        awaitToast("该用户已经存在");
        type(create, R.id.info_uname, "zhaoliu");
        create.findViewById(R.id.buttonsave).performClick();
        awaitToast("保存成功");
        back(create, screen, opened[0]);
        tree = userTree(screen, seeded);
        // The new user is listed under 技术部, after 张三.
        assertEquals("总经理办公室 王建国 技术部 张三 赵六 市场部 李四", names(tree));

        // edit 张三: a new name and role
        UserInfosActivity edit = openUser(screen, tree, "张三", opened);
        // The form comes back with the user's stored login, department and role.
        assertEquals("zhangsan", text(edit, R.id.info_uname));
        assertEquals("技术部", text(edit, R.id.info_dname));
        assertEquals("工程师", text(edit, R.id.info_pname));
        type(edit, R.id.info_name, "张三丰");
        // The role picker reads the role list, so the lists are awaited before it opens.
        awaitLists(edit);
        edit.findViewById(R.id.info_pname).performClick();
        pick(edit, "总经理");
        edit.findViewById(R.id.buttonsave).performClick();
        awaitToast("保存成功!");
        back(edit, screen, opened[0]);
        // The before value is the listing read before the edit.
        tree = userTree(screen, "总经理办公室 王建国 技术部 张三 赵六 市场部 李四");
        assertEquals("总经理办公室 王建国 技术部 张三丰 赵六 市场部 李四", names(tree));

        // disable 李四: she moves to the disabled list, where she is enabled again
        UserInfosActivity lisi = openUser(screen, tree, "李四", opened);
        // The disable button asks first, and confirm answers.
        lisi.findViewById(R.id.buttondisable).performClick();
        confirm();
        awaitToast("操作成功");
        // The listing is read before back, because back starts the reload that loaded must see
        // change.
        String before = names(tree);
        back(lisi, screen, opened[0]);
        tree = userTree(screen, before);
        // The disabled user leaves the tree, the org chart and the address book of a new login;
        // orgChart has just refreshed that cache.
        assertEquals("总经理办公室 王建国 技术部 张三丰 赵六 市场部", names(tree));
        assertEquals("总经理办公室 王建国 技术部 张三丰 赵六 市场部", orgChart());
        assertTrue(!ACache.get(app).getAsString("addressbook").contains("李四"));
        // This radio button switches the same tree to the disabled users.
        screen.findViewById(R.id.rb_nuser).performClick();
        assertEquals("李四", names(tree));
        // This view on a disabled user's row enables the user once the question is confirmed.
        row(tree, 0).findViewById(R.id.id_treenode_tv2).performClick();
        confirm();
        // The outcome shows as a dialog title rather than a toast.
        await(() -> "激活成功".equals(dialogTitle()));
        // The enabled user leaves the disabled list, which becomes empty.
        tree = userTree(screen, "李四");
        assertEquals("", names(tree));

        communications();
        String book = ACache.get(app).getAsString("addressbook");
        assertTrue(book, book.contains("\"张三丰\"") && book.contains("\"赵六\"") && book.contains("李四"));
        // [^}]* keeps the match inside one JSON-like object, so 总经理 must follow 张三丰 before any
        // closing brace; the new role thus belongs to the renamed user.
        assertTrue(book.matches(".*张三丰[^}]*总经理.*"));
    }

    @Test
    public void theAddressBookFavouriteOpensTheAddressBook() throws Exception {
        Intent main = login("zhangsan", "111111");
        // Launching the main screen starts the work that fills the address book cache, which is
        // awaited before the favourite opens.
        launch(main);
        await(() -> ACache.get(app).getAsString("addressbook") != null);
        AddressBookActivity book = (AddressBookActivity) openFavourite(main, "address/private");
        assertEquals("通讯簿", text(book, R.id.textTitleName));
    }

    /** The phone's address book, as the contacts provider lists numbers. */
    public static class Phone extends PhoneProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[] {"赵六", "137 0000 0006"});
            cursor.addRow(new Object[] {"李四", "139-0000-0003"});
            cursor.addRow(new Object[] {"王五", "12345"});
            return cursor;
        }
    }

    /** Invites the contact named name from the invite screen; returns the answer shown. */
    private static String invite(MineInviteActivity screen, String name) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.lv_contact_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // A row whose invite view is hidden is passed over even when the name matches.
            if (texts(row).contains(name + "\n") && row.findViewById(R.id.tv_contact_invite)
                    .getVisibility() == View.VISIBLE) {
                row.findViewById(R.id.tv_contact_invite).performClick();
                // The question dialog is kept so the answer can be told apart from it.
                Object question = ShadowDialog.getLatestDialog();
                confirm();
                // The answer must be a different dialog that is showing and has the title view;
                // until it arrives, the question is still the latest dialog.
                await(() -> ShadowDialog.getLatestDialog() != question
                        && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_title) != null);
                return dialogTitle();
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void anAdminInvitesColleaguesFromThePhoneUnlessInvitingIsSwitchedOff() throws Exception {
        // The provider is registered under the contacts authority before the invite screen queries
        // it.
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        SecondActivity second = communications();
        second.findViewById(R.id.commun_frame).performClick();
        ListView chart = loaded(second, R.id.lv_frame_listView1, "");
        // The last adapter item is the chart's footer, which holds the invite entry.
        int footer = chart.getAdapter().getCount() - 1;
        chart.getAdapter().getView(footer, null, chart).findViewById(R.id.add_new_app).performClick();
        MineInviteActivity screen = (MineInviteActivity) launch(started(second, MineInviteActivity.class).intent);
        assertEquals("邀请同事加入本企业", text(screen, R.id.textTitleName));
        ListView list = (ListView) screen.findViewById(R.id.lv_contact_list);
        // The list fills asynchronously, so the wait ends when it reaches six items.
        await(() -> list.getAdapter().getCount() == 6);
        assertEquals("邀请同事加入成功，恭喜你获得5个绿币", invite(screen, "赵六"));
        assertTrue(invite(screen, "李四").startsWith("邀请的用户已加入其它企业"));
        assertEquals("王五 为无效的电话号码", invite(screen, "王五").trim());

        // the invite switch, off: an admin's row of the Mine tab's settings
        MySetActivity set = settings(login("admin", "123456"));
        SetInviteActivity settings = inviteSwitch(set);
        ToggleButton on = (ToggleButton) settings.findViewById(R.id.invite_ginfo);
        // The switch starts out on.
        assertTrue(on.isChecked());
        on.performClick();
        settings.findViewById(R.id.textTitleRight).performClick();
        awaitToast("设置成功");
        // A successful save finishes the switch screen.
        assertTrue(settings.isFinishing());
        // Reopening the switch shows the stored off state.
        assertTrue(!((ToggleButton) inviteSwitch(set).findViewById(R.id.invite_ginfo)).isChecked());
        // The invite screen opened earlier now gets an error, so the switch takes effect when an
        // invitation is sent, not when the screen opens.
        assertEquals("邀请发生错误", invite(screen, "赵六"));
        // For a non-admin login, the settings screen hides the switch row.
        assertEquals(View.GONE, settings(login("zhangsan", "111111")).findViewById(R.id.setinvite).getVisibility());
    }

    /** The Mine tab's settings screen, once the user's right to it has come (earlier starts dropped). */
    private static MySetActivity settings(Intent main) throws Exception {
        MineActivity mine = (MineActivity) launch(tab(main, "mine"));
        Intent[] next = new Intent[1];
        await(() -> {
            // The tap is repeated on every poll, because it starts the settings screen only once
            // the user's right has arrived.
            mine.findViewById(R.id.my_set).performClick();
            // Starts of other screens are drained and skipped until a MySetActivity start turns up
            // or none is left.
            while ((next[0] = shadowOf(mine).getNextStartedActivity()) != null
                    && !next[0].getComponent().getClassName().equals(MySetActivity.class.getName())) {
                continue;
            }
            return next[0] != null;
        });
        return (MySetActivity) launch(next[0]);
    }

    /** The invite switch as the settings screen's row opens it, once the switch has come from the server. */
    private static SetInviteActivity inviteSwitch(MySetActivity set) throws Exception {
        set.findViewById(R.id.setinvite).performClick();
        SetInviteActivity settings = (SetInviteActivity) launch(shadowOf(set).getNextStartedActivity());
        // The switch screen shows a dialog while fetching, and its dismissal marks the switch
        // value as arrived.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return settings;
    }

    /** The chat screen the kit opens for the intent, which it gives as a rong:// view intent. */
    private static ChatRoomActivity chatRoom(Intent view) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Robolectric records starts without launching them, so the chat screen is built directly
        // from the intent, and setup runs it through to resumed.
        return Robolectric.buildActivity(ChatRoomActivity.class, view).setup().get();
    }

    /** Starts a chat from the communications tab's + menu: 0 a private chat, 1 a discussion. */
    private static ChoosePeoActivity newChat(SecondActivity second, int item) throws Exception {
        second.findViewById(R.id.commun_new).performClick();
        // The + menu is a PopupWindow; the latest one the application shadow recorded is the one
        // just shown.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(item == 0 ? R.id.pw_framework_single : R.id.pw_framework_addchat)
                .performClick();
        return (ChoosePeoActivity) launch(started(second, ChoosePeoActivity.class).intent);
    }

    /** Ticks the named people in the people picker, then taps 完成. */
    private static void choose(ChoosePeoActivity picker, String... names) {
        ListView list = (ListView) picker.findViewById(R.id.lv_chooselist);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // startsWith also matches rows with text after the name. Each matching row is
                // clicked, so a name passed twice is toggled twice.
                if (texts(row(list, i)).startsWith(name + "\n")) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        // With no names given, only the done action is tapped, which exercises the empty-selection
        // refusal.
        picker.findViewById(R.id.textTitleRight2).performClick();
    }

    private static String lines(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A tile without text adds only a space. At the end of the grid these spaces are
            // trimmed, so two members and two tiles read "王建国 张三".
            sb.append(texts(grid.getAdapter().getView(i, null, grid)).trim()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void chatsPrivatelyAndInADiscussionThatIsRenamedGrowsAndShrinks() throws Exception {
        SecondActivity second = communications();
        ChoosePeoActivity picker = newChat(second, 0);
        choose(picker, "李四");
        // The null screen finds the kit's implicit view intent among the picker's starts.
        ChatRoomActivity chat = chatRoom(started(picker, null).intent);
        // The picker finishes itself once the chat is open.
        assertTrue(picker.isFinishing());
        assertEquals("李四", text(chat, R.id.textTitleName));
        type(chat, R.id.et_commInput, "下午开会");
        chat.findViewById(R.id.btn_send).performClick();
        ListView messages = (ListView) chat.findViewById(R.id.lv_list);
        // The sent message is the last row of the message list.
        assertEquals("下午开会\n", texts(row(messages, messages.getAdapter().getCount() - 1)));

        // a discussion needs someone chosen
        picker = newChat(second, 1);
        choose(picker);
        // Nothing ticked: the discussion is refused at once.
        assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
        choose(picker, "张三");
        ChatRoomActivity room = chatRoom(started(picker, null).intent);
        assertEquals("张三", text(room, R.id.textTitleName));
        room.findViewById(R.id.textTitleRight).performClick();
        // The title's right action opens the discussion settings by an implicit intent, which is
        // again built directly.
        Intent settingsIntent = started(room, null).intent;
        ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class, settingsIntent)
                .setup().get();
        assertEquals("张三", text(settings, R.id.de_chatroom_name));
        // the IM kit, connected at the main tabs, made admin its creator and a member
        GridView grid = (GridView) settings.findViewById(R.id.discu_gridview);
        assertEquals("王建国 张三", lines(grid));

        // rename: the chat's title follows
        settings.findViewById(R.id.de_set_chatroom_name).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("项目组");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("讨论组名称修改成功");
        assertEquals("项目组", text(settings, R.id.de_chatroom_name));
        // The chat's title follows asynchronously, hence the await.
        await(() -> text(room, R.id.textTitleName).equals("项目组"));

        // add 李四 through the add tile, then remove 张三 through the creator's remove tile
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_avatar).performClick();
        // With two members, the add tile tapped above sits at index 2.
        ShadowActivity.IntentForResult add = started(settings, ChoosePeoActivity.class);
        ChoosePeoActivity members = (ChoosePeoActivity) launch(add.intent);
        assertEquals("增加讨论组成员", text(members, R.id.textTitleName));
        choose(members, "李四");
        back(members, settings, add);
        assertEquals("王建国 张三 李四", lines(grid));
        // With three members, the add tile moves to index 3 and the creator's remove tile is at 4.
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.iv_avatar).performClick();
        ShadowActivity.IntentForResult remove = started(settings, ChoosePeoActivity.class);
        members = (ChoosePeoActivity) launch(remove.intent);
        assertEquals("移除讨论组成员", text(members, R.id.textTitleName));
        choose(members, "张三");
        back(members, settings, remove);
        assertEquals("王建国 李四", lines(grid));

        // quit: the chat closes and leaves the list
        settings.findViewById(R.id.de_fr_delete).performClick();
        // Quitting answers with a toast at once and finishes both the settings and the chat
        // screens.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing() && room.isFinishing());
        // No remaining conversation may carry the discussion's name.
        for (Conversation left : RongIMClient.getInstance().getConversationList()) {
            assertTrue(!left.getConversationTitle().equals("项目组"));
        }

        // the kit asks the app who a chat user is (the app's IM singletons as a new process has
        // them, on this test's application)
        for (String[] field : new String[][] {{"RongCloudEvent", "mRongCloudInstance"},
                {"RongUserInfoEngine", "instance"}}) {
            // Clearing both static singletons makes the init below build fresh instances on this
            // application.
            Field instance = Class.forName("com.obnenex." + field[0]).getDeclaredField(field[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        RongCloudEvent.init(app);
        // The first ask for an unknown id returns null; the engine's user info is filled later,
        // hence the await.
        assertTrue(RongCloudEvent.getInstance().userInfoProvider.getUserInfo("c7f31a3") == null);
        await(() -> RongUserInfoEngine.getInstance(app).getUserInfo() != null);
        UserInfo lisi = RongUserInfoEngine.getInstance(app).getUserInfo();
        // The name joins the user's name and the company name in parentheses.
        assertEquals("李四(示例科技有限公司)", lisi.getName());
    }
}
