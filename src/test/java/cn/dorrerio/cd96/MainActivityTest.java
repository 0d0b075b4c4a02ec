package cn.dorrerio.cd96;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.dorrerio.cd96.bluetooth.BluetoothService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity the manifest's launcher intent resolves to, as Android does. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity gives null when nothing matches, which the assertion reports with a
        // message instead of a NullPointerException later.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no launcher activity", info);
        // This cast of a class loaded by name is the reason for the unchecked-warning suppression.
        Class<Activity> cls = (Class<Activity>) Class.forName(info.activityInfo.name);
        // setup drives create, start, post-create, resume and visible, and passing the launcher
        // intent gives the activity the intent Android would.
        ActivityController<Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // Work posted during startup runs now, so callers get a settled screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void startShowsButtonsSavesServerAndBackStopsService() throws Exception {
        ActivityController<Activity> controller = launch();
        Activity activity = controller.get();
        int[] buttons = {R.id.main_connect_btn, R.id.main_receive_btn, R.id.main_search_btn,
                R.id.main_analysis_btn, R.id.main_upload_btn, R.id.main_login_info_btn,
                R.id.main_manual_btn, R.id.main_about_us_btn};
        for (int id : buttons) {
            Button button = activity.findViewById(id);
            assertTrue(button.isShown());
            // Each button must be visible and carry non-empty text.
            assertTrue(button.getText().length() > 0);
        }
        TextView copyright = activity.findViewById(R.id.app_copyright_tv);
        assertEquals(activity.getString(R.string.app_copyright) + " " + activity.getString(R.string.app_name),
                copyright.getText().toString());

        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.server_info), 0);
        // After start these defaults are stored under server_info; the port, too, is stored as a
        // string.
        assertEquals("192.168.10.10", prefs.getString(activity.getString(R.string.server_address), null));
        assertEquals("80", prefs.getString(activity.getString(R.string.server_port), null));

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back only shows a confirmation; the activity stays open until the positive button is
        // pressed.
        assertTrue(!activity.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the work posted by the click run before the stopped service is
        // read.
        ShadowLooper.idleMainLooper();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(BluetoothService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Destroy must unbind, so no service connection remains.
        controller.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
