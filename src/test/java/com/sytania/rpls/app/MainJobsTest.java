/*
 * Runs the app from LauncherActivity into MainActivity and checks what the user sees there: the
 * wallpaper, the drawer, the permission flow, the connection, a seat-data write with its progress
 * dialog, ControllerDialog's commands as SeatLight receives them, and the help screen. The static
 * launch, idle and MAC members are shared by the other screen tests in this package. Bluetooth
 * timing runs on the main looper's virtual clock, which idle advances.
 */
package com.sytania.rpls.app;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sytania.rpls.Bluetooth;
import com.sytania.rpls.R;
import com.sytania.rpls.dialog.ControllerDialog;
import com.sytania.rpls.model.Area;
import com.sytania.rpls.model.Hall;
import com.sytania.rpls.model.Seat;
import com.sytania.rpls.model.SeatLightData;
import com.sytania.rpls.protocol.Protocol;
import com.sytania.rpls.widget.ColorSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import standin.SeatLight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, light control and help through the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * Reading its first three bytes in reverse order gives the code "A1B2C3" that the tests pass
     * to connect3ByteInMac.
     */
    public static final String MAC = "C3:B2:A1:00:11:22";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    /** Starts the app as the launcher does, with the light stand-in advertising. */
    public static ActivityController<MainActivity> launch(Application app, boolean grant) {
        // With grant false, nothing is granted, so MainActivity has to ask for permissions itself.
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                    Manifest.permission.CAMERA);
        }
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The launcher screen must hand over to MainActivity; that intent is passed on so
        // MainActivity gets its extras.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Runs the main looper for that long; ButterKnife's clicks are enabled again by a post. */
    public static void idle(long millis) {
        // idleFor moves the virtual clock forward and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the window, as the phone does each frame, so the drawer's slide moves on. */
    private static void drawFrames(View root) {
        // The root must already be laid out, since a bitmap with zero width or height cannot be
        // created.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Three half-second rounds, each followed by a draw, let the drawer's animation finish.
        for (int i = 0; i < 3; i++) {
            idle(500);
            root.draw(new Canvas(bitmap));
        }
    }

    @After
    public void tearDown() {
        idle(10);
        // Guards against a test that failed before launching.
        if (main != null) main.destroy();
    }

    @Test
    public void startShowsMainScreenWithWallpaperAndDrawer() throws Exception {
        SeatLight.start(MAC);
        main = launch(app, true);
        MainActivity activity = main.get();
        ImageView background = activity.findViewById(R.id.background);
        // The wallpaper loads off the main thread, so this polls with real sleeps, up to about two
        // seconds.
        for (int i = 0; i < 100 && background.getDrawable() == null; i++) {
            idle(10);
            Thread.sleep(20);
        }
        assertNotNull(background.getDrawable());
        // Before any connection the scan button shows and the bottom controller button is hidden.
        assertEquals(View.VISIBLE, activity.buttonScan.getVisibility());
        assertEquals(View.INVISIBLE, activity.buttonBottomMenu.getVisibility());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        activity.findViewById(R.id.menu).performClick();
        drawFrames(activity.getWindow().getDecorView());
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        drawFrames(activity.getWindow().getDecorView());
        assertFalse(drawer.isDrawerVisible(Gravity.START));
    }

    @Test
    public void grantOnFirstLaunchRegistersConnectionDataAndTransfer() {
        SeatLight light = SeatLight.start(MAC);
        main = launch(app, false);
        MainActivity activity = main.get();
        // Launching without grants makes MainActivity request permissions with code 1000.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        // An interrupted request delivers empty results: refused, then asked again.
        activity.onRequestPermissionsResult(1000, new String[0], new int[0]);
        assertEquals("please set bluetooth permission", ShadowToast.getTextOfLatestToast());
        shadowOf(app).clearNextStartedActivities();
        // Empty results for code 1001 start no activity.
        activity.onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH);
        // Once granted, code 1000 with granted results turns the adapter on.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // A six-character code is accepted and starts the scan.
        assertTrue(Bluetooth.getInstance().connect3ByteInMac("A1B2C3", null));
        idle(3000);
        // The controller button appears once connected.
        assertEquals(View.VISIBLE, activity.buttonBottomMenu.getVisibility());

        // A seat and a single frame are queued before shouldWriteSeatLightData starts the write,
        // which needs both.
        Bluetooth.getInstance().setSeat(seat());
        SeatLightData frame = new SeatLightData();
        frame.setData("AQID");
        Bluetooth.getInstance().setLightDataList(Collections.singletonList(frame));
        Bluetooth.getInstance().shouldWriteSeatLightData();
        idle(10);
        // A progress dialog shows while the frames go out and closes when the write ends.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The light's last received frame is the animation command, so the write ends with it.
        assertEquals(Protocol.CMD_ANIMATION, light.getFrames().get(light.getFrames().size() - 1).getCmd());
    }

    /**
     * A minimal seat with no floor: hall id, area index 2, row 3, number 4.
     */
    static Seat seat() {
        Seat seat = new Seat();
        Hall hall = new Hall();
        hall.setId("h1");
        Area area = new Area();
        area.setAreaIndex(2);
        seat.setHall(hall);
        seat.setArea(area);
        seat.setRow("3");
        seat.setNo("4");
        return seat;
    }

    @Test
    public void controllerSendsColourBrightnessModeAndReaction() {
        SeatLight light = SeatLight.start(MAC);
        main = launch(app, true);
        Bluetooth.getInstance().connect3ByteInMac("A1B2C3", null);
        idle(3000);
        // Connected: the light was set all white at level 35.
        assertArrayEquals(new byte[]{-1, -1, -1}, light.getColor());
        assertEquals(35, light.getMode());

        main.get().findViewById(R.id.button_bottom_menu).performClick();
        ControllerDialog dialog = (ControllerDialog) ShadowDialog.getLatestDialog();
        ColorSeekBar hue = dialog.findViewById(R.id.colorSeekBar);
        ColorSeekBar brightness = dialog.findViewById(R.id.alphaSeekBar);
        // Brightness is set before hue, so the colour sent after the hue drag already carries half
        // brightness.
        drag(brightness, 0.5f);
        drag(hue, 1f / 3);
        idle(100);
        // Green at half brightness, always-on mode (1), reaction level low (0 | 0x80).
        assertEquals(0, light.getColor()[0]);
        // & 0xff reads the byte as unsigned; the tolerance of 1 allows 127 or 129 from rounding.
        assertEquals(128, light.getColor()[1] & 0xff, 1);
        assertEquals(0, light.getColor()[2]);
        assertEquals(1, light.getMode());
        assertEquals(0x80, light.getLevel());

        dialog.findViewById(R.id.flash).performClick();
        idle(100);
        // Choosing flash changes the mode to 4.
        assertEquals(4, light.getMode());

        dialog.findViewById(R.id.reactionH).performClick();
        idle(100);
        // 0x84 is 0x80 combined with the flash mode 4, while the level becomes 2.
        assertEquals(0x84, light.getMode());
        assertEquals(2, light.getLevel());
        // A reaction choice clears the flash radio button.
        assertFalse(((android.widget.RadioGroup) dialog.findViewById(R.id.radioGroup)).getCheckedRadioButtonId() == R.id.flash);
    }

    private static void drag(View bar, float fraction) {
        // The bar is laid out at 336x36 so that touch coordinates map to fixed positions.
        bar.layout(0, 0, 336, 36);
        // The track runs from x = 18 to 318, a 300-pixel span: a half gives 168 and a third gives
        // 118.
        float x = 18 + fraction * 300;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point make a tap that sets the bar's value there.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 18, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 18, 0));
    }

    @Test
    public void helpMenuOpensHelpScreen() {
        main = launch(app, true);
        main.get().findViewById(R.id.menu_help).performClick();
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The help screen's title comes from the same string as the menu entry.
        assertEquals(app.getString(R.string.homeMenuHelp), ((AppCompatTextView) activity.findViewById(R.id.title)).getText());
        activity.findViewById(R.id.back).performClick();
        // The back button finishes the help screen.
        assertTrue(activity.isFinishing());
    }
}
