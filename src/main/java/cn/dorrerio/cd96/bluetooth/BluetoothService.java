/*
 * An Android service that finds Bluetooth devices whose names start with "CD", pairs with them,
 * holds one RFCOMM connection and turns the bytes it receives into MeasData packets. Activities
 * bind through BluetoothServiceBinder and register a DiscoveryCallback for scan and connection
 * status and a ReceiveDataCallback for parsed data. startConnect stores the chosen device and,
 * after a one-second wait, either connects at once if the device is already bonded or starts
 * bonding. In the bonding case the pairing-request broadcast sets the PIN and then connects. A
 * successful ConnectSelBlueToothDev starts ReceiveThread, which buffers and parses packets. An ACL
 * disconnect of the selected device either starts ConnectThread, when mReconnectFlag is 1, or
 * closes the link.
 */
package cn.dorrerio.cd96.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import cn.dorrerio.cd96.R;
import cn.dorrerio.cd96.bin.MeasData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

//蓝牙服务
public class BluetoothService extends Service {

    /**
     * Standard Serial Port Profile UUID used for the first socket attempt in
     * ConnectSelBlueToothDev.
     */
    private static final UUID UUID_CONNECT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");//固定蓝牙UUID
    private static final String PIN = "dorrerio"; //默认配对码

    /**
     *  蓝牙广播接收相关代码
     */

    //蓝牙广播接收
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Runs for each of the five actions registered in registerBluetoothBroadcast and branches
        // on the action string.
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            // Only the device-level actions carry this extra; for the two discovery actions it is
            // null and is not used.
            BluetoothDevice bluetoothDev = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_NAME_CHANGED.equals(strAction)) {
                //发现蓝牙设备
                if (bluetoothDev != null && bluetoothDev.getBondState() != BluetoothDevice.BOND_BONDED) {
                    //过滤掉非自主蓝牙设备
                    String bluetoothdevName = bluetoothDev.getName();
                    // Name-changed events stand in for "device found". Only unbonded devices with
                    // at least three characters starting "CD" are reported, so "CD96" is passed on
                    // while "CD" or an already bonded device is not.
                    if (bluetoothdevName != null && bluetoothdevName.length() > 2 && bluetoothdevName.charAt(0) == 'C'
                            && bluetoothdevName.charAt(1) == 'D') {
                        if (mDiscoveryCallback != null) {
                            mDiscoveryCallback.found(bluetoothDev); //找到新设备，更新设备列表
                        }
                    }
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST
                    .equals(strAction)) {
                //设置配对码"PIN"
                try {
                    abortBroadcast(); // 停止广播，不显示配对页面
                    ClsUtils.setPin(mSelBlueToothDev.getClass(), mSelBlueToothDev, PIN);// 设置配对码
                    // A null mSelBlueToothDev lands in the catch below. Connecting runs on its own
                    // thread, since connect() blocks.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ConnectSelBlueToothDev();// 连接设备
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(strAction)) {
                //连接断开
                if (bluetoothDev != null) {
                    // The selected device is matched by name rather than address, so a disconnect
                    // of another device with the same name takes this branch too.
                    String bluetoothdevName = bluetoothDev.getName();
                    if (mSelBlueToothDev != null && bluetoothdevName != null
                            && bluetoothdevName.equals(mSelBlueToothDev.getName())) {
                        //自动重连
                        if (mReconnectFlag == 1)
                            new ConnectThread().start();
                        else
                            closeBluetoothDev(); //断开连接
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
                    .equals(strAction)) {
                // Discovery start and finish are only relayed to the callback; nothing here
                // changes service state.
                if (mDiscoveryCallback != null)
                    mDiscoveryCallback
                            .discoveryStatus(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(strAction)) {
                if (mDiscoveryCallback != null)
                    mDiscoveryCallback
                            .discoveryStatus(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            }
        }
    }; // mReceiver end

    @Override
    public void onCreate() {
        // The receiver is registered before any client can bind, so scan and pairing events are
        // not missed once callbacks are set.
        registerBluetoothBroadcast(); //注册蓝牙广播
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The flag is cleared first so a running ConnectThread leaves its loop. The socket is then
        // closed before the receive thread is stopped, because only a failing read ends that
        // thread's loop.
        super.onDestroy();
        mReconnectFlag = 0; // a reconnect thread still retrying stops
        closeBluetoothSocket(); //断开蓝牙连接
        closeReceiveThread(); //关闭蓝牙接收线程
        unregisterReceiver(mReceiver); //取消注册蓝牙广播
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new Binder, but every one returns this same service instance.
        return new BluetoothServiceBinder();//返回Binder给绑定它的Activity
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    //自定义Binder。Activity 通过这个Binder 操控此服务
    public class BluetoothServiceBinder extends Binder {
        /**
         * Gives the bound client direct access to the public methods of the service, such as
         * startConnect and the callback setters.
         */
        public BluetoothService getBluetoothService() {
            return BluetoothService.this;
        }
    }


    //注册蓝牙广播
    private void registerBluetoothBroadcast() {
        String strAction[] = {
                BluetoothAdapter.ACTION_DISCOVERY_STARTED,
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED,
                BluetoothDevice.ACTION_NAME_CHANGED,
                BluetoothDevice.ACTION_PAIRING_REQUEST,
                BluetoothDevice.ACTION_ACL_DISCONNECTED
        };
        for (String aStrAction : strAction) {
            IntentFilter intentFilter = new IntentFilter(aStrAction);
            // The same receiver is registered once per action; the single unregisterReceiver call
            // in onDestroy removes all of these filters together.
            registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * 取消配对
     */
    public void cancelPair(BluetoothDevice bluetoothDevice) {
        try {
            // Any failure is printed and swallowed, so the caller gets no indication that
            // unpairing did not happen.
            ClsUtils.removeBond(bluetoothDevice.getClass(), bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进行蓝牙连接操作
     *
     * @param bluetoothDevice 选中的蓝牙设备
     */
    public void startConnect(BluetoothDevice bluetoothDevice) {
        // Status values passed to connectStatus are string resource IDs, not text.
        if (mDiscoveryCallback != null)
            mDiscoveryCallback
                    .connectStatus(R.string.connect_tip_connecting);
        // An existing live connection is dropped first, so at most one socket and one receive
        // thread are active.
        if (mBluetoothSocket != null && mBluetoothSocket.isConnected()) {
            closeBluetoothSocket();
            closeReceiveThread();
        }
        setSelBlueToothDev(bluetoothDevice); //设置选中的蓝牙设备
        // Connecting blocks, so it runs on its own thread after a one-second wait and is kept off
        // the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connect();
            }
        }).start();
    }

    /**
     * 开始连接设备,若无配对则进行配对
     */
    private void connect() {
        // Requires setSelBlueToothDev to have been called; startConnect does that before starting
        // this thread.
        if (mSelBlueToothDev.getBondState() == BluetoothDevice.BOND_BONDED) {//如果手机之前与设备已配对过
            ConnectSelBlueToothDev();//如果之前已经配对过，就直接连接此设备
        } else if (mSelBlueToothDev.getBondState() != BluetoothDevice.BOND_BONDED) {//如果手机之前与设备未配对过
            try {
                // Only starts bonding. The connection is made later, when ACTION_PAIRING_REQUEST
                // reaches mReceiver.
                ClsUtils.createBond(mSelBlueToothDev.getClass(), mSelBlueToothDev);//配对
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true once a socket is connected and a new ReceiveThread is running. It is called
     * from startConnect's thread, from the pairing handler's thread and in a retry loop by
     * ConnectThread.
     */
    private boolean ConnectSelBlueToothDev() {
        boolean boolRet;
        try {
            //创建socket
            mBluetoothSocket = mSelBlueToothDev
                    .createRfcommSocketToServiceRecord(UUID_CONNECT);

            //连接并创建接收线程
            mBluetoothSocket.connect();
            if (mDiscoveryCallback != null)
                mDiscoveryCallback.connectStatus(R.string.connect_tip_connected);
            mReceiveThread = new ReceiveThread();
            mReceiveThread.start();
            boolRet = true;
        } catch (IOException e2) {
            //失败时通过反射以通道1创建socket再试一次
            closeFailedSocket();
            // The fallback asks for RFCOMM channel 1 directly through the device's
            // createRfcommSocket method instead of a service-record lookup.
            try {
                mBluetoothSocket = (BluetoothSocket) mSelBlueToothDev
                        .getClass()
                        .getMethod("createRfcommSocket",
                                new Class[]{int.class}).invoke(mSelBlueToothDev,
                                1);
                mBluetoothSocket.connect();
                if (mDiscoveryCallback != null)
                    mDiscoveryCallback
                            .connectStatus(R.string.connect_tip_connected);
                mReceiveThread = new ReceiveThread();
                mReceiveThread.start();
                boolRet = true;
            } catch (Exception e3) {
                closeFailedSocket();
                // Both attempts failed, so the client sees the error status and ConnectThread will
                // retry if reconnecting is on.
                if (mDiscoveryCallback != null)
                    mDiscoveryCallback
                            .connectStatus(R.string.connect_tip_connect_error);
                boolRet = false;
            }
        }
        return boolRet;
    }//end of method ConnectSelBlueToothDev

    // A socket whose connect failed is closed before it is replaced or given up.
    private void closeFailedSocket() {
        try {
            mBluetoothSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //断开蓝牙连接
    public void closeBluetoothDev() {
        //蓝牙设备可用
        if (mSelBlueToothDev != null && isBluetoothEnable()) {
            // Nothing happens unless a device was selected and the adapter is on. The
            // "unconnecting" status is sent at once, and "unconnected" only after the worker
            // thread finishes closing, which involves 500 ms waits.
            if (mDiscoveryCallback != null)
                mDiscoveryCallback
                        .connectStatus(R.string.connect_tip_unconnecting);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    closeBluetoothSocket();
                    closeReceiveThread();
                    if (mDiscoveryCallback != null)
                        mDiscoveryCallback
                                .connectStatus(R.string.connect_tip_unconnected);
                }
            }).start();
        }
    }

    //蓝牙接收线程
    private class ReceiveThread extends Thread {

        /**
         * Counts packets parsed successfully since this thread was created.
         */
        int nReceiveCount = 0;

        /**
         * Bytes stay here across reads until a whole packet can be parsed from the front, so
         * packets split over several reads are joined.
         */
        List<Byte> listByte = new ArrayList<>();//用来存放串口传来的byte数据

        public void run() {
            byte[] buff;
            // The loop has no interrupt check; it ends when the socket is gone, disconnected or a
            // read fails.
            while (mBluetoothSocket != null
                    && mBluetoothSocket.isConnected()) {
                //如果socket已经被创建、且已经连接，就运行此循环
                buff = new byte[1024];
                try {
                    InputStream is = mBluetoothSocket.getInputStream(); //从socket获取输入流（数据流）
                    if (is != null) {
                        try {
                            // read blocks until data arrives; at end of stream it returns -1 and
                            // the copy loop adds nothing.
                            int nReadLength = is.read(buff); //将输入流的数据读到buff，每次最多读1024个字节
                            for (int i = 0; i < nReadLength; i++) {
                                listByte.add(buff[i]);
                            }
                            // Every whole packet in the buffer is parsed; an unfinished one stays
                            // buffered until the next read.
                            while (AnalysisData());//分析数据包
                        } catch (IOException e) {
                            // The link dropped; the loop ends and the socket is released below.
                            e.printStackTrace();
                            break;
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    break;
                }
            }

            // Runs however the loop ended. It only closes the socket if it is still connected.
            closeBluetoothSocket(); // 释放资源
        }//end of method run

        /**
         * 从接收缓存中解析一个数据包，成功时回调并从缓存中删除已解析的字节
         *
         * @return 是否解析出完整数据包
         */
        private boolean AnalysisData() {
            // Packet layout: 55 55 AA, a length byte, a mode/item byte, then (length-1)/4
            // little-endian floats. Any data byte equal to 0x55 is followed by one extra byte that
            // is skipped, and k counts those extra bytes too. For example, length 9 gives two
            // floats, and a packet with no 0x55 in its body spans 13 bytes.
            int k = 0;

            //列表长度不大于4时数据不足
            if (listByte.size() <= 4) {
                return false;
            }

            //判断第一个字节是否为0x55
            if (listByte.get(k++) != 0x55) {
                return skipByte();
            }

            //判断第二个字节是否为0x55
            if (listByte.get(k++) != 0x55) {
                return skipByte();
            }

            //判断第三个字节是否为0xaa
            if (listByte.get(k++) != (byte) 0xaa) {
                return skipByte();
            }

            //第四个字节为数据长度，若为0x55则多跳过一个字节
            int nPastByteLength = listByte.get(k++);
            if (nPastByteLength == 0x55) {
                k++;
            }

            //统计第四个字节之后不为0x55的字节数
            int nExtLength = 0;
            // Every byte from index 4 on that is not 0x55 is counted, including any bytes of a
            // following packet, so the buffer must hold at least this count for the packet to be
            // accepted.
            for (int i = 4; i < listByte.size(); i++) {
                if (listByte.get(i) != 0x55) {
                    nExtLength++;
                }
            }

            // Not enough bytes yet; returning false leaves the buffer intact for the next read.
            if (nPastByteLength > nExtLength) {
                return false;
            }

            //根据数据包的字节码长度，判断是否正确收取
            if (nPastByteLength <= listByte.size() - 4) {
                // Each return false below also leaves the buffer untouched, so parsing restarts
                // from the header once more bytes arrive.
                if (k >= listByte.size()) {
                    return false;
                }
                MeasData measData = new MeasData();
                //测量方式和项目代码
                int nMeasMode = (listByte.get(k) >> 7) & 1;
                measData.setMeasMode(nMeasMode);
                int nMeasItemId = listByte.get(k) & 0x7f;
                measData.setMeasItemCode(nMeasItemId);
                if (listByte.get(k) == 0x55) {
                    k += 2;
                } else {
                    k++;
                }
                //计算数据包中数据的数量，测量数据为4字节
                int nMeasDataCount = (nPastByteLength - 1) / 4;
                //计算数据量
                measData.setMeasDataCount(nMeasDataCount);
                List<Float> dataList = new ArrayList<>();
                for (int i = 0; i < nMeasDataCount; i++) {
                    byte[] byteMeasData = new byte[4];
                    for (int l = 0; l < 4; l++) {
                        if (k >= listByte.size()) {
                            return false;
                        }
                        byteMeasData[l] = listByte.get(k++);
                        if (byteMeasData[l] == 0x55) {
                            k++;
                        }
                    }
                    float fMeasData = byte2float(byteMeasData, 0);
                    dataList.add(i, fMeasData);
                }
                if (k > listByte.size()) {
                    return false;
                }
                // The timestamp is the time of parsing on this phone, not a time sent by the
                // device.
                long l = new Date(System.currentTimeMillis()).getTime();
                measData.setMeasDate(l);//测量时间
                measData.setMeasDataList(dataList);//测量数据列表
                //在List list数据包中删除提取的部分
                for (int i = 0; i < k; i++) {
                    listByte.remove(0);
                }
                nReceiveCount++;
                // The callback runs on this receive thread, so a client that updates views must
                // switch to the main thread itself.
                if (mReceiveDataCallback != null) {
                    mReceiveDataCallback
                            .receiveData(measData);
                }

                return true;

            }//end of if
            return false;//数据未接收完整
        }


        /**
         * Drops a first byte that cannot start a packet header, such as a stray or corrupted
         * byte, and parses on from the next one.
         */
        private boolean skipByte() {
            // Returning the next parse result lets the caller's while loop go on after the bad
            // byte without waiting for another read.
            listByte.remove(0);
            return AnalysisData();
        }

        /**
         * 按小端模式将4个字节转换为float
         *
         * @param bArray 字节数组
         * @param group  从那一位开始
         * @return 转换后的float
         */
        private float byte2float(byte[] bArray, int group) {
            // The masks stop a negative byte's sign extension from overwriting higher bytes. For
            // example, bytes 00 00 80 3F build 0x3F800000, which is 1.0f.
            int fReturn = 0;
            fReturn = bArray[group] & 0xFF;
            fReturn |= ((long) bArray[group + 1] << 8) & 0x0000FFFF;
            fReturn |= ((long) bArray[group + 2] << 16) & 0x00FFFFFF;
            fReturn |= ((long) bArray[group + 3] << 24);
            return Float.intBitsToFloat(fReturn);
        }

    }//end of inner class

    /**
     * Started from mReceiver when the selected device disconnects and reconnecting is on.
     */
    private class ConnectThread extends Thread {
        public void run() {
            // The flag is checked on every pass, so calling setReconnectFlag with any value other
            // than 1, or stopping the service, ends the retries within about one second.
            while (true) {
                if (mReconnectFlag != 1) //如果无需重新连接,break
                    break;

                if (ConnectSelBlueToothDev()) {
                    Log.d("连接蓝牙线程", "蓝牙已连接");
                    return;
                }

                Log.d("连接蓝牙线程", "蓝牙未连接");
                // Each failed attempt is followed by a one-second pause. If the pause is
                // interrupted, the loop simply continues.
                try {
                    Thread.sleep(1000);
                    continue;

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when retrying was turned off, not after a successful connect, which
            // returns above.
            closeBluetoothDev(); //无需重新连接,断开链接

        }//end of method run
    }//end of ConnectThread

    //---------获得/设置 蓝牙连接对象

    /**
     * 获得当前连接的蓝牙设备
     *
     * @return 已连接的设备，未连接时为null
     */
    public BluetoothDevice getSelBlueToothDev() {
        // Reports the socket's peer rather than mSelBlueToothDev, so a device that is selected but
        // not yet connected gives null.
        if (mBluetoothSocket != null && mBluetoothSocket.isConnected())
            return mBluetoothSocket.getRemoteDevice();
        return null;
    }

    //设置当前连接的蓝牙设备
    public void setSelBlueToothDev(BluetoothDevice selBlueToothDev) {
        // Only records the device; no connection is attempted.
        this.mSelBlueToothDev = selBlueToothDev;
    }


    //-------------------------设置 扫描回调函数---------------------------------
    //发现蓝牙设备的回调函数
    public interface DiscoveryCallback {
        //回传找到蓝牙设备
        void found(BluetoothDevice bluetoothDevice);

        //回传蓝牙扫描状态
        void discoveryStatus(String status);

        //回传连接状态
        void connectStatus(int connectStatus);
    }

    //设置 “扫描到设备回调函数”
    public void setDiscoveryCallback(DiscoveryCallback discoveryCallback) {
        mDiscoveryCallback = discoveryCallback;
    }

    //---------------------设置 接收数据回调函数-----------------------------------
    //接收数据的回调函数
    public interface ReceiveDataCallback {
        /**
         * Called on ReceiveThread once for each parsed packet.
         */
        void receiveData(MeasData measData);
    }

    //设置 “数据接收回调函数”
    public void setReceiveDataCallback(ReceiveDataCallback receiveDataCallback) {
        // A null callback is allowed; parsed packets are then dropped after parsing.
        mReceiveDataCallback = receiveDataCallback;
    }


    //------------------------------------成员变量----------------------------------

    DiscoveryCallback mDiscoveryCallback = null; //扫描到设备结果回调函数
    /**
     * Read without a null check nowhere; every call site tests it for null first.
     */
    ReceiveDataCallback mReceiveDataCallback = null; //蓝牙接收串口发来消息的回调函数


    private BluetoothDevice mSelBlueToothDev = null; //当前选中的蓝牙设备
    /**
     * Replaced on every connect attempt and set to null only by closeBluetoothSocket after a
     * successful close.
     */
    private BluetoothSocket mBluetoothSocket = null; //蓝牙连接socket　初始化后代表设备已有连接
    private ReceiveThread mReceiveThread = null; //蓝牙连接后，循环接收串口发来数据的线程

    /**
     * Read by mReceiver on disconnect and by ConnectThread on each retry; only the value 1 enables
     * reconnecting.
     */
    private int mReconnectFlag = 0; //设备断开的时候是否需要重连 1:需要重新连接  0:不需要重新连接

    //-------------- Bluetooth Device Tool Functon Begin------------------------

    @SuppressWarnings("deprecation")
    private boolean isBluetoothEnable() {
        // Used only by closeBluetoothDev to skip closing when the adapter is off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter.isEnabled();
    }//end of method Bluetooth Enable

    //设置断开后是否自动重连
    public void setReconnectFlag(int reconnectFlag) {
        // Affects only disconnects that happen after this call, plus any ConnectThread already
        // retrying.
        mReconnectFlag = reconnectFlag;
    }

    private void closeReceiveThread() {
        try {
            // Acts only when the thread reports RUNNABLE, which includes a thread blocked in a
            // socket read. It waits 500 ms before and after the interrupt, so callers block about
            // one second.
            if (mReceiveThread != null
                    && mReceiveThread.getState() == Thread.State.RUNNABLE) {
                Thread.sleep(500);
                // The thread's loop does not check this interrupt; it stops when the socket is
                // closed, which is why callers close the socket first.
                mReceiveThread.interrupt();
                Thread.sleep(500);
                mReceiveThread = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }//end of method closeReceiveThread

    private void closeBluetoothSocket() {
        try {
            // A socket that exists but is not connected is left in place and is not closed here;
            // closeFailedSocket covers failed connects.
            if (mBluetoothSocket != null && mBluetoothSocket.isConnected()) {
                mBluetoothSocket.close();
                Thread.sleep(500);
                mBluetoothSocket = null;
            }
        } catch (IOException | InterruptedException e1) {
            e1.printStackTrace();
        }
    }//end of method closeBluetoothSocket

    //-------关闭蓝牙--Bluetooth Device Tool Function  END --------------------------
}
