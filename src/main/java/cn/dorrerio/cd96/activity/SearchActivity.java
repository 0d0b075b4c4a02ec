/*
 * Collects search filters for stored measurement records and opens SearchResultActivity when at
 * least one record matches. onCreate fills the item-order table, then binds the non-editable
 * fields in initUI, then loads every pick list in updateData, and only then attaches the tap
 * handlers. Each tap opens a DialogListView over a list of maps whose first entry is the "all"
 * label, and a pick copies that entry's "mainTitle" into the field. Picking a department reloads
 * the user list, and some measurement items also ask for a mode. The date fields chain a date
 * picker into a time picker by leaving a placeholder time in the field text, and the toolbar
 * search action runs startSearch.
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
import cn.dorrerio.cd96.bin.MeasPoint;
import cn.dorrerio.cd96.bin.SearchField;
import cn.dorrerio.cd96.bin.User;
import cn.dorrerio.cd96.db.DepartmentTableOp;
import cn.dorrerio.cd96.db.MeasAimTableOp;
import cn.dorrerio.cd96.db.MeasDataTableOp;
import cn.dorrerio.cd96.db.MeasPointTableOp;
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

/*
 *  类  名：SearchActivity
 *  描  述：搜索界面
 */
public class SearchActivity extends AppCompatActivity {
    /* 搜索过滤器相关的UI */
    private EditText mMeasPointInput;   //测量点输入框
    private EditText mMeasItemInput;    //测量项目输入框
    private EditText mDepartmentInput;  //部门输入框
    private EditText mUserNameInput;    //用户名称输入框
    private EditText mMeasAimInput;     //测量目的输入框
    private EditText mUseMeterInput;    //仪表编号输入框
    private EditText mMeasDateStartInput;   //开始日期输入框
    private EditText mMeasDateEndInput;     //截止日期输入框

    /* 搜索过滤器的数据源 */
    private List<HashMap<String, String>> mMeasPointList;    //测量点数据源
    /**
     * Like the other pick lists, each map holds only the key "mainTitle", and index 0 is always
     * the "all" label added before the database rows.
     */
    private List<HashMap<String, String>> mMeasItemList;     //测量项目数据源
    private List<HashMap<String, String>> mMeasAimList;      //测量目的数据源
    private List<HashMap<String, String>> mUseMeterList;     //仪表数据源
    private List<HashMap<String, String>> mDepartmentList;   //部门数据源
    private List<HashMap<String, String>> mUserNameList;     //用户名称数据源
    /**
     * Runs parallel to mDepartmentList shifted by one, so department list position p (p > 0) is
     * mDepartments index p - 1.
     */
    private List<Department> mDepartments;                  //部门集合

    /**
     * -1 while "all" is selected; otherwise the code taken from mMeasItemOrder for the picked list
     * position, and it is sent to the search instead of the field's display text.
     */
    private int mMeasItemCode;      //测量项目代码
    /**
     * -1 when no mode applies; setMeasItemModal sets it to the chosen option index (0 or 1).
     */
    private int mMeasModal;         //测量项目模式
    /**
     * Maps list positions to item codes: list position p > 0 uses mMeasItemOrder[p - 1], because
     * position 0 is "all".
     */
    private int[] mMeasItemOrder;   //测量项目顺序组

    /*
     * 方法：startDateListener
     * 功能：开始日期监听器，监听开始日期变化，并更新用户界面，之后弹出开始时间选择器
     * 参数：null
     * 返回：无
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are zero-based, so month 0 is written as 1. The time " 00:00" is a
            // placeholder that startDateTimeListener later replaces with the picked time.
            String dtStartStr = year + "-" + (month + 1) + "-" + dayOfMonth + " " + "00:00";
            // Parsing the current field text loads the formatter's calendar, which then seeds the
            // time picker with the previously shown hour and minute. If parsing fails, the
            // exception is only printed and the picker opens with whatever that calendar holds.
            SimpleDateFormat sdf= new SimpleDateFormat("y-M-d HH:mm", Locale.getDefault());
            try {
                sdf.parse(mMeasDateStartInput.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // show() does not block, so the setText below runs before the user confirms a time,
            // and onTimeSet finds the " 00:00" placeholder in the field.
            TimePickerDialog tpd = new TimePickerDialog(SearchActivity.this, startDateTimeListener,
                    sdf.getCalendar().get(Calendar.HOUR_OF_DAY),
                    sdf.getCalendar().get(Calendar.MINUTE),
                    true);
            tpd.show();

            // Overwrites any earlier time with the placeholder, so a date pick is always followed
            // by a fresh time selection.
            mMeasDateStartInput.setText(dtStartStr);
        }
    };

    /*
     * 方法：startDateTimeListener
     * 功能：开始时间监听器，监听开始时间变化，并更新用户界面
     * 参数：null
     * 返回：无
     */
    private TimePickerDialog.OnTimeSetListener startDateTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            // Reads back the text written by startDateListener, which ends in " 00:00".
            String dtStr = mMeasDateStartInput.getText().toString();
            // Hour and minute are not zero-padded, so 9:05 is appended as " 9:5". The "HH:mm"
            // pattern used in isDateCorrect still accepts that form when parsing.
            String addTime = " " + hourOfDay + ":" + minute;

            // Only the placeholder is swapped. If the field no longer contains " 00:00", the text
            // stays unchanged.
            String newStr = dtStr.replace(" 00:00", addTime);
            mMeasDateStartInput.setText(newStr);
        }
    };

    /*
     * 方法：endDateListener
     * 功能：截止日期监听器，监听截止日期变化，并更新用户界面，之后弹出截止时间选择器
     * 参数：null
     * 返回：无
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Mirrors the start listener but uses " 23:59" as the placeholder, so a date chosen
            // without a later time change covers the whole day.
            String dtEndStr = year + "-" + (month + 1) + "-" + dayOfMonth + " " + "23:59";
            SimpleDateFormat sdf = new SimpleDateFormat("y-M-d HH:mm", Locale.getDefault());
            try {
                // As with the start date, this only loads the formatter's calendar so the time
                // picker opens at the previously shown time. A parse failure is printed and
                // ignored.
                sdf.parse(mMeasDateEndInput.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The non-blocking show() lets the placeholder text below be written before
            // endDateTimeListener can run.
            TimePickerDialog tpd = new TimePickerDialog(SearchActivity.this, endDateTimeListener,
                    sdf.getCalendar().get(Calendar.HOUR_OF_DAY),
                    sdf.getCalendar().get(Calendar.MINUTE),
                    true);
            tpd.show();

            mMeasDateEndInput.setText(dtEndStr);
        }
    };

    /*
     * 方法：endDateTimeListener
     * 功能：截止时间监听器，监听截止时间变化，并更新用户界面
     * 参数：null
     * 返回：无
     */
    private TimePickerDialog.OnTimeSetListener endDateTimeListener = new TimePickerDialog.OnTimeSetListener(){
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Expects the " 23:59" placeholder written by endDateListener. Picking 23:59 itself
            // leaves the text unchanged.
            String dtStr = mMeasDateEndInput.getText().toString();
            String addTime = " " + hourOfDay + ":" + minute;

            // Same non-padded formatting as the start time, so 7:00 becomes " 7:0".
            String newStr = dtStr.replace(" 23:59", addTime);
            mMeasDateEndInput.setText(newStr);
        }
    };

    /*
     * 方法：onCreate
     * 功能：初始化界面
     * 参数：savedInstanceState
     * 返回：无
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initUI, whose findViewById calls look up views in this layout.
        setContentView(R.layout.activity_search);

        //初始化工具条
        if(getSupportActionBar()!=null) {
            // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //初始化测量项目排序
        mMeasItemOrder = new int[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 28, 9, 21, 22,
                23, 24, 25, 26, 27, 29
        };

        // initUI must come first, since iniMeasDate inside updateData writes into the date fields
        // it binds.
        initUI();   //初始化UI
        updateData();   //更新数据源

        //部门输入框点击监听，弹出部门选择框
        mDepartmentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断部门列表是否为空
                if(mDepartmentList.size() > 0) {
                    DialogListView.Builder dialogListView = new DialogListView.Builder(SearchActivity.this);
                    dialogListView.setTitle(getString(R.string.search_title_department));
                    dialogListView.setListItem(mDepartmentList);
                    dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 is the "all" entry. Other positions are offset by one
                            // against mDepartments.
                            mDepartmentInput.setText(mDepartmentList.get(position).get("mainTitle"));
                            if( position > 0 ) {
                                // Reloads mUserNameList for the chosen department and then shows
                                // its first entry, which updateUser makes the "all" label.
                                updateUser(mDepartments.get(position - 1).getId().toString());
                                if( mUserNameList.size() > 0) {
                                    mUserNameInput.setText(mUserNameList.get(0).get("mainTitle"));
                                }else{
                                    mUserNameInput.setText(getString(R.string.comm_not_edit_info));
                                }
                            }else{
                                // Choosing "all" departments resets only the user field text;
                                // mUserNameList keeps the users of the previously chosen
                                // department.
                                mUserNameInput.setText(getString(R.string.search_item_all));
                            }
                        }
                    });
                    dialogListView.create().show();
                }
            }
        });

        //用户名称输入框点击监听，弹出用户名称选择框
        mUserNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断用户名称列表是否为空
                if(mUserNameList.size() > 0) {
                    DialogListView.Builder dialogListView = new DialogListView.Builder(SearchActivity.this);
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

        //测量目的输入框点击监听，弹出测量目的选择框
        mMeasAimInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断测量目的列表是否为空
                if(mMeasAimList.size() > 0) {
                    DialogListView.Builder dialogListView = new DialogListView.Builder(SearchActivity.this);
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

        //测量点输入框点击监听，弹出测量点选择框
        mMeasPointInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断测量点列表是否为空
                if(mMeasPointList.size() > 0) {
                    DialogListView.Builder dialogListView = new DialogListView.Builder(SearchActivity.this);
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

        //仪表编号输入框点击监听，弹出仪表编号选择框
        mUseMeterInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断仪表编号列表是否为空
                if(mUseMeterList.size() > 0) {
                    DialogListView.Builder dialogListView = new DialogListView.Builder(SearchActivity.this);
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

        //测量项目输入框点击监听，弹出测量项目选择框
        mMeasItemInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断测量项目列表是否为空
                if(mMeasItemList.size() > 0) {
                    DialogListView.Builder dialogListView = new DialogListView.Builder(SearchActivity.this);
                    dialogListView.setTitle(getString(R.string.search_title_meas_item));
                    dialogListView.setListItem(mMeasItemList);
                    dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The mode is reset every time an item is picked. Otherwise an
                            // item without a mode could keep the mode of an earlier pick.
                            mMeasModal = -1;    //设置测量模式
                            // Displays the plain item name first. setMeasItemModal may replace it
                            // with a suffixed name once a mode is confirmed.
                            String sMeasItemName = mMeasItemList.get(position).get("mainTitle");
                            mMeasItemInput.setText(sMeasItemName);

                            if (position > 0) {
                                // Example: position 1 gives mMeasItemOrder[0] = 0, and position 21
                                // gives mMeasItemOrder[20] = 28.
                                mMeasItemCode = mMeasItemOrder[position - 1]; //保存测量项目代码
                                //判断所需设置模式的项目
                                if ((mMeasItemCode > -1 && mMeasItemCode < 14) || mMeasItemCode > 23 && mMeasItemCode < 29) {
                                    setMeasItemModal(sMeasItemName);    //设置测量项目模式
                                }
                            } else {
                                mMeasItemCode = -1; //保存测量项目代码
                                mMeasModal = -1;    //设置测量模式
                            }
                        }
                    });
                    dialogListView.create().show();
                }
            }
        });

        //开始日期输入框点击监听，弹出开始日期选择框
        mMeasDateStartInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pattern covers only the date. parse(String) stops after the date and ignores
                // the trailing time, so text like "y-M-d H:m" still seeds the picker's year, month
                // and day.
                SimpleDateFormat sdf= new SimpleDateFormat("y-M-d", Locale.getDefault());
                try {
                    sdf.parse(mMeasDateStartInput.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so no
                // adjustment is needed here.
                DatePickerDialog dpd = new DatePickerDialog(SearchActivity.this, startDateListener,
                        sdf.getCalendar().get(Calendar.YEAR),
                        sdf.getCalendar().get(Calendar.MONTH),
                        sdf.getCalendar().get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });

        //截止日期输入框点击监听，弹出截止日期选择框
        mMeasDateEndInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same date-only parse as the start field; the time part of the text is ignored.
                SimpleDateFormat sdf= new SimpleDateFormat("y-M-d", Locale.getDefault());
                try {
                    sdf.parse(mMeasDateEndInput.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Unlike the start picker, this passes an explicit theme argument of 0 before the
                // listener.
                DatePickerDialog dpd = new DatePickerDialog(SearchActivity.this, 0, endDateListener,
                        sdf.getCalendar().get(Calendar.YEAR),
                        sdf.getCalendar().get(Calendar.MONTH),
                        sdf.getCalendar().get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });

    }

    /*
     * 方法：onCreateOptionsMenu
     * 功能：填充选项菜单
     * 参数：menu
     * 返回：true or false
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies R.id.search_btn, which onOptionsItemSelected routes to
        // startSearch.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * 方法：onOptionsItemSelected
     * 功能：处理工具栏item点击事件
     * 参数：item
     * 返回：true or false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen without searching; the search button runs the full
        // check-and-launch sequence.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.search_btn:
                startSearch();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * 方法：initUI
     * 功能：初始化界面
     * 参数：null
     * 返回：null
     */
    private void initUI(){
        mMeasPointInput = findViewById(R.id.search_measpoint_input);
        mMeasItemInput = findViewById(R.id.search_measitem_input);
        mDepartmentInput = findViewById(R.id.search_department_input);
        mUserNameInput = findViewById(R.id.search_user_input);
        mMeasAimInput = findViewById(R.id.search_measaim_input);
        mUseMeterInput = findViewById(R.id.search_use_meter_input);
        mMeasDateStartInput = findViewById(R.id.search_date_start_input);
        mMeasDateEndInput = findViewById(R.id.search_date_end_input);

        //隐藏光标
        mMeasPointInput.setCursorVisible(false);
        mMeasItemInput.setCursorVisible(false);
        mDepartmentInput.setCursorVisible(false);
        mUserNameInput.setCursorVisible(false);
        mMeasAimInput.setCursorVisible(false);
        mUseMeterInput.setCursorVisible(false);
        mMeasDateStartInput.setCursorVisible(false);
        mMeasDateEndInput.setCursorVisible(false);

        //禁止编辑框获取焦点
        mMeasPointInput.setFocusable(false);
        mMeasItemInput.setFocusable(false);
        mDepartmentInput.setFocusable(false);
        mUserNameInput.setFocusable(false);
        mMeasAimInput.setFocusable(false);
        mUseMeterInput.setFocusable(false);
        mMeasDateStartInput.setFocusable(false);
        mMeasDateEndInput.setFocusable(false);

        //设置默认值
        mMeasPointInput.setText(getString(R.string.search_item_all));
        mMeasItemInput.setText(getString(R.string.search_item_all));
        mDepartmentInput.setText(getString(R.string.search_item_all));
        mUserNameInput.setText(getString(R.string.search_item_all));
        mMeasAimInput.setText(getString(R.string.search_item_all));
        mUseMeterInput.setText(getString(R.string.search_item_all));
        mMeasDateStartInput.setText(getString(R.string.search_item_all));
        mMeasDateEndInput.setText(getString(R.string.search_item_all));

        //初始化变量
        mMeasItemCode = -1;
        mMeasModal = -1;
    }

    /*
     * 方法：updateData
     * 功能：更新数据源
     * 参数：null
     * 返回：null
     */
    private void updateData(){
        //初始化索引列表
        mMeasPointList = new ArrayList<>();
        // All lists are created here, so the click handlers and update methods never see a null
        // list, only an empty one.
        mMeasAimList = new ArrayList<>();
        mUseMeterList = new ArrayList<>();
        mMeasItemList = new ArrayList<>();
        mDepartmentList = new ArrayList<>();
        mUserNameList = new ArrayList<>();
        mDepartments = new ArrayList<>();

        // Except for iniMeasDate, which needs only the views, each call fills its own list from
        // scratch.
        updateMeasPoint();      //更新测量点
        updateMeasAim();        //更新测量目的
        updateDepartment();     //更新部门
        iniMeasDate();          //更新日期
        updateUseMeter();       //更新仪表
        updateMeasItems();      //更新测量项目
    }

    /*
     * 方法：updateMeasPoint
     * 功能：更新测量点
     * 参数：null
     * 返回：null
     */
    private void updateMeasPoint(){
        MeasPointTableOp measPointTableOp = new MeasPointTableOp(getApplicationContext());

        // Clearing first keeps the "all" entry at index 0 if this method runs again.
        mMeasPointList.clear();
        HashMap<String, String> map0 = new HashMap<>();  // 定义map 用来存储数据
        map0.put("mainTitle", getString(R.string.search_item_all));     // 第一个参数为key值，第二个为key值对应的数据
        mMeasPointList.add(map0);

        // Rows are added in the order returned by MeasPointTableOp, after the "all" entry.
        List<MeasPoint> measPoints = measPointTableOp.getMeasPoint();   // 查询所有测量点
        for (int i=0;i<measPoints.size();i++){  // 遍历数据
            HashMap<String, String> map = new HashMap<>();  // 定义map 用来存储数据
            map.put("mainTitle", measPoints.get(i).getName());     // 第一个参数为key值，第二个为key值对应的数据
            mMeasPointList.add(map);
        }
    }

    /*
     * 方法：updateMeasAim
     * 功能：更新测量目的
     * 参数：null
     * 返回：null
     */
    private void updateMeasAim(){
        MeasAimTableOp measAimTableOp = new MeasAimTableOp(getApplicationContext());

        mMeasAimList.clear();
        HashMap<String, String> map0 = new HashMap<>();  // 定义map 用来存储数据
        map0.put("mainTitle", getString(R.string.search_item_all));     // 第一个参数为key值，第二个为key值对应的数据
        mMeasAimList.add(map0);

        // Only the names are kept; the search later matches on the text shown in the field.
        List<MeasAim> measAims = measAimTableOp.getAllData();   // 查询所有测量目的
        for (int i=0;i<measAims.size();i++){  // 遍历数据
            HashMap<String, String> map = new HashMap<>();  // 定义map 用来存储数据
            map.put("mainTitle", measAims.get(i).getName());     // 第一个参数为key值，第二个为key值对应的数据
            mMeasAimList.add(map);
        }
    }

    /*
     * 方法：updateDepartment
     * 功能：更新部门
     * 参数：null
     * 返回：null
     */
    private void updateDepartment(){
        DepartmentTableOp departmentTableOp = new DepartmentTableOp(getApplicationContext());

        // The clear affects the previous list object, and the next line replaces the field with
        // the list returned by DepartmentTableOp.
        mDepartments.clear();
        mDepartmentList.clear();
        mDepartments = departmentTableOp.getAllDepartment();

        HashMap<String, String> map1 = new HashMap<>();  // 定义map 用来存储数据
        map1.put("mainTitle", getString(R.string.search_item_all));     // 第一个参数为key值，第二个为key值对应的数据
        mDepartmentList.add(map1);

        // Builds the display list in the same order as mDepartments, which the department click
        // handler relies on through its position - 1 lookup.
        for (int i=0;i<mDepartments.size();i++){  // 遍历数据
            HashMap<String, String> map = new HashMap<>();  // 定义map 用来存储数据
            map.put("mainTitle", mDepartments.get(i).getName());     // 第一个参数为key值，第二个为key值对应的数据
            mDepartmentList.add(map);
        }
    }

    /*
     * 方法：updateUser
     * 功能：更新用户
     * 参数：departmentId
     * 返回：null
     */
    private void updateUser(String departmentId){
        // Called with the department id as text, from the department click handler.
        UserTableOp userTableOp = new UserTableOp(getApplicationContext());

        // Rebuilt on every department pick, so users of an earlier department do not remain in the
        // list.
        mUserNameList.clear();
        HashMap<String, String> map0 = new HashMap<>();  // 定义map 用来存储数据
        map0.put("mainTitle", getString(R.string.search_item_all));     // 第一个参数为key值，第二个为key值对应的数据
        mUserNameList.add(map0);

        List<User> users = userTableOp.getUserByDepartmentId(departmentId);   // 查询该部门的所有用户
        for (int i=0;i<users.size();i++){  // 遍历数据
            HashMap<String, String> map = new HashMap<>();  // 定义map 用来存储数据
            map.put("mainTitle", users.get(i).getName());     // 第一个参数为key值，第二个为key值对应的数据
            mUserNameList.add(map);
        }
    }

    /*
     * 方法：updateUseMeter
     * 功能：更新仪表列表
     * 参数：null
     * 返回：null
     */
    private void updateUseMeter(){
        mUseMeterList.clear();
        HashMap<String, String> map0 = new HashMap<>();  // 定义map 用来存储数据
        map0.put("mainTitle", getString(R.string.search_item_all));     // 第一个参数为key值，第二个为key值对应的数据
        mUseMeterList.add(map0);

        MeasDataTableOp measDataTableOp = new MeasDataTableOp(getApplicationContext());
        // Meter entries are plain strings, so they are stored directly without a model object.
        List<String> useMeters = measDataTableOp.getAllDiscMeter();   // 查询所有使用过的仪表
        for (int i=0;i<useMeters.size();i++){  // 遍历数据
            HashMap<String, String> map = new HashMap<>();  // 定义map 用来存储数据
            map.put("mainTitle", useMeters.get(i));     // 第一个参数为key值，第二个为key值对应的数据
            mUseMeterList.add(map);
        }
    }

    /*
     * 方法：iniMeasDate
     * 功能：初始化日期
     * 参数：null
     * 返回：null
     */
    private void iniMeasDate(){
        Date myDate = new Date(System.currentTimeMillis());
        // Formats today's date without zero padding, matching the "y-M-d" patterns used for
        // parsing.
        SimpleDateFormat formatter = new SimpleDateFormat("y-M-d", Locale.getDefault());
        String date = formatter. format(myDate);

        //设置时间选择器默认值
        mMeasDateStartInput.setText(date + " 0:0");
        mMeasDateEndInput.setText(date + " 23:59");
    }

    /*
     * 方法：updateMeasItems
     * 功能：更新测量项目
     * 参数：null
     * 返回：null
     */
    private void updateMeasItems(){
        mMeasItemList.clear();
        HashMap<String, String> map0 = new HashMap<>();  // 定义map 用来存储数据
        map0.put("mainTitle", getString(R.string.search_item_all));     // 第一个参数为key值，第二个为key值对应的数据
        mMeasItemList.add(map0);

        // Adds one entry per code in mMeasItemOrder order, with labels taken from string
        // resources, so list position p shows code mMeasItemOrder[p - 1].
        for (int item : mMeasItemOrder){
            MeasItems measItems = new MeasItems(item, 0); // 创建测量项目
            HashMap<String, String> map = new HashMap<>();  // 定义map 用来存储数据
            map.put("mainTitle", getString(measItems.getMeasItem().getMeasItemName()));     // 第一个参数为key值，第二个为key值对应的数据
            mMeasItemList.add(map);
        }
    }

    /*
     * 方法：isDateCorrect
     * 功能：判断设置的日期是否正确
     * 参数：null
     * 返回：true or false
     */
    private boolean isDateCorrect(){
        // "HH:mm" also accepts the non-padded times written by the pickers, such as "0:0".
        DateFormat sdf= new SimpleDateFormat("y-M-d HH:mm", Locale.getDefault()); //定义日期格式

        Date start = new Date();
        Date end = new Date();
        try {
            // If either parse fails, the Date created above for that value stays in place, so the
            // comparison uses the current time.
            start=sdf.parse(mMeasDateStartInput.getText().toString());
            end=sdf.parse(mMeasDateEndInput.getText().toString());
        } catch (ParseException e){
            e.printStackTrace();
        }

        // Equal start and end times pass. Example: start "…-5 0:0" against end "…-5 23:59" returns
        // true.
        return start.getTime() <= end.getTime(); //如果在范围内，返回true
    }

    /*
     * 方法：startSearch
     * 功能：开始搜索
     * 参数：null
     * 返回：无
     */
    private void startSearch(){
        // Rejects a range that ends before it starts, before any database query runs.
        if(!isDateCorrect()){
           showTipDlg(getString(R.string.search_tip_date_not_correct));  //搜索日期错误，提示
        }else{
            SearchField searchField = new SearchField();    // 创建搜索类
            // Needs seconds, so the two strings below add ":0" and ":59".
            SimpleDateFormat sdf= new SimpleDateFormat("y-M-d HH:mm:ss", Locale.getDefault());

            Date start = new Date();
            Date end = new Date();
            // The start of the range is second 0 of the chosen minute.
            String sStTime = mMeasDateStartInput.getText().toString() + ":0";
            // The end is second 59 of its minute, so "…23:59" becomes "…23:59:59" and records from
            // that last minute still match.
            String sEndTime = mMeasDateEndInput.getText().toString() + ":59";

            try {
                // As in isDateCorrect, a failed parse leaves the Date created above, which holds
                // the current time.
                start=sdf.parse(sStTime);
                end=sdf.parse(sEndTime);
            } catch (ParseException e){
                e.printStackTrace();
            }

            //封装搜索域
            searchField.setStartTime(start.getTime());
            searchField.setEndTime(end.getTime());
            // The text filters are the exact display strings, including the "all" label when
            // nothing was picked.
            searchField.setMeasPointName(mMeasPointInput.getText().toString());
            // The measurement item is sent as mMeasItemCode rather than its text, so the " [ A ]"
            // or " [ V ]" suffix never reaches the query.
            searchField.setMeasItemCode(mMeasItemCode);
            searchField.setDepartment(mDepartmentInput.getText().toString());
            searchField.setMeasUser(mUserNameInput.getText().toString());
            searchField.setMeasAim(mMeasAimInput.getText().toString());
            searchField.setUseMeter(mUseMeterInput.getText().toString());
            searchField.setMeasItemMode(mMeasModal);

            MeasDataTableOp measDataTableOp = new MeasDataTableOp(getApplicationContext());
            // The count is checked first, so the result screen opens only when at least one record
            // matches.
            int iDataCount = measDataTableOp.isExistData(searchField);    // 判断是否有数据
            if(iDataCount <= 0){
                showTipDlg(getString(R.string.search_tip_not_found_data));     // 没有符合搜索条件数据，提示
            }else{
                //取得数据成功后，跳转
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                Bundle bundle = new Bundle();
                // The same SearchField goes to SearchResultActivity as a Parcelable under
                // "searchField", and the count is sent alongside it under "searchDataCount".
                bundle.putParcelable("searchField", searchField);

                intent.putExtra("searchDataCount", iDataCount);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /*
     * 方法：showTipDlg
     * 功能：显示提示信息
     * 参数：tipStr
     * 返回：无
     */
    private void showTipDlg(String tipStr){
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
        builder.setMessage(tipStr);
        // A null listener still dismisses the dialog when the button is pressed.
        builder.setNegativeButton("\u597d\u7684", null);
        builder.show();
    }

    /*
     * 方法：setMeasItemModal
     * 功能：设置测量项目模式
     * 参数：itemName
     * 返回：无
     */
    private void setMeasItemModal(String itemName){
        // Matches the preselected index 0 in the choice list, so confirming without touching a
        // radio button keeps 0.
        mMeasModal = 0; //默认电压模式

        final String[] items = {
                getString(R.string.measitem_measmode_volt),
                getString(R.string.measitem_measmode_curr)
        };

        // A one-element array lets the anonymous listener change the name, because captured locals
        // must stay final.
        final String[] newName = {itemName};

        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
        builder.setTitle(itemName);
        //    指定单选列表的显示数据
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mode is stored as soon as a radio button is tapped, not only when the dialog
                // is confirmed.
                mMeasModal = which;
            }
        });

        builder.setPositiveButton(getString(R.string.comm_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Mode 1 appends " [ A ]"; any other value, normally 0, appends " [ V ]".
                if (mMeasModal == 1) {
                    newName[0] = newName[0] + " [ A ]";
                } else {
                    newName[0] = newName[0] + " [ V ]";
                }

                mMeasItemInput.setText(newName[0]);
            }
        });

        AlertDialog alertDialog = builder.create();
        // The dialog cannot be cancelled, so the confirm button is the only way to close it, and
        // mMeasModal always ends at 0 or 1.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
