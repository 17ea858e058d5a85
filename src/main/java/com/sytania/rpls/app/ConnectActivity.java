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

    ConnectPrepareFragment prepareFragment;
    ConnectScanFragment scanFragment;
    ConnectingFragment connectingFragment;
    ConnectFailFragment failFragment;
    ConnectSuccFragment succFragment;
    Fragment currFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        ButterKnife.bind(this);

        title.setText(R.string.homeMenuConnect);
        background.setColorFilter(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_ATOP);
        MainActivity.showWallpager(this, background);

        // Registered before any fragment is shown so ConnectPageEvent posts are handled. It is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Restores references to fragments the manager kept, so showConnectStatusFragment reuses
        // them instead of adding duplicates under the same tag.
        if (savedInstanceState != null) {
            prepareFragment = (ConnectPrepareFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ConnectPrepareFragment");
            scanFragment = (ConnectScanFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ConnectScanFragment");
            connectingFragment = (ConnectingFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ConnectingFragment");
            failFragment = (ConnectFailFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ConnectFailFragment");
            succFragment = (ConnectSuccFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ConnectSuccFragment");
            currFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        }
        // Page codes: 1 prepare, 2 scan, 3 connecting, 4 fail, 5 success. An existing connection
        // opens directly on success.
        if (Bluetooth.getInstance().hadConnection()) {
            showConnectStatusFragment(5);
        } else {
            showConnectStatusFragment(1);
        }
        Bluetooth bluetooth = Bluetooth.getInstance();
        // Listeners are removed in onDestroy, so the singleton does not keep this activity alive.
        bluetooth.addCl(this);
        bluetooth.addSl(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectStatus(ConnectPageEvent event) {
        showConnectStatusFragment(event.getType());
    }

    /**
     * Detaches the current page and attaches the requested one in a single transaction. Detached
     * fragments stay added, so later switches only reattach them. An unknown status still detaches
     * the current page and shows nothing.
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
            case 1:
                if (prepareFragment == null) {
                    prepareFragment = ConnectPrepareFragment.newInstance();
                }
                if (!prepareFragment.isAdded()) {
                    ft.add(R.id.content, prepareFragment, "ConnectPrepareFragment");
                }
                ft.attach(prepareFragment);
                currFragment = prepareFragment;
                break;
            case 2:
                if (scanFragment == null) {
                    scanFragment = ConnectScanFragment.newInstance();
                }
                if (!scanFragment.isAdded()) {
                    ft.add(R.id.content, scanFragment, "ConnectScanFragment");
                }
                ft.attach(scanFragment);
                currFragment = scanFragment;
                break;
            case 3:
                if (connectingFragment == null) {
                    connectingFragment = ConnectingFragment.newInstance();
                }
                if (!connectingFragment.isAdded()) {
                    ft.add(R.id.content, connectingFragment, "ConnectingFragment");
                }
                ft.attach(connectingFragment);
                currFragment = connectingFragment;
                break;
            case 4:
                if (failFragment == null) {
                    failFragment = ConnectFailFragment.newInstance();
                }
                if (!failFragment.isAdded()) {
                    ft.add(R.id.content, failFragment, "ConnectFailFragment");
                }
                ft.attach(failFragment);
                currFragment = failFragment;
                break;
            case 5:
                if (succFragment == null) {
                    succFragment = ConnectSuccFragment.newInstance();
                }
                if (!succFragment.isAdded()) {
                    ft.add(R.id.content, succFragment, "ConnectSuccFragment");
                }
                ft.attach(succFragment);
                currFragment = succFragment;
                break;
            default:
                break;
        }
        // Page events also arrive while the screen is stopped, after its state was saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Maps Bluetooth connect codes to page codes: 4 to connecting, 5 to success, 6 to fail, 7 to
     * prepare. Other codes are ignored.
     */
    @Override
    public void onConnectChange(int status) {
        /**
         * 蓝牙连接状态更改
         */
        switch (status) {
            case 4:
                showConnectStatusFragment(3);
                break;
            case 5:
                showConnectStatusFragment(5);
                break;
            case 6:
                showConnectStatusFragment(4);
                break;
            case 7:
                showConnectStatusFragment(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScanChange(int status) {
        // Scan codes 1 to 3 all show the connecting page.
        switch (status) {
            case 1:
            case 2:
            case 3:
                showConnectStatusFragment(3);
                break;
            default:
                break;
        }
    }
}
