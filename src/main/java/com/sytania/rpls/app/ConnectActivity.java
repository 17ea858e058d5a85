/*
 * Shows the Bluetooth connection flow as one of five full-screen pages inside R.id.content. Page
 * changes come from three sources that all go through showConnectStatusFragment: ConnectPageEvent
 * posts on the EventBus, connect-state callbacks and scan-state callbacks from the Bluetooth
 * singleton. Each page fragment is created once and then detached and reattached rather than
 * replaced. The five references are saved and restored across recreation so existing instances are
 * reused. Registration with the bus and with Bluetooth happens in onCreate and is undone in
 * onDestroy.
 */
package com.sytania.rpls.app;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytania.rpls.Bluetooth;
import com.sytania.rpls.R;
import com.sytania.rpls.event.ConnectPageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectActivity extends AppCompatActivity implements Bluetooth.OnConnectStateChangeListener,
        Bluetooth.OnScanStateChangeListener {

    @BindView(R.id.title)
    AppCompatTextView title;
    @BindView(R.id.background)
    AppCompatImageView background;

    /**
     * Each page is created lazily the first time its status is shown and kept for the activity's
     * lifetime.
     */
    ConnectPrepareFragment prepareFragment;
    ConnectScanFragment scanFragment;
    ConnectingFragment connectingFragment;
    ConnectFailFragment failFragment;
    ConnectSuccFragment succFragment;
    /**
     * The page currently attached; showConnectStatusFragment detaches it before attaching the next
     * one.
     */
    Fragment currFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        ButterKnife.bind(this);

        title.setText(R.string.homeMenuConnect);
        // Darkens the wallpaper image with a translucent black overlay so the page text stays
        // readable.
        background.setColorFilter(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_ATOP);
        MainActivity.showWallpager(this, background);

        // Registered before the first page is shown; events for this activity are delivered on the
        // main thread.
        EventBus.getDefault().register(this);
        if (savedInstanceState != null) {
            // Restores the page fragments by the keys written in onSaveInstanceState. A key that
            // was never saved gives null, and that page is created again on demand.
            prepareFragment = (ConnectPrepareFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ConnectPrepareFragment");
            scanFragment = (ConnectScanFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ConnectScanFragment");
            connectingFragment = (ConnectingFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ConnectingFragment");
            failFragment = (ConnectFailFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ConnectFailFragment");
            succFragment = (ConnectSuccFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ConnectSuccFragment");
            // Whatever fragment sits in the container after recreation is taken as the current
            // page.
            currFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        }
        // An existing connection opens directly on success.
        if (Bluetooth.getInstance().hadConnection()) {
            showConnectStatusFragment(ConnectPageEvent.TYPE_CONNECT_SUCC);
        } else {
            showConnectStatusFragment(ConnectPageEvent.TYPE_PREPARE);
        }
        Bluetooth bluetooth = Bluetooth.getInstance();
        // The connect and scan listeners are added after the initial page is shown, and removed in
        // onDestroy so the singleton stops calling this activity once it is destroyed.
        bluetooth.addCl(this);
        bluetooth.addSl(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only pages that were created are saved, and the keys used here must match those read in
        // onCreate.
        if (prepareFragment != null) {
            getSupportFragmentManager().putFragment(outState, "ConnectPrepareFragment", prepareFragment);
        }
        if (scanFragment != null) {
            getSupportFragmentManager().putFragment(outState, "ConnectScanFragment", scanFragment);
        }
        if (connectingFragment != null) {
            getSupportFragmentManager().putFragment(outState, "ConnectingFragment", connectingFragment);
        }
        if (failFragment != null) {
            getSupportFragmentManager().putFragment(outState, "ConnectFailFragment", failFragment);
        }
        if (succFragment != null) {
            getSupportFragmentManager().putFragment(outState, "ConnectSuccFragment", succFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bluetooth bluetooth = Bluetooth.getInstance();
        bluetooth.removeCl(this);
        bluetooth.removeSl(this);
        // Balances the register in onCreate; until this call, EventBus keeps a reference to this
        // subscriber.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The back view only closes the screen; no Bluetooth connection call is made here.
     */
    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectStatus(ConnectPageEvent event) {
        showConnectStatusFragment(event.getType());
    }

    /**
     * Switches the visible page in one transaction: detach the current page, add the target under
     * its tag if it is not yet in the manager, then attach it. Detaching keeps a fragment in the
     * manager with its view destroyed, so returning to a page reuses the same instance. Showing
     * the page that is already current detaches and reattaches it in the same transaction.
     */
    private void showConnectStatusFragment(int status) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After recreation currFragment is the restored attached page, so the first switch detaches
        // it.
        if (currFragment != null) {
            ft.detach(currFragment);
        }
        switch (status) {
            case ConnectPageEvent.TYPE_PREPARE:
                if (prepareFragment == null) {
                    prepareFragment = ConnectPrepareFragment.newInstance();
                }
                // isAdded guards against adding the same fragment twice, which throws. Restored
                // instances are already added, so they are only attached.
                if (!prepareFragment.isAdded()) {
                    ft.add(R.id.content, prepareFragment, "ConnectPrepareFragment");
                }
                ft.attach(prepareFragment);
                currFragment = prepareFragment;
                break;
            case ConnectPageEvent.TYPE_SCAN:
                if (scanFragment == null) {
                    scanFragment = ConnectScanFragment.newInstance();
                }
                if (!scanFragment.isAdded()) {
                    ft.add(R.id.content, scanFragment, "ConnectScanFragment");
                }
                ft.attach(scanFragment);
                currFragment = scanFragment;
                break;
            case ConnectPageEvent.TYPE_CONNECTING:
                if (connectingFragment == null) {
                    connectingFragment = ConnectingFragment.newInstance();
                }
                if (!connectingFragment.isAdded()) {
                    ft.add(R.id.content, connectingFragment, "ConnectingFragment");
                }
                ft.attach(connectingFragment);
                currFragment = connectingFragment;
                break;
            case ConnectPageEvent.TYPE_CONNECT_FAIL:
                if (failFragment == null) {
                    failFragment = ConnectFailFragment.newInstance();
                }
                if (!failFragment.isAdded()) {
                    ft.add(R.id.content, failFragment, "ConnectFailFragment");
                }
                ft.attach(failFragment);
                currFragment = failFragment;
                break;
            case ConnectPageEvent.TYPE_CONNECT_SUCC:
                if (succFragment == null) {
                    succFragment = ConnectSuccFragment.newInstance();
                }
                if (!succFragment.isAdded()) {
                    ft.add(R.id.content, succFragment, "ConnectSuccFragment");
                }
                ft.attach(succFragment);
                currFragment = succFragment;
                break;
            // An unknown status still commits the detach, leaving the content area empty while
            // currFragment still names the detached page.
            default:
                break;
        }
        // Page events also arrive while the screen is stopped, after its state was saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Maps Bluetooth connect states to pages: connect start to connecting, success to success, fail
     * to fail, disconnect to prepare. Other states are ignored.
     */
    @Override
    public void onConnectChange(int status) {
        /**
         * 蓝牙连接状态更改
         */
        switch (status) {
            case Bluetooth.STATUE_CONNECT_START:
                showConnectStatusFragment(ConnectPageEvent.TYPE_CONNECTING);
                break;
            case Bluetooth.STATUE_CONNECT_SUCC:
                showConnectStatusFragment(ConnectPageEvent.TYPE_CONNECT_SUCC);
                break;
            case Bluetooth.STATUE_CONNECT_FAIL:
                showConnectStatusFragment(ConnectPageEvent.TYPE_CONNECT_FAIL);
                break;
            case Bluetooth.STATUE_DISCONNECT:
                showConnectStatusFragment(ConnectPageEvent.TYPE_PREPARE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScanChange(int status) {
        // Every scan state shows the connecting page.
        switch (status) {
            case Bluetooth.STATUE_SCAN_STARTE:
            case Bluetooth.STATUE_SCANNING:
            case Bluetooth.STATUE_SCANNED:
                showConnectStatusFragment(ConnectPageEvent.TYPE_CONNECTING);
                break;
            default:
                break;
        }
    }
}
