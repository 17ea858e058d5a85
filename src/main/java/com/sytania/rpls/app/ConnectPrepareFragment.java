/*
 * The connection screen's prepare page: a ConnectPageFragment built on the
 * fragment_connect_prepare layout.
 */
package com.sytania.rpls.app;

import com.sytania.rpls.R;

public class ConnectPrepareFragment extends ConnectPageFragment {

    public ConnectPrepareFragment() {
        super(R.layout.fragment_connect_prepare);
    }

    public static ConnectPrepareFragment newInstance() {
        return new ConnectPrepareFragment();
    }
}
