/*
 * Main screen of an app that drives a Bluetooth LE device through the Bluetooth singleton.
 * onCreate asks for location and Bluetooth permissions (request code 1000); once both are granted
 * it enables Bluetooth and registers this activity as the connect, receive and transfer listener.
 * Connection changes switch between the scan button and the bottom menu button, and a successful
 * connect also sends a delayed seat query and light command. Clicks go through onViewClicked to
 * dialogs, the QR scanner (after the camera permission, code 1001) or other screens. Battery
 * replies update the electric icon, and each WallpagerEvent reloads the background through
 * showWallpager, which other screens also call.
 */
package com.sytania.rpls.app;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galnenor.android.scanner.CaptureActivity;

import com.bumptech.glide.Glide;
import com.sytania.rpls.Bluetooth;
import com.sytania.rpls.R;
import com.sytania.rpls.SharedPreferenceHelper;
import com.sytania.rpls.dialog.ControllerDialog;
import com.sytania.rpls.dialog.SeatAlertDialogHelper;
import com.sytania.rpls.event.WallpagerEvent;
import com.sytania.rpls.model.Seat;
import com.sytania.rpls.protocol.Protocol;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements Bluetooth.OnConnectStateChangeListener, Bluetooth.OnReceiveDataListener, Bluetooth.OnTransAnimationListener {
    @BindView(R.id.seat)
    AppCompatImageView seat;
    @BindView(R.id.electric)
    AppCompatImageView electric;
    @BindView(R.id.background)
    AppCompatImageView background;
    @BindView(R.id.drawerLayout)
    DrawerLayout drawer;
    @BindView(R.id.drawerLayoutMenu)
    ConstraintLayout drawerMenu;
    @BindView(R.id.button_bottom_menu)
    FrameLayout buttonBottomMenu;
    @BindView(R.id.button_scan)
    AppCompatTextView buttonScan;
    @BindView(R.id.button_bottom_menu_bg)
    AppCompatImageView buttonBottomMenuBg;
    /**
     * Rebuilt on every seat click before it is shown, so it always holds the most recent seat
     * dialog; onDestroy cancels it.
     */
    private Dialog seatAlertDialog;
    /**
     * Built on the first bottom menu click and then reused; it is cancelled on back press, on any
     * connect change other than success, and in onDestroy.
     */
    private ControllerDialog controllerDialog;
    /**
     * Built on the first transfer start and then reused; it is dismissed when the transfer
     * finishes and on disconnect.
     */
    private ProgressDialog progressDialog;


    @OnClick({R.id.button_bottom_menu, R.id.button_scan, R.id.electric, R.id.menu, R.id.menu_connection, R.id.menu_image,
            R.id.menu_seat, R.id.menu_help, R.id.seat})
    public void onViewClicked(View view) {
        // Two cases have no break on purpose: menu_connection runs the scan case when there is no
        // connection, and menu_seat runs the seat case after closing the drawer.
        switch (view.getId()) {
            case R.id.button_bottom_menu:
                if (controllerDialog == null)
                    controllerDialog = new ControllerDialog(this);

                controllerDialog.show();
                break;
            case R.id.menu_connection:
                drawer.closeDrawer(Gravity.START);
                if (Bluetooth.getInstance().hadConnection()) {
                    startActivity(new Intent(MainActivity.this, ConnectActivity.class));
                    break;
                }
                // not connected yet: fall through to the scanner
            case R.id.button_scan:
                // If the permission is missing, request code 1001 makes onRequestPermissionsResult
                // open the scanner once access is granted.
                int scanPermission = PermissionChecker.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
                if (scanPermission == PermissionChecker.PERMISSION_GRANTED) {
                    startActivity(new Intent(MainActivity.this, CaptureActivity.class));
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.CAMERA}, 1001);
                }
                break;
            case R.id.electric:
                // The query is only written while connected; the CMD_ELECTRIC reply reaches
                // onReceive and updates the icon through showElectric.
                if (Bluetooth.getInstance().hadConnection()) {
                    Bluetooth.getInstance().writeDevice(Protocol.queryElectric());
                }
                break;
            case R.id.menu:
                drawer.openDrawer(Gravity.START);
                break;
            case R.id.menu_help:
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.menu_image:
                startActivity(new Intent(MainActivity.this, ImageActivity.class));
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.menu_seat:
                // No break follows, so the seat dialog logic below also runs for the drawer item.
                drawer.closeDrawer(Gravity.START);
            case R.id.seat:
                // There are three outcomes: with no connection, a hint with only an OK button;
                // connected but no seat (null or isSeat() false), an offer to open SeatActivity; a
                // seat set, its hall, floor, area, row and number with a re-enter button. Each
                // branch assigns seatAlertDialog before it is shown.
                if (!Bluetooth.getInstance().hadConnection()) {
                    seatAlertDialog = SeatAlertDialogHelper.create(MainActivity.this, getString(R.string.dialogConnectHint), null, null, getString(R.string.btnOK), null);
                } else {
                    Seat seat = Bluetooth.getInstance().getSeat();
                    if (seat == null || !seat.isSeat()) {
                        seatAlertDialog = SeatAlertDialogHelper.create(MainActivity.this, getString(R.string.dialogNoSeatHint), getString(R.string.btnSeatEnter), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(MainActivity.this, SeatActivity.class));
                            }
                        }, null, null);
                    } else {
                        seatAlertDialog = SeatAlertDialogHelper.createWithMsgView(MainActivity.this, seat.getHall().getHallName(), seat.getFloor().getFloorName(),
                                seat.getArea().getAreaName(), seat.getRow(), seat.getNo(), null, null, getString(R.string.btnReEnter), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(MainActivity.this, SeatActivity.class));
                                    }
                                }, null, null);
                    }
                }
                seatAlertDialog.show();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before showWallpager and the drawerMenu access below, because both use
        // bound fields.
        ButterKnife.bind(this);
        showWallpager(this, background);
        EventBus.getDefault().register(this);

        ViewGroup.LayoutParams lp = drawerMenu.getLayoutParams();
        if (lp != null) {
            // The drawer panel takes 66% of the screen width, truncated: 1080 px gives 712.8,
            // stored as 712.
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.66f);
            drawerMenu.setLayoutParams(lp);
        }
        // Glide plays the animated GIF from the assets into the bottom menu background.
        Glide.with(this)
                .load("file:///android_asset/btn_bottom_menu.gif")
                .into(buttonBottomMenuBg);


        // The request is made if either permission is missing. When both are already granted,
        // Bluetooth is set up right away. Without BLE support only a toast is shown and this
        // activity registers no Bluetooth listeners.
        if (PermissionChecker.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH}, 1000);
        } else {
            if (Bluetooth.getInstance().isSupportBle()) {
                Bluetooth.getInstance().enable();
                Bluetooth.getInstance().addCl(this);
                Bluetooth.getInstance().addRl(this);
                // The grant path in onRequestPermissionsResult registers the same three listeners.
                Bluetooth.getInstance().setOnTransAnimationListener(this);
            } else {
                Toast.makeText(MainActivity.this, "don't support bluetooth LE", Toast.LENGTH_SHORT).show();
            }
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1000 repeats the Bluetooth setup from onCreate once both permissions are granted.
        // Code 1001 opens the scanner only on a grant, and a refusal does nothing.
        switch (requestCode) {
            case 1000:
                // Indexes 0 and 1 follow the order of the array passed with request code 1000.
                // An interrupted request delivers empty arrays, which counts as refused.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (Bluetooth.getInstance().isSupportBle()) {
                        Bluetooth.getInstance().enable();
                        Bluetooth.getInstance().addCl(this);
                        Bluetooth.getInstance().addRl(this);
                        Bluetooth.getInstance().setOnTransAnimationListener(this);
                    } else {
                        Toast.makeText(MainActivity.this, "don't support bluetooth LE", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "please set bluetooth permission", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(MainActivity.this, CaptureActivity.class));
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Bluetooth.destroy() runs before anything else is released, then the bus registration and
        // each dialog that was created, so no dialog window outlives the activity.
        Bluetooth.getInstance().destroy();

        EventBus.getDefault().unregister(this);
        if (seatAlertDialog != null) seatAlertDialog.cancel();
        if (progressDialog != null) progressDialog.cancel();
        if (controllerDialog != null) controllerDialog.cancel();
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, because it writes to the background ImageView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWallpagerChange(WallpagerEvent event) {
        showWallpager(this, background);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then an open controller dialog, and only then leaves the
        // screen.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (controllerDialog != null && controllerDialog.isShowing()) {
            controllerDialog.cancel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shared with other screens. Loads the wallpaper URI saved under KEY_WALLPAGER, or the
     * bundled asset when none is saved. Null arguments are ignored.
     */
    public static void showWallpager(Context context, ImageView imageView) {
        if (context == null || imageView == null) return;

        String defUri = "file:///android_asset/background/bg_logo.jpg";
        String uri = SharedPreferenceHelper.getStringValue(context.getApplicationContext(), SharedPreferenceHelper.KEY_WALLPAGER, defUri);
        // The saved value or the default URI is loaded into the view; Glide.with(context) ties the
        // request to that context.
        Glide.with(context).load(uri).into(imageView);
    }

    @Override
    public void onConnectChange(int type) {
        // A successful connect shows the bottom menu; every other type resets the UI to the scan
        // state, and a disconnect also clears the battery, seat and transfer state.
        if (type == Bluetooth.STATUE_CONNECT_SUCC) {
            // The two-second delay runs on Bluetooth's handler. The connection is checked again
            // when the delay ends because it may have dropped in the meantime. The seat query is
            // written before the light command.
            Bluetooth.getInstance().handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Bluetooth.getInstance().hadConnection()) {
                        Bluetooth.getInstance().writeDevice(Protocol.querySeat());
                        //开机全部置白 35级亮度 立即生效
                        byte color[] = Protocol.RGB888ToByteWithPercent(0xffffffff, 1.0f);
                        byte[] data = Protocol.controlLight2(color, (byte) 35, (byte) 0x80, (byte) 0x80);
                        Bluetooth.getInstance().writeDevice(data);
                    }
                }
            }, 2000);

            // Connected: the scan button is hidden and the controller button shown.
            buttonScan.setVisibility(View.INVISIBLE);
            buttonBottomMenu.setVisibility(View.VISIBLE);
        } else {

            buttonScan.setVisibility(View.VISIBLE);
            buttonBottomMenu.setVisibility(View.INVISIBLE);
            // Any state other than success closes the controller dialog, because its commands need
            // a live connection.
            if (controllerDialog != null) controllerDialog.cancel();
            if (type == Bluetooth.STATUE_DISCONNECT) {
                electric.setImageResource(R.mipmap.icon_electric_zero);
                seat.setImageResource(R.mipmap.icon_seat_def);
                // A transfer cut short by the disconnect would otherwise leave the progress dialog
                // on screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (Bluetooth.getInstance().transAnimData()) {
                    Toast.makeText(MainActivity.this, R.string.toastAnimationError, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onReceive(Protocol.ParseData data) {
        // Only CMD_ELECTRIC is handled; every other command is ignored. A null or empty payload is
        // dropped, and only its first byte is used.
        switch (data.getCmd()) {
            // battery level reply
            case Protocol.CMD_ELECTRIC: {
                byte battery[] = data.getData();
                if (battery == null || battery.length <= 0) return;
                showElectric(battery[0]);
            }
            break;

        }
    }

    /**
     * Icon bands by percent: up to 20 less, 21 to 59 half, 60 to 89 halp_more, 90 and above full.
     * For example 60 falls in the third band and 20 in the first.
     */
    private void showElectric(byte p) {
        // The byte is read as a signed percent: 0x50 is 80, and bytes above 0x7F come out negative
        // and show the low icon.
        int percent = p;
        if (percent <= 20) {
            electric.setImageResource(R.mipmap.icon_electric_less);
        } else if (percent < 60) {
            electric.setImageResource(R.mipmap.icon_electric_half);
        } else if (percent < 90) {
            electric.setImageResource(R.mipmap.icon_electric_halp_more);
        } else {
            electric.setImageResource(R.mipmap.icon_electric_full);
        }
    }


    /**
     * Static helper for other screens. cmd fills the controlLight2 slot where onConnectChange
     * passes 35, subCode gets its high bit set (0x05 becomes 0x85), and the last byte is always
     * 0x80.
     */
    public static void writeProtocolData(byte cmd, byte subCode, byte[] byteData) {
        byte[] data = Protocol.controlLight2(byteData, cmd, (byte) (subCode | 0x80), (byte) 0x80);
        Bluetooth.getInstance().writeDevice(data);
    }

    @Override
    public void onTransStarted() {
        // Posted with runOnUiThread so the callback may come from any thread. The dialog is built
        // once, can't be closed by a touch outside it, and is shown again on each later transfer.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(MainActivity.this, null, "transmitting");
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.show();
            }
        });
    }

    @Override
    public void onTransFinished() {
        // Dismissed rather than cancelled and left in the field, so onTransStarted can show the
        // same dialog again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
