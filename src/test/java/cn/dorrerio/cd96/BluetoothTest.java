/*
 * Tests the Bluetooth side under Robolectric. MeterStandIn supplies fake meters, either paired or
 * announced as newly found, and feeds raw packet bytes to BluetoothService. The tests drive the
 * connect screen's expandable list, where group 0 holds paired meters and group 1 found ones. They
 * also follow the receive screen's login-to-storage flow and check that the service parses packets
 * joined in one read or split over two. The service works in the background, so checks go through
 * waitFor, which idles the main looper until the condition holds or 10 s pass. A dropped link is
 * simulated by broadcasting ACTION_ACL_DISCONNECTED.
 */
package cn.dorrerio.cd96;

import static cn.dorrerio.cd96.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dorrerio.cd96.activity.ReceiveDataActivity;
import cn.dorrerio.cd96.bin.MeasData;
import cn.dorrerio.cd96.bluetooth.BluetoothService;
import cn.dorrerio.cd96.db.MeasDataCursorWrapper;
import cn.dorrerio.cd96.db.MeasDataTableOp;
import meter.MeterStandIn;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    @org.junit.Before
    public void setUp() throws Exception {
        // Clears the database helper singleton so each test starts with an empty database.
        newProcess();
    }

    /**
     * Builds the child view straight from the adapter rather than from the laid-out list, so the
     * text can be read even when the row is not on screen.
     */
    private static String row(ExpandableListView list, int group, int child, int textId) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        return ((TextView) adapter.getChildView(group, child, false, null, list).findViewById(textId)).getText().toString();
    }

    private static void tapRow(ExpandableListView list, int group, int child) {
        // performItemClick expects a flat position that counts group headers, so the (group,
        // child) pair is converted first.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, 0);
    }

    @Test
    public void connectListsScansConnectsDisconnectsAndRemoves() throws Exception {
        // PHONE-1 is paired too, yet the assertions below show that group 0 lists only CD96-001.
        new MeterStandIn("00:11:22:33:44:66", "PHONE-1", true);
        final MeterStandIn meter = new MeterStandIn("00:11:22:33:44:55", "CD96-001", true);
        BluetoothService service = bluetoothService();
        Activity main = MainActivityTest.launch().get();
        final Activity connect = click(main, R.id.main_connect_btn);
        final ExpandableListView list = connect.findViewById(R.id.connect_device_list);
        final ExpandableListAdapter adapter = list.getExpandableListAdapter();

        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("CD96-001", row(list, 0, 0, R.id.connect_child_text));

        // An unpaired meter announced while the screen is open lands in the found group.
        new MeterStandIn("00:11:22:33:44:77", "CD96-002", false).announce(connect);
        waitFor(() -> adapter.getChildrenCount(1) == 1);
        assertEquals("CD96-002", row(list, 1, 0, R.id.connect_child_text));

        // Tapping a paired row and confirming starts a connection; the row's status text changes
        // once the service reports the link.
        tapRow(list, 0, 0);
        confirm();
        final String connected = connect.getString(R.string.connect_tip_connected);
        waitFor(() -> connected.equals(row(list, 0, 0, R.id.connect_child_text2)));
        assertEquals("CD96-001", service.getSelBlueToothDev().getName());

        // A second tap on the now-connected row asks to disconnect instead.
        tapRow(list, 0, 0);
        assertEquals(connect.getString(R.string.connect_confirm_disconnect),
                ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        confirm();
        final String unconnected = connect.getString(R.string.connect_tip_unconnected);
        waitFor(() -> unconnected.equals(row(list, 0, 0, R.id.connect_child_text2)));

        // The remove button removes the row and unbonds the device after confirmation.
        adapter.getChildView(0, 0, false, null, list).findViewById(R.id.connect_btn_remove).performClick();
        confirm();
        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals(BluetoothDevice.BOND_NONE, meter.getDevice().getBondState());
    }

    /**
     * Sends the same system broadcast Android sends when a link drops, so the app's receiver
     * reacts as it would on a device.
     */
    private static void dropLink(BluetoothDevice device) {
        android.content.Intent dropped = new android.content.Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        dropped.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(dropped);
    }

    @Test
    public void statusGoesToTheConfirmedRowAfterCancelRemoveAndRescan() throws Exception {
        new MeterStandIn("00:11:22:33:44:55", "CD96-001", true);
        MeterStandIn second = new MeterStandIn("00:11:22:33:44:56", "CD96-003", true);
        MeterStandIn found = new MeterStandIn("00:11:22:33:44:77", "CD96-002", false);
        bluetoothService();
        final Activity connect = click(MainActivityTest.launch().get(), R.id.main_connect_btn);
        final ExpandableListView list = connect.findViewById(R.id.connect_device_list);
        final ExpandableListAdapter adapter = list.getExpandableListAdapter();
        found.announce(connect);
        waitFor(() -> adapter.getChildrenCount(1) == 1);
        assertEquals("CD96-003", row(list, 0, 1, R.id.connect_child_text));
        final String connected = connect.getString(R.string.connect_tip_connected);
        final String unconnected = connect.getString(R.string.connect_tip_unconnected);

        // Connects the second paired meter, row 1, so later status changes must land on that row.
        tapRow(list, 0, 1);
        confirm();
        waitFor(() -> connected.equals(row(list, 0, 1, R.id.connect_child_text2)));
        tapRow(list, 1, 0);                                 // a found meter, then cancelled
        // button2 is the dialog's negative button; cancelling the found meter must leave row 1's
        // connected status alone.
        dialog().findViewById(android.R.id.button2).performClick();
        dropLink(second.getDevice());
        waitFor(() -> unconnected.equals(row(list, 0, 1, R.id.connect_child_text2)));

        tapRow(list, 0, 1);
        confirm();
        waitFor(() -> connected.equals(row(list, 0, 1, R.id.connect_child_text2)));
        // Removing row 0, the row above the connected meter, shifts that meter up, so the later
        // drop must update row 0.
        adapter.getChildView(0, 0, false, null, list).findViewById(R.id.connect_btn_remove).performClick();
        confirm();                                          // the row above the connected one
        dropLink(second.getDevice());
        waitFor(() -> unconnected.equals(row(list, 0, 0, R.id.connect_child_text2)));

        tapRow(list, 1, 0);
        confirm();
        // Rescanning after confirming the found meter empties group 1, and its later drop must not
        // bring the row back.
        menu(connect, R.id.connect_rescan);                 // the found row is cleared
        dropLink(found.getDevice());
        // There is no condition to wait for, so the test sleeps and then idles the looper to let
        // any late drop handling run before checking that group 1 is still empty.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, adapter.getChildrenCount(1));
    }

    @Test
    public void receiveStoresListsAndStepsThroughPoints() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Supplies the department, user, aim and points P1 and P2 that the login pickers choose
        // from.
        baseInfo();

        final MeterStandIn meter = new MeterStandIn("00:11:22:33:44:55", "CD96-001", true);
        final BluetoothService service = bluetoothService();
        // The service is connected before the screens open, so the login screen shows the meter's
        // name.
        service.startConnect(meter.getDevice());
        waitFor(() -> service.getSelBlueToothDev() != null);

        Activity main = MainActivityTest.launch().get();
        Activity login = click(main, R.id.main_receive_btn);
        pick(login, R.id.receive_login_department, 0);
        pick(login, R.id.receive_login_user, 0);
        pick(login, R.id.receive_login_measaim, 0);
        pick(login, R.id.receive_login_measpoint, 0);
        assertEquals("CD96-001", text(login, R.id.receive_login_meter));
        final ReceiveDataActivity receive = click(login, R.id.receive_login_start);
        receive.findViewById(R.id.receive_road_3).performClick();

        final RecyclerView list = receive.findViewById(R.id.listview_receive_data);
        // Two packets arrive in a single write; both must be stored and listed.
        java.io.ByteArrayOutputStream backToBack = new java.io.ByteArrayOutputStream();
        backToBack.write(MeterStandIn.encode(0, 0, 220.5f, 50f, 1.25f));
        backToBack.write(MeterStandIn.encode(14, 0, 1700f, 12.5f, 0.5f, 2.2f));
        meter.write(backToBack.toByteArray());
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Reads every stored record back from the database for the assertions below.
        MeasDataCursorWrapper cursor = new MeasDataTableOp(context).getMeasDataCursor(all(), -1);
        List<MeasData> stored = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            stored.add(cursor.getMeasData());
        }
        assertEquals(2, stored.size());
        // The first packet went to P1 and the second to P2, so the receive screen steps to the
        // next point after each record.
        MeasData capa = stored.get(0);     // newest first
        MeasData acdc = stored.get(1);
        assertEquals(Arrays.asList(220.5f, 50f, 1.25f), acdc.getMeasDataList());
        assertEquals("P1", acdc.getMeasPoint());
        assertEquals("P2", capa.getMeasPoint());
        assertEquals(14, capa.getMeasItemCode());
        for (MeasData data : stored) {
            assertEquals("张三", data.getMeasUser());
            assertEquals("日常巡检", data.getMeasAim());
            assertEquals("CD96-001", data.getUserMeter());
            assertEquals("信号车间", data.getDepartment());
        }

        // Measuring and laying out the RecyclerView creates its child rows; the list shows the
        // newest record first.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.receice_data)).getText().toString();
        String second = ((TextView) list.getChildAt(1).findViewById(R.id.receice_data)).getText().toString();
        assertTrue(first, first.contains(receive.getString(R.string.measitem_capa)));
        assertTrue(second, second.contains(receive.getString(R.string.measitem_acdc))
                && second.contains("交流电压：220.5 V") && second.contains("直流电压：1.250 V"));
        assertEquals(receive.getString(R.string.receive_info_list1) + 2 + receive.getString(R.string.receive_info_list2),
                text(receive, R.id.receive_data_meas_data));

        meter.send(0, 0, 1f, 2f, 3f);      // every point has its record now
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(receive.getString(R.string.receive_end_by_order),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The count stays at 2, so the packet that ended the session was not stored.
        assertEquals(2, stored());

        // A dropped link is reconnected while receiving.
        android.content.Intent dropped = new android.content.Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        dropped.putExtra(BluetoothDevice.EXTRA_DEVICE, meter.getDevice());
        context.sendBroadcast(dropped);
        ShadowLooper.idleMainLooper();
        // Gives the service time to reconnect before its selected device is checked.
        Thread.sleep(1500);
        assertEquals("CD96-001", service.getSelBlueToothDev().getName());

        // Back on the login screen, the point the receive screen reached is taken over.
        receive.onBackPressed();
        // Robolectric does not deliver activity results on its own, so the receive screen's result
        // is passed to the login screen by hand.
        shadowOf(login).receiveResult(receive.getIntent(), shadowOf(receive).getResultCode(), shadowOf(receive).getResultIntent());
        assertEquals("P2", text(login, R.id.receive_login_measpoint));
    }

    /** A meter connected to the service, whose records are collected in {@code received}. */
    private static MeterStandIn connected(List<MeasData> received) throws Exception {
        final MeterStandIn meter = new MeterStandIn("00:11:22:33:44:55", "CD96-001", true);
        final BluetoothService service = bluetoothService();
        // Parsed records go straight to the list with no screen involved; callers pass a
        // CopyOnWriteArrayList, since the test reads it while the service may be adding to it.
        service.setReceiveDataCallback(received::add);
        service.startConnect(meter.getDevice());
        waitFor(() -> service.getSelBlueToothDev() != null);
        return meter;
    }

    @Test
    public void packetWithEscaped55ByteSplitOverTwoReadsIsParsed() throws Exception {
        final List<MeasData> received = new java.util.concurrent.CopyOnWriteArrayList<>();
        MeterStandIn meter = connected(received);

        float escaped = Float.intBitsToFloat(0x40A05500);   // little-endian bytes 00 55 A0 40
        byte[] packet = MeterStandIn.encode(0, 1, escaped, 50f);
        assertEquals(0x55, packet[6]);
        assertEquals(0x00, packet[7]);                       // the filler after it
        // The first write ends just before the 0x55 at index 6; 300 ms later nothing must have
        // been parsed.
        meter.write(Arrays.copyOfRange(packet, 0, 6));
        Thread.sleep(300);
        assertTrue(received.isEmpty());
        // The second write carries the 0x55 and its 0x00 filler, which the parser must take as one
        // data byte for the value to come out unchanged.
        meter.write(Arrays.copyOfRange(packet, 6, packet.length));
        waitFor(() -> received.size() == 1);
        MeasData data = received.get(0);
        assertEquals(0, data.getMeasItemCode());
        assertEquals(1, data.getMeasMode());
        // The float comes back bit for bit, showing that the split and the escape were both
        // handled.
        assertEquals(Arrays.asList(escaped, 50f), data.getMeasDataList());
    }

    @Test
    public void aDroppedLinkEndsTheReceiveLoopAndReleasesTheSocket() throws Exception {
        final MeterStandIn meter = new MeterStandIn("00:11:22:33:44:55", "CD96-001", true);
        final BluetoothService service = bluetoothService();
        service.startConnect(meter.getDevice());
        waitFor(() -> service.getSelBlueToothDev() != null);
        // The meter's end of the link goes away after its last record, so reading fails.
        Thread gone = new Thread(() -> {
            try {
                meter.send(0, 0, 220f, 50f, 1f);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
        gone.start();
        gone.join();
        waitFor(() -> service.getSelBlueToothDev() == null);
    }

    @Test
    public void twoPacketsInOneReadAreBothParsedAndLaterOnesToo() throws Exception {
        final List<MeasData> received = new java.util.concurrent.CopyOnWriteArrayList<>();
        MeterStandIn meter = connected(received);

        java.io.ByteArrayOutputStream both = new java.io.ByteArrayOutputStream();
        // The two packets are concatenated into one write.
        both.write(MeterStandIn.encode(21, 0, 12.5f));
        both.write(MeterStandIn.encode(9, 0, 0.25f));
        meter.write(both.toByteArray());
        waitFor(() -> received.size() == 2);
        meter.write(new byte[]{0x07});                      // a stray byte before the next header
        meter.send(0, 0, 220f, 50f, 1f);
        // Parsing must recover after the stray byte and find the next full packet.
        waitFor(() -> received.size() == 3);
        assertEquals(Arrays.asList(12.5f), received.get(0).getMeasDataList());
        assertEquals(9, received.get(1).getMeasItemCode());
        assertEquals(Arrays.asList(0.25f), received.get(1).getMeasDataList());
        assertEquals(0, received.get(2).getMeasItemCode());
    }
}
