/*
 * Builds the app's home screen. Every button click goes through one onClick switch to open another
 * screen. The Bluetooth service is started and bound when the screen is created, and the connect
 * path reads from it. The binder arrives later through BluetoothServiceConn and is stored in
 * mBluetoothServiceBinder; until then it is null and the connect path skips the service calls.
 * Back asks for confirmation and stops the service, while onDestroy only unbinds. Each create also
 * writes default server settings if either stored value is missing.
 */
package cn.dorrerio.cd96.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.bluetooth.BluetoothService;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Button connectBtn = findViewById(R.id.main_connect_btn);
        Button receiveBtn = findViewById(R.id.main_receive_btn);
        Button searchBtn = findViewById(R.id.main_search_btn);
        Button analysisBtn = findViewById(R.id.main_analysis_btn);
        Button uploadBtn = findViewById(R.id.main_upload_btn);
        Button loginInfoBtn = findViewById(R.id.main_login_info_btn);
        Button manualBtn = findViewById(R.id.main_manual_btn);
        Button aboutUsBtn = findViewById(R.id.main_about_us_btn);

        // The same intent both starts and binds the service. Because it is also started, unbinding
        // in onDestroy does not end it; only stopService in the exit dialog does.
        Intent intentService = new Intent(this, BluetoothService.class);
        mBluetoothServiceConn = new BluetoothServiceConn();

        this.startService(intentService);
        // BIND_AUTO_CREATE creates the service if it is not running yet. The binder is delivered
        // later to mBluetoothServiceConn, not during this call.
        this.bindService(intentService, mBluetoothServiceConn, BIND_AUTO_CREATE);


        connectBtn.setOnClickListener(this);
        receiveBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        analysisBtn.setOnClickListener(this);
        loginInfoBtn.setOnClickListener(this);
        manualBtn.setOnClickListener(this);
        aboutUsBtn.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);

        String appInfo = getString(R.string.app_copyright);
        appInfo += " "+getString(R.string.app_name);
        TextView textView = findViewById(R.id.app_copyright_tv);
        textView.setText(appInfo);


        // Starting an already running service does not create a second instance; the running one
        // just receives another start request.
        Intent intent = new Intent(this, BluetoothService.class);
        startService(intent);

        checkSaveServerInfo();
    }

    @Override
    public void onClick(View v) {
        // Each button registered above shares this listener, so the view id picks the screen. An
        // id not listed falls to default and does nothing.
        switch (v.getId()) {
            case R.id.main_about_us_btn:
                openAboutUsActivity();
                break;
            case R.id.main_analysis_btn:
                openAnalysisActivity();
                break;
            case R.id.main_connect_btn:
                openConnctActivity();
                break;
            case R.id.main_login_info_btn:
                openLoginInfoActivity();
                break;
            case R.id.main_manual_btn:
                openManualActivity();
                break;
            case R.id.main_receive_btn:
                openReceiveActivity();
                break;
            case R.id.main_search_btn:
                openSearchActivity();
                break;
            case R.id.main_upload_btn:
                openUploadActivity();
                break;
            default:
                break;
        }
    }

    /**
     * If Bluetooth is off, it asks the adapter to turn on and returns at once when enable()
     * refuses. Enabling is asynchronous, so the isEnabled check below can still see it off, and
     * then this tap opens nothing.
     */
    private void openConnctActivity() {
        if (!isOpenBluetooth()) {
            if (!BluetoothAdapter.getDefaultAdapter().enable()) {
                return;
            }
            // Discovery is requested from a separate thread rather than the UI thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    BluetoothAdapter.getDefaultAdapter().startDiscovery();
                }
            }).start();
        }

        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent intent = new Intent(this, ConnectActivity.class);

            // The binder is null until onServiceConnected runs. Once it is set, the service's
            // reconnect flag is reset to 0 and its selected device, if any, is passed to
            // ConnectActivity under the key "selDev".
            if (mBluetoothServiceBinder != null) {
                mBluetoothServiceBinder.getBluetoothService().setReconnectFlag(0);
                BluetoothDevice selDevice = mBluetoothServiceBinder.getBluetoothService().getSelBlueToothDev();
                if (selDevice != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("selDev", selDevice);
                    intent.putExtras(bundle);
                }
            }

            startActivity(intent);
        }
    }

    private void openReceiveActivity() {
        Intent intent = new Intent(this, ReceiveLoginActivity.class);

        startActivity(intent);
    }

    private void openSearchActivity() {
        Intent intent = new Intent(this, SearchActivity.class);

        startActivity(intent);
    }

    private void openAnalysisActivity() {
        Intent intent = new Intent(this, AnalysisActivity.class);

        startActivity(intent);
    }

    private void openUploadActivity() {
        Intent intent = new Intent(this, UploadActivity.class);

        startActivity(intent);
    }

    private void openLoginInfoActivity() {
        Intent intent = new Intent(this, EditInfoActivity.class);

        startActivity(intent);
    }

    private void openManualActivity() {
        Intent intent = new Intent(this, ManualActivity.class);

        startActivity(intent);
    }

    private void openAboutUsActivity() {
        Intent intent = new Intent(this, AboutActivity.class);

        startActivity(intent);
    }



    @Override
    protected void onDestroy() {
        // Pairs with bindService in onCreate. The service keeps running afterwards because it was
        // also started.
        unbindService(mBluetoothServiceConn);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. Cancel has a null listener, so it just closes the dialog
        // and the screen stays.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.comm_alert_title);
        dialog.setMessage(R.string.comm_exit_app);

        dialog.setPositiveButton(R.string.comm_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The service is stopped before the default back handling finishes the activity.
                // MainActivity.super is needed because this code sits inside an anonymous
                // listener.
                Intent intent = new Intent(MainActivity.this, BluetoothService.class);
                stopService(intent);

                MainActivity.super.onBackPressed();
            }
        });

        dialog.setNegativeButton(R.string.mp_add_button_cancel, null);

        dialog.show();
    }

    private boolean isOpenBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter.isEnabled();
    }

    /**
     * Stores the binder so openConnctActivity can reach the service. The cast requires the bound
     * service to hand back a BluetoothService.BluetoothServiceBinder.
     */
    private class BluetoothServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothServiceBinder = (BluetoothService.BluetoothServiceBinder) service;
        }

        /**
         * A disconnect leaves mBluetoothServiceBinder holding the last binder.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    //服务接口
    private BluetoothService.BluetoothServiceBinder mBluetoothServiceBinder;
    /**
     * Kept in a field because unbindService must receive the same instance that was passed to
     * bindService.
     */
    private BluetoothServiceConn mBluetoothServiceConn;


    //检测并保存服务器信息
    private void checkSaveServerInfo() {
        // Both values are read as strings from a private preferences file, including the port. The
        // file name and keys come from string resources.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.server_info), MODE_PRIVATE);
        String server = preferences.getString(getString(R.string.server_address), null);
        String port = preferences.getString(getString(R.string.server_port), null);

        // If either value is missing, both are rewritten, so a stored address with no port is
        // replaced by the default address too. apply() writes in the background, so onCreate is
        // not blocked.
        if (server == null || port == null) {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(getString(R.string.server_address), "192.168.10.10");
            editor.putString(getString(R.string.server_port), "80");
            editor.apply();
        }
    }
}
