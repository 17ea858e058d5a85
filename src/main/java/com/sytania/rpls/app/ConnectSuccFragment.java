/*
 * The connection screen's success page: a ConnectPageFragment built on the fragment_connect_succ
 * layout.
 */
package com.sytania.rpls.app;

import com.sytania.rpls.R;

public class ConnectSuccFragment extends ConnectPageFragment {

    public ConnectSuccFragment() {
        super(R.layout.fragment_connect_succ);
    }

    public static ConnectSuccFragment newInstance() {
        return new ConnectSuccFragment();
    }
}
