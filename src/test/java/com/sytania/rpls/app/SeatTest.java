/*
 * Drives SeatActivity's hall and seat pickers, its confirm page and the light-show download
 * against SeatServer, connecting SeatLight when frames must reach the light. Server replies come
 * back on OkHttp's threads and are posted to the main looper, so the helpers poll with real sleeps
 * and run due tasks with idle(0). Wheels are turned by slow synthetic drags. setUp starts the
 * server before each test, and some tests stop it midway to force failures or late replies.
 * tearDown destroys the screens and clears the seat held by the Bluetooth singleton, so each test
 * starts with no seat.
 */
package com.sytania.rpls.app;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.sytania.rpls.Bluetooth;
import com.sytania.rpls.R;
import com.sytania.rpls.dialog.HallPickerDialog;
import com.sytania.rpls.dialog.SeatPickerDialog;
import com.sytania.rpls.event.SeatEvent;
import com.sytania.rpls.http.OKHttpManager;
import com.sytania.rpls.model.Area;
import com.sytania.rpls.model.Floor;
import com.sytania.rpls.model.Hall;
import com.sytania.rpls.model.Seat;
import com.sytania.rpls.model.SeatLightData;
import com.sytania.rpls.protocol.Protocol;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.Dispatcher;
import standin.SeatLight;
import standin.SeatServer;

import static com.sytania.rpls.app.MainJobsTest.MAC;
import static com.sytania.rpls.app.MainJobsTest.idle;
import static com.sytania.rpls.app.MainJobsTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seat choice and the light show download through SeatActivity and the seat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SeatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private ActivityController<SeatActivity> seatScreen;

    @Before
    public void setUp() throws Exception {
        // Started before each test, since several tests stop it partway.
        SeatServer.start();
    }

    @After
    public void tearDown() {
        // idle(0) runs only tasks that are already due, before the screens are destroyed.
        idle(0);
        if (seatScreen != null) seatScreen.destroy();
        if (main != null) main.destroy();
        // The Bluetooth singleton keeps its seat across tests unless cleared here.
        Bluetooth.getInstance().setSeat(null);
    }

    private SeatLight connect() {
        SeatLight light = SeatLight.start(MAC);
        main = launch(app, true);
        Bluetooth.getInstance().connect3ByteInMac("A1B2C3", null);
        // Three virtual seconds cover the scan and the connection.
        idle(3000);
        assertTrue(Bluetooth.getInstance().hadConnection());
        return light;
    }

    private SeatActivity open() {
        // The previous screen is destroyed first, so only one SeatActivity is listening at a time.
        if (seatScreen != null) seatScreen.destroy();
        seatScreen = Robolectric.buildActivity(SeatActivity.class).setup();
        return seatScreen.get();
    }

    /** Waits for the server's reply to reach the wheel: shown and filled. */
    private static void ready(WheelView wheel) throws InterruptedException {
        // Both conditions are needed: a visible wheel can still hold the last hall's items, and a
        // filled wheel can still be hidden while it loads. The loop is capped near five seconds.
        for (int i = 0; i < 250 && !(wheel.getVisibility() == View.VISIBLE && wheel.getAdapter().getItemsCount() > 0); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertTrue(wheel.getAdapter().getItemsCount() > 0);
    }

    /** A slow finger drag up by the given number of rows (40dp each). */
    private static void drag(WheelView wheel, int rows) {
        // y runs from 200 to 200 - rows*40*density; a negative row count drags downward, toward
        // earlier items.
        float y = 200, to = y - rows * 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The move comes a second after the down and the release a second after that, so the wheel
        // settles without a fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, to, 0));
    }

    private static String text(SeatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForToast() throws InterruptedException {
        // Polls until at least one toast has been shown, capped near five seconds.
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    /** Waits until the seat server's calls are answered; their replies wait on the main looper. */
    private static void awaitCalls() throws InterruptedException {
        Dispatcher calls = OKHttpManager.getInstance().getClient().dispatcher();
        // Nothing is idled inside this loop, so finished replies wait on the main looper until the
        // caller runs it.
        for (int i = 0; i < 250 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
    }

    /** Picks the wheel's next item, then the first again with the server down, and waits for both replies. */
    private static void pickNextThenBackWithServerDown(WheelView wheel) throws InterruptedException {
        drag(wheel, 1);
        awaitCalls();
        // Stopping the server here makes the request sent by the next drag fail.
        SeatServer.stop();
        drag(wheel, -1);
        awaitCalls();
        // This single idle delivers the late reply and the failure together, as the screen would
        // meet them.
        idle(10);
    }

    /** Picks Moon Theatre 1F, area Pit, row 2, number 3 and completes: the confirm page shows. */
    private SeatActivity choose() throws InterruptedException {
        SeatActivity activity = open();
        chooseHall(activity);
        pickSeat(activity);
        // Completing with a full hall and seat choice switches the screen to the confirm page.
        activity.findViewById(R.id.seat_complete).performClick();
        idle(10);
        return activity;
    }

    /** Opens the hall picker and waits for the halls and the first hall's floors. */
    private static HallPickerDialog openHallPicker(SeatActivity activity) throws InterruptedException {
        // Tapping the performance text opens the hall picker.
        activity.findViewById(R.id.performance_text).performClick();
        HallPickerDialog halls = (HallPickerDialog) ShadowDialog.getLatestDialog();
        ready((WheelView) halls.findViewById(R.id.wheelHall));
        ready((WheelView) halls.findViewById(R.id.wheelFloor));
        return halls;
    }

    /** Opens the seat picker and waits for the first area's rows and the first row's numbers. */
    private static SeatPickerDialog openSeatPicker(SeatActivity activity) throws InterruptedException {
        activity.findViewById(R.id.seat_text).performClick();
        SeatPickerDialog seats = (SeatPickerDialog) ShadowDialog.getLatestDialog();
        // Waiting only on the number wheel is enough, because numbers are requested after the rows
        // arrive.
        ready((WheelView) seats.findViewById(R.id.wheelNo));
        return seats;
    }

    private static void chooseHall(SeatActivity activity) throws InterruptedException {
        HallPickerDialog halls = openHallPicker(activity);
        WheelView hallWheel = halls.findViewById(R.id.wheelHall);
        WheelView floorWheel = halls.findViewById(R.id.wheelFloor);
        assertEquals("Star Arena", hallWheel.getAdapter().getItem(0).toString());
        drag(hallWheel, 1);
        // The floor wheel hides while the new hall's floors load.
        assertEquals(View.INVISIBLE, floorWheel.getVisibility());
        ready(floorWheel);
        // Every floor shown belongs to the hall just picked, H2.
        assertEquals("H2", ((Floor) floorWheel.getAdapter().getItem(0)).getHallId());
        halls.findViewById(R.id.complete).performClick();
        idle(10);
        // The label joins hall and floor with two spaces.
        assertEquals("Moon Theatre  1F", text(activity, R.id.performance_text));
    }

    private static void pickSeat(SeatActivity activity) throws InterruptedException {
        SeatPickerDialog seats = openSeatPicker(activity);
        WheelView areaWheel = seats.findViewById(R.id.wheelArea);
        WheelView rowWheel = seats.findViewById(R.id.wheelRow);
        WheelView noWheel = seats.findViewById(R.id.wheelNo);
        assertEquals("Stalls", areaWheel.getAdapter().getItem(0).toString());
        // The first row of the first area has ten numbers.
        assertEquals(10, noWheel.getAdapter().getItemsCount());
        drag(areaWheel, 1);
        ready(noWheel);
        assertEquals(2, rowWheel.getAdapter().getItemsCount());
        drag(rowWheel, 1);
        ready(noWheel);
        // Pit's second row holds three numbers.
        assertEquals(3, noWheel.getAdapter().getItemsCount());
        // Two rows up from the first selects the third number, 3.
        drag(noWheel, 2);
        seats.findViewById(R.id.complete).performClick();
        idle(10);
        assertEquals("Pit  2  3", text(activity, R.id.seat_text));
    }

    @Test
    public void seatIconWithoutSeatOffersToEnterOne() {
        connect();
        main.get().findViewById(R.id.seat).performClick();
        idle(10);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The cancel-side button is labelled with the enter-seat text, and tapping it opens
        // SeatActivity.
        assertEquals(app.getString(R.string.btnSeatEnter), ((TextView) alert.findViewById(R.id.dialog_cancel)).getText().toString());
        alert.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(alert.isShowing());
        assertEquals(SeatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seatEventWhileStoppedShowsItsPageOnReturn() {
        main = launch(app, true);
        SeatActivity activity = open();
        // The event arrives while the state is saved and the screen is stopped, so the page can
        // only change after it resumes.
        seatScreen.pause().saveInstanceState(new Bundle()).stop();
        EventBus.getDefault().post(new SeatEvent(SeatEvent.TYPE_CONFIRM));
        seatScreen.start().resume();
        idle(10);
        // The confirm page's hall field exists only once that page is shown.
        assertNotNull(activity.findViewById(R.id.info_hall));
    }

    @Test
    public void hallPickerReturnsNoFloorOfAnotherHall() throws Exception {
        main = launch(app, true);
        SeatActivity activity = open();
        HallPickerDialog halls = openHallPicker(activity);
        WheelView hallWheel = halls.findViewById(R.id.wheelHall);
        // Moon Theatre's floors arrive late, after Star Arena is picked again and its floors fail.
        pickNextThenBackWithServerDown(hallWheel);
        halls.findViewById(R.id.complete).performClick();
        idle(10);
        // The late floors of the other hall are not used, so only the hall name is shown, with no
        // floor.
        assertEquals("Star Arena", text(activity, R.id.performance_text));
    }

    @Test
    public void seatPickerDropsRowsAndNumbersOfAnotherArea() throws Exception {
        main = launch(app, true);
        SeatActivity activity = open();
        chooseHall(activity);
        SeatPickerDialog seats = openSeatPicker(activity);
        WheelView areaWheel = seats.findViewById(R.id.wheelArea);
        WheelView rowWheel = seats.findViewById(R.id.wheelRow);
        WheelView noWheel = seats.findViewById(R.id.wheelNo);
        // Pit's rows arrive late, after Stalls is picked again and its rows fail.
        pickNextThenBackWithServerDown(areaWheel);
        // The late rows of the other area are not shown, and no numbers follow them.
        assertEquals(0, rowWheel.getAdapter().getItemsCount());
        assertEquals(0, noWheel.getAdapter().getItemsCount());
    }

    @Test
    public void newHallDropsTheSeatPickedInTheOldOne() throws Exception {
        connect();
        SeatActivity activity = open();
        chooseHall(activity);
        pickSeat(activity);
        HallPickerDialog halls = openHallPicker(activity);
        // Dragging back one row returns to Star Arena.
        drag((WheelView) halls.findViewById(R.id.wheelHall), -1);
        ready((WheelView) halls.findViewById(R.id.wheelFloor));
        halls.findViewById(R.id.complete).performClick();
        idle(10);
        // The seat chosen in the old hall is cleared.
        assertEquals("", text(activity, R.id.seat_text));
        activity.findViewById(R.id.seat_complete).performClick();
        idle(10);
        // Completing with no seat leaves Bluetooth with no seat.
        assertNull(Bluetooth.getInstance().getSeat());
    }

    @Test
    public void notConnectedAlertClosesSeatScreen() {
        main = launch(app, true);
        SeatActivity activity = open();
        // With no connection, an alert appears as soon as the screen opens.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.seatInfoNoConcertText), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // Its positive button closes the seat screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choiceShowsOnConfirmPageAndTryAgainGoesBack() throws Exception {
        connect();
        SeatActivity activity = choose();
        assertEquals("Moon Theatre", text(activity, R.id.info_hall));
        assertEquals("1F", text(activity, R.id.info_floor));
        assertEquals("Pit", text(activity, R.id.info_area));
        assertEquals("2", text(activity, R.id.info_row));
        assertEquals("3", text(activity, R.id.info_no));
        // The area index comes from the server's reply, not from anything the user picked.
        assertEquals(5, Bluetooth.getInstance().getSeat().getArea().getAreaIndex());

        activity.findViewById(R.id.confirm_try).performClick();
        idle(10);
        // Try again clears the seat and returns to the picking page, where the confirm page's
        // fields no longer exist.
        assertNull(Bluetooth.getInstance().getSeat());
        assertNull(activity.findViewById(R.id.info_hall));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.performance_text).getVisibility());
    }

    @Test
    public void confirmDownloadsTheSeatsFramesAndSendsThemToTheLight() throws Exception {
        SeatLight light = connect();
        SeatActivity activity = choose();
        activity.findViewById(R.id.confirm_complete).performClick();
        // The screen finishes at once; the download goes on without it.
        assertTrue(activity.isFinishing());
        // Polls until the downloaded frames are stored on Bluetooth.
        for (int i = 0; i < 250 && Bluetooth.getInstance().getLightDataList() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        // Pit's show is {gICA, /wAA}: frame k of row 2, number 3 is show[(k + 5) % 2].
        List<SeatLightData> frames = Bluetooth.getInstance().getLightDataList();
        assertEquals(2, frames.size());
        // For k = 0, (0 + 5) % 2 = 1 picks the second show entry; for k = 1, 6 % 2 = 0 picks the
        // first.
        assertEquals("/wAA", frames.get(0).getData());
        assertEquals("gICA", frames.get(1).getData());
        assertEquals(1, frames.get(1).getFrameindex());
        assertEquals(3, frames.get(1).getDatalength());
        // The write's progress dialog is already up while the frames wait to be sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        idle(3000);
        List<Protocol.ParseData> sent = light.getFrames();
        // The last four frames received are the seat command, the two light frames and the closing
        // animation command.
        int seat = sent.size() - 4;
        assertEquals(Protocol.CMD_SEAT, sent.get(seat).getCmd());
        // Area index 5, row 2, number 3.
        assertArrayEquals(new byte[]{5, 2, 3}, sent.get(seat).getData());
        // Each light frame starts with its frame index byte, 0 then 1, followed by that frame's
        // three data bytes.
        assertArrayEquals(new byte[]{0, -1, 0, 0}, sent.get(seat + 1).getData());
        assertArrayEquals(new byte[]{1, -128, -128, -128}, sent.get(seat + 2).getData());
        assertEquals(Protocol.CMD_ANIMATION, sent.get(seat + 3).getCmd());
        // A frame sent to the light is marked as written.
        assertTrue(frames.get(1).isWrite());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverRefusalAndNetworkFailureAreToldToTheUser() throws Exception {
        SeatLight light = connect();
        // This seat is built directly, with no area index, so the screen opens straight on its
        // confirm page.
        Seat seat = new Seat();
        Hall hall = new Hall();
        hall.setId("H2");
        hall.setHallName("Moon Theatre");
        Floor floor = new Floor();
        floor.setFloorName("1F");
        Area area = new Area();
        area.setId("B2");
        area.setAreaName("Pit");
        seat.setHall(hall);
        seat.setFloor(floor);
        seat.setArea(area);
        seat.setRow("2");
        // Pit has three seats a row.
        seat.setNo("9");
        Bluetooth.getInstance().setSeat(seat);
        // The count before the attempt shows whether anything is sent afterwards.
        int sent = light.getFrames().size();

        open().findViewById(R.id.confirm_complete).performClick();
        waitForToast();
        // The server's refusal text is shown to the user as it is, and no frames are stored or
        // sent.
        assertEquals("Unknown column 9", ShadowToast.getTextOfLatestToast());
        assertNull(Bluetooth.getInstance().getLightDataList());
        assertEquals(sent, light.getFrames().size());

        ShadowToast.reset();
        // With the server down, the same request fails at the network level instead.
        SeatServer.stop();
        seat.setNo("3");
        open().findViewById(R.id.confirm_complete).performClick();
        waitForToast();
        // A network failure shows the generic network-error toast instead of a server message.
        assertEquals(app.getString(R.string.toastNetError), ShadowToast.getTextOfLatestToast());
        assertNull(Bluetooth.getInstance().getLightDataList());
    }
}
