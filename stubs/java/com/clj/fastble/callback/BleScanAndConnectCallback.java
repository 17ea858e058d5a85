// Stand-in for FastBle (com.clj.fastble): callback of BleManager.scanAndConnect (scan events, then those of the connection).
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

public abstract class BleScanAndConnectCallback extends BleGattCallback implements BleScanListener {
    public abstract void onScanFinished(BleDevice scanResult);
}
