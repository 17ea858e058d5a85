/*
 * Tracks OkHttp calls started by a fragment so that all of them are cancelled when the fragment is
 * destroyed.
 */
package com.sytania.rpls.app;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class BaseFragment extends Fragment {

    private List<Call> callList;

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAll();
    }

    /**
     * Creates the list on first use even when c is null; null calls are never stored.
     */
    protected void addCall(Call c) {
        if (callList == null) {
            callList = new ArrayList<>();
        }
        if (c != null) {
            callList.add(c);
        }
    }

    protected void removeCall(Call c) {
        if (callList == null || c == null) {
            return;
        }
        callList.remove(c);
    }

    /**
     * Cancels every tracked call without clearing the list, so the calls stay referenced until the
     * fragment itself is released.
     */
    protected void cancelAll() {
        if (callList == null) {
            return;
        }
        for (Call call : callList) {
            call.cancel();
        }
    }
}
