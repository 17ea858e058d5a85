// Stand-in for FastBle (com.clj.fastble): the scan events both scan callbacks share.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

public interface BleScanListener {
    void onScanStarted(boolean success);

    void onScanning(BleDevice bleDevice);
}
