/*
 * Lists the stored measurements that the server reports as not yet uploaded and lets the user pick
 * and upload them. onCreate reads the search conditions from the intent and the server settings
 * from preferences, then starts GetIsUploadThread. That thread loads every matching record, asks
 * the server about them in groups of 1000, and rebuilds three parallel structures indexed by row
 * position: mMeasDatas, mReceiveDataList and mSelectItems. The adapter's holders and the
 * select-all menu item change mSelectItems; the floating button copies the selected records into
 * mSelectMeasDatas and starts UploadMeasDataThread. Both threads report back through handler codes
 * 1 to 3, and a successful upload removes the sent rows from the list.
 */
package cn.dorrerio.cd96.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.bin.MeasData;
import cn.dorrerio.cd96.bin.SearchField;
import cn.dorrerio.cd96.db.MeasDataCursorWrapper;
import cn.dorrerio.cd96.db.MeasDataTableOp;
import cn.dorrerio.cd96.persenter.MeasDataCombin;
import cn.dorrerio.cd96.persenter.ServerConnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadResultActivity extends AppCompatActivity {

    // 测量数据全集
    private List<MeasData> mAllMeasDatas;
    // 将MeasData转换为String
    private MeasDataCombin mMeasDataCombin;
    // MeasDataTable操作类
    private MeasDataTableOp mMeasDataTableOp;
    // 用户输入的搜索条件
    private SearchField mSearchField;
    // 数据列表
    private List<MeasData> mMeasDatas;
    /**
     * Holds the records copied from mMeasDatas for rows marked true in mSelectItems, whose keys
     * are row positions; UploadMeasDataThread sends this list.
     */
    private List<MeasData> mSelectMeasDatas;
    /**
     * Display rows for the adapter: each map holds one string under "receive_data", at the same
     * index as its record in mMeasDatas.
     */
    private List<HashMap<String, String>> mReceiveDataList;
    // 选中的数据列表
    private SparseBooleanArray mSelectItems;
    // 数据列表是否上传列表
    private SparseBooleanArray mbUploadItems;
    // 是否是全选
    private boolean mbSelectAll;

    // 列表的数据条数显示
    private TextView mMeasDataTv;
    // 列表
    private RecyclerView mReceiveDataListView;
    // 上传按钮
    private FloatingActionButton mFab;
    // 上传进度条
    private ProgressDialog mProgressDialog;
    // 服务器地址和端口
    private String mServerAddress;
    /**
     * Empty when the fixed server from resources is selected; otherwise the saved port, or "80"
     * when none was saved.
     */
    private String mServerPort;

    // 列表适配器
    private ReceiveDataAdapter mReceiveDataAdapter;

    /**
     * Handles results on the main thread. Code 1 means the list was rebuilt and is redrawn with
     * its count, and code 2 means the upload succeeded, so the sent rows are removed. Code 3
     * covers both an upload failure and a status check that produced no entries, and both show the
     * same text.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                mReceiveDataAdapter.notifyDataSetChanged();
                mMeasDataTv.setText(getSearchFieldDataStr());
                mProgressDialog.dismiss();
            }else if(msg.what == 2){
                mProgressDialog.dismiss();
                // Relies on mSelectItems still marking the rows that were sent; those rows are
                // dropped from the display lists.
                deleteSelectItem();
                AlertDialog.Builder builder = new AlertDialog.Builder(UploadResultActivity.this);
                builder.setTitle(R.string.comm_alert_title);
                builder.setMessage(getString(R.string.upload_data_success));
                builder.setNegativeButton(getString(R.string.comm_alert_btn_ok),null);
                builder.show();
            }else if(msg.what == 3){
                mMeasDataTv.setText(getString(R.string.upload_result2));
                mProgressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_result);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 初始化生命周期内的公共变量
        mSelectItems = new SparseBooleanArray();
        // Keys 0..n-1 follow the order of mAllMeasDatas, and true means the server already has
        // that record.
        mbUploadItems = new SparseBooleanArray();
        mAllMeasDatas = new ArrayList<>();
        mMeasDatas = new ArrayList<>();
        mSelectMeasDatas = new ArrayList<>();
        mReceiveDataList = new ArrayList<>();
        mMeasDataCombin = new MeasDataCombin();
        mMeasDataCombin.setContext(getApplicationContext());
        mMeasDataTableOp = new MeasDataTableOp(getApplicationContext());
        mbSelectAll = false;

        // 初始化界面控件
        mReceiveDataListView = findViewById(R.id.search_result_data_list);
        mMeasDataTv = findViewById(R.id.search_result_data);
        mFab = findViewById(R.id.upload_fab);
        // The dialog can be cancelled while the status check runs, and cancelling it finishes the
        // activity through the listener set at the end of onCreate.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle("提示");
        mProgressDialog.setMessage(getString(R.string.upload_result3));

        // 初始化列表
        LinearLayoutManager layout = new LinearLayoutManager(this);
        mReceiveDataListView.setLayoutManager(layout);
        mReceiveDataListView.setItemAnimator(new DefaultItemAnimator());
        mReceiveDataAdapter = new ReceiveDataAdapter(this, mReceiveDataList);
        mReceiveDataListView.setAdapter(mReceiveDataAdapter);

        // 从搜索页面获取搜索条件
        mSearchField = getIntent().getParcelableExtra("searchField");

        // 初始化服务器设置信息
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.server_info),MODE_PRIVATE);
        boolean bSelZzbxServer = sharedPreferences.getBoolean(getString(R.string.server_is_sel_zzbx), Boolean.FALSE);
        // Mirrors SettingServerActivity: with the fixed-server flag set, the resource address and
        // an empty port are used; otherwise the saved values, with the same defaults as that
        // screen.
        if(bSelZzbxServer){
            mServerAddress = getString(R.string.upload_zzbx_server_address);
            mServerPort = "";
        }else {
            mServerAddress = sharedPreferences.getString(getString(R.string.server_address),"192.168.10.10");
            mServerPort = sharedPreferences.getString(getString(R.string.server_port),"80");
        }

        // 查询服务器上哪些数据已上传
        new GetIsUploadThread().start();
        // The thread started above reads mSearchField and the server fields, so they are set
        // before it starts; the dialog stays up until handler gets code 1 or 3.
        mProgressDialog.show();
        mMeasDataTv.setText(getString(R.string.upload_result3));

        // 上传按钮——上传选择的数据
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int nSelCount = 0;
                int nItemSize = mSelectItems.size();
                List<Integer> upMeasDataId = new ArrayList<>();
                // SparseBooleanArray returns keys in ascending order, so upMeasDataId lists the
                // selected row positions from lowest to highest, and nSelCount ends equal to its
                // size.
                for(int i = 0; i < mSelectItems.size(); i++){
                    // 当数据选中时
                    if (mSelectItems.valueAt(i)){
                        upMeasDataId.add(mSelectItems.keyAt(i));
                        nSelCount++;
                    }
                }
                if(nSelCount == 0){
                    // 当前没有选择任何数据
                    AlertDialog.Builder dlg = new AlertDialog.Builder(UploadResultActivity.this);
                    dlg.setTitle(R.string.comm_alert_title);
                    dlg.setMessage(getString(R.string.search_delete_dlg_no_sel));
                    dlg.setNegativeButton(getString(R.string.comm_alert_btn_ok), null);
                    dlg.show();
                }else {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(UploadResultActivity.this);
                    dlg.setTitle(R.string.upload_dlg_title);
                    dlg.setMessage(getString(R.string.upload_dlg_msg1) + nSelCount + getString(R.string.upload_dlg_msg2));
                    dlg.setPositiveButton(getString(R.string.upload_dlg_btn_start_upload), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSelectMeasDatas.clear();
                            for (int i = 0; i < upMeasDataId.size(); i++) {
                                // Keys are positions in mMeasDatas: selecting rows 0 and 3, for
                                // example, copies the first and fourth listed records.
                                mSelectMeasDatas.add(mMeasDatas.get(upMeasDataId.get(i)));
                            }

                            // 上传数据途中不允许修改或删除数据
                            new UploadMeasDataThread().start();
                            // While uploading, the dialog cannot be cancelled, so the activity
                            // stays open until handler dismisses it with code 2 or 3.
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.setMessage(getString(R.string.comm_uploading));
                            mProgressDialog.show();
                        }
                    });
                    dlg.setNegativeButton(getString(R.string.comm_dispos), null);
                    dlg.show();
                }
            }
        });

        // 当退出进度条时退出整个Activity
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.upload_result_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == android.R.id.home) {
            finish();
        } else if(itemId == R.id.upload_select_all){
            // 使选中标志位取反
            mbSelectAll = !mbSelectAll;
            // Example: the first press marks every row from 0 to size-1 as true, and the next
            // press sets them all to false, whatever was ticked by hand in between.
            // notifyDataSetChanged then rebinds the check boxes from mSelectItems.
            for(int i = 0; i < mReceiveDataList.size(); i++){
                mSelectItems.put(i,mbSelectAll);
            }
            mReceiveDataAdapter.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    private class UploadMeasDataThread extends Thread{
        @Override
        public void run() {
            // mSelectMeasDatas was filled on the main thread just before this thread was started.
            ServerConnect serverConnect = new ServerConnect(mServerAddress,mServerPort);

            // 上传成功发送消息2，失败发送消息3
            boolean status = serverConnect.uploadMeasData(mSelectMeasDatas);
            if(status){
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }else {
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }
    }

    // 获取需要上传的MeasData
    private class GetIsUploadThread extends Thread {

        @Override
        public void run() {

            // 读取所有数据信息
            MeasDataCursorWrapper cursorWrapper = mMeasDataTableOp.getMeasDataCursor(mSearchField,-1);
            mAllMeasDatas.clear();
            cursorWrapper.moveToFirst();
            while(!cursorWrapper.isAfterLast()){
                mAllMeasDatas.add(cursorWrapper.getMeasData());
                cursorWrapper.moveToNext();
            }
            cursorWrapper.close();

            ServerConnect serverConnect = new ServerConnect(mServerAddress,mServerPort);

            SparseBooleanArray bUploadItems;
            int nLen = mAllMeasDatas.size();
            int nGroupSize = 1000;
            // Rounds up: for 2500 records, 2500/1000 is 2 with a remainder of 500, so nGroupNum
            // becomes 3 and the groups are [0,1000), [1000,2000) and [2000,2500). With no records
            // the loop does not run.
            int nGroupNum = nLen/nGroupSize;
            if (nLen % nGroupSize > 0){
                nGroupNum++;
            }
            for(int i = 0; i < nGroupNum; i++) {
                int begin = i * nGroupSize;
                int end = begin + nGroupSize;
                // Clamps the last group so that subList never reaches past the end of the list.
                if (end >= nLen) {
                    end = nLen;
                }

                // 保存服务器是否上传列表
                bUploadItems = serverConnect.getIsUpload(mAllMeasDatas.subList(begin, end));

                // 将分组的全部添加到总列表中
                for (int j = 0; j < bUploadItems.size(); j++) {
                    // Using the current size as the key appends, so the entries stay keyed 0..n-1
                    // in mAllMeasDatas order across groups. get(j) reads the group's answer by key
                    // j and yields false for a missing key.
                    mbUploadItems.put(mbUploadItems.size(), bUploadItems.get(j));
                }
            }

            // 组合需要显示的列表
            mMeasDatas.clear();
            // The three display structures are rebuilt together so that their indexes keep
            // matching.
            mReceiveDataList.clear();
            mSelectItems.clear();
            // Only records the server marks as not uploaded are kept, and nPos gives each kept
            // record the same index in all three structures. For example, if only records 1 and 4
            // are new, they become rows 0 and 1, both unselected.
            if(mbUploadItems.size() > 0){
                int nPos = 0;
                for(int i = 0; i < mbUploadItems.size(); i++){
                    // 当测量数据未上传时
                    if(mbUploadItems.get(i) == false){
                        mMeasDatas.add(nPos,mAllMeasDatas.get(i));
                        mMeasDataCombin.setMeasData(mAllMeasDatas.get(i));
                        String receiveDataStr = mMeasDataCombin.getMeasDataString(1);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("receive_data", receiveDataStr);
                        mReceiveDataList.add(nPos,map);
                        mSelectItems.put(nPos,false);
                        nPos++;
                    }
                }
                // Code 1 is also sent when every record was already uploaded, which leaves an
                // empty list with a count of 0.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }else {
                // Reached when no status entries were collected, for example when the search
                // matched no records.
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }
    }

    // 获取搜索结果的文本显示
    private String getSearchFieldDataStr(){
        // Puts the number of displayed rows between two resource strings.
        String str = getString(R.string.search_result_p1);
        str = str + mReceiveDataList.size();
        str = str + getString(R.string.upload_result_p2);
        return str;
    }

    // 删除选中的测量数据
    private void deleteSelectItem(){
        int nSelCount = 0;
        int nItemSize = mSelectItems.size();
        List<Integer> upMeasDataId = new ArrayList<>();
        for(int i = 0; i < mSelectItems.size(); i++){
            if (mSelectItems.valueAt(i)){
                upMeasDataId.add(mSelectItems.keyAt(i));
                nSelCount++;
            }
        }

        // Example: with rows 2 and 5 selected, removing row 2 shifts row 5 to index 4, so each
        // later position is reduced by the number already removed (5 - 1 = 4). This works only
        // because the positions come in ascending order.
        int nRemoveCount = 0;
        for(int i = 0; i < upMeasDataId.size(); i++){
            int id = upMeasDataId.get(i) - nRemoveCount;
            mMeasDatas.remove(id);
            mReceiveDataList.remove(id);
            nRemoveCount++;
            mMeasDataTv.setText(getSearchFieldDataStr());
        }
        // With no entries left, every remaining row binds as unselected.
        mSelectItems.clear();
        mReceiveDataAdapter.notifyDataSetChanged();
    }

    // -----------------列表适配器声明----------------- begin
    class ReceiveDataAdapter extends RecyclerView.Adapter<ReceiveDataAdapter.ReceiveDataHolder>{
        /**
         * This is the same list object as mReceiveDataList, so add() inserts into the activity's
         * display rows; getItemCount reads mReceiveDataList directly.
         */
        private List<HashMap<String, String>> receiveList;

        private ReceiveDataAdapter(Context context, List<HashMap<String, String>> receiveList){
            this.receiveList = receiveList;
        }

        public void add(HashMap<String, String> map, int position){
            receiveList.add(position, map);
            notifyItemInserted(position);
        }

        @Override
        public ReceiveDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReceiveDataHolder(LayoutInflater.from(UploadResultActivity.this).inflate(R.layout.receive_data_cardview, parent, false));
        }

        @Override
        public void onBindViewHolder(ReceiveDataHolder holder, int position) {
            holder.bindReceiveData(position);
        }

        @Override
        public int getItemCount() {
            return mReceiveDataList.size();
        }

        class ReceiveDataHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView mTextView;
            CheckBox mCheckBox;
            /**
             * Row position from the last bind; updateisSelected stores the box's state under this
             * key.
             */
            private int mPositon;

            private ReceiveDataHolder(final View itemView){
                super(itemView);
                mTextView = itemView.findViewById(R.id.receice_data);
                mCheckBox = itemView.findViewById(R.id.receive_delete_box);
                itemView.setOnClickListener(this);
                mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateisSelected();
                    }
                });
            }

            void bindReceiveData(int position){
                mPositon = position;
                mTextView.setText(mReceiveDataList.get(position).get("receive_data"));
                // Holders are reused for other rows, so each bind sets the box from mSelectItems,
                // and a row without an entry shows unchecked.
                if(mSelectItems.get(position)){
                    mCheckBox.setChecked(true);
                }else {
                    mCheckBox.setChecked(false);
                }
            }

            @Override
            public void onClick(View v) {
                // A tap elsewhere on the card flips the box by hand and then records it; a tap on
                // the box itself goes to its own listener, where the box has already toggled.
                if(mCheckBox.isChecked()){
                    mCheckBox.setChecked(false);
                }else {
                    mCheckBox.setChecked(true);
                }
                updateisSelected();
            }

            private void updateisSelected(){
                if(mCheckBox.isChecked()){
                    mSelectItems.put(mPositon,true);
                }else {
                    mSelectItems.put(mPositon,false);
                }
            }

        }
    }
    // -----------------列表适配器声明----------------- end
}
