/*
 * Drives the info-editing screen under Robolectric to check that departments, users, aims and
 * measuring points can be added, listed, refused and deleted, and that the added entries then
 * appear in the receive and search screens' pickers. It also covers setting a first password and
 * replacing it through a reset key. Each test starts from newProcess in setUp. addBaseInfo builds
 * the shared fixture through the same clicks a user would make, so each add depends on which kind
 * button was pressed before it.
 */
package cn.dorrerio.cd96;

import static cn.dorrerio.cd96.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.dorrerio.cd96.activity.PasswordResetActivity;
import cn.dorrerio.cd96.activity.PasswordSetActivity;
import cn.dorrerio.cd96.bin.MeasData;
import cn.dorrerio.cd96.db.CD96BaseHelper;
import cn.dorrerio.cd96.db.MeasDataTableOp;
import cn.dorrerio.cd96.db.PasswordTableOp;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    /**
     * The Robolectric application, used for string lookups and to open the table helpers directly
     * so assertions can check stored state behind the UI.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        newProcess();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Launches the main screen and clicks its login-info button; the activity returned is the one
     * click yields for that button.
     */
    private static Activity openInfo() throws Exception {
        return click(MainActivityTest.launch().get(), R.id.main_login_info_btn);
    }

    /**
     * Types into the single name field and presses add; the kind of entry created is whichever
     * kind button was clicked last, so callers switch kind first.
     */
    private static void add(Activity info, String name) {
        ((EditText) info.findViewById(R.id.edit_info_name)).setText(name);
        info.findViewById(R.id.edit_info_add).performClick();
    }

    /**
     * Counts adapter rows, which show only entries of the selected kind: after two points are
     * added it returns 2, and after switching to departments it returns the two departments.
     */
    private static int listed(Activity info) {
        return ((ListView) info.findViewById(R.id.edit_info_list)).getAdapter().getCount();
    }

    /**
     * Clicks the row at position, passed as both position and id, then confirms the dialog that
     * follows; whether the entry goes or a refusal message shows is left for the caller to assert.
     */
    private static void delete(Activity info, int position) {
        ListView list = info.findViewById(R.id.edit_info_list);
        list.performItemClick(null, position, position);
        confirm();
    }

    /** Adds two departments, a user in one, an aim and two points. */
    static Activity addBaseInfo() throws Exception {
        Activity info = openInfo();
        add(info, "信号车间");
        add(info, "电务段");
        info.findViewById(R.id.edit_info_kind_user).performClick();
        // A user is created under a department, so index 0 of the department picker, the first
        // department added, is picked before the name is entered.
        pick(info, R.id.edit_info_department, 0);
        add(info, "张三");
        // Only the user shows here, since the list now holds the user kind.
        assertEquals(1, listed(info));
        info.findViewById(R.id.edit_info_kind_aim).performClick();
        add(info, "日常巡检");
        info.findViewById(R.id.edit_info_kind_point).performClick();
        ((EditText) info.findViewById(R.id.edit_info_point_info)).setText("1号");
        // Both points get the same point info text, set once; the list shows it in full-width
        // brackets after the name, e.g. P1（1号）.
        add(info, "P1");
        add(info, "P2");
        // The activity is returned still on the point kind, so listed() right after counts the two
        // points.
        return info;
    }

    @Test
    public void baseInfoIsListedAndOfferedByReceiveAndSearch() throws Exception {
        Activity info = addBaseInfo();
        assertEquals(2, listed(info));
        assertEquals("P1（1号）", ((ListView) info.findViewById(R.id.edit_info_list)).getAdapter().getItem(0));
        info.findViewById(R.id.edit_info_kind_department).performClick();
        assertEquals(2, listed(info));

        // In the receive screen, index 0 yields the first department and user and index 1 the
        // second point, so its pickers start at the first stored entry.
        Activity login = click(MainActivityTest.launch().get(), R.id.main_receive_btn);
        pick(login, R.id.receive_login_department, 0);
        pick(login, R.id.receive_login_user, 0);
        pick(login, R.id.receive_login_measpoint, 1);
        assertEquals("信号车间", text(login, R.id.receive_login_department));
        assertEquals("张三", text(login, R.id.receive_login_user));
        assertEquals("P2", text(login, R.id.receive_login_measpoint));

        Activity search = click(MainActivityTest.launch().get(), R.id.main_search_btn);
        // In the search screen, index 2 gives the second department and index 1 the only aim, so
        // each of its pickers has one entry ahead of the stored names.
        pick(search, R.id.search_department_input, 2);
        assertEquals("电务段", text(search, R.id.search_department_input));
        pick(search, R.id.search_measaim_input, 1);
        assertEquals("日常巡检", text(search, R.id.search_measaim_input));
    }

    @Test
    public void emptyDuplicateAndUsedEntriesAreRefused() throws Exception {
        Activity info = addBaseInfo();
        // A stored measurement naming point P1 makes that point count as in use, so deleting it
        // must be refused.
        MeasData data = new MeasData();
        data.setMeasPoint("P1");
        data.setDepartment("信号车间");
        data.setMeasDataList(Arrays.asList(1f));
        new MeasDataTableOp(mContext).addMeasData(data);

        // A name of spaces only is refused with the empty-name message, the same as no name.
        add(info, "  ");
        assertEquals(mContext.getString(R.string.info_tip_name_empty), dialogMessage());
        add(info, "P2");
        assertEquals(mContext.getString(R.string.info_tip_name_exist), dialogMessage());
        // Position 0 is P1, used by the stored measurement, so it is refused; position 1 is P2,
        // which is deleted, leaving one point.
        delete(info, 0);
        assertEquals(mContext.getString(R.string.info_tip_in_use), dialogMessage());
        delete(info, 1);
        assertEquals(1, listed(info));

        info.findViewById(R.id.edit_info_kind_department).performClick();
        add(info, "电务段");
        assertEquals(mContext.getString(R.string.info_tip_name_exist), dialogMessage());
        // Position 0 is the department holding the user and is refused with the has-user message;
        // the other department at position 1 is deleted.
        delete(info, 0);
        assertEquals(mContext.getString(R.string.info_tip_has_user), dialogMessage());
        delete(info, 1);
        assertEquals(1, listed(info));
    }

    /**
     * Fills a pair of fields, used for a password and its repeat.
     */
    private static void enter(Activity activity, int id1, int id2, String pwd1, String pwd2) {
        ((EditText) activity.findViewById(id1)).setText(pwd1);
        ((EditText) activity.findViewById(id2)).setText(pwd2);
    }

    @Test
    public void setPassword() throws Exception {
        Activity info = openInfo();
        menu(info, R.id.edit_info_menu_password);
        final Activity set = next(info);
        assertTrue(set instanceof PasswordSetActivity);
        // A five-character password draws the password_tip_empty error on the first field, so that
        // length is rejected under that message.
        enter(set, R.id.password_set1, R.id.password_set2, "12345", "12345");
        set.findViewById(R.id.password_set_btn).performClick();
        assertEquals(mContext.getString(R.string.password_tip_empty),
                ((EditText) set.findViewById(R.id.password_set1)).getError().toString());
        enter(set, R.id.password_set1, R.id.password_set2, "123456", "123457");
        set.findViewById(R.id.password_set_btn).performClick();
        assertEquals(mContext.getString(R.string.password_tip_no_same),
                ((EditText) set.findViewById(R.id.password_set2)).getError().toString());
        // Neither rejected attempt may store a password.
        assertFalse(new PasswordTableOp(mContext).isExistPassword());

        enter(set, R.id.password_set1, R.id.password_set2, "123456", "123456");
        set.findViewById(R.id.password_set_btn).performClick();
        // The test waits for the screen to finish before reading the table.
        waitFor(set::isFinishing);
        assertTrue(new PasswordTableOp(mContext).checkPassword("123456"));
        // The raw column must differ from the typed text, so the table holds an encoded form while
        // checkPassword still accepts the plain value.
        assertNotEquals("123456", DatabaseUtils.stringForQuery(
                CD96BaseHelper.getInstance(mContext).getReadableDatabase(), "select password from t_password", null));
    }

    @Test
    public void resetPasswordWithAResetKey() throws Exception {
        // With a password already stored the same menu item opens the reset screen, not the set
        // screen the previous test gets.
        new PasswordTableOp(mContext).addPassword("123456");
        Activity info = openInfo();
        menu(info, R.id.edit_info_menu_password);
        final Activity reset = next(info);
        assertTrue(reset instanceof PasswordResetActivity);
        EditText key = reset.findViewById(R.id.reset_key);
        key.setText("WRONG");
        reset.findViewById(R.id.reset_password_key_btn).performClick();
        assertEquals(mContext.getString(R.string.password_reset_check_error), key.getError().toString());
        // A wrong key leaves the reset button disabled.
        assertFalse(reset.findViewById(R.id.password_reset_btn).isEnabled());

        // The screen asks for one of the three keys; a user tries them in turn.
        for (String resetKey : mContext.getResources().getStringArray(R.array.reset_password_key)) {
            if (!reset.findViewById(R.id.password_reset_btn).isEnabled()) {
                key.setText(resetKey);
                reset.findViewById(R.id.reset_password_key_btn).performClick();
            }
        }
        // At least one of the array's keys must have matched.
        assertTrue(reset.findViewById(R.id.password_reset_btn).isEnabled());
        enter(reset, R.id.password_reset1, R.id.password_reset2, "654321", "654321");
        reset.findViewById(R.id.password_reset_btn).performClick();
        waitFor(reset::isFinishing);
        assertTrue(new PasswordTableOp(mContext).checkPassword("654321"));
        // The old password no longer checks, so reset replaces it rather than adding a second.
        assertFalse(new PasswordTableOp(mContext).checkPassword("123456"));
    }
}
