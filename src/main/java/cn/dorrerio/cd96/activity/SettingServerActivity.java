/*
 * Lets the user choose the upload server: either a fixed address taken from string resources or a
 * typed address and port. The choice is kept in a private SharedPreferences file under
 * resource-named keys, which UploadResultActivity reads with the same defaults. onCreate fills the
 * form from those preferences, the check box controls whether the address and port fields are
 * editable, and the save button writes all three values back. The test button disables itself and
 * starts TestConnectThread, which posts code 1 or 2 to handler; handler shows the outcome and
 * re-enables the button.
 */
package cn.dorrerio.cd96.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.persenter.ServerConnect;

public class SettingServerActivity extends AppCompatActivity {

    private TextView mAddressTv;
    private TextView mPortTv;
    private CheckBox mCheckBox;
    private Button mTestBtn;

    /**
     * Receives the result from TestConnectThread: what 1 means the test returned 200 and what 2
     * means any other value. Both branches show a dialog and restore the button's idle label, so
     * another test can start; other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after the screen was left shows nothing.
            if(isFinishing() || isDestroyed()) {
                return;
            }
            if(msg.what == 1){
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingServerActivity.this);
                builder.setTitle(R.string.comm_alert_title);
                builder.setMessage(getString(R.string.upload_server_test_success));
                builder.setNegativeButton(getString(R.string.comm_alert_btn_ok),null);
                builder.show();

                mTestBtn.setText(getString(R.string.upload_server_btn_test));
                mTestBtn.setEnabled(true);
            }else if(msg.what == 2){
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingServerActivity.this);
                builder.setTitle(R.string.comm_alert_title);
                builder.setMessage(getString(R.string.upload_server_test_fail));
                builder.setNegativeButton(getString(R.string.comm_alert_btn_ok),null);
                builder.show();

                mTestBtn.setText(getString(R.string.upload_server_btn_test));
                mTestBtn.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_server);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAddressTv = findViewById(R.id.upload_server_address);
        mPortTv = findViewById(R.id.upload_server_port);
        mTestBtn = findViewById(R.id.server_btn_test);
        Button saveBtn = findViewById(R.id.server_btn_save);
        mCheckBox = findViewById(R.id.upload_select_zzbx_server);

        // 初始化界面
        mAddressTv.setText(getServerAddress());
        mPortTv.setText(getServerPort());
        // The saved flag decides the starting state: when true, the stored address and port are
        // still shown but greyed out, because the fixed server is used instead.
        if(getIsSelZzbxServer()){
            mAddressTv.setEnabled(Boolean.FALSE);
            mPortTv.setEnabled(Boolean.FALSE);
            mCheckBox.setChecked(Boolean.TRUE);
        }else {
            mAddressTv.setEnabled(Boolean.TRUE);
            mPortTv.setEnabled(Boolean.TRUE);
            mCheckBox.setChecked(Boolean.FALSE);
        }

        // CheckBox选中事件
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked() already holds the new state when this listener runs, so ticking
                // locks the fields and unticking frees them; nothing is stored until the save
                // button is pressed.
                boolean bChecked = mCheckBox.isChecked();
                if(bChecked){
                    mAddressTv.setEnabled(Boolean.FALSE);
                    mPortTv.setEnabled(Boolean.FALSE);
                }else {
                    mAddressTv.setEnabled(Boolean.TRUE);
                    mPortTv.setEnabled(Boolean.TRUE);
                }
            }
        });

        // 测试按钮——测试服务器是否能正常连接
        mTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before the thread starts stops a second test from being
                // started while one is running; handler re-enables it on both outcomes.
                mTestBtn.setText(getString(R.string.upload_server_btn_testing));
                mTestBtn.setEnabled(false);

                // 测试连接服务器的线程
                new TestConnectThread().start();
            }
        });

        // 保存按钮——保存服务器信息
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveServerInfo();

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingServerActivity.this);
                builder.setTitle(R.string.comm_alert_title);
                builder.setMessage(R.string.comm_save_ok);
                builder.setNegativeButton(getString(R.string.comm_alert_btn_ok),null);
                builder.show();
            }
        });

    }

    // 服务器测试连接线程
    private class TestConnectThread extends Thread{
        @Override
        public void run() {
            // Reads the form as it is when the thread runs, not the saved preferences, so an
            // unsaved address can be tested. With the box ticked, the port is an empty string, the
            // same pair UploadResultActivity builds for that case.
            boolean isSelZzbxServer  = mCheckBox.isChecked();
            String address;
            String port;
            if(isSelZzbxServer){
                address = getString(R.string.upload_zzbx_server_address);
                port = "";
            }else {
                address = mAddressTv.getText().toString();
                port = mPortTv.getText().toString();
            }
            ServerConnect serverConnect = new ServerConnect(address,port);
            // Only a return value of exactly 200 counts as success; any other value, e.g. 404,
            // sends code 2.
            if(serverConnect.testConnect() == 200){
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }else {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow closes the screen, and the call still falls through to the
                // superclass for every item.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // 获取存放在配置文件中的服务器地址信息
    private String getServerAddress(){
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.server_info),MODE_PRIVATE);
        // Falls back to a fixed default address when nothing has been saved yet;
        // UploadResultActivity uses the same default.
        return sharedPreferences.getString(getString(R.string.server_address),"192.168.10.10");
    }

    // 获取存放在配置文件中的服务器端口信息
    private String getServerPort(){
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.server_info),MODE_PRIVATE);
        return sharedPreferences.getString(getString(R.string.server_port),"80");
    }

    /**
     * Defaults to false, so on first launch the typed address and port are used.
     */
    private Boolean getIsSelZzbxServer(){
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.server_info),MODE_PRIVATE);
        return sharedPreferences.getBoolean(getString(R.string.server_is_sel_zzbx),Boolean.FALSE);
    }

    // 保存服务器信息
    private void saveServerInfo(){
        // The typed address and port are saved even when the box is ticked, so unticking later
        // brings back the last values entered; readers check the flag before using them.
        String address = mAddressTv.getText().toString();
        String port = mPortTv.getText().toString();
        boolean bSelZzbxServer = mCheckBox.isChecked();
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.server_info),MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.server_address),address);
        editor.putString(getString(R.string.server_port),port);
        editor.putBoolean(getString(R.string.server_is_sel_zzbx), bSelZzbxServer);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so later reads in this process see the new values right away.
        editor.apply();
    }
}
