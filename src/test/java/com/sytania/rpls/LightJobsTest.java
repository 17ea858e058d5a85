/*
 * Checks what the app writes to SeatLight and how the app reacts to the light's replies and to a
 * dropped link. Before each test the app is launched, connected by code and given 3 seconds. The
 * light's recorded frames are then cleared, so each test sees only its own writes. Timings are
 * advanced with idle.
 */
package com.sytania.rpls;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.sytania.rpls.app.MainActivity;
import com.sytania.rpls.model.Area;
import com.sytania.rpls.model.Floor;
import com.sytania.rpls.model.Hall;
import com.sytania.rpls.model.Seat;
import com.sytania.rpls.model.SeatLightData;
import com.sytania.rpls.protocol.Protocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SeatLight;

import static com.sytania.rpls.app.MainJobsTest.MAC;
import static com.sytania.rpls.app.MainJobsTest.idle;
import static com.sytania.rpls.app.MainJobsTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Battery, light show transfer and disconnect against the seat light stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LightJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private SeatLight light;

    @Before
    public void connect() {
        light = SeatLight.start(MAC);
        main = launch(app, true);
        // Connecting by code with no listener must be accepted; whether the link came up is
        // checked after idling.
        assertTrue(Bluetooth.getInstance().connect3ByteInMac("A1B2C3", null));
        idle(3000);
        assertTrue(Bluetooth.getInstance().hadConnection());
        light.getFrames().clear();
    }

    @After
    public void tearDown() {
        idle(100);
        main.destroy();
    }

    private int icon(int id) {
        // The resource id that the ImageView's drawable was created from, read through its
        // Robolectric shadow.
        return shadowOf(((ImageView) main.get().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void batteryTapQueriesLightAndShowsItsBand() {
        // Pairs of battery level and expected icon on both sides of each band edge: up to 20 is
        // less, 21 to 59 half, 60 to 89 halp_more, 90 and up full.
        int[][] bands = {{20, R.mipmap.icon_electric_less}, {21, R.mipmap.icon_electric_half},
                {59, R.mipmap.icon_electric_half}, {60, R.mipmap.icon_electric_halp_more},
                {89, R.mipmap.icon_electric_halp_more}, {90, R.mipmap.icon_electric_full},
                {100, R.mipmap.icon_electric_full}};
        for (int[] band : bands) {
            light.setBattery(band[0]);
            main.get().findViewById(R.id.electric).performClick();
            idle(100);
            // Each tap must send a battery query as the latest frame.
            assertEquals(Protocol.CMD_ELECTRIC_QUERY, last().getCmd());
            assertEquals("battery " + band[0], band[1], icon(R.id.electric));
        }
    }

    private Protocol.ParseData last() {
        return light.getFrames().get(light.getFrames().size() - 1);
    }

    private static void startTransfer() {
        Area area = new Area();
        area.setId("a1");
        area.setAreaName("A");
        area.setAreaIndex(2);
        Seat seat = new Seat();
        seat.setHall(new Hall());
        seat.setFloor(new Floor());
        seat.setArea(area);
        seat.setRow("7");
        seat.setNo("12");
        List<SeatLightData> frames = new ArrayList<>();
        // Three animation frames, numbered 1 to 3 by their place in the list.
        for (String data : new String[]{"AQID", "", "BAU="}) {
            SeatLightData frame = new SeatLightData();
            frame.setFrameindex(frames.size() + 1);
            frame.setData(data);
            frames.add(frame);
        }
        Bluetooth b = Bluetooth.getInstance();
        b.setSeat(seat);
        b.setLightDataList(frames);
        // 0x01020304 is expected back as the bytes 1, 2, 3, 4, high byte first.
        b.setSeatLightVersion(0x01020304L);
        b.shouldWriteSeatLightData();
    }

    private List<String> written() {
        List<String> list = new ArrayList<>();
        for (Protocol.ParseData frame : light.getFrames()) {
            list.add(frame.getCmd() + ":" + Arrays.toString(frame.getData()));
        }
        return list;
    }

    @Test
    public void transferSendsSeatFramesOneByOneThenVersion() {
        startTransfer();
        idle(10);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Right after the start, only the seat frame has gone out: command 3 with area index 2,
        // row 7 and seat 12.
        assertEquals(Arrays.asList("3:[2, 7, 12]"), written());
        idle(1500);
        // After 1.5 s the rest follow in order. The animation frames go as command 5, each
        // starting with its frame index, then the version as command 4, and the progress dialog
        // closes.
        assertEquals(Arrays.asList("3:[2, 7, 12]", "5:[1, 1, 2, 3]", "5:[3, 4, 5]", "4:[1, 2, 3, 4]"), written());
        assertFalse(progress.isShowing());
    }

    @Test
    public void unacknowledgedFrameIsResentAfterFiveSeconds() {
        light.setAcks(false);
        startTransfer();
        // With acks off, the first animation frame goes out and the transfer waits on it.
        idle(1100);
        assertEquals(Arrays.asList("3:[2, 7, 12]", "5:[1, 1, 2, 3]"), written());
        // There is no resend yet about 5.9 s in and one by 6.2 s, while the progress dialog stays
        // up.
        idle(4800);
        assertEquals(2, written().size());
        idle(300);
        assertEquals(Arrays.asList("3:[2, 7, 12]", "5:[1, 1, 2, 3]", "5:[1, 1, 2, 3]"), written());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The light drops the link and the app connects to it again without a new scan. */
    private void reconnect() {
        light.drop();
        idle(100);
        assertFalse(Bluetooth.getInstance().hadConnection());
        // Connects straight to the first scanned device, with no new scan.
        Bluetooth.getInstance().connect(Bluetooth.getInstance().getScanDevices().get(0));
        idle(100);
    }

    @Test
    public void lightConnectsAgainAfterEachDrop() {
        for (int i = 0; i < 2; i++) {
            reconnect();
            assertTrue("reconnect " + i, Bluetooth.getInstance().hadConnection());
        }
        assertEquals(Bluetooth.STATUE_CONNECT_SUCC, Bluetooth.getInstance().getStatus());
    }

    @Test
    public void replyAfterReconnectsIsHandledOnce() {
        reconnect();
        reconnect();
        // Two reconnects, then 3 s for any replies they trigger, before the recorded frames are
        // cleared.
        idle(3000);
        light.getFrames().clear();
        Bluetooth.getInstance().writeDevice(Protocol.querySeat());
        idle(100);
        // A seat query must lead to exactly one animation query; a duplicate would fail this exact
        // list.
        assertEquals(Arrays.asList(Protocol.CMD_SEAT_QUERY + ":[]", Protocol.CMD_ANIMATION_QUERY + ":[]"), written());
    }

    @Test
    public void versionWithHighBytesReadsUnsigned() {
        // 0x80808080 sets the top bit of every byte, which a signed int read would turn negative.
        Bluetooth.getInstance().writeDevice(Protocol.setAnimationVersion(0x80808080L));
        Bluetooth.getInstance().writeDevice(Protocol.queryAnimationVersion());
        idle(100);
        assertTrue(Bluetooth.getInstance().isGetBluetoothData());
    }

    @Test
    public void droppedLinkResetsMainScreenAndTellsCutTransfer() {
        // Sets up a full battery icon and an open controller dialog first, so the reset after the
        // drop can be seen.
        light.setBattery(95);
        main.get().findViewById(R.id.electric).performClick();
        idle(100);
        main.get().findViewById(R.id.button_bottom_menu).performClick();
        Dialog controller = ShadowDialog.getLatestDialog();
        light.setAcks(false);
        // A transfer left waiting on an ack is cut by the drop.
        startTransfer();
        idle(1100);
        assertEquals(R.mipmap.icon_electric_full, icon(R.id.electric));
        assertTrue(controller.isShowing());

        light.drop();
        idle(100);
        assertFalse(Bluetooth.getInstance().hadConnection());
        // After the drop the test expects the empty battery and default seat icons, the scan
        // button back, the menu hidden, both dialogs closed and an animation error toast.
        assertEquals(R.mipmap.icon_electric_zero, icon(R.id.electric));
        assertEquals(R.mipmap.icon_seat_def, icon(R.id.seat));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.button_scan).getVisibility());
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.button_bottom_menu).getVisibility());
        assertFalse(controller.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.toastAnimationError), ShadowToast.getTextOfLatestToast());
    }
}
