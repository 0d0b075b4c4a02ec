/*
 * Lets the user build a search over locally stored measurement records from pick lists (point,
 * item and range, department, user, aim, meter, start and end time), then opens
 * UploadResultActivity when matches exist. Each list is loaded from a local table helper into rows
 * of maps with the key "mainTitle", with an "all" row always first; choosing a row copies its text
 * into a read-only EditText, while the item code and range are kept in two int fields. Creating
 * the options menu starts a background server test, and a download action fetches records from the
 * server into the local table. Both background threads report only through numbered messages to
 * the handler, which closes the progress dialog and enables or disables the first menu item.
 * onCreate must build the lists before any click, and mMenu must be stored before the handler gets
 * message 1 or 2.
 */
package cn.dorrerio.cd96.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.bin.Department;
import cn.dorrerio.cd96.bin.MeasAim;
import cn.dorrerio.cd96.bin.MeasData;
import cn.dorrerio.cd96.bin.MeasItems;
import cn.dorrerio.cd96.bin.MeasPoint;
import cn.dorrerio.cd96.bin.SearchField;
import cn.dorrerio.cd96.bin.User;
import cn.dorrerio.cd96.db.DepartmentTableOp;
import cn.dorrerio.cd96.db.MeasAimTableOp;
import cn.dorrerio.cd96.db.MeasDataTableOp;
import cn.dorrerio.cd96.db.MeasPointTableOp;
import cn.dorrerio.cd96.db.UserTableOp;
import cn.dorrerio.cd96.persenter.ServerConnect;
import cn.dorrerio.cd96.utils.DialogListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UploadActivity extends AppCompatActivity {
    /**
     * These fields are tap targets, not editors. Their text is the filter value that startSearch
     * reads, and the "all" string is what an unchanged field carries.
     */
    private EditText mMeasPointInput;
    private EditText mMeasItemInput;
    private EditText mDepartmentInput;
    private EditText mUserNameInput;
    private EditText mMeasAimInput;
    private EditText mUseMeterInput;
    private EditText mMeasDateStartInput;
    private EditText mMeasDateEndInput;

    //列表数据
    private List<HashMap<String, String>> mMeasPointList;
    private List<HashMap<String, String>> mMeasAimList;
    private List<HashMap<String, String>> mUseMeterList;
    private List<HashMap<String, String>> mMeasItemList;
    private List<HashMap<String, String>> mDepartmentList;
    private List<HashMap<String, String>> mUserNameList;
    /**
     * Departments in table order, parallel to mDepartmentList. That list has an extra "all" row at
     * index 0, so list row p maps to mDepartments.get(p - 1).
     */
    private List<Department> mDepartments;

    //测试项目id号
    private int mMeasItemCode;
    //测试量程
    private int mMeasModal;
    //数据库操作对象
    private MeasDataTableOp measDataTableOp;
    //测试项目优先级排序
    private int mMeasItemOrder[];

    /**
     * Shared by the connection test and the download. It is shown before each background thread
     * starts and closed by the handler.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Kept so the handler can toggle the first menu item when a server result arrives.
     */
    private Menu mMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Display order of item codes. The item list is built from this array in order, so a
        // tapped row p > 0 maps back to mMeasItemOrder[p - 1]; for example, row 22 gives index 21
        // and code 9.
        mMeasItemOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 28, 9, 21, 22,
                23, 24, 25, 26, 27, 29};
        measDataTableOp = new MeasDataTableOp(getApplicationContext());

        // initUI must come first, because iniMeasDate inside updateData writes into the date
        // fields that initUI looks up.
        initUI();
        updateData();
        //设置当前单位列表
        mDepartmentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDepartmentList.size() > 0) {
                    DialogListView.Builder dialogListView = new DialogListView.Builder(UploadActivity.this);
                    dialogListView.setTitle(getString(R.string.search_title_department));
                    dialogListView.setListItem(mDepartmentList);
                    dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mDepartmentInput.setText(mDepartmentList.get(position).get("mainTitle"));
                            // Row 0 is "all" and sets the user filter to "all". A row p > 0
                            // reloads the users of department p - 1; updateUser always puts its
                            // "all" row at index 0, so the user field resets to "all" on each
                            // department change.
                            if (position > 0) {
                                //根据当前单位id号更新检测人员
                                updateUser(mDepartments.get(position - 1).getId().toString());
                                if (mUserNameList.size() > 0) {
                                    mUserNameInput.setText(mUserNameList.get(0).get("mainTitle"));
                                } else {
                                    mUserNameInput.setText(getString(R.string.comm_not_edit_info));
                                }
                            } else {
                                mUserNameInput.setText(getString(R.string.search_item_all));
                            }
                        }
                    });
                    dialogListView.create().show();
                }
            }
        });
        //设置当前检测人员列表
        mUserNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mUserNameList stays empty until a specific department has been picked, so until
                // then a tap here opens nothing.
                if (mUserNameList.size() > 0) {
                    DialogListView.Builder dialogListView = new DialogListView.Builder(UploadActivity.this);
                    dialogListView.setTitle(getString(R.string.search_title_meas_user));
                    dialogListView.setListItem(mUserNameList);
                    dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mUserNameInput.setText(mUserNameList.get(position).get("mainTitle"));
                        }
                    });
                    dialogListView.create().show();
                }
            }
        });
        //设置当前检测目的列表
        mMeasAimInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMeasAimList.size() > 0) {
                    DialogListView.Builder dialogListView = new DialogListView.Builder(UploadActivity.this);
                    dialogListView.setTitle(getString(R.string.search_title_measai_aim));
                    dialogListView.setListItem(mMeasAimList);
                    dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mMeasAimInput.setText(mMeasAimList.get(position).get("mainTitle"));
                        }
                    });
                    dialogListView.create().show();
                }
            }
        });
        //设置当前测试地点列表
        mMeasPointInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMeasPointList.size() > 0) {
                    DialogListView.Builder dialogListView = new DialogListView.Builder(UploadActivity.this);
                    dialogListView.setTitle(getString(R.string.search_title_meas_point));
                    dialogListView.setListItem(mMeasPointList);
                    dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mMeasPointInput.setText(mMeasPointList.get(position).get("mainTitle"));
                        }
                    });
                    dialogListView.create().show();
                }
            }
        });
        //设置当前使用仪表列表
        mUseMeterInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUseMeterList.size() > 0) {
                    DialogListView.Builder dialogListView = new DialogListView.Builder(UploadActivity.this);
                    dialogListView.setTitle(getString(R.string.search_title_use_meter));
                    dialogListView.setListItem(mUseMeterList);
                    dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mUseMeterInput.setText(mUseMeterList.get(position).get("mainTitle"));
                        }
                    });
                    dialogListView.create().show();
                }
            }
        });
        //设置当前测试项目
        mMeasItemInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMeasItemList.size() > 0) {
                    DialogListView.Builder dialogListView = new DialogListView.Builder(UploadActivity.this);
                    dialogListView.setTitle(getString(R.string.search_title_meas_item));
                    dialogListView.setListItem(mMeasItemList);
                    dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The mode is reset each time an item is picked. It only becomes 0
                            // or 1 again if an item from the ranged groups below is picked.
                            mMeasModal = -1;
                            // The picked name is kept so that setMeasItemModal can use it as the
                            // dialog title and append the range suffix to it.
                            String measItemName = mMeasItemList.get(position).get("mainTitle") ;
                            mMeasItemInput.setText(measItemName);
                            if (position > 0) {
                                mMeasItemCode = mMeasItemOrder[position - 1];
                                // Only codes 0 to 13 and 24 to 28 ask for a voltage or current
                                // range. For any other code mMeasModal stays -1 and is passed to
                                // the search as it is.
                                if ((mMeasItemCode > -1 && mMeasItemCode < 14) ||
                                        (mMeasItemCode > 23 && mMeasItemCode < 29)) {
                                    setMeasItemModal(measItemName);
                                }
                            } else {
                                mMeasItemCode = -1;
                                mMeasModal = -1;
                            }
                        }
                    });
                    dialogListView.create().show();
                }
            }
        });
        //设置检测开始时间
        mMeasDateStartInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d", Locale.getDefault());
                try {
                    // Parsing loads the formatter's calendar from the field text. The pattern
                    // y-M-d reads only the date part, so the picker opens on the date already
                    // shown.
                    simpleDateFormat.parse(mMeasDateStartInput.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                int Y, M, D;
                // Calendar months count from 0, as DatePickerDialog expects, so the month needs no
                // adjustment here.
                Y = simpleDateFormat.getCalendar().get(Calendar.YEAR);
                M = simpleDateFormat.getCalendar().get(Calendar.MONTH);
                D = simpleDateFormat.getCalendar().get(Calendar.DAY_OF_MONTH);
                // Confirming a date chains into mDateListener, which then asks for the time.
                dpd = new DatePickerDialog(UploadActivity.this, mDateListener, Y, M, D);
                dpd.show();
            }
        });
        //设置检测结束时间
        mMeasDateEndInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d", Locale.getDefault());
                try {
                    simpleDateFormat.parse(mMeasDateEndInput.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                int Y, M, D;
                Y = simpleDateFormat.getCalendar().get(Calendar.YEAR);
                M = simpleDateFormat.getCalendar().get(Calendar.MONTH);
                D = simpleDateFormat.getCalendar().get(Calendar.DAY_OF_MONTH);
                // Works like the start field, but the results go through mEndDateListener and
                // mEndTimeListener.
                dpd = new DatePickerDialog(UploadActivity.this, 0, mEndDateListener, Y, M, D);
                dpd.show();
            }
        });

        mProgressDialog = new ProgressDialog(this);
        // The progress dialog cannot be dismissed by the user. Only the handler closes it, on
        // messages 1, 2 or 3, or onDestroy.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle(R.string.comm_alert_title);
        mProgressDialog.setMessage(getString(R.string.comm_connecting));
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window is not left attached after the activity ends.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        mMenu = menu;
        // The first item stays disabled until the handler receives message 1 from the connection
        // test.
        mMenu.getItem(0).setEnabled(false);
        // The test starts only after mMenu is assigned, because the handler writes to mMenu when
        // the result arrives.
        new TestConnectThread().start();
        mProgressDialog.show();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home://ActionBar上的后退按钮
                finish();
                break;
            case R.id.search_btn://开始查询
                startSearch();
                break;
            case R.id.search_download_btn://下载数据
                downloadData();
                break;
            default:
                break;
        }
        // super is called for every item, including after finish().
        return super.onOptionsItemSelected(item);
    }

    //实始化UI
    private void initUI() {
        mMeasPointInput = findViewById(R.id.search_measpoint_input);
        mMeasItemInput = findViewById(R.id.search_measitem_input);
        mDepartmentInput = findViewById(R.id.search_department_input);
        mUserNameInput = findViewById(R.id.search_user_input);
        mMeasAimInput = findViewById(R.id.search_measaim_input);
        mUseMeterInput = findViewById(R.id.search_use_meter_input);
        mMeasDateStartInput = findViewById(R.id.search_date_start_input);
        mMeasDateEndInput = findViewById(R.id.search_date_end_input);

        // With no cursor and no focus the keyboard never opens, so these fields only respond to
        // the click listeners set in onCreate.
        mMeasPointInput.setCursorVisible(false);
        mMeasItemInput.setCursorVisible(false);
        mDepartmentInput.setCursorVisible(false);
        mUserNameInput.setCursorVisible(false);
        mMeasAimInput.setCursorVisible(false);
        mUseMeterInput.setCursorVisible(false);
        mMeasDateStartInput.setCursorVisible(false);
        mMeasDateEndInput.setCursorVisible(false);
        mMeasPointInput.setFocusable(false);
        mMeasItemInput.setFocusable(false);
        mDepartmentInput.setFocusable(false);
        mUserNameInput.setFocusable(false);
        mMeasAimInput.setFocusable(false);
        mUseMeterInput.setFocusable(false);
        mMeasDateStartInput.setFocusable(false);
        mMeasDateEndInput.setFocusable(false);

        //初始化查询条件
        mMeasPointInput.setText(getString(R.string.search_item_all));
        mMeasItemInput.setText(getString(R.string.search_item_all));
        mDepartmentInput.setText(getString(R.string.search_item_all));
        mUserNameInput.setText(getString(R.string.search_item_all));
        mMeasAimInput.setText(getString(R.string.search_item_all));
        mUseMeterInput.setText(getString(R.string.search_item_all));
        mMeasDateStartInput.setText(getString(R.string.search_item_all));
        mMeasDateEndInput.setText(getString(R.string.search_item_all));

        // A value of -1 in both means no specific item and no range; startSearch copies both into
        // the SearchField.
        mMeasItemCode = -1;
        mMeasModal = -1;
    }

    //更新每个查询数据
    private void updateData() {
        // All lists are recreated before filling. mUserNameList is left empty here and is filled
        // only by updateUser.
        mMeasPointList = new ArrayList<>();
        mMeasAimList = new ArrayList<>();
        mUseMeterList = new ArrayList<>();
        mMeasItemList = new ArrayList<>();
        mDepartmentList = new ArrayList<>();
        mUserNameList = new ArrayList<>();
        mDepartments = new ArrayList<>();

        updateMeasPoint();
        updateMeasAim();
        updateDepartment();
        iniMeasDate();
        updateUseMeter();
        updateMeasItems();
    }

    /**
     * Builds the "all" row, then one row per point name returned by MeasPointTableOp. Each row is
     * a map whose single key "mainTitle" holds the text that DialogListView shows.
     */
    private void updateMeasPoint() {
        MeasPointTableOp measPointTableOp = new MeasPointTableOp(getApplicationContext());
        mMeasPointList.clear();
        HashMap<String, String> map = new HashMap<>();
        map.put("mainTitle", getString(R.string.search_item_all));
        mMeasPointList.add(map);
        List<MeasPoint> measPoints = measPointTableOp.getMeasPoint();
        for (int i = 0; i < measPoints.size(); i++) {
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("mainTitle", measPoints.get(i).getName());
            mMeasPointList.add(map1);
        }
    }

    /**
     * Same pattern as the point list, using the names returned by MeasAimTableOp.getAllData.
     */
    private void updateMeasAim() {
        MeasAimTableOp measAimTableOp = new MeasAimTableOp(getApplicationContext());
        mMeasAimList.clear();
        HashMap<String, String> map = new HashMap<>();
        map.put("mainTitle", getString(R.string.search_item_all));
        mMeasAimList.add(map);
        List<MeasAim> measAims = measAimTableOp.getAllData();
        for (int i = 0; i < measAims.size(); i++) {
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("mainTitle", measAims.get(i).getName());
            mMeasAimList.add(map1);
        }
    }

    private void updateDepartment() {
        DepartmentTableOp departmentTableOp = new DepartmentTableOp(getApplicationContext());
        mDepartments.clear();
        mDepartmentList.clear();
        // The table's list replaces mDepartments, which keeps its indices one lower than the
        // matching rows of mDepartmentList.
        mDepartments = departmentTableOp.getAllDepartment();

        HashMap<String, String> map1 = new HashMap<>();
        map1.put("mainTitle", getString(R.string.search_item_all));
        mDepartmentList.add(map1);
        for (int i = 0; i < mDepartments.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("mainTitle", mDepartments.get(i).getName());
            mDepartmentList.add(map);
        }
    }

    /**
     * Called with the string form of the id of the department picked in the dialog. Afterwards the
     * list always holds at least the "all" row.
     */
    private void updateUser(String departmentId) {
        UserTableOp userTableOp = new UserTableOp(getApplicationContext());
        mUserNameList.clear();
        HashMap<String, String> map = new HashMap<>();
        map.put("mainTitle", getString(R.string.search_item_all));
        mUserNameList.add(map);
        List<User> users = userTableOp.getUserByDepartmentId(departmentId);
        for (int i = 0; i < users.size(); i++) {
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("mainTitle", users.get(i).getName());
            mUserNameList.add(map1);
        }
    }

    private void updateUseMeter() {
        mUseMeterList.clear();
        HashMap<String, String> map = new HashMap<>();
        map.put("mainTitle", getString(R.string.search_item_all));
        mUseMeterList.add(map);
        MeasDataTableOp measDataTableOp = new MeasDataTableOp(getApplicationContext());
        // Meter names are read through the measurement data table helper, and each becomes one row
        // after the "all" row.
        List<String> useMeters = measDataTableOp.getAllDiscMeter();
        for (int i = 0; i < useMeters.size(); i++) {
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("mainTitle", useMeters.get(i));
            mUseMeterList.add(map1);
        }
    }

    /**
     * The defaults cover today: the start is "y-M-d 0:0" and the end is "y-M-d 23:59", both in the
     * shape that isDateCorrect and startSearch parse.
     */
    private void iniMeasDate() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("y-M-d", Locale.getDefault());
        String dateStr = dateFormat.format(date);
        mMeasDateStartInput.setText(dateStr + " 0:0");
        mMeasDateEndInput.setText(dateStr + " 23:59");
    }

    private void updateMeasItems() {
        mMeasItemList.clear();
        HashMap<String, String> map = new HashMap<>();
        map.put("mainTitle", getString(R.string.search_item_all));
        mMeasItemList.add(map);

        // Each code takes its display name from the string resource that MeasItems reports for it,
        // built with a second argument of 0. Rows follow mMeasItemOrder, so row p matches array
        // index p - 1.
        for (int anItemOrder : mMeasItemOrder) {

            MeasItems measItems = new MeasItems(anItemOrder, 0);
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("mainTitle", getString(measItems.getMeasItem().getMeasItemName()));
            mMeasItemList.add(map1);
        }
    }

    //判断起始时间是否大于结束时间.
    private boolean isDateCorrect() {
        // Both fields are parsed as y-M-d HH:mm. If a parse throws, that Date keeps the current
        // time it was created with and is still compared. Equal start and end times count as
        // correct.
        DateFormat dateFormat = new SimpleDateFormat("y-M-d HH:mm", Locale.getDefault());
        Date startDate = new Date();
        Date endDate = new Date();
        try {
            startDate = dateFormat.parse(mMeasDateStartInput.getText().toString());
            endDate = dateFormat.parse(mMeasDateEndInput.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (startDate.getTime() > endDate.getTime()) {
            return false;
        } else {
            return true;
        }
    }

    private void startSearch() {
        if (!isDateCorrect()) {
            showTipDlg(getString(R.string.search_tip_date_not_correct));
        } else {
            SearchField searchField = new SearchField();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d H:mm:ss", Locale.getDefault());
            Date startDate = new Date(), endDate = new Date();
            // Seconds are appended so the range covers whole minutes: an end of "23:59" becomes
            // "23:59:59" and a start of "0:0" becomes "0:0:0".
            String startDateStr = mMeasDateStartInput.getText().toString() + ":0";
            String endDateStr = mMeasDateEndInput.getText().toString() + ":59";

            try {
                startDate = simpleDateFormat.parse(startDateStr);
                endDate = simpleDateFormat.parse(endDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            searchField.setStartTime(startDate.getTime());
            searchField.setEndTime(endDate.getTime());
            // Text filters are passed exactly as shown, so an untouched field sends the "all"
            // string.
            searchField.setMeasPointName(mMeasPointInput.getText().toString());
            searchField.setMeasItemCode(mMeasItemCode);
            searchField.setDepartment(mDepartmentInput.getText().toString());
            searchField.setMeasUser(mUserNameInput.getText().toString());
            searchField.setMeasAim(mMeasAimInput.getText().toString());
            searchField.setUseMeter(mUseMeterInput.getText().toString());
            searchField.setMeasItemMode(mMeasModal);
            MeasDataTableOp measDataTableOp = new MeasDataTableOp(getApplicationContext());
            // The results screen opens only when isExistData returns a count of at least 1; a
            // count of zero or below shows a tip instead.
            int count = measDataTableOp.isExistData(searchField);
            if (count <= 0) {
                showTipDlg(getString(R.string.search_tip_not_found_data));
            } else {
                Intent intent = new Intent(UploadActivity.this, UploadResultActivity.class);
                Bundle bundle = new Bundle();
                // The receiving activity must read the filter under this same key, "searchField".
                bundle.putParcelable("searchField", searchField);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    private void showTipDlg(String tipStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadActivity.this);
        builder.setMessage(tipStr);
        builder.setNegativeButton(R.string.comm_alert_btn_ok, null);
        builder.show();
    }

    //设置部分检测项目的量程
    private void setMeasItemModal(String itemName) {
        // Starts at 0 to match the preselected first choice, the voltage range, in case the user
        // confirms without tapping a choice.
        mMeasModal = 0;
        String[] items = {getString(R.string.measitem_measmode_volt), getString(R.string.measitem_measmode_curr)};
        // A one-element array lets the anonymous listener append to the name, because a captured
        // local variable cannot be reassigned.
        String[] newName = new String[1];
        newName[0] = itemName;
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadActivity.this);
        builder.setTitle(itemName);
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mMeasModal = which;
            }
        });
        builder.setPositiveButton(getString(R.string.comm_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A value of 1 is the second choice, current, and gets " [ A ]"; any other value,
                // which is 0 here, gets " [ V ]". For example, item "X" with current shows as "X [
                // A ]".
                if (mMeasModal == 1) {
                    newName[0] += " [ A ]";
                } else {
                    newName[0] += " [ V ]";
                }
                mMeasItemInput.setText(newName[0]);
            }
        });
        AlertDialog alertDialog = builder.create();
        // The dialog cannot be cancelled and has only the confirm button, so closing it always
        // runs the confirm handler and leaves mMeasModal at 0 or 1.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months count from 0, hence month + 1. The " 00:00" part is a placeholder
            // that mTimeListener replaces later.
            String selDay = year + "-" + (month + 1) + "-" + dayOfMonth + " 00:00";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d HH:mm", Locale.getDefault());
            try {
                // Parsing the current start text loads the hour and minute that the time picker
                // opens with.
                simpleDateFormat.parse(mMeasDateStartInput.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            TimePickerDialog tpd = new TimePickerDialog(UploadActivity.this, mTimeListener,
                    simpleDateFormat.getCalendar().get(Calendar.HOUR_OF_DAY),
                    simpleDateFormat.getCalendar().get(Calendar.MINUTE), true);
            tpd.show();
            // The text is set as soon as show() returns, before the user can pick a time, so the
            // placeholder is already there when mTimeListener runs. If the time dialog closes
            // without a choice, the start stays at 00:00 of the chosen day.
            mMeasDateStartInput.setText(selDay);

        }
    };

    private TimePickerDialog.OnTimeSetListener mTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int i, int i1) {
            String datetime = mMeasDateStartInput.getText().toString();
            // Hour and minute are not zero-padded, so 9 and 5 give " 9:5". The replace only
            // changes the text while the field still holds the " 00:00" placeholder set by
            // mDateListener.
            String time = " " + i + ":" + i1;
            String newDatatime = datetime.replace(" 00:00", time);
            mMeasDateStartInput.setText(newDatatime);
        }
    };

    private DatePickerDialog.OnDateSetListener mEndDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The same flow as the start date but with a " 23:59" placeholder, so a dismissed time
            // dialog leaves the end at the last minute of the chosen day.
            String selDay = year + "-" + (month + 1) + "-" + dayOfMonth + " 23:59";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d HH:mm", Locale.getDefault());
            try {
                simpleDateFormat.parse(mMeasDateEndInput.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            TimePickerDialog tpd = new TimePickerDialog(UploadActivity.this, mEndTimeListener,
                    simpleDateFormat.getCalendar().get(Calendar.HOUR_OF_DAY),
                    simpleDateFormat.getCalendar().get(Calendar.MINUTE), true);
            tpd.show();
            mMeasDateEndInput.setText(selDay);
        }
    };

    private TimePickerDialog.OnTimeSetListener mEndTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int i, int i1) {
            String datetime = mMeasDateEndInput.getText().toString();
            String time = " " + i + ":" + i1;
            // Picking 23:59 itself leaves the text unchanged.
            String newDatetime = datetime.replace(" 23:59", time);
            mMeasDateEndInput.setText(newDatetime);
        }
    };

    /**
     * Runs on its own thread so the server check does not block the UI. It reports only through
     * handler message 2 (empty address, or a test result other than 200) or message 1 (a test
     * result of 200).
     */
    private class TestConnectThread extends Thread {
        @Override
        public void run() {
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.server_info), Context.MODE_PRIVATE);
            // Address and port come from the server_info preferences, with built-in defaults. When
            // the flag read next is set, the address comes from a string resource instead and the
            // port is empty.
            String address = sharedPreferences.getString(getString(R.string.server_address), "192.168.10.10");
            String port = sharedPreferences.getString(getString(R.string.server_port), "80");
            boolean isSelZzbxService = sharedPreferences.getBoolean(getString(R.string.server_is_sel_zzbx), false);
            if (isSelZzbxService) {
                address = getString(R.string.upload_zzbx_server_address);
                port = "";
            }

            // An empty address is reported as a failure without creating a ServerConnect.
            if (address.equals("")) {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            } else {
                ServerConnect serverConnect = new ServerConnect(address, port);
                // Only a testConnect result of exactly 200 counts as success.
                if (serverConnect.testConnect() == 200) {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    // 1: 服务器连接成功, 2: 服务器连接失败, 3: 数据下载完成
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // The handler is created on the main thread together with the activity, so this method
        // runs there and may touch views. Background threads only send the code in msg.what.
        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after the screen was left shows nothing.
            if(isFinishing() || isDestroyed()) {
                return;
            }
            if (msg.what == 1) {
                mProgressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(UploadActivity.this);
                builder.setTitle(R.string.comm_alert_title);
                builder.setMessage(getString(R.string.upload_server_test_success));
                builder.setNegativeButton(getString(R.string.comm_alert_btn_ok), null);
                builder.show();
                // Message 1 is the only thing that enables the first menu item. Message 2 disables
                // it again, and that includes a failed download.
                mMenu.getItem(0).setEnabled(true);
            } else if (msg.what == 2) {
                mProgressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(UploadActivity.this);
                builder.setTitle(R.string.comm_alert_title);
                builder.setMessage(getString(R.string.upload_server_test_fail2));
                builder.setNegativeButton(getString(R.string.comm_alert_btn_ok), null);
                builder.show();
                mMenu.getItem(0).setEnabled(false);
            } else if (msg.what == 3) {
                // When a download completes, the dialog just closes and no message is shown.
                mProgressDialog.dismiss();
            }
        }
    };

    private void downloadData() {
        // The dialog stays up until the handler receives message 3 or message 2.
        mProgressDialog.show();
        Thread measDataDownLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.server_info), Context.MODE_PRIVATE);
                String address = sharedPreferences.getString(getString(R.string.server_address), "192.168.10.10");
                String port = sharedPreferences.getString(getString(R.string.server_port), "80");
                boolean isSelZzbxService = sharedPreferences.getBoolean(getString(R.string.server_is_sel_zzbx), false);
                if (isSelZzbxService) {
                    address = getString(R.string.upload_zzbx_server_address);
                    port = "";
                }

                // The connection is tested again before downloading. On failure, message 2 closes
                // the dialog and disables the first menu item.
                ServerConnect serverConnect = new ServerConnect(address, port);
                if (200 == serverConnect.testConnect()) {
                    List<MeasData> measDatas = serverConnect.downloadMeasData();
                    for (int i = 0; i < measDatas.size(); i++) {
                        // Records are written one at a time through the shared measDataTableOp on
                        // this worker thread.
                        measDataTableOp.addMeasData(measDatas.get(i));
                    }
                    Message msg = new Message();
                    msg.what = 3;
                    // Sent only after every downloaded record has been written.
                    handler.sendMessage(msg);
                }else {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        });
        measDataDownLoadThread.start();
    }
}
