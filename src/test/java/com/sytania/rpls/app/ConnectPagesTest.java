/*
 * Drives ConnectActivity's pages through MainActivity's connection menu and EventBus. It checks
 * that exactly one ConnectPageFragment is attached after a dropped link, a failed connection, an
 * event arriving while stopped, and recreation. It reuses launch, idle and MAC from MainJobsTest.
 * The main looper runs in virtual time, so scan, connect and timeout delays pass at once.
 * openAndDrop connects SeatLight, opens the screen on its success page and then drops the link,
 * which is the start of two of the tests.
 */
package com.sytania.rpls.app;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sytania.rpls.Bluetooth;
import com.sytania.rpls.R;
import com.sytania.rpls.event.ConnectPageEvent;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import standin.SeatLight;

import static com.sytania.rpls.app.MainJobsTest.MAC;
import static com.sytania.rpls.app.MainJobsTest.idle;
import static com.sytania.rpls.app.MainJobsTest.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The connection screen's pages. */
@RunWith(RobolectricTestRunner.class)
public class ConnectPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test here assigns both controllers before tearDown destroys them.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<ConnectActivity> connect;

    @After
    public void tearDown() {
        // Lets posted work finish before the activities are torn down.
        idle(10);
        connect.destroy();
        main.destroy();
    }

    private ConnectActivity open() {
        // The click only records the intent; the screen is then built from that intent so it sees
        // the same extras.
        main.get().findViewById(R.id.menu_connection).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), intent.getComponent().getClassName());
        connect = Robolectric.buildActivity(ConnectActivity.class, intent).setup();
        return connect.get();
    }

    /** The pages attached now, comma-separated: exactly one is shown. */
    private static String page(ConnectActivity activity) {
        // Idling first commits pending fragment transactions, so the list reflects the page just
        // switched to.
        idle(10);
        StringBuilder pages = new StringBuilder();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Detached fragments stay in the manager, so they are skipped; a result with a comma
            // means two pages are attached.
            if (f instanceof ConnectPageFragment && !f.isDetached()) {
                pages.append(pages.length() > 0 ? "," : "").append(f.getClass().getSimpleName());
            }
        }
        return pages.toString();
    }

    /** Connects the light, opens the connection screen on its success page, then drops the link. */
    private ConnectActivity openAndDrop() {
        SeatLight light = SeatLight.start(MAC);
        main = launch(app, true);
        Bluetooth.getInstance().connect3ByteInMac("A1B2C3", null);
        // Three virtual seconds cover the scan and the connection to SeatLight.
        idle(3000);
        ConnectActivity activity = open();
        assertEquals("ConnectSuccFragment", page(activity));
        light.drop();
        // The disconnect callback moves the screen back to the prepare page.
        idle(100);
        assertEquals("ConnectPrepareFragment", page(activity));
        return activity;
    }

    @Test
    public void droppedLinkShowsPrepareAndStartConnectsAgain() {
        ConnectActivity activity = openAndDrop();
        activity.findViewById(R.id.prepare_start).performClick();
        assertEquals("ConnectingFragment", page(activity));
        // Reconnecting runs a new scan and connection, which settles within six virtual seconds.
        idle(6000);
        assertEquals("ConnectSuccFragment", page(activity));
    }

    @Test
    public void pageEventWhileStoppedAndRecreationKeepOnePage() {
        main = launch(app, true);
        connect = Robolectric.buildActivity(ConnectActivity.class).setup();
        ConnectActivity activity = connect.get();
        assertEquals("ConnectPrepareFragment", page(activity));
        // Saving state before stopping means a page change cannot be committed right away; the
        // event's page must show once the screen resumes.
        connect.pause().saveInstanceState(new Bundle()).stop();
        EventBus.getDefault().post(new ConnectPageEvent(ConnectPageEvent.TYPE_CONNECT_FAIL));
        connect.start().resume();
        assertEquals("ConnectFailFragment", page(activity));
        // The recreated screen starts again on the prepare page, since no link was made.
        connect.recreate();
        assertEquals("ConnectPrepareFragment", page(connect.get()));
    }

    @Test
    public void lightNotAnsweringShowsFailAndTryAgainScans() {
        ConnectActivity activity = openAndDrop();
        // The light still advertises but no longer answers a connection.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setGattConnectionInterceptor(
                new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                    @Override
                    public void onNewGattConnection(BluetoothGatt gatt) {
                    }
                });
        activity.findViewById(R.id.prepare_start).performClick();
        // Sixty virtual seconds outlast the connection timeout.
        idle(60000);
        assertEquals("ConnectFailFragment", page(activity));
        activity.findViewById(R.id.fail_try).performClick();
        // Trying again goes straight to the connecting page.
        assertEquals("ConnectingFragment", page(activity));
    }
}
