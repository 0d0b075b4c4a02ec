/*
 * Shows the measurement records that match a search condition passed in the launching Intent, lets
 * the user delete chosen records after a password check, and exports the loaded rows to a PDF
 * file. Pages of rows are read on background threads in showSearchData and posted to the handler,
 * which appends them on the UI thread to two parallel lists: mMeasDatas holds the records and
 * mReceiveDataList holds their display text, with matching indices. While delete mode is on,
 * mSelectItems records a checked state per list position, and the nested adapter reads these
 * activity fields directly. A deletion removes each chosen record from the database and from both
 * lists at the same index, so the lists stay aligned.
 */
package cn.dorrerio.cd96.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.bin.MeasData;
import cn.dorrerio.cd96.bin.MeasItems;
import cn.dorrerio.cd96.bin.SearchField;
import cn.dorrerio.cd96.db.MeasDataCursorWrapper;
import cn.dorrerio.cd96.db.MeasDataTableOp;
import cn.dorrerio.cd96.db.PasswordTableOp;
import cn.dorrerio.cd96.persenter.MeasDataCombin;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SearchResultActivity extends AppCompatActivity {
    /**
     * Database access, used both for the paged reads and for deleting single records.
     */
    private MeasDataTableOp mMeasDataTableOp;
    private SearchField mSearchField;
    /**
     * Parallel to mReceiveDataList: index i in one describes the same record as index i in the
     * other, and both lists grow only on the UI thread.
     */
    private List<MeasData> mMeasDatas;
    /**
     * Each map holds one "receive_data" entry with the text shown in a row; the row binding and
     * the PDF export both read that key.
     */
    private List<HashMap<String,String>>  mReceiveDataList;
    private ReceiveDataAdapter mReceiveDataAdapter;
    private MeasDataCombin mMeasDataCombin;
    private FloatingActionButton mFab;
    /**
     * Delete mode flag; it sets checkbox visibility on bound rows and decides whether a row tap
     * toggles its selection.
     */
    private boolean isShowDel = false;
    private ProgressDialog mProgressDialog;
    private Menu mMenu;
    /**
     * Total count taken from the Intent and lowered by deletions; it feeds only the count text,
     * not paging.
     */
    private int mMeasDataCount;
    private TextView mMeasDataTv;
    /**
     * Keyed by list position with true for selected; a position that was never put reads as false.
     */
    private SparseBooleanArray mSelectItems;
    private CheckBox mSelAllCheckBox;
    /**
     * True from the start of a page load until its message is handled, so one page loads at a time.
     */
    private boolean isLoading = false;
    /**
     * Runs on the main thread and receives the loader thread's results: what 1 carries a Runnable
     * that appends a page, and what 2 reports a page with no rows.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Cleared for both message kinds, so the next scroll to the bottom can start another
            // load even after an empty page.
            isLoading = false;
            // A result that arrives after the screen was left shows nothing.
            if(isFinishing() || isDestroyed()) {
                return;
            }
            if(msg.what == 1) {
                ((Runnable) msg.obj).run();
                // The progress dialog is shown only for the first page; for later pages it is
                // already gone, and dismissing it has no effect.
                mProgressDialog.dismiss();
                mReceiveDataAdapter.notifyDataSetChanged();
            } else if(msg.what == 2) {
                new AlertDialog.Builder(SearchResultActivity.this)
                        .setTitle(R.string.comm_alert_title)
                        .setMessage("没有更多数据了。")
                        .setPositiveButton(R.string.comm_alert_btn_ok,null)
                        .show();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        //初始化checkbos集合
        mSelectItems = new SparseBooleanArray();
        mMeasDatas = new ArrayList<>();
        mReceiveDataList = new ArrayList<>();
        mMeasDataCombin = new MeasDataCombin();
        mMeasDataCombin.setContext(getApplicationContext());
        mMeasDataTableOp = new MeasDataTableOp(getApplicationContext());
        RecyclerView mReceiveRecyclerView = findViewById(R.id.search_result_data_list);
        TextView measInfoTV = findViewById(R.id.search_result_info)   ;
        mMeasDataTv = findViewById(R.id.search_result_data) ;
        mFab = findViewById(R.id.fab);
        mSelAllCheckBox = findViewById(R.id.search_delete_sel_all);
        // Lets the search-condition text scroll inside its own view when it has more lines than
        // fit.
        measInfoTV.setMovementMethod(new ScrollingMovementMethod());
        mProgressDialog = new ProgressDialog(this);
        // Back cancels the dialog, and the cancel listener set at the end of onCreate then closes
        // the screen.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle(R.string.comm_alert_title);
        mProgressDialog.setMessage(getString(R.string.search_searching));
        //隐藏删除模式的按钮和全选
        mFab.hide();
        mSelAllCheckBox.setVisibility(View.INVISIBLE);
        //实例化导航管理器
        LinearLayoutManager layout = new LinearLayoutManager(this);
        mReceiveRecyclerView.setLayoutManager(layout);
        mReceiveRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mReceiveDataAdapter = new ReceiveDataAdapter(this,mReceiveDataList);
        mReceiveRecyclerView.setAdapter(mReceiveDataAdapter);
        //取得Intent中的查询条件和查询记录数
        mSearchField = getIntent().getParcelableExtra("searchField");
        // The caller supplies the total; it is only displayed here and the rows themselves are
        // counted as they load.
        mMeasDataCount = getIntent().getIntExtra("searchDataCount",0);
        mMeasDataTv.setText(getSearchFieldDataStr());
        //取得查询数据并显示
        if(mSearchField != null) {
            setTitle(getString(R.string.activity_label_search_data));
            mProgressDialog.show();
            // Set before the thread starts, so a scroll event that arrives in the meantime cannot
            // start a second load.
            isLoading = true;
            new Thread(new Runnable(){
                @Override
                public void run() {
                    showSearchData(0);
                }
            }).start();
            measInfoTV.setText(getSearchFieldStr(mSearchField));
        }
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int nSelCount = 0;
                int nDataCount = mSelectItems.size();
                List<Integer> removeId  = new ArrayList<Integer>();
                //找到要删除的记录号
                for(int i=0;i<mSelectItems.size();i++) {
                    if(mSelectItems.valueAt(i)) {
                        removeId.add(mSelectItems.keyAt(i));
                        nSelCount++;
                    }
                }
                //根据选择的项给出提示
                if(nSelCount == 0) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(SearchResultActivity.this);
                    dlg.setTitle(R.string.comm_alert_title);
                    dlg.setMessage(getString(R.string.search_delete_dlg_no_sel));
                    dlg.setNegativeButton(getString(R.string.comm_alert_btn_ok),null);
                    dlg.show();
                } else {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(SearchResultActivity.this);
                    dlg.setTitle(R.string.search_delete_dlg_title);
                    dlg.setMessage(getString(R.string.search_delete_dlg_msg1) + nSelCount + getString(R.string.search_delete_dlg_msg2));
                    dlg.setPositiveButton(getString(R.string.comm_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int nRemoveCount = 0;
                            //删除列表中的数据
                            for(int i=0;i<removeId.size();i++) {
                                // Each earlier removal shifts later rows down by one, so the
                                // stored position is reduced by the number already removed. For
                                // example, [2, 5] removes index 2 and then index 4, which holds
                                // the row that was at 5. This relies on the ascending order of
                                // removeId.
                                int id =removeId.get(i) - nRemoveCount;
                                // The database record goes first, then the entry at the same index
                                // in both lists, which keeps the lists parallel.
                                mMeasDataTableOp.delete(mMeasDatas.get(id));
                                mMeasDatas.remove(id);
                                mReceiveDataList.remove(id);
                                nRemoveCount++;
                            }
                            //显示数据条数
                            mMeasDataCount = mMeasDataCount - nRemoveCount;
                            mMeasDataTv.setText(getSearchFieldDataStr());
                            //更新UI
                            mSelectItems.clear();
                            mReceiveDataAdapter.notifyDataSetChanged();
                            // Leaves delete mode directly and restores the menu title, the button
                            // and the select-all box to their normal state.
                            isShowDel = false;
                            mMenu.getItem(0).setTitle(getString(R.string.receive_menu_delete));
                            mFab.hide();
                            mSelAllCheckBox.setVisibility(View.INVISIBLE);
                        }
                    });
                    dlg.setNegativeButton(getString(R.string.comm_dispos),null);
                    dlg.show();
                }
            }
        });
        //全选
        mSelAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the box's new state for every row loaded so far; rows loaded later get no
                // key and read as unselected.
                for(int i=0;i<mMeasDatas.size();i++) {
                    if(mSelAllCheckBox.isChecked()) {
                        mSelectItems.put(i,true);
                    } else {
                        mSelectItems.put(i,false);
                    }
                }
                mReceiveDataAdapter.notifyDataSetChanged();
            }
        });
        //到底的自动加载
        mReceiveRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                super.onScrolled(recyclerView,dx,dy);
                // The visible window touches the end of the content when extent plus offset
                // reaches range; for example, extent 800 and offset 1200 against range 2000 counts
                // as the bottom.
                boolean isBottom = recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                        >= recyclerView.computeVerticalScrollRange();
                // The flag is checked and set here on the main thread, and only the handler clears
                // it.
                if(isBottom && !isLoading) {
                    isLoading = true;
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            // The next page starts at the number of rows already shown. A scroll
                            // event that reaches the bottom starts a load when none is running.
                            showSearchData(mReceiveDataAdapter.getItemCount());
                        }
                    }).start();
                }
            }
        });
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling during the first load closes the screen; the handler's finishing
                // check then ignores any result that still arrives.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_result_menu, menu);
        // Kept so that other methods can change the title of the menu's first item when delete
        // mode is switched.
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if(id == R.id.search_result_menu_delete) {
            // Delete mode needs a stored password; without one, only a notice is shown and the
            // mode stays unchanged.
            PasswordTableOp passwordTableOp = new PasswordTableOp(getApplicationContext());
            boolean isExistPwd = passwordTableOp.isExistPassword();
            //没有密码的提示
            if(!isExistPwd) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setTitle(R.string.search_delete_tip_no_pwd_title);
                dlg.setMessage(R.string.search_delete_tip_no_pwd_msg);
                dlg.setNegativeButton(R.string.comm_alert_btn_ok,null);
                dlg.setCancelable(false);
                dlg.show();
                //针对删除（删除）状态做切换处理
            }else {
                // Flips the mode; showDelBtn then either leaves delete mode or asks for the
                // password before entering it.
                isShowDel = !isShowDel ? true : false;
                showDelBtn();
            }
        } else if(id == R.id.search_result_menu_export_pdf) {
            generalPdf();

        }
        return super.onOptionsItemSelected(item);
    }
    //查询数据个数字符串
    private String getSearchFieldDataStr() {
        String dataStr;
        dataStr = getString(R.string.search_result_p1);
        dataStr = dataStr + mMeasDataCount;
        dataStr = dataStr + getString(R.string.search_result_p2);
        return dataStr;
    }
    //查询条件字符串
    private String getSearchFieldStr(SearchField searchField) {
        String searchFildStr;

        searchFildStr = getString(R.string.search_result_where);
        String measItemName = getMeasItemName(searchField.getMeasItemCode());
        // Mode 1 appends "[A]", mode 0 appends "[V]", and any other mode leaves the name
        // unchanged.
        if(searchField.getMeasItemMode() == 1) {
            measItemName += "[A]";

        } else if(searchField.getMeasItemMode() == 0) {
            measItemName += "[V]";
        }
        searchFildStr += "\n";
        searchFildStr += getString(R.string.search_title_meas_point)+searchField.getMeasPointName();
        searchFildStr += "\n";
        searchFildStr += getString(R.string.search_title_measai_aim)+searchField.getMeasAim();
        searchFildStr += "\n";
        searchFildStr += getString(R.string.search_title_meas_item)+measItemName;
        searchFildStr += "\n";
        searchFildStr += getString(R.string.search_title_department)+searchField.getDepartment();
        searchFildStr += "\n";
        searchFildStr += getString(R.string.search_title_meas_user)+searchField.getMeasUser();
        searchFildStr += "\n";

        // The pattern has no zero padding on month or day and uses 24-hour hours; the same format
        // is applied to both ends of the range.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d HH:mm", Locale.getDefault());
        searchFildStr += getString(R.string.search_title_measdate_start)+simpleDateFormat.format(searchField.getStartTime());
        searchFildStr += "\n";
        searchFildStr += getString(R.string.search_title_measdate_end)+simpleDateFormat.format(searchField.getEndTime());

        return searchFildStr;
    }

    //显示查询到的数据
    private void showSearchData(int offsetValue) {
        // Rows are read here, off the UI thread, and handed to the adapter's lists on the UI
        // thread.
        final List<MeasData> measDatas = new ArrayList<>();
        final List<HashMap<String,String>> receiveDataList = new ArrayList<>();
        // The offset is passed to the query, which decides the page size; try-with-resources
        // closes the cursor even when reading throws.
        try (MeasDataCursorWrapper cursorWrapper = mMeasDataTableOp.getMeasDataCursor(mSearchField,offsetValue)) {
            int count = cursorWrapper.getCount();
            //有查询记录
            if(count > 0) {
                cursorWrapper.moveToFirst();
                while(!cursorWrapper.isAfterLast()) {
                    measDatas.add(cursorWrapper.getMeasData());
                    // The single combiner is reused row by row: it is loaded with each record just
                    // before that record's text is taken from it.
                    mMeasDataCombin.setMeasData(cursorWrapper.getMeasData());
                    HashMap<String,String> map = new HashMap<>();
                    map.put("receive_data",mMeasDataCombin.getMeasDataString(1));
                    receiveDataList.add(map);
                    cursorWrapper.moveToNext();
                }
                //更新UI
                Message msg = new Message();
                msg.what = 1;
                msg.obj = new Runnable() {
                    @Override
                    public void run() {
                        mMeasDatas.addAll(measDatas);
                        mReceiveDataList.addAll(receiveDataList);
                    }
                };
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    }
    //查询检测项目名称
    private String getMeasItemName(int measItemCode){
        String measItemName;
        // A code of -1 stands for every item and shows the "all" label instead of an item name.
        if (measItemCode == -1) {
            measItemName = getString(R.string.search_item_all);
        } else {
            MeasItems measItems = new MeasItems(measItemCode, 0);
            measItemName = getString(measItems.getMeasItem().getMeasItemName());
        }
        return measItemName;
    }
    //显示/隐藏删除模式的界面
    private void showDelBtn() {
        // Leaving delete mode hides the controls and rebinds the rows so their checkboxes hide;
        // the selections are not cleared here, but entering the mode again resets them.
        if(isShowDel == false) {
            mFab.hide();
            mSelAllCheckBox.setVisibility(View.INVISIBLE);
            mMenu.getItem(0).setTitle(getString(R.string.receive_menu_delete));
            mReceiveDataAdapter.notifyDataSetChanged();
        } else {
            final PasswordTableOp passwordTableOp = new PasswordTableOp(getApplicationContext());
            // The buttons are created with null listeners and replaced after show(), because
            // AlertDialog builds its buttons on show. The replacement listeners keep the dialog
            // open when a wrong password is entered.
            AlertDialog dlg = new AlertDialog.Builder(this)
                    .setPositiveButton(R.string.comm_sure,null)
                    .setNegativeButton(R.string.comm_dispos,null)
                    .create();
            final View view = getLayoutInflater().inflate(R.layout.delete_password_checkin,null);
            dlg.setView(view);
            if(dlg.getWindow() != null) {
                // Clearing these flags lets the EditText in the custom view take focus and input,
                // and the soft-input mode brings up the keyboard when the dialog opens.
                dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                         | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode was already flipped to on before this dialog appeared, so
                    // cancelling must turn it back off.
                    isShowDel = false;
                    dlg.dismiss();
                }
            });
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText pwd = view.findViewById(R.id.delete_paaaword_input);
                    String pwdStr = pwd.getText().toString();
                    View focusView;
                    //密码核对
                    if(passwordTableOp.checkPassword(pwdStr)) {
                        //更新提示和UI
                        mFab.show();
                        mSelAllCheckBox.setVisibility(View.VISIBLE);
                        mMenu.getItem(0).setTitle(getString(R.string.receive_menu_delete_cancel));
                        // Every loaded position starts unselected when delete mode is entered.
                        for(int i=0;i<mMeasDatas.size();i++){
                            mSelectItems.put(i,false);
                        }
                        mReceiveDataAdapter.notifyDataSetChanged();
                        dlg.dismiss();
                    } else {
                        pwd.setError(getString(R.string.search_delete_tip_check_error));
                        focusView = pwd;
                        focusView.requestFocus();
                    }
                }
            });
        }
    }
    //查询结果生成PDF
    void generalPdf() {
        Document doc = new Document();
        // Writes to the public Documents directory; mkdir creates only that one level if it is
        // missing.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        // The name is made from the current time down to the second, so two exports within the
        // same second use the same file name.
        String fileName = "/cd96_"+simpleDateFormat.format(date)+".pdf";
        String savePath = path.getPath() + fileName;
        String strSep = "--------------------------------------------------------------------------";
        String strHeader = getString(R.string.about_app_name1) + "-"+getString(R.string.app_corp);
        String strFooter = "==== "+"结束"+" ====";
        String strExportedOk = "导出成功！\n文件地址：" + "Documents" + fileName;
        try {
            //创建文件夹
            path.mkdir();
            //创建文件
            FileOutputStream fos = new FileOutputStream(new File(savePath));
            // The writer must be bound to the document and stream before open(), or the document
            // has nothing to write into.
            PdfWriter.getInstance(doc,fos);
            //打开文档，将要写入内容
            doc.open();
            doc.add(new Paragraph(strHeader,setChineseFont()));
            doc.add(new Paragraph(strSep));
            doc.add(new Paragraph(getSearchFieldStr(mSearchField),setChineseFont()));
            doc.add(new Paragraph(strSep));
            // Only the rows loaded so far are exported, not every record that matches the search.
            for(int i=0 ; i<mReceiveDataList.size();i++) {
                doc.add(new Paragraph((mReceiveDataList.get(i).get("receive_data")), setChineseFont()));
                doc.add(new Paragraph(strSep));
            }
            doc.add(new Paragraph(strFooter,setChineseFont()));
            // Closing the document writes out the finished PDF; only after that is the stream
            // flushed and closed.
            doc.close();
            fos.flush();
            fos.close();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.comm_alert_title)
                    .setMessage(strExportedOk)
                    .setPositiveButton(R.string.comm_alert_btn_ok,null)
                    .show();
        } catch (DocumentException | IOException  e) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.comm_alert_title)
                    .setMessage("导出过程中出错。")
                    .setPositiveButton(R.string.comm_alert_btn_ok,null)
                    .show();
            e.printStackTrace();
        }
    }
    //设置PDF字体
    public Font setChineseFont() {
        BaseFont baseFont;
        Font fontChinese = null;
        try {
            // Builds a new font on every call, so each paragraph gets its own; if creation fails,
            // the error is printed and null is returned.
            baseFont = BaseFont.createFont("STSong-Light","UniGB-UCS2-H",false);
            fontChinese = new Font(baseFont,12,Font.NORMAL);
        } catch (DocumentException | IOException e) {
            e.printStackTrace();
        }
        return fontChinese;
    }

    /**
     * The adapter stores the list it is given, but getItemCount and binding read the activity's
     * mReceiveDataList, which is that same list here.
     */
    class ReceiveDataAdapter extends RecyclerView.Adapter<ReceiveDataAdapter.ReceiveDataHolder> {
        private List<HashMap<String,String>> receiveList;

        private ReceiveDataAdapter(Context context, List<HashMap<String,String>> receiveList) {
            this.receiveList = receiveList;
        }

        /**
         * Inserts into the stored list and animates only that one position.
         */
        public void add(HashMap<String,String> map, int position) {
            receiveList.add(position,map);
            notifyItemInserted(position);
        }

        @Override
        public ReceiveDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.receive_data_cardview,parent,false);

            return new ReceiveDataHolder(view);
        }

        @Override
        public void onBindViewHolder(ReceiveDataHolder holder, int position) {
            holder.bindReceiveData(position);
        }

        @Override
        public int getItemCount() {
            // This count is also the offset that the scroll listener passes for the next page.
            return mReceiveDataList.size();
        }

        class ReceiveDataHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView mTextView;
            CheckBox mCheckBox;
            /**
             * Position from the most recent bind; selection changes are stored under this key.
             */
            private int mPositon;

            private ReceiveDataHolder(View itemView) {
                super(itemView);
                mTextView = itemView.findViewById(R.id.receice_data);
                mCheckBox = itemView.findViewById(R.id.receive_delete_box);
                itemView.setOnClickListener(this);
                // A tap on the box has already toggled it, so the handler only records the new
                // state.
                mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateisSelected();
                    }
                });
            }
            //绑定数据
            void bindReceiveData(int position) {
                mPositon = position;
                mTextView.setText(mReceiveDataList.get(position).get("receive_data"));
                // In delete mode the box mirrors mSelectItems, which matters because recycled
                // holders would otherwise keep another row's checked state.
                if(isShowDel) {
                    mCheckBox.setVisibility(View.VISIBLE);
                    if(mSelectItems.get(position)) {
                        mCheckBox.setChecked(true);
                    } else {
                        mCheckBox.setChecked(false);
                    }
                }else {
                    mCheckBox.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onClick(View v) {
                if(isShowDel) {
                    // A row tap toggles the box by hand and then records the result, the same as
                    // tapping the box itself; outside delete mode a tap does nothing.
                    if(mCheckBox.isChecked()) {
                        mCheckBox.setChecked(false);
                    } else {
                        mCheckBox.setChecked(true);
                    }
                    updateisSelected();
                }
            }

            /**
             * Stores the box's current checked state under the bound position, overwriting any
             * earlier value.
             */
            private void updateisSelected() {
                if(mCheckBox.isChecked()) {
                    mSelectItems.put(mPositon,true);
                } else {
                    mSelectItems.put(mPositon,false);
                }
            }
        }
    }
}
