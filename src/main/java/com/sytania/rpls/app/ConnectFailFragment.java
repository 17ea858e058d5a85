/*
 * The connection screen's fail page: a ConnectPageFragment built on the fragment_connect_fail
 * layout.
 */
package com.sytania.rpls.app;

import com.sytania.rpls.R;

public class ConnectFailFragment extends ConnectPageFragment {

    public ConnectFailFragment() {
        super(R.layout.fragment_connect_fail);
    }

    public static ConnectFailFragment newInstance() {
        return new ConnectFailFragment();
    }
}
