package cn.dorrerio.cd96.activity;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.bin.Department;
import cn.dorrerio.cd96.bin.LoginInfo;
import cn.dorrerio.cd96.bin.MeasAim;
import cn.dorrerio.cd96.bin.MeasExtraInfo;
import cn.dorrerio.cd96.bin.MeasPoint;
import cn.dorrerio.cd96.bin.User;
import cn.dorrerio.cd96.bluetooth.BluetoothService;
import cn.dorrerio.cd96.db.DepartmentTableOp;
import cn.dorrerio.cd96.db.LoginInfoTableOp;
import cn.dorrerio.cd96.db.MeasAimTableOp;
import cn.dorrerio.cd96.db.MeasPointTableOp;
import cn.dorrerio.cd96.db.UserTableOp;
import cn.dorrerio.cd96.utils.DialogListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 接收登录：选择部门、测量人、测量目的、测量点，仪表为已连接的设备，开始接收数据
 */
public class ReceiveLoginActivity extends AppCompatActivity {
    private EditText mDepartmentInput;
    private EditText mUserInput;
    private EditText mMeasAimInput;
    private EditText mMeasPointInput;
    private EditText mMeterInput;

    private List<Department> mDepartments;
    private int mRoadType;
    private BluetoothService.BluetoothServiceBinder mBluetoothServiceBinder;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothServiceBinder = (BluetoothService.BluetoothServiceBinder) service;
            mMeterInput.setText(getMeterName());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothServiceBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_login);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mDepartmentInput = findViewById(R.id.receive_login_department);
        mUserInput = findViewById(R.id.receive_login_user);
        mMeasAimInput = findViewById(R.id.receive_login_measaim);
        mMeasPointInput = findViewById(R.id.receive_login_measpoint);
        mMeterInput = findViewById(R.id.receive_login_meter);
        mDepartments = new DepartmentTableOp(getApplicationContext()).getAllDepartment();

        //上次的选择
        LoginInfo loginInfo = new LoginInfoTableOp(getApplicationContext()).getLoginInfo();
        if (loginInfo != null) {
            mDepartmentInput.setText(loginInfo.getDepartment());
            mUserInput.setText(loginInfo.getUser());
            mMeasAimInput.setText(loginInfo.getMeasAim());
            mMeasPointInput.setText(loginInfo.getMeasPoint());
        }

        mDepartmentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> names = new ArrayList<>();
                for (Department department : mDepartments) {
                    names.add(department.getName());
                }
                showSelect(R.string.search_title_department, names, mDepartmentInput);
            }
        });
        mUserInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> names = new ArrayList<>();
                for (Department department : mDepartments) {
                    if (department.getName().equals(mDepartmentInput.getText().toString())) {
                        for (User user : new UserTableOp(getApplicationContext())
                                .getUserByDepartmentId(department.getId().toString())) {
                            names.add(user.getName());
                        }
                    }
                }
                showSelect(R.string.search_title_meas_user, names, mUserInput);
            }
        });
        mMeasAimInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> names = new ArrayList<>();
                for (MeasAim measAim : new MeasAimTableOp(getApplicationContext()).getAllData()) {
                    names.add(measAim.getName());
                }
                showSelect(R.string.search_title_measai_aim, names, mMeasAimInput);
            }
        });
        mMeasPointInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> names = new ArrayList<>();
                for (MeasPoint measPoint : new MeasPointTableOp(getApplicationContext()).getMeasPoint()) {
                    names.add(measPoint.getName());
                }
                showSelect(R.string.search_title_meas_point, names, mMeasPointInput);
            }
        });
        findViewById(R.id.receive_login_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReceive();
            }
        });

        Intent intentService = new Intent(this, BluetoothService.class);
        startService(intentService);
        bindService(intentService, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //接收界面可能改变了测点和接收方式
        MeasExtraInfo measExtraInfo = data == null ? null : (MeasExtraInfo) data.getParcelableExtra("measExtraInfo");
        if (measExtraInfo != null) {
            mMeasPointInput.setText(measExtraInfo.getMeasPointName());
            mRoadType = measExtraInfo.getRoadType();
        }
    }

    private String getMeterName() {
        BluetoothDevice device = mBluetoothServiceBinder == null ? null
                : mBluetoothServiceBinder.getBluetoothService().getSelBlueToothDev();
        return device == null ? "" : device.getName();
    }

    private void showSelect(int titleId, final List<String> names, final EditText input) {
        if (names.isEmpty()) {
            showTip(getString(R.string.comm_not_edit_info));
            return;
        }
        final List<HashMap<String, String>> list = new ArrayList<>();
        for (String name : names) {
            HashMap<String, String> map = new HashMap<>();
            map.put("mainTitle", name);
            list.add(map);
        }
        DialogListView.Builder builder = new DialogListView.Builder(this);
        builder.setTitle(getString(titleId));
        builder.setListItem(list);
        builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                input.setText(names.get(position));
                if (input == mDepartmentInput) {
                    mUserInput.setText("");
                }
            }
        });
        builder.create().show();
    }

    private void startReceive() {
        String department = mDepartmentInput.getText().toString();
        String user = mUserInput.getText().toString();
        String measAim = mMeasAimInput.getText().toString();
        String measPoint = mMeasPointInput.getText().toString();
        String meter = getMeterName();
        mMeterInput.setText(meter);
        if (department.isEmpty() || user.isEmpty() || measAim.isEmpty() || measPoint.isEmpty()) {
            showTip(getString(R.string.comm_not_edit_info));
            return;
        }
        if (meter.isEmpty()) {
            showTip(getString(R.string.connect_tip_unconnected));
            return;
        }

        //保存本次选择
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setDepartment(department);
        loginInfo.setUser(user);
        loginInfo.setMeasAim(measAim);
        loginInfo.setMeasPoint(measPoint);
        LoginInfoTableOp loginInfoTableOp = new LoginInfoTableOp(getApplicationContext());
        if (loginInfoTableOp.isExistData()) {
            loginInfoTableOp.update(loginInfo);
        } else {
            loginInfoTableOp.add(loginInfo);
        }

        MeasExtraInfo measExtraInfo = new MeasExtraInfo();
        measExtraInfo.setDepartment(department);
        measExtraInfo.setUserName(user);
        measExtraInfo.setMeasAim(measAim);
        measExtraInfo.setMeasPointName(measPoint);
        measExtraInfo.setMeterName(meter);
        measExtraInfo.setRoadType(mRoadType);
        Intent intent = new Intent(this, ReceiveDataActivity.class);
        intent.putExtra("measExtraInfo", measExtraInfo);
        startActivityForResult(intent, 0);
    }

    private void showTip(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.comm_alert_title);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.comm_alert_btn_ok, null);
        builder.show();
    }
}
