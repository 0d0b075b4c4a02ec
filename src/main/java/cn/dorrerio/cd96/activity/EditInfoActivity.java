package cn.dorrerio.cd96.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.bin.Department;
import cn.dorrerio.cd96.bin.MeasAim;
import cn.dorrerio.cd96.bin.MeasPoint;
import cn.dorrerio.cd96.bin.User;
import cn.dorrerio.cd96.db.DepartmentTableOp;
import cn.dorrerio.cd96.db.MeasAimTableOp;
import cn.dorrerio.cd96.db.MeasDataTableOp;
import cn.dorrerio.cd96.db.MeasPointTableOp;
import cn.dorrerio.cd96.db.PasswordTableOp;
import cn.dorrerio.cd96.db.UserTableOp;
import cn.dorrerio.cd96.utils.DialogListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 基础信息：部门、部门的测量人、测量目的、测量点的列表、添加和删除
 */
public class EditInfoActivity extends AppCompatActivity {
    private EditText mDepartmentInput;
    private EditText mNameInput;
    private EditText mPointInfoInput;
    private ArrayAdapter<String> mAdapter;

    private int mKindId;                        //当前编辑的信息种类（单选按钮ID）
    private List<Department> mDepartments;
    private Department mSelDepartment;          //测量人所属部门
    private List<Object> mItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mDepartmentInput = findViewById(R.id.edit_info_department);
        mNameInput = findViewById(R.id.edit_info_name);
        mPointInfoInput = findViewById(R.id.edit_info_point_info);
        ListView listView = findViewById(R.id.edit_info_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);

        RadioGroup kindGroup = findViewById(R.id.edit_info_kind);
        kindGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mKindId = checkedId;
                mDepartmentInput.setVisibility(checkedId == R.id.edit_info_kind_user ? View.VISIBLE : View.GONE);
                mPointInfoInput.setVisibility(checkedId == R.id.edit_info_kind_point ? View.VISIBLE : View.GONE);
                refresh();
            }
        });
        kindGroup.check(R.id.edit_info_kind_department);

        mDepartmentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDepartment();
            }
        });
        findViewById(R.id.edit_info_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditInfoActivity.this);
                builder.setTitle(R.string.comm_delete);
                builder.setMessage(getString(R.string.info_delete_confirm) + mAdapter.getItem(position));
                builder.setPositiveButton(R.string.comm_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(mItems.get(position));
                    }
                });
                builder.setNegativeButton(R.string.comm_dispos, null);
                builder.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_info_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.edit_info_menu_server) {
            startActivity(new Intent(this, SettingServerActivity.class));
        } else if (id == R.id.edit_info_menu_password) {
            //已有删除密码时重置，否则设置
            boolean isExist = new PasswordTableOp(getApplicationContext()).isExistPassword();
            startActivity(new Intent(this, isExist ? PasswordResetActivity.class : PasswordSetActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    //刷新当前种类的列表
    private void refresh() {
        mDepartments = new DepartmentTableOp(getApplicationContext()).getAllDepartment();
        mItems.clear();
        mAdapter.clear();
        if (mKindId == R.id.edit_info_kind_department) {
            mItems.addAll(mDepartments);
        } else if (mKindId == R.id.edit_info_kind_user) {
            if (mSelDepartment != null) {
                mItems.addAll(new UserTableOp(getApplicationContext())
                        .getUserByDepartmentId(mSelDepartment.getId().toString()));
            }
        } else if (mKindId == R.id.edit_info_kind_aim) {
            mItems.addAll(new MeasAimTableOp(getApplicationContext()).getAllData());
        } else {
            mItems.addAll(new MeasPointTableOp(getApplicationContext()).getMeasPoint());
        }
        for (Object item : mItems) {
            mAdapter.add(getName(item));
        }
    }

    private static String getName(Object item) {
        if (item instanceof Department) return ((Department) item).getName();
        if (item instanceof User) return ((User) item).getName();
        if (item instanceof MeasAim) return ((MeasAim) item).getName();
        MeasPoint measPoint = (MeasPoint) item;
        return measPoint.getInfo() == null || measPoint.getInfo().isEmpty() ? measPoint.getName()
                : measPoint.getName() + "（" + measPoint.getInfo() + "）";
    }

    private void selectDepartment() {
        if (mDepartments.isEmpty()) {
            showTip(getString(R.string.comm_not_edit_info));
            return;
        }
        List<HashMap<String, String>> list = new ArrayList<>();
        for (Department department : mDepartments) {
            HashMap<String, String> map = new HashMap<>();
            map.put("mainTitle", department.getName());
            list.add(map);
        }
        DialogListView.Builder builder = new DialogListView.Builder(this);
        builder.setTitle(getString(R.string.search_title_department));
        builder.setListItem(list);
        builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelDepartment = mDepartments.get(position);
                mDepartmentInput.setText(mSelDepartment.getName());
                refresh();
            }
        });
        builder.create().show();
    }

    private void add() {
        String name = mNameInput.getText().toString().trim();
        if (name.isEmpty()) {
            showTip(getString(R.string.info_tip_name_empty));
            return;
        }
        if (mKindId == R.id.edit_info_kind_department) {
            DepartmentTableOp tableOp = new DepartmentTableOp(getApplicationContext());
            if (tableOp.isExistName(name)) {
                showTip(getString(R.string.info_tip_name_exist));
                return;
            }
            Department department = new Department();
            department.setName(name);
            tableOp.add(department);
        } else if (mKindId == R.id.edit_info_kind_user) {
            if (mSelDepartment == null) {
                showTip(getString(R.string.search_title_department) + getString(R.string.comm_not_edit_info));
                return;
            }
            UserTableOp tableOp = new UserTableOp(getApplicationContext());
            String departmentId = mSelDepartment.getId().toString();
            if (tableOp.isExistUser(name, departmentId)) {
                showTip(getString(R.string.info_tip_name_exist));
                return;
            }
            User user = new User();
            user.setName(name);
            user.setDepartmentId(departmentId);
            tableOp.add(user);
        } else if (mKindId == R.id.edit_info_kind_aim) {
            MeasAimTableOp tableOp = new MeasAimTableOp(getApplicationContext());
            if (tableOp.isExistName(name)) {
                showTip(getString(R.string.info_tip_name_exist));
                return;
            }
            MeasAim measAim = new MeasAim();
            measAim.setName(name);
            tableOp.add(measAim);
        } else {
            MeasPointTableOp tableOp = new MeasPointTableOp(getApplicationContext());
            if (tableOp.isExistName(name)) {
                showTip(getString(R.string.info_tip_name_exist));
                return;
            }
            MeasPoint measPoint = new MeasPoint();
            measPoint.setName(name);
            measPoint.setInfo(mPointInfoInput.getText().toString());
            tableOp.addMeasPoint(measPoint);
            mPointInfoInput.setText("");
        }
        mNameInput.setText("");
        refresh();
    }

    private void delete(Object item) {
        MeasDataTableOp measDataTableOp = new MeasDataTableOp(getApplicationContext());
        if (item instanceof Department) {
            Department department = (Department) item;
            if (new UserTableOp(getApplicationContext()).getUserInDepartment(department.getId().toString()) > 0) {
                showTip(getString(R.string.info_tip_has_user));
                return;
            }
            if (measDataTableOp.isDepartmentHasData(department.getName()) > 0) {
                showTip(getString(R.string.info_tip_in_use));
                return;
            }
            new DepartmentTableOp(getApplicationContext()).delete(department);
        } else if (item instanceof User) {
            if (measDataTableOp.isUserHasData(((User) item).getName()) > 0) {
                showTip(getString(R.string.info_tip_in_use));
                return;
            }
            new UserTableOp(getApplicationContext()).delete((User) item);
        } else if (item instanceof MeasAim) {
            if (measDataTableOp.isMeasAimHasData(((MeasAim) item).getName()) > 0) {
                showTip(getString(R.string.info_tip_in_use));
                return;
            }
            new MeasAimTableOp(getApplicationContext()).delete((MeasAim) item);
        } else {
            if (measDataTableOp.isMeasPointHasData(((MeasPoint) item).getName()) > 0) {
                showTip(getString(R.string.info_tip_in_use));
                return;
            }
            new MeasPointTableOp(getApplicationContext()).delete((MeasPoint) item);
        }
        refresh();
    }

    private void showTip(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.comm_alert_title);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.comm_alert_btn_ok, null);
        builder.show();
    }
}
