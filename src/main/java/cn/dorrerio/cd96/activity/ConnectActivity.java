/*
 * Shows a two-group Bluetooth device list: paired devices whose names start with "CD" in group 0,
 * and devices found by a scan in group 1. From this list the user connects, disconnects or unpairs
 * a device through confirm dialogs. The activity starts and binds BluetoothService, then hooks a
 * discovery callback onto it once bound, while a background thread starts discovery as soon as the
 * adapter turns on. Service callbacks arrive as Messages on a main-thread Handler, which updates
 * the menu title, the group subtitles and the status of the row marked by selChildPosition and
 * bSelInFlag. Each group keeps a device list and a title list that must stay index-aligned, and
 * changes to them are followed by FoundDevAdapter.refresh for that group.
 */
package cn.dorrerio.cd96.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.bluetooth.BluetoothService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConnectActivity extends AppCompatActivity {

    // 标题数组中的主标题和副标题下标
    private static final int ItemTitleId = 0;
    private static final int SubTitleId = 1;

    /**
     * Two entries, one per group in adapter order, each a SparseArray keyed by ItemTitleId and
     * SubTitleId; group 1's subtitle shows the scan state.
     */
    private List<SparseArray<String>> mGroupTitle;
    /**
     * Paired devices shown in group 0; entry i belongs to the title row at index i of
     * mChildBondedTitle.
     */
    private List<BluetoothDevice> mBondedDeviceList;
    private List<SparseArray<String>> mChildBondedTitle;
    private List<SparseArray<String>> mChildNoneBondTitle;
    /**
     * Found devices shown in group 1; entry i belongs to the title row at index i of
     * mChildNoneBondTitle.
     */
    private List<BluetoothDevice> mBondNoneDeviceList;
    private ExpandableListView mExpandableListView;
    private FoundDevAdapter mFoundDevAdapter;
    private BluetoothServiceConn mBluetoothServiceConn;
    private BluetoothService.BluetoothServiceBinder mBluetoothServiceBinder;
    /**
     * Starts as the device passed in as "selDev", then becomes the device last tapped; it is set
     * to null after a confirmed disconnect.
     */
    private BluetoothDevice mConnectedDevice;
    private Menu mMenu;
    /**
     * Index of the row that receives connection status updates, or -1 for none; bSelInFlag says
     * whether that index is in the paired group (true) or the found group.
     */
    private int selChildPosition;
    private boolean bSelInFlag;
    private StartDiscoveryThread mStartDiscoveryThread;

    @Override
    public void onBackPressed() {
        // Discovery runs on the shared adapter and would keep going after this screen closes, so
        // it is stopped before leaving.
        cancelDiscovery();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        selChildPosition = -1;
        mGroupTitle = new ArrayList<>();
        mBondedDeviceList = new ArrayList<>();
        mChildBondedTitle = new ArrayList<>();
        mChildNoneBondTitle = new ArrayList<>();
        mBondNoneDeviceList = new ArrayList<>();
        // Read before initBondedDevice, which matches paired devices against this device's name to
        // mark the row already connected.
        mConnectedDevice = getIntent().getParcelableExtra("selDev");

        initGroupTitle();
        initBondedDevice();

        Intent intentService = new Intent(this, BluetoothService.class);

        mBluetoothServiceConn = new BluetoothServiceConn();    //启动服务 搜索设备
        // Started as well as bound, so the service keeps running after the unbind done in
        // onDestroy.
        startService(intentService);
        bindService(intentService, mBluetoothServiceConn, Context.BIND_AUTO_CREATE);

        mStartDiscoveryThread = new StartDiscoveryThread();
        mStartDiscoveryThread.start();   //等待蓝牙开启后再启动搜索

        mExpandableListView = findViewById(R.id.connect_device_list);
        mExpandableListView.setGroupIndicator(null);
        mFoundDevAdapter = new FoundDevAdapter();
        mExpandableListView.setAdapter(mFoundDevAdapter);
        // Both groups are opened once the adapter is set; the group click listener below keeps
        // them open by consuming every group click.
        mExpandableListView.expandGroup(0);
        mExpandableListView.expandGroup(1);

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;    //不响应收起和展开
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Found-group rows always get the connect dialog; a paired row whose subtitle
                // reads as connected gets the disconnect dialog instead.
                boolean isConn = true;
                if (groupPosition == 0) {
                    String status = mChildBondedTitle.get(childPosition).get(SubTitleId);
                    if (status.equals(getString(R.string.connect_tip_connected))) {
                        isConn = false;
                    }
                    // mConnectedDevice is replaced here, before the dialog, so it changes even if
                    // the dialog is cancelled.
                    mConnectedDevice = mBondedDeviceList.get(childPosition);
                } else {
                    mConnectedDevice = mBondNoneDeviceList.get(childPosition);
                }

                if (mConnectedDevice != null) {
                    connectDevice(childPosition, isConn, groupPosition == 0);   //连接设备
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The binder is set only in onServiceConnected, so unbinding is skipped when the
        // connection never came up.
        if (mBluetoothServiceBinder != null) {
            unbindService(mBluetoothServiceConn);
        }
        // Ends StartDiscoveryThread if it is still waiting for the adapter to turn on.
        mStartDiscoveryThread.interrupt();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.connect_menu, menu);
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                cancelDiscovery();
                finish();
                break;
            case R.id.connect_rescan:
                onClickMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * type 0 shows the rescan label and any other value shows the stop label; onClickMenu later
     * reads this label text to pick its action.
     */
    private void setMenuName(int type) {
        if (type == 0) {
            mMenu.getItem(0).setTitle(getString(R.string.connect_menu_rescan));
        } else {
            mMenu.getItem(0).setTitle(getString(R.string.connect_menu_stop));
        }

    }

    void onClickMenu() {
        String menuName = mMenu.getItem(0).getTitle().toString();
        // The title doubles as state. Rescan means idle, so the found list is emptied and a new
        // scan begins; otherwise the scan is stopped. The discovery-status handler also rewrites
        // the title whenever a scan starts or ends.
        if (menuName.equals(getString(R.string.connect_menu_rescan))) {
            setMenuName(1);
            clearBondNoneDeviceList();
            startDiscovery();
        } else {
            setMenuName(0);
            cancelDiscovery();
        }
    }

    private void addBondNoneDevice(BluetoothDevice device) {
        boolean isExist = false;

        // Duplicates are decided by name, not address: a second device with the same name is
        // ignored, and two devices with null names count as equal under TextUtils.equals.
        for (int i = 0; i < mBondNoneDeviceList.size(); i++) {
            if (TextUtils.equals(mBondNoneDeviceList.get(i).getName(), device.getName())) {
                isExist = true;
                break;
            }
        }

        if (!isExist) {
            // The device and its title row are appended together so both found lists stay
            // index-aligned.
            mBondNoneDeviceList.add(device);
            SparseArray<String> info = new SparseArray<>();
            info.put(ItemTitleId, device.getName());
            info.put(SubTitleId, "");
            mChildNoneBondTitle.add(info);
        }
    }

    private void clearBondNoneDeviceList() {
        // A selected found row is gone, so its status updates are dropped.
        if (!bSelInFlag) {
            selChildPosition = -1;
        }
        // Both found lists are emptied together before the group is redrawn.
        mBondNoneDeviceList.clear();
        mChildNoneBondTitle.clear();
        mFoundDevAdapter.refresh(1);
    }

    private void cancelDiscovery() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.cancelDiscovery();
    }

    private void startDiscovery() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A running scan is cancelled first, so a new one is started in its place.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    private void initBondedDevice() {
        //查询已绑定设备信息
        mChildBondedTitle.clear();
        // Both lists are cleared first, so a repeated call rebuilds them instead of appending.
        mBondedDeviceList.clear();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bluetoothDeviceSet = bluetoothAdapter.getBondedDevices();

        for (BluetoothDevice bluetoothDevice : bluetoothDeviceSet) {
            String bluetoothdevName = bluetoothDevice.getName();
            // Only names longer than two characters that begin with "CD" are listed; for example
            // "CD96A" is kept, while "CD" alone and "AB96" are skipped.
            if (bluetoothdevName != null && bluetoothdevName.length() > 2) {
                if ((bluetoothdevName.charAt(0) == 'C') && (bluetoothdevName.charAt(1) == 'D')) {
                    mBondedDeviceList.add(bluetoothDevice);
                    SparseArray<String> info = new SparseArray<>();
                    info.put(ItemTitleId, bluetoothDevice.getName());
                    info.put(SubTitleId, "");
                    if (mConnectedDevice != null) {  //显示原来连接的设备名字
                        if (bluetoothDevice.getName().equals(mConnectedDevice.getName())) {
                            // A name match with the incoming device marks this row as the selected
                            // one in the paired group, so later connection status updates land on
                            // it.
                            selChildPosition = mBondedDeviceList.size() - 1;
                            bSelInFlag = true;
                            info.put(SubTitleId, getString(R.string.connect_tip_connected));
                        }
                    }
                    mChildBondedTitle.add(info);
                }
            }
        }
    }


    /**
     * inBonded tells the group of the tapped row; it becomes bSelInFlag only when the dialog is
     * confirmed, so a cancelled dialog leaves status updates where they went.
     */
    private void connectDevice(final int position, boolean isConn, final boolean inBonded) {
        // Discovery is stopped before the binder check, so it stays stopped even when no dialog
        // appears.
        cancelDiscovery();  //连接设备前 先停止扫描

        String devNoStr = mConnectedDevice.getName();
        String strMsg = getString(R.string.connect_instrument_no) + devNoStr;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        // Without a bound service there is nothing to call, so no dialog is shown.
        if (mBluetoothServiceBinder == null)
            return;

        if (!isConn) {
            builder.setTitle(R.string.connect_confirm_disconnect);
            builder.setMessage(strMsg);
            builder.setPositiveButton(R.string.connect_btn_disconnect, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // selChildPosition is kept as it is, so a status the service reports after
                    // closing is applied to the row already marked.
                    bSelInFlag = inBonded;
                    mBluetoothServiceBinder.getBluetoothService().closeBluetoothDev();   //断开连接
                    mConnectedDevice = null;
                }
            });
            builder.setNegativeButton(getString(R.string.comm_dispos), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else {
            builder.setTitle(R.string.connect_confirm_connect);
            builder.setMessage(strMsg);
            builder.setPositiveButton(getString(R.string.connect_btn_connect), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bSelInFlag = inBonded;
                    // The tapped row becomes the target of later status updates before the connect
                    // request goes out.
                    selChildPosition = position;
                    mBluetoothServiceBinder.getBluetoothService().startConnect(mConnectedDevice);  //连接设备
                    // For a found device, paired rows lose any connected label at once; the found
                    // row itself gets its status later through setConnectedFlag.
                    if (!bSelInFlag) {
                        clearConnectFlag();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.comm_dispos), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /**
     * Builds the two group headers in adapter order, with index 0 for paired devices and index 1
     * for newly found devices, each starting with an empty subtitle.
     */
    private void initGroupTitle() {
        SparseArray<String> titles1 = new SparseArray<>();
        SparseArray<String> titles2 = new SparseArray<>();

        titles1.put(ItemTitleId, getString(R.string.connect_title_my_dev));
        titles1.put(SubTitleId, "");
        titles2.put(ItemTitleId, getString(R.string.connect_title_new_dev));
        titles2.put(SubTitleId, "");

        mGroupTitle.add(titles1);
        mGroupTitle.add(titles2);
    }


    private void removeBondedDevice(final int pos) {
        final BluetoothDevice bluetoothDevice = mBondedDeviceList.get(pos);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        builder.setTitle(R.string.connect_remove_title);
        builder.setMessage(getString(R.string.connect_instrument_no) + bluetoothDevice.getName());
        builder.setPositiveButton(getString(R.string.comm_remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeps the selection index pointing at the same device after removal, and
                // removing the selected row clears the selection. Example: with row 3 selected,
                // removing row 1 makes the selection 2.
                if (pos == selChildPosition) {
                    selChildPosition = -1;
                } else if (bSelInFlag && pos < selChildPosition) {
                    selChildPosition--;     // the selected row moves up by one
                }

                // Unpairing is requested from the service, and the row is removed from both lists
                // at the same index.
                mBluetoothServiceBinder.getBluetoothService().cancelPair(bluetoothDevice);
                mChildBondedTitle.remove(pos);
                mBondedDeviceList.remove(pos);
                mFoundDevAdapter.refresh(0);
            }
        });
        builder.setNegativeButton(getString(R.string.comm_dispos), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * position indexes the group chosen by bSelInFlag, and resId is a string resource whose text
     * becomes that row's subtitle. Every other row in that group is blanked first, so only one row
     * shows a status.
     */
    private void setConnectedFlag(int position, int resId) {
        if (bSelInFlag) {
            for (int i = 0; i < mChildBondedTitle.size(); i++) {
                mChildBondedTitle.get(i).put(SubTitleId, "");
            }
            mChildBondedTitle.get(position).put(SubTitleId, getString(resId));
            mFoundDevAdapter.refresh(0);
        } else {
            for (int i = 0; i < mChildNoneBondTitle.size(); i++) {
                mChildNoneBondTitle.get(i).put(SubTitleId, "");
            }
            mChildNoneBondTitle.get(position).put(SubTitleId, getString(resId));
            mFoundDevAdapter.refresh(1);
            // Once a found device reports connected, changePosition moves it into the paired
            // group.
            if (resId == R.string.connect_tip_connected) {
                changePosition(position);
            }
        }
    }

    private void clearConnectFlag() {
        // Blanks the subtitle of each paired row; used when a connection goes to a found device.
        for (int i = 0; i < mChildBondedTitle.size(); i++) {
            mChildBondedTitle.get(i).put(SubTitleId, "");
        }
        mFoundDevAdapter.refresh(0);
    }

    private void changePosition(int position) {
        // Entries are read and appended before removal, so position still points at the right
        // item. Example: with two paired rows and three found rows, connecting found row 1 appends
        // it as paired row 2, sets selChildPosition to 2 and leaves two found rows.
        mBondedDeviceList.add(mBondNoneDeviceList.get(position));
        mChildBondedTitle.add(mChildNoneBondTitle.get(position));
        bSelInFlag = true;
        selChildPosition = mBondedDeviceList.size() - 1;

        mBondNoneDeviceList.remove(position);
        mChildNoneBondTitle.remove(position);
        mFoundDevAdapter.refresh(0);
        mFoundDevAdapter.refresh(1);
    }

    /**
     * Checks every second until the adapter reports STATE_ON, then starts discovery once and ends.
     * An interrupt, sent at onDestroy, ends it.
     */
    private class StartDiscoveryThread extends Thread {  //启动搜索线程

        @Override
        public void run() {
            while (true) {
                try {
                    // The sleep comes first, so the first check happens after one second; an
                    // interrupt during the sleep, or one already pending, throws here and leaves
                    // the loop.
                    sleep(1000);
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    int state = bluetoothAdapter.getState();
                    if (state == BluetoothAdapter.STATE_ON) {
                        // Discovery is started only once; the loop then ends and the thread
                        // finishes.
                        BluetoothAdapter.getDefaultAdapter().startDiscovery();
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }


    /**
     * Builds rows only from mGroupTitle and the two child title lists; a child row's remove
     * control calls removeBondedDevice with that row's position.
     */
    private class FoundDevAdapter extends BaseExpandableListAdapter {

        /**
         * Created on the main thread with the no-argument constructor, so notifyDataSetChanged
         * runs on that thread's looper no matter which thread sends the message.
         */
        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };

        /**
         * Always false, so the list is not treated as empty when both groups have no rows and only
         * the headers show.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        public void refresh(int groupPosition) {
            // Because registerDataSetObserver below keeps no observers, the list view gets no
            // change notice through them; collapsing and re-expanding the group is what makes it
            // re-read the counts and redraw that group's rows.
            mHandler.sendMessage(new Message());
            mExpandableListView.collapseGroup(groupPosition);  //收起后重新展开分组
            mExpandableListView.expandGroup(groupPosition);
        }

        /**
         * Observers passed in are dropped, so a registration by the list view has no effect;
         * refresh covers redrawing.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getGroupCount() {
            // Fixed at two: group 0 is the paired list and group 1 the found list, matching
            // mGroupTitle.
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group sizes come from the title lists, so each device list must stay the same length
            // as its title list or taps would reach the wrong device.
            return (groupPosition == 0) ? mChildBondedTitle.size() : mChildNoneBondTitle.size();
        }

        /**
         * Rows are built straight from the title lists in the view methods, so no group or child
         * object is handed out.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        /**
         * All ids are zero and hasStableIds is false, so the list cannot tell rows apart by id.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String text1 = mGroupTitle.get(groupPosition).get(ItemTitleId);
            String text2 = mGroupTitle.get(groupPosition).get(SubTitleId);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)
                        getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    convertView = inflater.inflate(R.layout.connect_group_item, null);
                }
            }
            // The group position and -1, meaning no child, are stored under layout resource ids
            // used as tag keys.
            convertView.setTag(R.layout.connect_group_item, groupPosition);
            convertView.setTag(R.layout.connect_child_item, -1);

            TextView textView1 = convertView.findViewById(R.id.connect_group_text);
            TextView textView2 = convertView.findViewById(R.id.connect_group_text2);
            textView1.setText(text1);
            textView2.setText(text2);

            return convertView;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            String text1;
            String text2;

            // A holder is made only when a new row view is inflated; a recycled view brings its
            // holder back through getTag.
            ChildViewHolder childHolder = null;
            if (groupPosition == 0) {
                text1 = mChildBondedTitle.get(childPosition).get(ItemTitleId);
                text2 = mChildBondedTitle.get(childPosition).get(SubTitleId);
            } else {
                text1 = mChildNoneBondTitle.get(childPosition).get(ItemTitleId);
                text2 = mChildNoneBondTitle.get(childPosition).get(SubTitleId);
            }

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)
                        getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    convertView = inflater.inflate(R.layout.connect_child_item, null);
                    childHolder = new ChildViewHolder();
                    childHolder.textView1 = convertView.findViewById(R.id.connect_child_text);
                    childHolder.textView2 = convertView.findViewById(R.id.connect_child_text2);
                    childHolder.imageButton = convertView.findViewById(R.id.connect_btn_remove);

                    convertView.setTag(childHolder);
                    convertView.setTag(R.layout.connect_group_item, groupPosition);
                    convertView.setTag(R.layout.connect_child_item, childPosition);
                }
            } else {
                childHolder = (ChildViewHolder) convertView.getTag();
            }
            assert childHolder != null;
            childHolder.textView1.setText(text1);
            childHolder.textView2.setText(text2);

            // INVISIBLE keeps the button's space, so found rows line up with paired rows.
            if (groupPosition == 1)        //未配对的不显示移除按钮
                childHolder.imageButton.setVisibility(View.INVISIBLE);
            else
                childHolder.imageButton.setVisibility(View.VISIBLE);

            // The listener is set on every bind because recycled views move between positions; it
            // captures this call's childPosition.
            childHolder.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeBondedDevice(childPosition);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {

        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

        }

        /**
         * Combined ids are also zero, in line with the ids above.
         */
        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }

        /**
         * Caches the two labels and the remove control of a child row; the remove control is typed
         * as TextView.
         */
        private class ChildViewHolder {
            TextView textView1;
            TextView textView2;
            TextView imageButton;
        }
    }

    /**
     * Receives the service binder, hooks a DiscoveryCallback onto the service, and turns each
     * callback into a Message for its handler.
     */
    private class BluetoothServiceConn implements ServiceConnection {

        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    mFoundDevAdapter.refresh(1);
                } else if (msg.what == 1) {
                    String status = msg.getData().getString("discovery_status");
                    // The status string is compared with the adapter's broadcast actions: started
                    // sets the stop label and a scanning subtitle, while finished restores the
                    // rescan label and the scan-ended subtitle.
                    if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(status)) {
                        setMenuName(1);
                        mGroupTitle.get(1).put(SubTitleId, getString(R.string.connect_tip_scanning));
                        mFoundDevAdapter.refresh(1);
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(status)) {
                        setMenuName(0);
                        mGroupTitle.get(1).put(SubTitleId, getString(R.string.connect_tip_scan_end));
                        mFoundDevAdapter.refresh(1);
                    }
                } else if (msg.what == 2) {
                    int status = msg.getData().getInt("connect_status");
                    // Without a selected row, a connection status has nowhere to show and is
                    // dropped.
                    if (selChildPosition > -1) {
                        setConnectedFlag(selChildPosition, status);
                    }
                }
            }
        };

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // connectDevice returns early while the binder is null, so it can open dialogs only
            // from this point on.
            mBluetoothServiceBinder = (BluetoothService.BluetoothServiceBinder) service;
            mBluetoothServiceBinder.getBluetoothService().setDiscoveryCallback(new BluetoothService.DiscoveryCallback() {
                @Override
                public void found(BluetoothDevice bluetoothDevice) {
                    // The found list is changed right here, on whatever thread the service calls
                    // from; only the redraw goes through the handler.
                    addBondNoneDevice(bluetoothDevice);
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }

                @Override
                public void discoveryStatus(String status) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("discovery_status", status);
                    msg.what = 1;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

                @Override
                public void connectStatus(int status) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("connect_status", status);
                    msg.what = 2;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so connectDevice stops using the lost service; onDestroy also skips
            // unbinding when it is null.
            mBluetoothServiceBinder = null;
        }
    }
}
