package cn.dorrerio.cd96;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;

import android.content.Context;

import java.util.Arrays;

import cn.dorrerio.cd96.bin.Department;
import cn.dorrerio.cd96.bin.MeasAim;
import cn.dorrerio.cd96.bin.MeasData;
import cn.dorrerio.cd96.bin.MeasPoint;
import cn.dorrerio.cd96.bin.SearchField;
import cn.dorrerio.cd96.bin.User;
import cn.dorrerio.cd96.bluetooth.BluetoothService;
import cn.dorrerio.cd96.db.DepartmentTableOp;
import cn.dorrerio.cd96.db.MeasAimTableOp;
import cn.dorrerio.cd96.db.MeasDataTableOp;
import cn.dorrerio.cd96.db.MeasPointTableOp;
import cn.dorrerio.cd96.db.UserTableOp;
import cn.dorrerio.cd96.db.CD96BaseHelper;

/** Drives the app's screens under Robolectric the way a user and Android do. */
final class Harness {
    private Harness() {
    }

    /** A new app process: the database helper singleton must not outlive the test's application. */
    static void newProcess() throws Exception {
        java.lang.reflect.Field instance = CD96BaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The device plays any sound it is given; Robolectric's player needs to be told so.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Base info as the base-info screen stores it: a department with one user, an aim, points P1 and P2. */
    static void baseInfo() {
        Context context = RuntimeEnvironment.getApplication();
        Department department = new Department();
        department.setName("信号车间");
        new DepartmentTableOp(context).add(department);
        User user = new User();
        user.setName("张三");
        user.setDepartmentId(department.getId().toString());
        new UserTableOp(context).add(user);
        MeasAim aim = new MeasAim();
        aim.setName("日常巡检");
        new MeasAimTableOp(context).add(aim);
        for (String name : new String[]{"P1", "P2"}) {
            MeasPoint point = new MeasPoint();
            point.setName(name);
            new MeasPointTableOp(context).addMeasPoint(point);
        }
    }

    /** Stores a record now, as the receive screen does for a packet from the meter. */
    static MeasData store(String point, String meter, int itemCode, int mode, Float... values) {
        MeasData data = new MeasData();
        data.setMeasPoint(point);
        data.setMeasUser("张三");
        data.setMeasAim("日常巡检");
        data.setUserMeter(meter);
        data.setDepartment("信号车间");
        data.setMeasItemCode(itemCode);
        data.setMeasMode(mode);
        data.setMeasDataCount(values.length);
        data.setMeasDataList(Arrays.asList(values));
        new MeasDataTableOp(RuntimeEnvironment.getApplication()).addMeasData(data);
        return data;
    }

    /** A search for everything, as the search screen builds it with every field on "all". */
    static SearchField all() {
        SearchField field = new SearchField();
        String everything = RuntimeEnvironment.getApplication().getString(R.string.search_item_all);
        field.setStartTime(0);
        field.setEndTime(Long.MAX_VALUE);
        field.setMeasPointName(everything);
        field.setDepartment(everything);
        field.setMeasUser(everything);
        field.setMeasAim(everything);
        field.setUseMeter(everything);
        field.setMeasItemCode(-1);
        field.setMeasItemMode(-1);
        return field;
    }

    static int stored() {
        return new MeasDataTableOp(RuntimeEnvironment.getApplication()).isExistData(all());
    }

    /** Android creates BluetoothService for the screens that bind it; Robolectric needs it handed in. */
    static BluetoothService bluetoothService() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.onBind(null));
        return service;
    }

    /** Starts the activity that {@code from} asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    static <T extends Activity> T click(Activity activity, int viewId) throws Exception {
        activity.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        return next(activity);
    }

    /** Opens a picker (DialogListView) by tapping the field, and taps the row at position. */
    static void pick(Activity activity, int fieldId, int position) {
        activity.findViewById(fieldId).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_list);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        ShadowLooper.idleMainLooper();
    }

    /** The latest dialog, an AlertDialog of the framework or of the support library. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    static String dialogMessage() {
        TextView message = dialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    static void confirm() {
        dialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** Lets background threads (Bluetooth, server calls) finish and their messages be handled. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
