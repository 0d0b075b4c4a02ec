/*
 * Receives measurement records from a bound Bluetooth service, completes each with the current
 * measurement context, stores it in the database and lists its text newest first with a running
 * count and a sound. The service calls the registered callback on its own receive thread. That
 * callback decides whether to accept a record from receiveType, isReceive and nMeasPointPos, then
 * posts a message to a Handler created on the main thread, which updates the views. Mode 0 accepts
 * every record, mode 1 accepts one and then pauses until the point picker closes, and mode 2 steps
 * through the stored points one record each until the list runs out. Leaving hands the edited
 * MeasExtraInfo back as the activity result and nulls it, which also stops further storage.
 */
package cn.dorrerio.cd96.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.bin.MeasData;
import cn.dorrerio.cd96.bin.MeasExtraInfo;
import cn.dorrerio.cd96.bin.MeasPoint;
import cn.dorrerio.cd96.bluetooth.BluetoothService;
import cn.dorrerio.cd96.db.MeasDataTableOp;
import cn.dorrerio.cd96.db.MeasPointTableOp;
import cn.dorrerio.cd96.persenter.MeasDataCombin;
import cn.dorrerio.cd96.utils.DialogListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReceiveDataActivity extends AppCompatActivity {
    private RecyclerView mReceiveDataListView;
    private MeasExtraInfo mMeasExtraInfo;
    private TextView mCurMeasPoint;
    private TextView mMeasDataTv;
    private BluetoothService.BluetoothServiceBinder mBluetoothServiceBinder;
    private BluetoothServiceConn mBluetoothServiceConn;
    private MeasDataCombin mMeasDataCombin;

    /**
     * Rendered records, newest at index 0, each map holding one "receive_data" string; the adapter
     * reads this same list object directly.
     */
    private List<HashMap<String, String>> mReceiveDataList;
    private ReceiveDataAdapter mReceiveDataAdapter;
    /**
     * Stored measurement points in database order, each map holding "mainTitle" (name) and
     * "subTitle" (info); an index into this list is what nMeasPointPos holds.
     */
    private List<HashMap<String, String>> mMeasPointsList;
    /**
     * Current point index, volatile because the receive thread reads and increments it while the
     * picker sets it on the main thread; in mode 2 it can reach the list size, meaning every point
     * is done.
     */
    private volatile int nMeasPointPos;
    /**
     * Count of accepted records on this screen, incremented on the receive thread and shown by
     * setReceiveCountText.
     */
    private int mReceiveDataCount;
    private Ringtone mRingtone;
    private MediaPlayer mMediaPlayer;

    /**
     * Built once and shown again each time the all-points-done notice is raised.
     */
    private AlertDialog.Builder MeasPointoverbuilder;
    private boolean isShowMeaspointOverDlg;
    /**0----所有数据  1----单点  2----逐点*/
    private int receiveType;
    /**
     * Mode 1 gate: cleared when a record is accepted and set again only when the point picker is
     * dismissed.
     */
    private volatile boolean isReceive = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_data);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must be filled before iniMeasPointPosi runs below, or no position can be matched.
        mMeasPointsList = new ArrayList<>();

        //接收数据列表点
        mReceiveDataList = new ArrayList<>();
        mReceiveDataCount = 0;
        //接收列表
        mReceiveDataListView = findViewById(R.id.listview_receive_data);
        //当前测点名显示
        mCurMeasPoint = findViewById(R.id.receive_cur_measpoint);
        //已接受多少组数据显示
        mMeasDataTv = findViewById(R.id.receive_data_meas_data);
        //合并接收到的数据
        mMeasDataCombin = new MeasDataCombin();
        mMeasDataCombin.setContext(ReceiveDataActivity.this);
        //逐点测量时，弹出提示窗（需停止测量，准备测量另1点）
        MeasPointoverbuilder = new AlertDialog.Builder(this);
        MeasPointoverbuilder.setTitle(R.string.receive_end_by_order);
            //已显示一次，即为 true，所以在没有按agree时不会再显示。按下agree后才会再次显示
        isShowMeaspointOverDlg = false;
        MeasPointoverbuilder.setPositiveButton(getString(R.string.comm_alert_btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isShowMeaspointOverDlg = false;
                    }
                });


        LinearLayoutManager layout = new LinearLayoutManager(this);
        mReceiveDataListView.setLayoutManager(layout);
        mReceiveDataListView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the same list object the Handler inserts into, so a notifyItemInserted
        // call is enough to show a new row.
        mReceiveDataAdapter = new ReceiveDataAdapter(mReceiveDataList);
        mReceiveDataListView.setAdapter(mReceiveDataAdapter);


        //获取测点和测量信息
        mMeasExtraInfo = getIntent().getParcelableExtra("measExtraInfo");
        setTitle(getString(R.string.activity_label_receive));

        // The intent must carry "measExtraInfo"; its road type picks the starting receive mode.
        receiveType = mMeasExtraInfo.getRoadType();

        //获取所有测点
        List<MeasPoint> measPoints = new MeasPointTableOp(getApplicationContext()).getMeasPoint();
        // Copies name and info of every stored point into the map form used by the picker dialog
        // and the point-info tip.
        for (int i =0; i < measPoints.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("mainTitle", measPoints.get(i).getName());
            map.put("subTitle", measPoints.get(i).getInfo());
            mMeasPointsList.add(map);
        }
        // If the passed point name matches no stored point, nMeasPointPos keeps its default 0 and
        // mode 2 starts from the first point.
        iniMeasPointPosi();
        setCurMeasPointText(mMeasExtraInfo.getMeasPointName());
        setReceiveCountText();



        // Starting the service as well as binding keeps it running after unbind, and
        // BIND_AUTO_CREATE creates it if needed; the callback is installed later in
        // onServiceConnected.
        Intent intentService = new Intent(this, BluetoothService.class);
        mBluetoothServiceConn = new BluetoothServiceConn();
        startService(intentService);
        bindService(intentService, mBluetoothServiceConn, Context.BIND_AUTO_CREATE);



        //显示测量信息
        Button measInfoButton = findViewById(R.id.receive_btn_info);
        measInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTip(getString(R.string.receive_dlg_info_title),
                        getMeasExtraInfoStr(mMeasExtraInfo));
            }
        });

        //切换测点信息
        mCurMeasPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mainTitle="";
                // With no stored points there is nothing to show, so the tap is ignored.
                if (mMeasPointsList.isEmpty()) return;

                int pos = nMeasPointPos;
                // After mode 2 has used every point the position equals the size; with 3 points it
                // is 3, so the tip falls back to index 2.
                if (nMeasPointPos == mMeasPointsList.size()) pos--;

                //设置信息
                mainTitle += mMeasPointsList.get(pos).get("mainTitle");
                String subTitle = mMeasPointsList.get(pos).get("subTitle");
                setTip(mainTitle, subTitle);
            }
        });

        //切换接收类型
        RadioGroup radioGroup = findViewById(R.id.receive_road_group);
        // Writing the mode into mMeasExtraInfo as well means the choice travels back to the caller
        // in resultActivity.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.receive_road_1) {
                    receiveType = 0;
                    mMeasExtraInfo.setRoadType(0);
                }
                else if (checkedId == R.id.receive_road_2) {
                    receiveType = 1;
                    mMeasExtraInfo.setRoadType(1);
                }
                else if (checkedId == R.id.receive_road_3) {
                    receiveType = 2;
                    mMeasExtraInfo.setRoadType(2);
                }
            }
        });

        //设置选中的项
        RadioButton radioButton1 = findViewById(R.id.receive_road_1);
        RadioButton radioButton2 = findViewById(R.id.receive_road_2);
        RadioButton radioButton3 = findViewById(R.id.receive_road_3);
        // The listener is already set, so checking a button here fires it and writes the same mode
        // back; a mode outside 0 to 2 leaves every button unchecked.
        if (receiveType == 0) radioButton1.setChecked(true);
        else if (receiveType == 1) radioButton2.setChecked(true);
        else if (receiveType == 2) radioButton3.setChecked(true);


    }

    @Override
    protected void onDestroy() {
        // The service outlives this screen, so it drops the callback that points here.
        if (mBluetoothServiceBinder != null) {
            mBluetoothServiceBinder.getBluetoothService().setReceiveDataCallback(null);
        }
        // Releases the player kept by playMeaspointOver so its native resources go with the
        // screen.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        // Unbinding only drops this screen's binding; the started service keeps running.
        clearBluetoothService();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.receive_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home clears the reconnect flag set in onServiceConnected before handing back the result
        // and closing.
        if (id == android.R.id.home) {
            if (mBluetoothServiceBinder != null) {
                mBluetoothServiceBinder.getBluetoothService().setReconnectFlag(0);
            }
            resultActivity();
            finish();

        }

        //选择测点
        else if (id == R.id.receive_menu_measpoint_sel) {
            // The menu opens the same picker that mode 1 opens after each record.
            measPointSel();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 接收到的一组数据补全测点，测量人，测量目的，测量计，工作部门后存入数据库
     */
    private void saveMeasDataToDatabase(MeasData data) {
        //写入测点等信息。
        data.setMeasPoint(mMeasExtraInfo.getMeasPointName());
        // The point name is read before the mode 2 step advances it, so each record is stored
        // under the point that was current when it arrived.
        data.setMeasUser(mMeasExtraInfo.getUserName());
        data.setMeasAim(mMeasExtraInfo.getMeasAim());
        data.setUserMeter(mMeasExtraInfo.getMeterName());
        data.setDepartment(mMeasExtraInfo.getDepartment());

        // A fresh table helper is made per record, using the application context so it does not
        // hold the activity.
        MeasDataTableOp measDataTableOp = new MeasDataTableOp(getApplicationContext());
        measDataTableOp.addMeasData(data);

    }

    private class BluetoothServiceConn implements ServiceConnection {
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 1 carries one accepted record's text; it runs on the main thread because
                // the Handler was created there.
                if (msg.what == 1) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("receive_data", msg.getData().getString("str"));
                    // Inserting at 0 keeps the newest record on top, and the scroll below brings
                    // it into view.
                    mReceiveDataList.add(0, map);
                    mReceiveDataAdapter.notifyItemInserted(0);
                    //自动跳转到显示第一条
                    mReceiveDataListView.scrollToPosition(0);
                    setReceiveCountText();
                    playGetDataSound(getApplicationContext());
                    // The receive thread already closed the gate; opening the picker here lets the
                    // user pick the next point, and dismissing it reopens the gate.
                    if (receiveType == 1) {
                        //弹出菜单，需选择测点
                        measPointSel();
                        //对话框关闭前停止接收，关闭后恢复
                        isReceive = false;
                    }
                    else if (receiveType == 2) {
                        // The receive thread advanced the position when it accepted the record.
                        // autoChangeMeasPoint ignores it once it equals the list size, and the
                        // next record then raises the what 2 notice. With 3 points, records at
                        // positions 0, 1 and 2 are stored and the fourth is refused.
                        autoChangeMeasPoint(nMeasPointPos);
                    }
                }
                //提示本测点已结束
                else if (msg.what == 2) {
                    // The notice dialog is shown only once until its OK button clears the flag,
                    // while the sound plays for every refused record.
                    if (!isShowMeaspointOverDlg) {
                        MeasPointoverbuilder.show();
                        isShowMeaspointOverDlg = true;
                    }
                    playMeaspointOver(ReceiveDataActivity.this);
                }
            }
        };

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder gives direct access to the service object, which means service and
            // activity live in the same process.
            mBluetoothServiceBinder = (BluetoothService.BluetoothServiceBinder) service;
            //设置重连标志
            mBluetoothServiceBinder.getBluetoothService().setReconnectFlag(1);

            //设置回调接收
            mBluetoothServiceBinder.getBluetoothService().setReceiveDataCallback(
                    new BluetoothService.ReceiveDataCallback() {
                        @Override
                        public void receiveData(MeasData measData) {
                            // Once resultActivity has nulled the info every record is dropped,
                            // because storage needs the point, user and meter fields.
                            if (mMeasExtraInfo != null) {
                                //所有数据，不判断任何情况
                                if (receiveType == 0 ||
                                    //单点时，选择测点期间停止接收
                                    (receiveType == 1) && isReceive ||
                                    //逐点时，所有测点接收完毕后，停止接收
                                    (receiveType == 2) && ((nMeasPointPos) < mMeasPointsList.size())) {
                                    saveMeasDataToDatabase(measData);
                                    // The gate moves on here, on the receive thread, so a record
                                    // right behind this one already meets the new state.
                                    if (receiveType == 1) {
                                        isReceive = false;
                                    } else if (receiveType == 2 && ++nMeasPointPos < mMeasPointsList.size()) {
                                        mMeasExtraInfo.setMeasPointName(mMeasPointsList.get(nMeasPointPos).get("mainTitle"));
                                    }
                                    mReceiveDataCount++;
                                    // The record is handed to the combiner, which returns the text
                                    // shown in the list row.
                                    mMeasDataCombin.setMeasData(measData);
                                    String zdata = mMeasDataCombin.getMeasDataString(0);
                                    //Bluetooth线程获取数据
                                    Message msg = new Message();
                                    msg.what = 1; //标志消息的标志
                                    Bundle data = new Bundle();
                                    data.putString("str", zdata);
                                    msg.setData(data);
                                    handler.sendMessage(msg);
                                }
                                //所有测点接收完毕
                                else if (receiveType == 2) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    Bundle data = new Bundle();
                                    data.putString("measpoint_over", "measpoint_over");
                                    msg.setData(data);
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    });

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder makes onDestroy and the home action skip calls into a service
            // that is gone.
            mBluetoothServiceBinder = null;
        }
    }


    /**
     * 接收完成音效
     */
    private void playGetDataSound(Context context) {
        Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Stops the previous ringtone first, so records arriving close together restart the sound
        // instead of overlapping.
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
        mRingtone = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);
        mRingtone.play();
    }

    /**
     * 本点测量结束后发声
     */
    private void playMeaspointOver(Context context) {
        // The earlier player is stopped and released before a new one is created, so only one is
        // held at any time.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mMediaPlayer = MediaPlayer.create(context, R.raw.measpointover);
        mMediaPlayer.start();
    }

    private void clearBluetoothService() {
        // Guards the case where onCreate never created the connection before the screen was
        // destroyed.
        if (mBluetoothServiceConn != null) {
            unbindService(mBluetoothServiceConn);
        }
    }

    /**
     * 获取测点信息列表，选择一个测点
     */
    private void measPointSel() {
        // Picking a point updates the stored name, the label and the position, so in mode 2 the
        // walk resumes from the picked index.
        cn.dorrerio.cd96.utils.DialogListView.Builder builder
                = new cn.dorrerio.cd96.utils.DialogListView.Builder(this);
        builder.setTitle(getString(R.string.receive_menu));
        builder.setListItem(mMeasPointsList);
        builder.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String pointName = mMeasPointsList.get(position).get("mainTitle");
                        mMeasExtraInfo.setMeasPointName(pointName);
                        setCurMeasPointText(pointName);
                        nMeasPointPos = position;

                    }
                });
        cn.dorrerio.cd96.utils.DialogListView dialogListView = builder.create();
        dialogListView.show();
        // Any dismissal, by picking or by cancelling, reopens the mode 1 gate.
        dialogListView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isReceive = true;
            }
        });
    }

    /**
     * 自动切换测点
     */
    private void autoChangeMeasPoint(int pos) {
        // A position equal to the size, as after the last mode 2 point, leaves the name and label
        // unchanged.
        if (pos < mMeasPointsList.size()) {
            mMeasExtraInfo.setMeasPointName(mMeasPointsList.get(pos).get("mainTitle"));
            setCurMeasPointText(mMeasExtraInfo.getMeasPointName());
        }
    }

    /**
     * 初始化测点位置
     */
    private void iniMeasPointPosi() {
        // The first point whose name matches wins; with no match the position keeps its earlier
        // value.
        for (int i = 0; i < mMeasPointsList.size(); i++) {
            String measPointName = mMeasPointsList.get(i).get("mainTitle");
            if (measPointName.equals(mMeasExtraInfo.getMeasPointName())) {
                nMeasPointPos = i;
                break;
            }
        }
    }

    private void setTip(String title, String msg) {
        // A fresh one-button dialog each call, used for both the measurement info and the point
        // info.
        AlertDialog.Builder tipIniTDlg = new AlertDialog.Builder(this);
        tipIniTDlg.setTitle(title);
        tipIniTDlg.setMessage(msg);
        tipIniTDlg.setNegativeButton(getString(R.string.comm_alert_btn_ok), null);
        tipIniTDlg.show();
    }

    private void setCurMeasPointText(String name) {
        // The label is the prefix string followed directly by the name, with no separator added.
        String  text = getString(R.string.receive_info_measpoint);
        text += name;
        mCurMeasPoint.setText(text);
    }

    /**
     * 合成测量信息
     */
    private String getMeasExtraInfoStr(MeasExtraInfo measExtraInfo) {
        // Five labelled fields joined by newlines, with no newline after the last one.
        String measExtraInfoStr = "";
        measExtraInfoStr += getString(R.string.receive_info_measpoint) + measExtraInfo.getMeasPointName();
        measExtraInfoStr += "\n";
        measExtraInfoStr += getString(R.string.receive_info_use_meter) + measExtraInfo.getMeterName();
        measExtraInfoStr += "\n";
        measExtraInfoStr += getString(R.string.receive_info_measaim) + measExtraInfo.getMeasAim();
        measExtraInfoStr += "\n";
        measExtraInfoStr += getString(R.string.receive_info_username) + measExtraInfo.getUserName();
        measExtraInfoStr += "\n";
        measExtraInfoStr += getString(R.string.receive_info_department) + measExtraInfo.getDepartment();

        return measExtraInfoStr;

    }

    /**
     * 显示本测点已接收多少条数据
     */
    private void setReceiveCountText() {
        // The count sits between two resource strings, as list1 + count + list2.
        String tmpStr = "";
        tmpStr += getString(R.string.receive_info_list1);
        tmpStr += mReceiveDataCount;
        tmpStr += getString(R.string.receive_info_list2);
        mMeasDataTv.setText(tmpStr);
    }

    @Override
    public void onBackPressed() {
        // The result is set before finishing so the caller receives the edited info however the
        // screen is left.
        resultActivity();
        finish();
        super.onBackPressed();
    }

    /**
     * 传回原ACtivity，刷新测点信息，因为在此处内部设置了
     */
    private void resultActivity() {
        // The result code is RESULT_CANCELED, so the caller has to read the extra regardless of
        // the code. After this runs, mMeasExtraInfo is null and the receive callback stops
        // storing records.
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // Put in under the same "measExtraInfo" key that onCreate reads, so the caller can read it
        // back the same way.
        bundle.putParcelable("measExtraInfo", mMeasExtraInfo);
        data.putExtras(bundle);
        setResult(RESULT_CANCELED, data);
        mMeasExtraInfo = null;
    }


    /**
     * 接收数据列表适配器
     */
    class ReceiveDataAdapter extends RecyclerView.Adapter<ReceiveDataAdapter.ReceiveDataHolder> {
        /**
         * The same list object as mReceiveDataList, passed in from onCreate.
         */
        private List<HashMap<String, String>> receiveList;

        private ReceiveDataAdapter(List<HashMap<String, String>> receiveList ) {
            this.receiveList = receiveList;
        }

        /**
         * Inserts a row and notifies the view at that position.
         */
        public void add(HashMap<String, String> map, int position) {
            receiveList.add(position, map);
            notifyItemInserted(position);
        }

        @Override
        public ReceiveDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReceiveDataHolder(LayoutInflater.from(
                    ReceiveDataActivity.this).inflate(R.layout.receive_data_cardview, parent, false));
        }

        @Override
        public void onBindViewHolder(ReceiveDataHolder holder, int position) {
            holder.bindReceiveData(position);

        }

        @Override
        public int getItemCount() {
            // Reads the activity's list field, which is the same object as receiveList.
            return mReceiveDataList.size();
        }

        class ReceiveDataHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView mTextView;
            CheckBox mCheckBox;

            private ReceiveDataHolder(View itemView) {
                super(itemView);
                // Each row shows one record's text beside a checkbox.
                mTextView = itemView.findViewById(R.id.receice_data);
                mCheckBox = itemView.findViewById(R.id.receive_delete_box);

                itemView.setOnClickListener(this);
                //防止再次点击状态的变化
                mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            }

            private void bindReceiveData(int position) {
                // The row text is the "receive_data" string that the Handler put in at insertion.
                mTextView.setText(mReceiveDataList.get(position).get("receive_data"));

                //勾选框
                mCheckBox.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onClick(View v) {


            }

        }

    }
}
