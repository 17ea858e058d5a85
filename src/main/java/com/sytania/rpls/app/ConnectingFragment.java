/*
 * The connection screen's connecting page: a ConnectPageFragment built on the fragment_connecting
 * layout.
 */
package com.sytania.rpls.app;

import com.sytania.rpls.R;

public class ConnectingFragment extends ConnectPageFragment {

    public ConnectingFragment() {
        super(R.layout.fragment_connecting);
    }

    public static ConnectingFragment newInstance() {
        return new ConnectingFragment();
    }
}
