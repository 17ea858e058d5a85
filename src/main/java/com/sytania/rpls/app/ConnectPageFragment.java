package com.sytania.rpls.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sytania.rpls.Bluetooth;
import com.sytania.rpls.event.ConnectPageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * One page of the connection screen. The prepare and fail pages bind their button to
 * onViewClicked, which shows the scan page and starts a new scan and connect.
 */
public class ConnectPageFragment extends BaseFragment {

    private final int layoutId;
    private Unbinder unbinder;

    /**
     * Subclasses pass their layout here. Each keeps a public no-argument constructor so the system
     * can recreate it.
     */
    ConnectPageFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    public void onViewClicked() {
        // This switches to the scan page first, then starts the scan and connect.
        EventBus.getDefault().post(new ConnectPageEvent(ConnectPageEvent.TYPE_SCAN));
        Bluetooth.getInstance().scanAndConnect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(layoutId, container, false);
        // The binding is released in onDestroyView, since the views go while the fragment may
        // stay.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
