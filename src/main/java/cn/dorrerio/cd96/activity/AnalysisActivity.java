/*
 * Shows a search form over stored measurement data and, when the form is valid, starts the next
 * analysis screen with the chosen filters. Each field is read-only: tapping it opens a pick-list
 * dialog or a date-then-time picker, and the selection is written back as the field's text. The
 * pick-lists are lists of one-entry maps keyed "mainTitle", filled from the database tables in
 * updateData, and a dialog's click position is used directly as an index into them and into their
 * parallel lists of departments and item codes. The next-step menu action runs startSearch, which
 * checks the date range, packs every field into a SearchField, asks the measurement table whether
 * any rows match, and then either shows a tip or launches AnalysisMethodActivity with the
 * SearchField as a parcelable extra.
 */
package cn.dorrerio.cd96.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import cn.dorrerio.cd96.bin.MeasItems;
import cn.dorrerio.cd96.bin.SearchField;
import cn.dorrerio.cd96.bin.User;
import cn.dorrerio.cd96.db.DepartmentTableOp;
import cn.dorrerio.cd96.db.MeasAimTableOp;
import cn.dorrerio.cd96.db.MeasDataTableOp;
import cn.dorrerio.cd96.db.UserTableOp;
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

public class AnalysisActivity extends AppCompatActivity {

    private EditText mMeasPointInput;//测量点
    private EditText mMeasItemInput;//测量项目
    private EditText mDepartmentInput;//所在部门
    private EditText mUserNameInput;//测量人员
    private EditText mMeasAimInput;//测量目的
    private EditText mUseMeterInput;//试验仪表
    private EditText mMeasDateStartInput;//测量日期
    /**
     * End of the date range. Both date fields hold text shaped "year-month-day hour:minute"
     * without zero padding, and every date parser in this class reads that text back.
     */
    private EditText mMeasDateEndInput;

    /**
     * Rows for the pick-list dialogs, one map per row with the display text under "mainTitle". A
     * row's index equals the position the dialog reports when it is clicked.
     */
    private List<HashMap<String, String>> mMeasPointList;
    private List<HashMap<String, String>> mMeasAimList;
    private List<HashMap<String, String>> mUseMeterList;
    private List<HashMap<String, String>> mMeasItemList;
    private List<HashMap<String, String>> mDepartmentList;
    private List<HashMap<String, String>> mUserNameList;
    /**
     * Department i sits at row i + 1 of mDepartmentList, because row 0 is the "all" entry, so a
     * dialog position maps to department position - 1.
     */
    private List<Department> mDepartments;
    /**
     * Parallel to mMeasItemList: the same index gives the item code for the name shown in that
     * row. updateMeasItems keeps both lists the same length.
     */
    private List<Integer> mMeasItemCodeList;

    /**
     * Besides the 0 and 1 values in the field comment, this is -1 after a pick whose code is
     * outside the mode-selecting ranges.
     */
    private int mMeasModal;//0-电压；1-电流；
    private int mMeasItemCode;//测量项目代码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before updateData, because updateData writes text into the views that
        // initUI looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initUI();
        updateData();

        mDepartmentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateDepartment always adds the "all" row, so after updateData this list has at
                // least one row.
                if (mDepartmentList.size() > 0){
                    //创建对话框弹出列表框
                    DialogListView.Builder dialogListView = new DialogListView.Builder(AnalysisActivity.this);
                    dialogListView.setTitle(getString(R.string.search_title_department));
                    dialogListView.setListItem(mDepartmentList);
                    dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mDepartmentInput.setText(mDepartmentList.get(position).get("mainTitle"));
                            // A specific department reloads the user list for its id. updateUser
                            // always puts the "all" row first, so the user field is reset to that
                            // row's text.
                            if (position > 0){
                                updateUser(mDepartments.get(position - 1).getId().toString());
                                if (mUserNameList.size() > 0){
                                    mUserNameInput.setText(mUserNameList.get(0).get("mainTitle"));
                                }else {
                                    mUserNameInput.setText(getString(R.string.comm_not_edit_info));
                                }
                            }else {
                                // Choosing "all" only resets the user field's text. It leaves
                                // mUserNameList holding whatever it last held.
                                mUserNameInput.setText(getString(R.string.search_item_all));
                            }
                        }
                    });
                    dialogListView.create().show();
                }
            }
        });

        mUserNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mUserNameList stays empty until a specific department has been picked, so until
                // then tapping the user field shows nothing.
                if(mUserNameList.size() > 0){
                    //创建对话框弹出列表框
                    DialogListView.Builder dialogListView = new DialogListView.Builder(AnalysisActivity.this);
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

        mMeasAimInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMeasAimList.size() > 0){
                    //创建对话框弹出列表框
                    DialogListView.Builder dialogListView = new DialogListView.Builder(AnalysisActivity.this);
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

        mMeasPointInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This list is empty when the table returns no measurement points. In that case
                // the field stays blank and no dialog opens.
                if(mMeasPointList.size() > 0){
                    //创建对话框弹出列表框
                    DialogListView.Builder dialogListView = new DialogListView.Builder(AnalysisActivity.this);
                    dialogListView.setTitle(getString(R.string.search_title_meas_point));
                    dialogListView.setListItem(mMeasPointList);
                    dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mMeasPointInput.setText(mMeasPointList.get(position).get("mainTitle"));
                            // A new point rebuilds the item and code lists and reselects the first
                            // item, which also resets the mode to 0.
                            updateMeasItems(mMeasPointList.get(position).get("mainTitle"));
                        }
                    });
                    dialogListView.create().show();
                }
            }
        });

        mUseMeterInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mUseMeterList.size() > 0){
                    //创建对话框弹出列表框
                    DialogListView.Builder dialogListView = new DialogListView.Builder(AnalysisActivity.this);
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

        mMeasItemInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMeasItemList.size() > 0){
                    //创建对话框弹出列表框
                    DialogListView.Builder dialogListView = new DialogListView.Builder(AnalysisActivity.this);
                    dialogListView.setTitle(getString(R.string.analysis_meas_item1));
                    dialogListView.setListItem(mMeasItemList);
                    dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // -1 means no voltage/current mode was chosen. It stays -1 if the
                            // picked code is outside the ranges tested below.
                            mMeasModal = -1;
                            String measItemName = mMeasItemList.get(position).get("mainTitle");
                            // The code comes from the parallel code list at the same position as
                            // the chosen name.
                            mMeasItemCode = mMeasItemCodeList.get(position);
                            mMeasItemInput.setText(measItemName);
                            //判断当前选测量项目是电压还是电流
                            if ((mMeasItemCode > -1 && mMeasItemCode < 14)
                                    || (mMeasItemCode > 23 && mMeasItemCode < 29)){
                                // Only codes 0 to 13 and 24 to 28 ask for a mode. updateMeasItems
                                // drops 24 to 27, so in practice 0 to 13 and 28 reach this. For
                                // example, code 5 opens the voltage/current dialog, while code 20
                                // leaves mode -1 and shows the bare name.
                                setMeasItemModal(measItemName);
                            }
                        }
                    });
                    dialogListView.create().show();
                }
            }
        });

        mMeasDateStartInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d", Locale.getDefault());
                try {
                    // The parse is done for its effect on the formatter's calendar, which the
                    // picker reads for its starting year, month and day. Only the leading date
                    // part is parsed, and the time suffix is ignored. On failure the stack trace
                    // is printed and the calendar keeps its previous value.
                    simpleDateFormat.parse(mMeasDateStartInput.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects.
                // startDateListener adds 1 back when it builds the text.
                DatePickerDialog dpd = new DatePickerDialog(AnalysisActivity.this,
                        startDateListener,
                        simpleDateFormat.getCalendar().get(Calendar.YEAR),
                        simpleDateFormat.getCalendar().get(Calendar.MONTH),
                        simpleDateFormat.getCalendar().get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });

        mMeasDateEndInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d", Locale.getDefault());
                try {
                    simpleDateFormat.parse(mMeasDateEndInput.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The extra 0 is the theme resource argument; the rest mirrors the start-date
                // handler.
                DatePickerDialog dpd = new DatePickerDialog(AnalysisActivity.this,0,
                        endDateListener,
                        simpleDateFormat.getCalendar().get(Calendar.YEAR),
                        simpleDateFormat.getCalendar().get(Calendar.MONTH),
                        simpleDateFormat.getCalendar().get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.analysis_menu, menu);
        // Visibility is set by position in the inflated menu, so reordering the menu resource
        // changes which item is shown.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(true);
        menu.getItem(2).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // Home is the up arrow enabled in onCreate; it closes this screen.
            case android.R.id.home:
                finish();
                break;
            // The next-step action runs the whole validate, check and launch sequence in
            // startSearch.
            case R.id.analysis_next_step:
                startSearch();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initUI(){
        mMeasPointInput = findViewById(R.id.search_measpoint_input);
        mMeasItemInput = findViewById(R.id.search_measitem_input);
        mDepartmentInput = findViewById(R.id.search_department_input);
        mUserNameInput = findViewById(R.id.search_user_input);
        mMeasAimInput = findViewById(R.id.search_measaim_input);
        mUseMeterInput = findViewById(R.id.search_use_meter_input);
        mMeasDateStartInput = findViewById(R.id.search_date_start_input);
        mMeasDateEndInput = findViewById(R.id.search_date_end_input);

        // With no cursor and no focus the fields cannot be typed into. Taps reach the click
        // listeners instead, so the dialogs are the only way to change the text.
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

        // Placeholder text for unfiltered fields. The two date fields are overwritten by
        // iniMeasDate during updateData.
        mDepartmentInput.setText(getString(R.string.search_item_all));
        mUserNameInput.setText(getString(R.string.search_item_all));
        mMeasAimInput.setText(getString(R.string.search_item_all));
        mUseMeterInput.setText(getString(R.string.search_item_all));
        mMeasDateStartInput.setText(getString(R.string.search_item_all));
        mMeasDateEndInput.setText(getString(R.string.search_item_all));

        // Defaults until updateMeasItems or a pick sets a real code and mode.
        mMeasItemCode = 0;
        mMeasModal = 0;
    }

    private void updateData(){
        // Fresh lists must exist before the loaders run. updateMeasPoint calls updateMeasItems,
        // which uses mMeasItemList and mMeasItemCodeList. The user list is left empty here and is
        // filled only when a department is picked.
        mMeasPointList = new ArrayList<>();
        mMeasAimList = new ArrayList<>();
        mUseMeterList = new ArrayList<>();
        mMeasItemList = new ArrayList<>();
        mDepartmentList = new ArrayList<>();
        mUserNameList = new ArrayList<>();
        mDepartments = new ArrayList<>();
        mMeasItemCodeList = new ArrayList<>();
        updateMeasPoint();
        updateMeasAim();
        updateDepartment();
        iniMeasDate();
        updateUseMeter();
    }

    /**
     * 更新查询条件测量点信息
     */
    private void updateMeasPoint(){
        MeasDataTableOp measDataTableOp = new MeasDataTableOp(getApplicationContext());
        mMeasPointList.clear();
        // Each returned point name becomes one row with no "all" row. The first name is
        // preselected and its items are loaded immediately.
        List<String> measPoints = measDataTableOp.getAllDiscMeasPoint();
        if (measPoints.size() > 0){
            for (int i =0; i < measPoints.size(); i++){
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("mainTitle", measPoints.get(i));
                mMeasPointList.add(map1);
            }
            mMeasPointInput.setText(measPoints.get(0));

            updateMeasItems(measPoints.get(0));
        }
    }

    /**
     *  根据测量点的名字更新相应测量项目信息
     */
    private void updateMeasItems(String pointName){
        MeasDataTableOp measDataTableOp = new MeasDataTableOp(getApplicationContext());
        mMeasItemList.clear();
        mMeasItemCodeList.clear();
        // Codes 24 to 27 are dropped before any row is built, so the code list and the name list
        // built from it stay index-aligned.
        List<Integer> itemCodes = measDataTableOp.getAllDiscMeasItem(pointName);
        for(int i = 0; i < itemCodes.size(); i++) {
            int measItemCode = itemCodes.get(i);
            if (measItemCode != 24 && measItemCode != 25 &&
                    measItemCode != 26 && measItemCode != 27){
                mMeasItemCodeList.add(measItemCode);
            }
        }

        if (mMeasItemCodeList.size() > 0){
            for (int i = 0; i < mMeasItemCodeList.size(); i++){
                int measItemCode = mMeasItemCodeList.get(i);
                if (measItemCode != 24 && measItemCode != 25 &&
                        measItemCode != 26 && measItemCode != 27){
                    // The item's display name is a string resource id obtained through MeasItems
                    // from the code.
                    MeasItems measItems = new MeasItems(mMeasItemCodeList.get(i), 0);
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("mainTitle", getString(measItems.getMeasItem().getMeasItemName()));
                    mMeasItemList.add(map1);
                }
            }

            //根据测量项目列表第一项所对应的代码设置显示测量项目名称和仪表模式
            mMeasItemCode = mMeasItemCodeList.get(0);
            // The first item is preselected as voltage without asking. For a code in the mode
            // ranges the text gets a " [ V ]" suffix, for example code 3. Other codes show the
            // plain name while the mode still reads 0. When the point has no usable codes, both
            // lists end empty and mMeasItemCode and the item field keep their previous values.
            mMeasModal = 0;
            if ((mMeasItemCode > -1 && mMeasItemCode < 14)
                    || (mMeasItemCode > 23 && mMeasItemCode < 29)){
                String text = mMeasItemList.get(0).get("mainTitle") + " [ V ]";
                mMeasItemInput.setText(text);
            }else {
                String text = mMeasItemList.get(0).get("mainTitle");
                mMeasItemInput.setText(text);
            }

        }
    }

    /**
     *  更新查询条件测量目的信息
     */
    private void updateMeasAim(){
        MeasAimTableOp measAimTableOp = new MeasAimTableOp(getApplicationContext());
        mMeasAimList.clear();
        // The "all" row comes first, followed by one row per stored aim name.
        HashMap<String, String> map = new HashMap<>();
        map.put("mainTitle", getString(R.string.search_item_all));
        mMeasAimList.add(map);
        List<MeasAim> measAims = measAimTableOp.getAllData();
        for (int i =0; i < measAims.size(); i++){
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("mainTitle", measAims.get(i).getName());
            mMeasAimList.add(map1);
        }
    }

    /**
     *  更新部门信息
     */
    private void updateDepartment(){
        DepartmentTableOp departmentTableOp = new DepartmentTableOp(getApplicationContext());
        // The clear empties the old list object; the field is then replaced by the list the table
        // returns.
        mDepartments.clear();
        mDepartmentList.clear();
        mDepartments = departmentTableOp.getAllDepartment();
        // Row 0 is "all", so department i lands at row i + 1.
        HashMap<String, String> map = new HashMap<>();
        map.put("mainTitle", getString(R.string.search_item_all));
        mDepartmentList.add(map);
        for (int i =0; i < mDepartments.size(); i++){
            HashMap<String, String> map0 = new HashMap<>();
            map0.put("mainTitle", mDepartments.get(i).getName());
            mDepartmentList.add(map0);
        }
    }

    /**
     *  更新测量人员信息
     */
    private void updateUser(String departId){
        // The department id is passed as text. The user rows follow an "all" row, like the other
        // filter lists.
        UserTableOp userTableOp = new UserTableOp(getApplicationContext());
        mUserNameList.clear();
        HashMap<String, String> map = new HashMap<>();
        map.put("mainTitle", getString(R.string.search_item_all));
        mUserNameList.add(map);
        List<User> users = userTableOp.getUserByDepartmentId(departId);
        for (int i =0; i < users.size(); i++){
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("mainTitle", users.get(i).getName());
            mUserNameList.add(map1);
        }
    }

    /**
     *  更新查询条件试验仪表信息
     */
    private void updateUseMeter(){
        mUseMeterList.clear();
        // The "all" row comes first, followed by each meter name returned by the measurement
        // table.
        HashMap<String, String> map = new HashMap<>();
        map.put("mainTitle", getString(R.string.search_item_all));
        mUseMeterList.add(map);
        MeasDataTableOp measDataTableOp = new MeasDataTableOp(getApplicationContext());
        List<String> useMeters = measDataTableOp.getAllDiscMeter();
        for (int i =0; i < useMeters.size(); i++){
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("mainTitle", useMeters.get(i));
            mUseMeterList.add(map1);
        }
    }

    /**
     *  初始化测量日期
     */
    private void iniMeasDate(){
        // The default range is the whole current day: "0:0" at the start and "23:59" at the end,
        // with the date written as year-month-day without zero padding.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("y-M-d", Locale.getDefault());
        String dateStr = dateFormat.format(date);
        mMeasDateStartInput.setText(dateStr + " 0:0");
        mMeasDateEndInput.setText(dateStr + " 23:59");
    }

    /**
     *  判断结束时间是否大于起始时间
     */
    private boolean isDateCorrect(){
        // "HH:mm" still reads unpadded values such as "0:0" or "9:5".
        DateFormat dateFormat = new SimpleDateFormat("y-M-d HH:mm", Locale.getDefault());
        Date startDate = new Date();
        Date endDate = new Date();
        // Both parses share one try. If the start text fails, the end is never parsed and both
        // stay at the current time, so the check passes. If only the end fails, it stays at the
        // current time.
        try {
            startDate = dateFormat.parse(mMeasDateStartInput.getText().toString());
            endDate = dateFormat.parse(mMeasDateEndInput.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Equal start and end are accepted. For example, a start of hour 10 minute 30 and an end
        // on the same day at 9:0 give start > end, so this returns false.
        if (startDate.getTime() > endDate.getTime()){
            return false;
        }

        return true;
    }

    private void startSearch(){
        if (!isDateCorrect()){
            showTipDlg(getString(R.string.search_tip_date_not_correct));
        }else {
            SearchField searchField = new SearchField();
            // Seconds are appended so the range covers whole minutes: an end of "23:59" becomes
            // "23:59:59" and a start of "0:0" becomes "0:0:0". A failed parse leaves that bound at
            // the current time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d H:mm:ss", Locale.getDefault());
            Date startDate = new Date();
            Date endDate = new Date();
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
            // Most filters are passed as their displayed text, so an unfiltered field carries the
            // localized "all" string. The item is passed as its code plus mode instead of its
            // suffixed name.
            searchField.setMeasPointName(mMeasPointInput.getText().toString());
            searchField.setMeasItemCode(mMeasItemCode);
            searchField.setDepartment(mDepartmentInput.getText().toString());
            searchField.setMeasUser(mUserNameInput.getText().toString());
            searchField.setMeasAim(mMeasAimInput.getText().toString());
            searchField.setUseMeter(mUseMeterInput.getText().toString());
            searchField.setMeasItemMode(mMeasModal);

            MeasDataTableOp measDataTableOp = new MeasDataTableOp(getApplicationContext());
            // A result of zero or less means no rows match, and the user gets a tip instead of the
            // next screen.
            if (measDataTableOp.isExistData(searchField) <= 0){
                showTipDlg(getString(R.string.search_tip_not_found_data));
            }else {
                Intent intent = new Intent(this, AnalysisMethodActivity.class);

                Bundle bundle = new Bundle();
                // The receiving activity must read the same "searchField" key.
                bundle.putParcelable("searchField", searchField);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        }
    }

    private void showTipDlg(String tipStr){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(tipStr);
        // The only button has no listener, so pressing it just dismisses the dialog.
        builder.setNegativeButton(R.string.comm_alert_btn_ok, null);
        builder.show();
    }

    /**
     *  设置当前测量项目的模式
     */
    private void setMeasItemModal(final String itemName){
        // The reset matches the single-choice list's preselected index 0 (voltage). A tap then
        // stores its index directly: 0 for voltage, 1 for current.
        mMeasModal = 0;
        final String[] items = {getString(R.string.measitem_measmode_volt),
            getString(R.string.measitem_measmode_curr)};
        // The name is kept in a one-element final array so the anonymous button listener can
        // append to it.
        final String[] newName = {itemName};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(itemName);
        builder.setSingleChoiceItems(items, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMeasModal = which;
                    }
                });

        builder.setPositiveButton(getString(R.string.comm_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, choosing current then OK shows the item name followed by " [ A ]".
                // Any other mode shows " [ V ]".
                if (mMeasModal == 1){
                    newName[0] += " [ A ]";
                }else {
                    newName[0] += " [ V ]";
                }
                mMeasItemInput.setText(newName[0]);
            }
        });

        AlertDialog alertDialog = builder.create();
        // The dialog cannot be dismissed without OK, so the field always ends up with a suffix
        // that matches mMeasModal.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The month is turned back to 1-based. " 00:00" is a marker that startDateTimeListener
            // replaces with the chosen time.
            String date = year + "-" + (month + 1) + "-" + dayOfMonth + " 00:00";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d HH:mm", Locale.getDefault());
            try {
                // The field still holds its previous text here, so the time picker starts at the
                // old time. That is why the new text is written only after the picker is shown.
                simpleDateFormat.parse(mMeasDateStartInput.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            TimePickerDialog tpd = new TimePickerDialog(AnalysisActivity.this,
                    startDateTimeListener,
                    simpleDateFormat.getCalendar().get(Calendar.HOUR_OF_DAY),
                    simpleDateFormat.getCalendar().get(Calendar.MINUTE),true);
            tpd.show();
            // show() does not block, so the date with its marker is written before any time is
            // chosen. If the time picker is dismissed, the text keeps " 00:00".
            mMeasDateStartInput.setText(date);
        }
    };

    private TimePickerDialog.OnTimeSetListener startDateTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            String date = mMeasDateStartInput.getText().toString();
            String time = " " + hourOfDay + ":" + minute;
            // The marker is replaced with the chosen time, unpadded, so 9 hours 5 minutes gives "
            // 9:5". Text without the marker is left unchanged.
            date = date.replace(" 00:00", time);
            mMeasDateStartInput.setText(date);
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The end date uses " 23:59" as its marker, so a dismissed time picker keeps the end
            // of the day.
            String date = year + "-" + (month + 1) + "-" + dayOfMonth + " 23:59";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d HH:mm", Locale.getDefault());
            try {
                // The old end text is parsed so the time picker opens at the previous end time,
                // before the field is overwritten below.
                simpleDateFormat.parse(mMeasDateEndInput.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            TimePickerDialog tpd = new TimePickerDialog(AnalysisActivity.this,
                    endDateTimeListener,
                    simpleDateFormat.getCalendar().get(Calendar.HOUR_OF_DAY),
                    simpleDateFormat.getCalendar().get(Calendar.MINUTE),true);
            tpd.show();
            mMeasDateEndInput.setText(date);
        }
    };

    private TimePickerDialog.OnTimeSetListener endDateTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            String date = mMeasDateEndInput.getText().toString();
            String time = " " + hourOfDay + ":" + minute;
            // The " 23:59" marker from endDateListener is swapped for the chosen time, for example
            // " 18:30".
            date = date.replace(" 23:59", time);
            mMeasDateEndInput.setText(date);
        }
    };
}
