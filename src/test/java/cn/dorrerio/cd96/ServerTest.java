package cn.dorrerio.cd96;

import static cn.dorrerio.cd96.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;

import cn.dorrerio.cd96.bin.MeasData;
import cn.dorrerio.cd96.persenter.ServerConnect;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * The server child process, destroyed in tearDown.
     */
    private Process mServer;
    /**
     * Port found free in setUp and handed to both the server and the app.
     */
    private int mPort;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        newProcess();
        mContext = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; the socket is closed at once so the server
        // process can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            mPort = socket.getLocalPort();
        }
        // The stand-in data server, started as the README says.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The java binary runs the source file directly, with the port as its one argument.
        mServer = new ProcessBuilder(java, "stubs/server/DataServer.java", String.valueOf(mPort))
                .redirectErrorStream(true).start();
        // Reading one line blocks until the server prints, which the tests take as the sign it is
        // up before any screen connects.
        new BufferedReader(new InputStreamReader(mServer.getInputStream())).readLine();
        // commit writes synchronously, so the values are in place before a screen reads them.
        mContext.getSharedPreferences(mContext.getString(R.string.server_info), 0).edit()
                .putString(mContext.getString(R.string.server_address), "127.0.0.1")
                .putString(mContext.getString(R.string.server_port), String.valueOf(mPort))
                .commit();
    }

    @After
    public void tearDown() throws Exception {
        mServer.destroy();
        // Blocks until the process exits; when tearDown runs a second time after an earlier stop,
        // it returns at once.
        mServer.waitFor();
    }

    /**
     * Opening upload starts a server check; this waits for either the success or the fail2 message
     * and leaves it to the caller to assert which one.
     */
    private Activity openUpload() throws Exception {
        Activity upload = click(MainActivityTest.launch().get(), R.id.main_upload_btn);
        final String success = mContext.getString(R.string.upload_server_test_success);
        final String fail = mContext.getString(R.string.upload_server_test_fail2);
        waitFor(() -> success.equals(dialogMessage()) || fail.equals(dialogMessage()));
        return upload;
    }

    private static RecyclerView rows(final Activity result) throws Exception {
        final RecyclerView list = result.findViewById(R.id.search_result_data_list);
        final String count = result.getString(R.string.search_result_p1);
        // A header starting with search_result_p1 marks a loaded result.
        waitFor(() -> text(result, R.id.search_result_data).startsWith(count));
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void uploadListsWhatTheServerLacksAndUploadsTheSelection() throws Exception {
        store("P1", "CD96-001", 0, 0, 220.5f, 50f, 1.25f);
        store("P2", "CD96-001", 0, 0, 220.5f, 50f, 1.25f);
        store("P3", "CD96-001", 0, 0, 220.5f, 50f, 1.25f);
        store("P4", "CD96-001", 0, 0, 220.5f, 50f, 1.25f);
        Activity upload = openUpload();
        assertEquals(mContext.getString(R.string.upload_server_test_success), dialogMessage());

        menu(upload, R.id.search_btn);
        final Activity result = next(upload);
        RecyclerView list = rows(result);
        // All four records are listed, since the server holds none of them yet.
        assertEquals(4, list.getAdapter().getItemCount());
        String third = ((TextView) list.getChildAt(2).findViewById(R.id.receice_data)).getText().toString();
        list.getChildAt(0).performClick();
        // One row is selected by a tap on the row, the other by its checkbox, so two are uploaded.
        list.getChildAt(1).findViewById(R.id.receive_delete_box).performClick();
        result.findViewById(R.id.upload_fab).performClick();
        confirm();
        waitFor(() -> mContext.getString(R.string.upload_data_success).equals(dialogMessage()));
        // The two uploaded rows leave the list.
        assertEquals(2, list.getAdapter().getItemCount());
        rows(result).getChildAt(1).performClick();      // only the later row, after the first upload
        result.findViewById(R.id.upload_fab).performClick();
        confirm();
        final RecyclerView left = list;
        // The count is polled because the row leaves only after the second upload finishes.
        waitFor(() -> left.getAdapter().getItemCount() == 1);

        menu(upload, R.id.search_btn);
        list = rows(next(upload));
        // A fresh query lists only the third record, so the server kept both uploads.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(third, ((TextView) list.getChildAt(0).findViewById(R.id.receice_data)).getText().toString());
    }

    @Test
    public void serverDownShowsTheFailures() throws Exception {
        store("P1", "CD96-001", 0, 0, 220.5f, 50f, 1.25f);
        Activity upload = openUpload();
        // Stopping the server mid-test makes the next query end with upload_result2 in the header.
        tearDown();
        menu(upload, R.id.search_btn);
        final Activity result = next(upload);
        waitFor(() -> mContext.getString(R.string.upload_result2).equals(text(result, R.id.search_result_data)));

        upload = openUpload();
        // Reopening upload now shows fail2 and leaves the search menu item disabled.
        assertEquals(mContext.getString(R.string.upload_server_test_fail2), dialogMessage());
        assertFalse(org.robolectric.Shadows.shadowOf(upload).getOptionsMenu().findItem(R.id.search_btn).isEnabled());
    }

    @Test
    public void downloadAddsTheServersRecords() throws Exception {
        MeasData data = new MeasData();
        data.setMeasPoint("远端点");
        data.setMeasUser("李四");
        data.setMeasAim("验收");
        data.setUserMeter("CD96-009");
        data.setDepartment("电务段");
        data.setMeasItemCode(14);
        data.setMeasMode(0);
        data.setMeasDataCount(4);
        data.setMeasDataList(Arrays.asList(1700f, 12.5f, 0.5f, 2.2f));
        // The record goes to the server directly through ServerConnect, so the app database stays
        // empty until the download.
        assertTrue(new ServerConnect("127.0.0.1", String.valueOf(mPort)).uploadMeasData(Arrays.asList(data)));

        Activity upload = openUpload();
        menu(upload, R.id.search_download_btn);
        // stored() reaching 1 shows the download wrote the server's one record locally.
        waitFor(() -> stored() == 1);

        Activity search = click(MainActivityTest.launch().get(), R.id.main_search_btn);
        menu(search, R.id.search_btn);
        Activity result = next(search);
        RecyclerView list = rows(result);
        String row = ((TextView) list.getChildAt(0).findViewById(R.id.receice_data)).getText().toString();
        // The downloaded row shows the point, the user and the value with two decimals.
        assertTrue(row, row.contains("远端点") && row.contains("李四") && row.contains("1700.00"));
    }

    @Test
    public void settingsShowTestAndSaveTheServer() throws Exception {
        Activity info = click(MainActivityTest.launch().get(), R.id.main_login_info_btn);
        menu(info, R.id.edit_info_menu_server);
        final Activity settings = next(info);
        // The settings screen shows the address and port saved in setUp.
        assertEquals("127.0.0.1", text(settings, R.id.upload_server_address));
        assertEquals(String.valueOf(mPort), text(settings, R.id.upload_server_port));

        CheckBox builtIn = settings.findViewById(R.id.upload_select_zzbx_server);
        builtIn.performClick();
        // Checking the built-in server box disables the address field; unchecking it enables the
        // port field again.
        assertFalse(settings.findViewById(R.id.upload_server_address).isEnabled());
        builtIn.performClick();
        assertTrue(settings.findViewById(R.id.upload_server_port).isEnabled());

        settings.findViewById(R.id.server_btn_test).performClick();
        // The test button is disabled while a check runs, so its re-enabling marks the result.
        waitFor(() -> settings.findViewById(R.id.server_btn_test).isEnabled());
        assertEquals(mContext.getString(R.string.upload_server_test_success), dialogMessage());

        int closed;
        // A port opened and closed again has no listener, so the check against it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ((TextView) settings.findViewById(R.id.upload_server_port)).setText(String.valueOf(closed));
        settings.findViewById(R.id.server_btn_test).performClick();
        waitFor(() -> settings.findViewById(R.id.server_btn_test).isEnabled());
        assertEquals(mContext.getString(R.string.upload_server_test_fail), dialogMessage());
        // Counting the shown dialogs before this click lets the check after finish show that no
        // new dialog appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        settings.findViewById(R.id.server_btn_test).performClick();
        settings.finish();                              // left before the test ends
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        settings.findViewById(R.id.server_btn_save).performClick();
        // Save stores the port as typed, even one the check just found unreachable.
        assertEquals(String.valueOf(closed), mContext.getSharedPreferences(mContext.getString(R.string.server_info), 0)
                .getString(mContext.getString(R.string.server_port), null));
        openUpload();
        // Upload reads the saved closed port, so its server check fails.
        assertEquals(mContext.getString(R.string.upload_server_test_fail2), dialogMessage());
    }
}
