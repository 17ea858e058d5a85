// Stand-in for FastBle (com.clj.fastble): a BLE central over android.bluetooth. GATT callbacks are
// re-posted to the main looper and each link runs one GATT operation at a time.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleScanListener;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The connect time-out is fixed at 10 s in this stub; FastBle lets it be set with
     * setConnectOverTime and uses 10 s only as its default.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final BleManager instance = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Link> links = new ArrayList<>();
    private final List<BleDevice> found = new ArrayList<>();
    private Application app;
    private BluetoothAdapter adapter;
    private BleScanRuleConfig rule;
    private int reConnectCount, operateTimeout, maxConnectCount;
    private long reConnectInterval;
    private BluetoothLeScanner scanner;
    private ScanCallback leCallback;
    private BleScanListener scanCallback;

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan(true);
        }
    };

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Application app) {
        this.app = app;
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        handler.removeCallbacksAndMessages(null);
        links.clear();
        found.clear();
        leCallback = null;
        scanCallback = null;
        rule = new BleScanRuleConfig.Builder().build();
        reConnectCount = 0;
        reConnectInterval = 5000;
        operateTimeout = 5000;
        maxConnectCount = 7;
    }

    public void initScanRule(BleScanRuleConfig config) {
        rule = config;
    }

    public void setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
    }

    public void setOperateTimeout(int timeout) {
        operateTimeout = timeout;
    }

    public void setMaxConnectCount(int count) {
        maxConnectCount = count;
    }

    public boolean isSupportBle() {
        return adapter != null && app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        adapter.enable();
    }

    public BleScanState getScanSate() {
        return leCallback == null ? BleScanState.STATE_IDLE : BleScanState.STATE_SCANNING;
    }

    public void scan(BleScanCallback callback) {
        startScan(callback);
    }

    public void scanAndConnect(BleScanAndConnectCallback callback) {
        startScan(callback);
    }

    public void cancelScan() {
        stopScan(true);
    }

    private void startScan(BleScanListener callback) {
        scanner = adapter.getBluetoothLeScanner();
        if (leCallback != null || scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        if (rule.getServiceUuids() != null) {
            for (UUID uuid : rule.getServiceUuids()) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        found.clear();
        scanCallback = callback;
        leCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                onFound(this, result.getDevice());
            }

            @Override
            public void onScanFailed(int errorCode) {
                if (leCallback == this) stopScan(true);
            }
        };
        callback.onScanStarted(true);
        scanner.startScan(filters, new ScanSettings.Builder().build(), leCallback);
        handler.postDelayed(scanTimeout, rule.getScanTimeOut());
    }

    private void onFound(ScanCallback from, BluetoothDevice device) {
        if (from != leCallback) return;
        for (BleDevice d : found) {
            if (d.getMac().equals(device.getAddress())) return;
        }
        BleDevice bleDevice = new BleDevice(device);
        found.add(bleDevice);
        BleScanListener callback = scanCallback;
        callback.onScanning(bleDevice);
        if (callback instanceof BleScanAndConnectCallback && from == leCallback) {
            stopScan(true);
            connect(bleDevice, (BleScanAndConnectCallback) callback);
        }
    }

    private void stopScan(boolean report) {
        if (leCallback == null) return;
        handler.removeCallbacks(scanTimeout);
        scanner.stopScan(leCallback);
        leCallback = null;
        BleScanListener callback = scanCallback;
        scanCallback = null;
        if (!report) return;
        if (callback instanceof BleScanCallback) {
            ((BleScanCallback) callback).onScanFinished(new ArrayList<>(found));
        } else {
            ((BleScanAndConnectCallback) callback).onScanFinished(found.isEmpty() ? null : found.get(0));
        }
    }

    /**
     * Unlike FastBle, this connect does not fail at once when Bluetooth is off, and it returns
     * nothing where FastBle returns the BluetoothGatt.
     */
    public void connect(BleDevice device, BleGattCallback callback) {
        callback.onStartConnect();
        // With maxConnectCount links open, this stub fails the new connect. FastBle instead keeps
        // its links in an LRU map that disconnects the oldest link to make room.
        if (links.size() >= maxConnectCount) {
            callback.onConnectFail(device, new BleException("max connect count reached"));
            return;
        }
        Link link = new Link(device, callback);
        links.add(link);
        link.run();
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Link link : links) {
            if (link.connected) list.add(link.device);
        }
        return list;
    }

    public void notify(BleDevice device, String service, String characteristic, BleNotifyCallback callback) {
        operate(device, service, characteristic, callback, null);
    }

    public void stopNotify(BleDevice device, String service, String characteristic) {
        operate(device, service, characteristic, null, null);
    }

    public void read(BleDevice device, String service, String characteristic, BleReadCallback callback) {
        operate(device, service, characteristic, callback, null);
    }

    /**
     * FastBle's write without a split flag cuts data longer than 20 bytes into 20-byte packets and
     * calls onWriteSuccess once per packet with its index and total. This stub sends all the bytes
     * in one characteristic write and reports one success as packet 1 of 1.
     */
    public void write(BleDevice device, String service, String characteristic, byte[] data, BleWriteCallback callback) {
        operate(device, service, characteristic, callback, data);
    }

    private void operate(BleDevice device, String service, String characteristic, Object callback, byte[] data) {
        Link link = null;
        for (Link l : links) {
            if (l.connected && l.device.getMac().equals(device.getMac())) link = l;
        }
        BluetoothGattService s = link == null ? null : link.gatt.getService(UUID.fromString(service));
        BluetoothGattCharacteristic ch = s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
        Op op = new Op(link, ch, callback, data);
        if (ch == null) {
            op.done("device not connected or characteristic not found", null);
        } else {
            if (callback == null) link.notifies.remove(ch.getUuid());
            link.ops.add(op);
            link.next();
        }
    }

    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links)) {
            link.close(true, 0);
        }
    }

    public void destroy() {
        stopScan(false);
        disconnectAllDevice();
        handler.removeCallbacksAndMessages(null);
    }

    /** One GATT operation: notify on/off (callback BleNotifyCallback / null), write or read. */
    private class Op implements Runnable {
        final Link link;
        final BluetoothGattCharacteristic ch;
        final Object callback;
        final byte[] data;

        Op(Link link, BluetoothGattCharacteristic ch, Object callback, byte[] data) {
            this.link = link;
            this.ch = ch;
            this.callback = callback;
            this.data = data;
        }

        @Override
        public void run() {
            link.finish(this, "operate timeout", null);
        }

        boolean start() {
            BluetoothGatt gatt = link.gatt;
            if (callback instanceof BleWriteCallback) {
                ch.setValue(data);
                return gatt.writeCharacteristic(ch);
            }
            if (callback instanceof BleReadCallback) return gatt.readCharacteristic(ch);
            BluetoothGattDescriptor d = ch.getDescriptor(CCCD);
            if (!gatt.setCharacteristicNotification(ch, callback != null) || d == null) return false;
            d.setValue(callback != null ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(d);
        }

        void done(String error, byte[] value) {
            BleException e = error == null ? null : new BleException(error);
            if (callback instanceof BleWriteCallback) {
                BleWriteCallback c = (BleWriteCallback) callback;
                if (e == null) c.onWriteSuccess(1, 1, data);
                else c.onWriteFailure(e);
            } else if (callback instanceof BleReadCallback) {
                BleReadCallback c = (BleReadCallback) callback;
                if (e == null) c.onReadSuccess(value);
                else c.onReadFailure(e);
            } else if (callback != null) {
                BleNotifyCallback c = (BleNotifyCallback) callback;
                if (e == null) {
                    link.notifies.put(ch.getUuid(), c);
                    c.onNotifySuccess();
                } else c.onNotifyFailure(e);
            }
        }
    }

    /** A connection to one device; run() starts a connect attempt or ends one that timed out. */
    private class Link extends BluetoothGattCallback implements Runnable {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        final LinkedList<Op> ops = new LinkedList<>();
        BluetoothGatt gatt;
        Op current;
        int retries = reConnectCount;
        boolean connected;

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (gatt != null) {
                failed();
                return;
            }
            // FastBle passes the LE transport to connectGatt on Android 6.0 and later; this call
            // leaves the transport to the system default.
            gatt = device.getDevice().connectGatt(app, rule.isAutoConnect(), this);
            if (gatt == null) failed();
            else handler.postDelayed(this, CONNECT_TIMEOUT);
        }

        void failed() {
            handler.removeCallbacks(this);
            if (gatt != null) gatt.close();
            gatt = null;
            if (retries-- > 0) {
                handler.postDelayed(this, reConnectInterval);
            } else {
                links.remove(this);
                callback.onConnectFail(device, new BleException("connect failed"));
            }
        }

        void close(boolean active, int status) {
            links.remove(this);
            handler.removeCallbacks(this);
            if (current != null) handler.removeCallbacks(current);
            current = null;
            ops.clear();
            if (gatt != null) {
                if (active) gatt.disconnect();
                gatt.close();
            }
            if (connected) callback.onDisConnected(active, device, gatt, status);
            else callback.onConnectFail(device, new BleException("connect cancelled"));
        }

        void next() {
            if (current != null || ops.isEmpty()) return;
            current = ops.poll();
            handler.postDelayed(current, operateTimeout);
            if (!current.start()) finish(current, "gatt refused the operation", null);
        }

        void finish(Op op, String error, byte[] value) {
            if (op != current) return;
            handler.removeCallbacks(op);
            current = null;
            op.done(error, value);
            next();
        }

        private void post(final BluetoothGatt g, final int what, final int status, final int state,
                          final BluetoothGattCharacteristic ch, final byte[] value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt && links.contains(Link.this)) on(what, status, state, ch, value);
                }
            });
        }

        private void on(int what, int status, int state, BluetoothGattCharacteristic ch, byte[] value) {
            if (what == 0) {
                if (state == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!connected && !gatt.discoverServices()) failed();
                } else if (connected) {
                    close(false, status);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    failed();
                }
            } else if (what == 1) {
                if (connected) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failed();
                    return;
                }
                handler.removeCallbacks(this);
                connected = true;
                callback.onConnectSuccess(device, gatt, status);
            } else if (what == 2) {
                if (current != null && current.ch == ch) {
                    finish(current, status == BluetoothGatt.GATT_SUCCESS ? null : "gatt status " + status, value);
                }
            } else {
                BleNotifyCallback n = notifies.get(ch.getUuid());
                if (n != null) n.onCharacteristicChanged(value);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(g, 0, status, newState, null, null);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(g, 1, status, 0, null, null);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            post(g, 2, status, 0, ch, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            post(g, 2, status, 0, d.getCharacteristic(), null);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            onCharacteristicRead(g, ch, ch.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            post(g, 2, status, 0, ch, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            post(g, 3, 0, 0, ch, value);
        }
    }
}
