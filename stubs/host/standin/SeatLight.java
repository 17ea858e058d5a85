// Stand-in for the seat light: a BLE peripheral over Robolectric's Bluetooth shadows. It advertises
// service fff0 under its MAC, offers fff1 (notify) and fff2 (write) and answers frames as the light does.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.sytania.rpls.protocol.Protocol;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SeatLight {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] ADVERTISEMENT = {2, 1, 6, 3, 3, (byte) 0xF0, (byte) 0xFF};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Protocol.ParseData> frames = new ArrayList<>();
    private final String mac;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCh;
    private boolean notifying, acks = true;
    private int battery = 80;
    private byte[] seat = new byte[3], version = new byte[4], light;

    /** Turns on BLE on the phone and starts the light advertising under this MAC. */
    public static SeatLight start(String mac) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return new SeatLight(mac);
    }

    private SeatLight(String mac) {
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt g) {
                accept(g);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                advertise();
                handler.postDelayed(this, 100);
            }
        });
    }

    private void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) return;
        ScanResult r = new ScanResult(device, ScanRecord.parseFromBytes(ADVERTISEMENT), -50, SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams p : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
            boolean match = p.scanFilters() == null || p.scanFilters().isEmpty();
            if (!match) {
                for (ScanFilter f : p.scanFilters()) match |= f.matches(r);
            }
            if (match && p.scanCallback() != null) p.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
        }
    }

    private void accept(final BluetoothGatt g) {
        BluetoothGattService service = new BluetoothGattService(Protocol.UUID_SERVER, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCh = new BluetoothGattCharacteristic(Protocol.UUID_READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCh.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCh);
        service.addCharacteristic(new BluetoothGattCharacteristic(Protocol.UUID_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).allowCharacteristicNotification(notifyCh);
        gatt = g;
        notifying = false;
        app = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gt, int status, int newState) {
                app.onConnectionStateChange(gt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gt, int status) {
                app.onServicesDiscovered(gt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gt, BluetoothGattDescriptor d, int status) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(gt, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gt, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(gt, c, status);
                receive(c.getValue());
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadowOf(g).notifyConnection(mac);
            }
        });
    }

    private void receive(byte[] frame) {
        Protocol.ParseData p = new Protocol.ParseData();
        if (!Protocol.parseData(frame, p)) return;
        frames.add(p);
        byte[] d = p.getData();
        switch (p.getCmd()) {
            case Protocol.CMD_LIGHT_CONTROL: light = d; break;
            case Protocol.CMD_SEAT: seat = d; break;
            case Protocol.CMD_ANIMATION: version = d; break;
            case Protocol.CMD_ELECTRIC_QUERY: reply(Protocol.CMD_ELECTRIC, new byte[]{(byte) battery}); break;
            case Protocol.CMD_SEAT_QUERY: reply(Protocol.CMD_SEAT, seat); break;
            case Protocol.CMD_ANIMATION_QUERY: reply(Protocol.CMD_ANIMATION, version); break;
            case Protocol.CMD_ANIMATION_LIST: if (acks) reply(Protocol.CMD_ANIMATION_LIST, new byte[]{d[0]}); break;
        }
    }

    private void reply(byte cmd, byte[] data) {
        final byte[] frame = Protocol.getProtocolData(cmd, data);
        final BluetoothGatt g = gatt;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (g == gatt && notifying && shadowOf(g).isConnected()) app.onCharacteristicChanged(g, notifyCh, frame);
            }
        });
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    /** Whether frames (cmd 5) are acknowledged. */
    public void setAcks(boolean on) {
        acks = on;
    }

    /** Every frame written to fff2 that parsed, oldest first. */
    public List<Protocol.ParseData> getFrames() {
        return frames;
    }

    /** Colour bytes of the last light command (cmd 1). */
    public byte[] getColor() {
        return Arrays.copyOf(light, light.length - 3);
    }

    public int getMode() {
        return light[light.length - 3] & 0xff;
    }

    public int getLevel() {
        return light[light.length - 2] & 0xff;
    }

    /** The light drops the link. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(mac);
    }
}
