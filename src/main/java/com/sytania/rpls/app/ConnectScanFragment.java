/*
 * The connection screen's scan page: a ConnectPageFragment built on the fragment_connect_scan
 * layout.
 */
package com.sytania.rpls.app;

import com.sytania.rpls.R;

public class ConnectScanFragment extends ConnectPageFragment {

    public ConnectScanFragment() {
        super(R.layout.fragment_connect_scan);
    }

    public static ConnectScanFragment newInstance() {
        return new ConnectScanFragment();
    }
}
