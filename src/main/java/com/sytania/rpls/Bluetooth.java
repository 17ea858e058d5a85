/*
 * Drives one BLE link to a seat light through the fastble BleManager: it scans, connects, turns on
 * notifications for the read characteristic and streams animation frames to the write
 * characteristic. One shared instance keeps a single status code. Every scan and connect callback
 * overwrites it and then reports it to the registered scan or connect listeners. Incoming
 * notifications are parsed by Protocol and passed to the receive listeners, including an internal
 * receiver that stores the seat reply and the animation version, and handles frame
 * acknowledgements. Frame sending is a main-thread handler loop: shouldWriteSeatLightData sends
 * the seat and schedules the first frame, each acknowledgement marks a frame written and schedules
 * the next, and a 5 s timer resends a frame that got no acknowledgement.
 */
package com.sytania.rpls;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.sytania.rpls.model.Seat;
import com.sytania.rpls.model.SeatLightData;
import com.sytania.rpls.protocol.Protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Bluetooth {


    /**
     * Gets the scan codes STATUE_SCAN_STARTE, STATUE_SCANNING and STATUE_SCANNED, in the order the
     * scan callbacks set them.
     */
    public interface OnScanStateChangeListener {
        void onScanChange(int status);
    }

    /**
     * Gets the connect codes STATUE_CONNECT_START to STATUE_DISCONNECT (4 to 7), from the
     * callbacks of both connect and scanAndConnect.
     */
    public interface OnConnectStateChangeListener {

        void onConnectChange(int status);
    }

    /**
     * Called only for notifications that Protocol.parseData accepted.
     */
    public interface OnReceiveDataListener {
        void onReceive(final Protocol.ParseData data);
    }

    /**
     * onTransStarted fires after the seat is written and the first frame is scheduled.
     * onTransFinished fires once every frame is marked written and the version has been sent.
     */
    public interface OnTransAnimationListener {
        void onTransStarted();
        void onTransFinished();
    }

    /**
     * Called when the scan returns no devices, or when no device in the final list matches the
     * code.
     */
    public interface OnMacDeviceNoFoundListener {
        void onNoFound();
    }

    /**
     * Last code set by any callback. Scan and connect share this one field, so a connect callback
     * replaces the scan state, and both scan() and connect() decide whether to start by reading
     * it.
     */
    private int status;

    /**
     * Cleared when a scan starts, grown for each result, and in scan and connect3ByteInMac
     * replaced by the final list. getScanDevices returns this same list object.
     */
    private List<BleDevice> scanDevices = new ArrayList<>();

    public static final int STATUE_SCAN_STARTE = 1;
    public static final int STATUE_SCANNING = 2;
    public static final int STATUE_SCANNED = 3;
    public static final int STATUE_CONNECT_START = 4;
    public static final int STATUE_CONNECT_SUCC = 5;
    public static final int STATUE_CONNECT_FAIL = 6;
    public static final int STATUE_DISCONNECT = 7;
    /**
     * How long the handler waits for a frame acknowledgement before it runs again and resends the
     * frame, which is still unwritten.
     */
    public static final long MAX_DURATION = 5 * 1000;


    private static Bluetooth _instance;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static Bluetooth getInstance() {
        if (null == _instance) {
            synchronized (Bluetooth.class) {
                if (null == _instance) {
                    _instance = new Bluetooth();
                }
            }
        }
        return _instance;
    }


    //监听列表
    private List<OnScanStateChangeListener> sls = new ArrayList<>();
    private List<OnConnectStateChangeListener> cls = new ArrayList<>();
    private List<OnReceiveDataListener> rls = new ArrayList<>();


    /**
     * Disconnects first, which also clears the frame list and resets state, and only then destroys
     * the manager. Clearing the lists also drops the internal receiver, which is added back on the
     * next successful notification start.
     */
    public void destroy() {
        BleManager bleManager = BleManager.getInstance();
        disconnectAll();
        bleManager.destroy();
        sls.clear();
        cls.clear();
        rls.clear();
    }

    private Bluetooth() {

    }


    public int getStatus() {
        return status;
    }

    public List<BleDevice> getScanDevices() {
        return scanDevices;
    }


    /**
     * A listener already in the list is ignored, so adding the same one twice still gives one
     * callback per change.
     */
    public void addSl(OnScanStateChangeListener listener) {
        if (listener != null && !sls.contains(listener)) {
            sls.add(listener);
        }
    }

    public void addCl(OnConnectStateChangeListener listener) {
        if (listener != null && !cls.contains(listener)) {
            cls.add(listener);
        }
    }


    public void addRl(OnReceiveDataListener listener) {
        if (listener != null && !rls.contains(listener)) {
            rls.add(listener);
        }
    }

    public void removeRl(OnReceiveDataListener listener) {
        if (listener != null) {
            rls.remove(listener);
        }
    }


    public void removeSl(OnScanStateChangeListener listener) {
        if (listener != null) {
            sls.remove(listener);
        }
    }

    public void removeCl(OnConnectStateChangeListener listener) {
        if (listener != null) {
            cls.remove(listener);
        }
    }

    public boolean isSupportBle() {
        return BleManager.getInstance().isSupportBle();
    }

    /**
     * True when the library reports at least one connected device; a null list counts as none.
     */
    public boolean hadConnection() {
        List<BleDevice> list = BleManager.getInstance().getAllConnectedDevice();
        return list != null && !list.isEmpty();
    }

    /**
     * True while a sent frame waits for its acknowledgement. The handler sets it, and an
     * acknowledgement or resetBluetoothData clears it.
     */
    private boolean runnable;

    /**
     * True only while a frame is pending and at least one frame is still unwritten. For example,
     * with three frames of which two are written and runnable set, it returns true; once all three
     * are written it returns false.
     */
    public boolean transAnimData() {
        if (runnable) {
            if (lightDataList != null && !lightDataList.isEmpty()) {
                for (SeatLightData lightData : lightDataList) {
                    if (!lightData.isWrite()) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }


    /**
     * Sets up the library before any scan: results are filtered by the service UUID, scans time
     * out after 5000 ms, one reconnect is tried 5000 ms apart, operations time out after 4500 ms
     * and only one connection is allowed.
     */
    public void enable() {
        BleManager bleManager = BleManager.getInstance();

        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(true)
                .setScanTimeOut(5 * 1000)
                .setServiceUuids(new UUID[]{Protocol.UUID_SERVER})
                .build();

        bleManager.initScanRule(scanRuleConfig);

        //当调用BleDevice.connect()连接设备时,如果connectRetryCount和connectRetryInterval大于0
        // 则当连接失败或者断开发起连接时，如果达到了重连的条件（在重连次数内并且当前不在扫描状态），则执行重连操作
        bleManager.setReConnectCount(1,5000);

        bleManager.setOperateTimeout(4500);
        //最大连接个数（默认为7个）
        bleManager.setMaxConnectCount(1);

        // Turns Bluetooth on if it is off. The scan methods check isBlueEnable themselves and do
        // nothing while it is still off.
        if (!bleManager.isBlueEnable()) {
            bleManager.enableBluetooth();
        }
    }

    /**
     * Setting the frame list to null also ends the handler loop, because the handler finds no
     * frames and stops without scheduling again.
     */
    public void disconnectAll() {
        BleManager ble = BleManager.getInstance();
        if (ble.getScanSate() == BleScanState.STATE_SCANNING) {
            ble.cancelScan();
        }
        ble.disconnectAllDevice();

        setLightDataList(null);
        resetBluetoothData();
    }


    //扫描并连接MAC地址后3字节与二维码匹配的设备
    public boolean connect3ByteInMac(final String qrCode, final OnMacDeviceNoFoundListener l) {
        // Only a 6-character code starts a scan; any other code, or a device without BLE or with
        // Bluetooth off, returns false.
        if (!TextUtils.isEmpty(qrCode) && qrCode.length() == 6) {
            if (BleManager.getInstance().isSupportBle() && BleManager.getInstance().isBlueEnable()) {
                // Drops any current link and frame list first, so the new scan starts from a clean
                // state.
                disconnectAll();
                BleManager.getInstance().scan(new BleScanCallback() {
                    @Override
                    public void onScanFinished(final List<BleDevice> scanResultList) {
                        // 扫描结束
                        Log.d("a11", "onScanFinished");
                        if (scanResultList != null) {
                            scanDevices.clear();
                            scanDevices.addAll(scanResultList);
                        }
                        Bluetooth.this.status = STATUE_SCANNED;
                        notifyScanChange(status);

                        // The no-found callback and the list match are posted to the main-thread
                        // handler, so they run there and not in the scan callback.
                        if (scanResultList == null || scanResultList.isEmpty()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) {
                                        l.onNoFound();
                                    }
                                }
                            });
                        } else {
                            // Still null means no live result matched during onScanning, so the
                            // final list is checked once more before giving up.
                            if (device3ByteInMac == null){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        findMatchDevice(scanResultList,qrCode,l);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onScanStarted(boolean success) {
                        // 开始扫描
                        Log.d("a11", "onScanStarted");
                        if (success) {
                            scanDevices.clear();
                            // Cleared here so that a match from an earlier scan does not keep the
                            // final-list check from running.
                            device3ByteInMac = null;
                            status = STATUE_SCAN_STARTE;
                            notifyScanChange(status);
                        }
                    }

                    @Override
                    public void onScanning(BleDevice bleDevice) {
                        //扫描新的设备
                        if (bleDevice != null) {
                            scanDevices.add(bleDevice);
                            // On the first match the scan is cancelled right away and the link is
                            // opened, without waiting for the scan to time out.
                            boolean match = findMatchDevice(bleDevice, qrCode);
                            if (match) {
                                //找到设备进行连接
                                device3ByteInMac = bleDevice;
                                BleManager.getInstance().cancelScan();
                                Bluetooth.this.connect(bleDevice);
                            }
                        }
                        status = STATUE_SCANNING;
                        notifyScanChange(status);
                    }
                });
                return true;
            } else {
                Log.d("a11", "not ble , blue no enable");
                return false;
            }
        }
        return false;
    }

    /**
     * The code holds the first three MAC bytes in reverse order. Code "CCBBAA" gives head "CC",
     * mis "BB" and tail "AA", and matches MAC "AA:BB:CC:11:22:33", because tail is compared with
     * the first byte, mis with the second and head with the third. The comparison is exact, so the
     * letter case must match.
     */
    private static boolean findMatchDevice(BleDevice device, String qrCode) {
        String mac = device.getMac();
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        String[] split = mac.split(":");
        // Only a MAC that splits into exactly six parts can match; any other string returns false.
        if (split != null && split.length == 6) {
            String head = qrCode.substring(0, 2);
            String mis = qrCode.substring(2, 4);
            String tail = qrCode.substring(4);

            if (TextUtils.equals(tail, split[0]) && TextUtils.equals(mis, split[1]) &&
                    TextUtils.equals(head, split[2])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Connects to the first device in list order that matches. The listener hears about failure
     * only when nothing in the list matches.
     */
    private void findMatchDevice(List<BleDevice> deviceList, String qrCode, OnMacDeviceNoFoundListener l) {
        if (deviceList == null || deviceList.isEmpty()) {
            return;
        }

        BleDevice targetDevice = null;

        for (BleDevice device : deviceList) {
            boolean match = findMatchDevice(device, qrCode);
            if (match) {
                targetDevice = device;
                break;
            }
        }

        if (targetDevice != null) {
            //连接
            connect(targetDevice);
        } else if (l != null) {
            l.onNoFound();
        }
    }


    /**
     * Unlike connect3ByteInMac, the device is picked by the library from the scan rule set in
     * enable, and the frame list is not cleared here.
     */
    public void scanAndConnect() {

        if (BleManager.getInstance().isSupportBle() && BleManager.getInstance().isBlueEnable()) {


            // Any scan that is running is cancelled and every link dropped before the combined
            // scan-and-connect starts.
            if (BleManager.getInstance().getScanSate() != BleScanState.STATE_IDLE) {
                BleManager.getInstance().cancelScan();
            }

            BleManager.getInstance().disconnectAllDevice();

            BleManager.getInstance().scanAndConnect(new BleScanAndConnectCallback() {
                @Override
                public void onScanStarted(boolean success) {
                    Log.d("a11", "onScanStarted");
                    if (success) {
                        scanDevices.clear();
                        status = STATUE_SCAN_STARTE;
                        notifyScanChange(status);
                    }
                }

                @Override
                public void onScanFinished(BleDevice scanResult) {
                    Log.d("a11", "onScanFinished");
                    if (scanResult != null) {
                        scanDevices.add(scanResult);
                    }
                    status = STATUE_SCANNED;
                    notifyScanChange(status);
                }

                @Override
                public void onStartConnect() {
                    Log.d("a11", "onStartConnect");
                    status = STATUE_CONNECT_START;
                    notifyConnectChange(status);
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    Log.d("a11", "onConnectFail");
                    if (bleDevice != null) {
                        status = STATUE_CONNECT_FAIL;
                        notifyConnectChange(status);
                    }
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    if (bleDevice != null) {
                        Log.d("a11", "onConnectSuccess bleDevice->mac = " + bleDevice.getMac());

                        Bluetooth.this.status = STATUE_CONNECT_SUCC;
                        notifyConnectChange(STATUE_CONNECT_SUCC);

                        //成功后，启动通知
                        resetBluetoothData();
                        // Notifications are turned on only after the reset, so a seat or version
                        // reply that arrives next is not wiped by it.
                        notifyDevice(bleDevice);
                    }
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    Log.d("a11", "onDisConnected");
                    if (device != null) {
                        Bluetooth.this.status = STATUE_DISCONNECT;
                        notifyConnectChange(STATUE_DISCONNECT);
                        //关闭监听
                        stopNotify(device);
                        // Clears the stored seat and version and stops a pending frame timer, so a
                        // later connection starts with no stale data.
                        resetBluetoothData();
                    }
                }

                @Override
                public void onScanning(BleDevice result) {
                    Log.d("a11", "onScanning");
                    if (result != null) {
                        scanDevices.add(result);
                    }
                    status = STATUE_SCANNING;
                    notifyScanChange(status);
                }
            });
        } else {
            Log.d("a11", "not ble , blue no enable");
        }
    }


    public void scan() {
        if (BleManager.getInstance().isSupportBle() && BleManager.getInstance().isBlueEnable()) {
            // A scan is started only when none is starting or running, judged by the shared
            // status. A connect code in that field lets a new scan start.
            if (status != STATUE_SCAN_STARTE && status != STATUE_SCANNING) {
                BleManager.getInstance().scan(new BleScanCallback() {
                    @Override
                    public void onScanFinished(List<BleDevice> scanResultList) {
                        // 扫描结束
                        Log.d("a11", "onScanFinished");
                        if (scanResultList != null) {
                            scanDevices.clear();
                            scanDevices.addAll(scanResultList);
                        }
                        status = STATUE_SCANNED;
                        notifyScanChange(status);
                    }

                    @Override
                    public void onScanStarted(boolean success) {
                        // 开始扫描
                        Log.d("a11", "onScanStarted");
                        if (success) {
                            scanDevices.clear();
                            status = STATUE_SCAN_STARTE;
                            notifyScanChange(status);
                        }
                    }

                    @Override
                    public void onScanning(BleDevice result) {
                        //扫描新的设备
                        if (result != null) {
                            scanDevices.add(result);
                        }
                        status = STATUE_SCANNING;
                        notifyScanChange(status);
                    }
                });
            }
        }
    }


    public void connect(final BleDevice bleDevice) {
        if (BleManager.getInstance().isSupportBle() && BleManager.getInstance().isBlueEnable()) {
            // Skips the call while another connection is starting, so one device is not asked to
            // connect twice at once.
            if (status == STATUE_CONNECT_START) {
                return;
            }
            BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
                @Override
                public void onStartConnect() {
                    status = STATUE_CONNECT_START;
                    notifyConnectChange(status);
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    if (bleDevice != null) {
                        status = STATUE_CONNECT_FAIL;
                        notifyConnectChange(status);
                    }
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    if (bleDevice != null) {
                        Log.d("a11", "onConnectSuccess bleDevice->mac = " + bleDevice.getMac());
                        // Here the reset runs before the success code is sent, so listeners see
                        // cleared seat and version data.
                        resetBluetoothData();
                        Bluetooth.this.status = STATUE_CONNECT_SUCC;
                        notifyConnectChange(STATUE_CONNECT_SUCC);
                        //成功后，启动通知
                        notifyDevice(bleDevice);
                    }
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    if (device != null) {
                        Bluetooth.this.status = STATUE_DISCONNECT;
                        notifyConnectChange(STATUE_DISCONNECT);
                        //关闭监听
                        stopNotify(device);
                        resetBluetoothData();
                    }
                }
            });
        }
    }


    private void notifyScanChange(int status) {
        Log.d("a11", "status=" + status);
        for (OnScanStateChangeListener l : sls) {
            l.onScanChange(status);
        }
    }

    private void notifyConnectChange(int status) {
        Log.d("a11", "status=" + status);
        for (OnConnectStateChangeListener l : cls) {
            l.onConnectChange(status);
        }
    }

    /**
     * Each listener runs in its own try block, so one that throws does not keep the others,
     * including the internal receiver, from getting the data.
     */
    private void notifyReceiveData(final Protocol.ParseData data) {
        Log.d("a11", "notifyReceiveData--->" + data);
        for (final OnReceiveDataListener l : rls) {
            try {
                l.onReceive(data);
            } catch (Exception e) {
                Log.e("a11", "onReceive error", e);
            }
        }
    }


    private void stopNotify(final BleDevice device) {
        if (device == null) {
            return;
        }

        BleManager.getInstance().stopNotify(device,
                Protocol.UUID_SERVER_STRING,
                Protocol.UUID_READ_STRING);
    }

    /**
     * The internal receiver is registered only after the library confirms that notifications are
     * on. A failure to turn them on is ignored and leaves no receiver added.
     */
    private void notifyDevice(final BleDevice device) {

        if (device == null) {
            return;
        }

        BleManager.getInstance().notify(device,
                Protocol.UUID_SERVER_STRING,
                Protocol.UUID_READ_STRING,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        // 打开通知操作成功
                        Log.d("a11", " onNotifySuccess ");
                        // The receiver is registered only once the notification is enabled. addRl
                        // ignores an instance that is already in the list, so the one receiver is
                        // added once however often the link comes back.
                        addRl(dataReceiver);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // 打开通知后，设备发过来的数据将在这里出现
                        Protocol.ParseData pd = new Protocol.ParseData();
                        // parseData fills pd. The data is passed on only when it returns true; the
                        // raw bytes are logged either way.
                        if (Protocol.parseData(data, pd)) {
                            notifyReceiveData(pd);
                        }
                        Log.d("a11", "onCharacteristicChanged  -->  " + HexUtil.formatHexString(data));
                    }
                });
    }

    /**
     * Reads the same characteristic that notifications use, and only logs the result.
     */
    private void readDevice(BleDevice device) {
        if (device == null) {
            return;
        }

        BleManager.getInstance().read(device,
                Protocol.UUID_SERVER_STRING,
                Protocol.UUID_READ_STRING,
                new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        Log.d("a11", "onReadSuccess  -->  " + HexUtil.formatHexString(data));
                    }

                    @Override
                    public void onReadFailure(BleException exception) {

                    }
                });
    }


    /**
     * Sends to the first connected device; an empty or null array, or no connection, sends
     * nothing. The outcome is only logged.
     */
    public void writeDevice(byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }

        List<BleDevice> all = BleManager.getInstance().getAllConnectedDevice();
        if (all == null || all.size() < 1) {
            return;
        }

        // With enable's limit of one connection, the first device is the only one.
        BleDevice device = all.get(0);

        if (device == null) {
            return;
        }

        BleManager.getInstance().write(device,
                Protocol.UUID_SERVER_STRING,
                Protocol.UUID_WRITE_STRING,
                data,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d("a11", "onWriteSuccess  -->  " + HexUtil.formatHexString(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.d("a11", "onWriteFailure  -->  " + exception.getDescription());
                    }
                });
    }


    /**
     * Handles the device's replies for the frame transfer. It uses only the payload; a null
     * payload is ignored.
     */
    private class MyDataReceiver implements OnReceiveDataListener {
        @Override
        public void onReceive(Protocol.ParseData data) {
            if (data.getData() == null) {
                return;
            }

            switch (data.getCmd()) {
                case Protocol.CMD_SEAT:
                    //回复当前座位信息
                    byte[] seatData = data.getData();
                    // Bytes are signed, so a value above 127 becomes negative in these ints and
                    // makes isGetBluetoothData return false.
                    area = seatData[0];
                    row = seatData[1];
                    no = seatData[2];
                    // After the seat reply, the device is asked for its animation version, which
                    // comes back as CMD_ANIMATION.
                    writeDevice(Protocol.queryAnimationVersion());
                    break;
                case Protocol.CMD_ANIMATION_LIST: {
                    // The first payload byte is the index of the frame being acknowledged, the
                    // same byte the handler put before the frame data.
                    byte index = data.getData()[0];
                    if (lightDataList == null || lightDataList.isEmpty()) {
                        break;
                    }
                    // The resend timer is removed and the pending flag cleared before the next
                    // frame is queued, so the acknowledged frame is not sent again.
                    handler.removeMessages(MSG_WRITE_ANIMA);
                    setRunnable(false);
                    synchronized (SeatLightData.class) {
                        for (SeatLightData lightData : lightDataList) {
                            // Only the first frame with this index is marked, and the next send is
                            // queued at once. If no frame has the index, nothing is queued here.
                            if (lightData.getFrameindex() == index) {
                                lightData.setWrite(true);
                                handler.sendEmptyMessage(MSG_WRITE_ANIMA);
                                break;
                            }
                        }
                    }
                    break;
                }
                case Protocol.CMD_ANIMATION: {
                    byte[] version = data.getData();
                    // The four version bytes are combined big-endian and unsigned, so bytes
                    // 00 00 01 02 give 258 and 80 00 00 00 gives 2147483648.
                    long versionLong = ((long) (version[0] & 0xFF) << 24)//动画版本
                            + ((long) (version[1] & 0xFF) << 16)//动画版本
                            + ((long) (version[2] & 0xFF) << 8)//动画版本
                            + (version[3] & 0xFF);//动画版本
                    // Any value from 0 upward marks the version as received; the reset sets -1.
                    animaVerion = versionLong;
                    break;
                }
            }
        }
    }


    private static final int MSG_WRITE_ANIMA = 3;
    private final MyDataReceiver dataReceiver = new MyDataReceiver();
    /**
     * -1 means no version reply has come since the last reset.
     */
    private long animaVerion = -1;
    private int area, row, no;

    /**
     * Reads as ready only after a version reply and with no negative seat value.
     */
    public boolean isGetBluetoothData() {
        return animaVerion >= 0 && area >= 0 && row >= 0 && no >= 0;
    }

    /**
     * Runs on the main looper, so the frame loop and the posted scan results run one at a time on
     * the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WRITE_ANIMA: {
                    Bluetooth b = Bluetooth.getInstance();
                    List<SeatLightData> ds = b.getLightDataList();

                    if (ds != null && !ds.isEmpty()) {
                        // With frames waiting but no connection, the loop stops without scheduling
                        // again.
                        if (!b.hadConnection()) {
                            break;
                        }
                        // Drops any queued copies, so at most one timer is pending once a frame is
                        // sent.
                        handler.removeMessages(MSG_WRITE_ANIMA);
                        // Holds the same lock as setLightDataList and the acknowledgement handler,
                        // so the list cannot be swapped or marked while it is being walked.
                        synchronized (SeatLightData.class) {
                            for (SeatLightData data : ds) {
                                if (!data.isWrite()) {
                                    String d = data.getData();
                                    // A frame with no data, or data that decodes to null, is
                                    // marked written and skipped, so it never blocks the ones
                                    // after it.
                                    if (TextUtils.isEmpty(d)) {
                                        data.setWrite(true);
                                        continue;
                                    }
                                    byte[] datas = Base64.decode(d, Base64.DEFAULT);
                                    if (datas == null) {
                                        data.setWrite(true);
                                        continue;
                                    }
                                    //add index
                                    byte[] datas_index = new byte[datas.length + 1];
                                    datas_index[0] = (byte) (data.getFrameindex() & 0xFF);
                                    System.arraycopy(datas, 0, datas_index, 1, datas.length);

                                    b.writeDevice(Protocol.getProtocolData(Protocol.CMD_ANIMATION_LIST, datas_index));
                                    b.setRunnable(true);
                                    // Returns after one frame. The next frame goes out only when
                                    // its acknowledgement arrives or this 5 s timer fires.
                                    handler.sendEmptyMessageDelayed(MSG_WRITE_ANIMA, MAX_DURATION);
                                    return;
                                }
                            }
                            //所有帧已写入，更新动画版本
                            b.writeDevice(Protocol.setAnimationVersion(getInstance().seatLightVersion));

                            // Reached only when no unwritten frame is left. The version sent just
                            // before comes from setSeatLightVersion.
                            if (onTransAnimationListener != null) {
                                onTransAnimationListener.onTransFinished();
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    private OnTransAnimationListener onTransAnimationListener;

    public void setOnTransAnimationListener(OnTransAnimationListener onTransAnimationListener) {
        this.onTransAnimationListener = onTransAnimationListener;
    }


    /**
     * Needs a frame list, a seat that isSeat, and a connection; otherwise nothing is sent and no
     * listener is called.
     */
    public void shouldWriteSeatLightData() {
        if (lightDataList != null && !lightDataList.isEmpty() && seat != null && seat.isSeat()) {

            if (!hadConnection()) {
                return;
            }

            // These locals hide the fields of the same names, so sending the seat does not change
            // the stored reply values.
            int area, row, no;

            area = seat.getArea().getAreaIndex();
            // A row or seat number that does not parse is sent as 0. Row "12" gives 12, and "12A"
            // gives 0.
            try {
                row = Integer.parseInt(seat.getRow());
            } catch (Exception e) {
                row = 0;
            }

            try {
                no = Integer.parseInt(seat.getNo());
            } catch (Exception e) {
                no = 0;
            }

            writeDevice(Protocol.setSeat(area, row, no));
            //稍后开始发送动画帧
            handler.sendEmptyMessageDelayed(MSG_WRITE_ANIMA, 1000);
            // Fires right after the seat is sent, before the first frame goes out 1000 ms later.
            if (onTransAnimationListener != null) {
                onTransAnimationListener.onTransStarted();
            }
        }
    }


    /**
     * The device matched during onScanning. It stays null when no live result matched, and the
     * final-list check then runs.
     */
    private BleDevice device3ByteInMac;

    //缓存的数据信息
    private List<SeatLightData> lightDataList;

    private Seat seat;

    /**
     * Written to the device after the last frame. A successful connection resets it to 0, so it
     * must be set after connecting.
     */
    private long seatLightVersion;

    public Seat getSeat() {
        return seat;
    }

    public void setSeat(Seat seat) {
        this.seat = seat;
    }

    public List<SeatLightData> getLightDataList() {
        return lightDataList;
    }

    /**
     * Swapped under the lock that the handler and the acknowledgement code hold while they walk or
     * mark the list.
     */
    public void setLightDataList(List<SeatLightData> lightDataList) {
        synchronized (SeatLightData.class) {
            this.lightDataList = lightDataList;
        }
    }


    public long getSeatLightVersion() {
        return seatLightVersion;
    }

    public void setSeatLightVersion(long seatLightVersion) {
        this.seatLightVersion = seatLightVersion;
    }

    /**
     * Sets the seat values to 0 and not -1, so after a reset isGetBluetoothData depends only on
     * the version reply.
     */
    private void resetBluetoothData() {
        animaVerion = -1;
        area = row = no = 0;
        seatLightVersion = 0;
        // A pending frame timer is removed only while a frame awaits acknowledgement, which stops
        // the loop from resending after a disconnect.
        if (runnable) {
            handler.removeMessages(MSG_WRITE_ANIMA);
            runnable = false;
        }
    }

    public boolean isRunnable() {
        return runnable;
    }

    public void setRunnable(boolean runnable) {
        this.runnable = runnable;
    }
}
