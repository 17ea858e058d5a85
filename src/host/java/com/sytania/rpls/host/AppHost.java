/*
 * Runs the whole app under Robolectric as one JUnit test. It starts SeatServer and SeatLight and
 * grants the permissions the start asks for. It builds LauncherActivity, then builds MainActivity
 * from the intent the launcher started. Once the background image is set, it draws the window and
 * writes it to target/main-screen.png.
 */
package com.sytania.rpls.host;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sytania.rpls.R;
import com.sytania.rpls.app.LauncherActivity;
import com.sytania.rpls.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.SeatLight;
import standin.SeatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn test -Dtest=AppHost): runs the app in its host, Robolectric, as the
 * launcher does, with the seat server and seat light stand-ins, and saves the main screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        SeatServer.start();
        SeatLight.start("C3:B2:A1:00:11:22");
        Application app = RuntimeEnvironment.getApplication();
        // The user answers the start's permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.CAMERA);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // LauncherActivity only starts MainActivity and finishes. Robolectric records that intent
        // but does not run it, so MainActivity is built from the recorded intent and keeps any
        // extras it carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ImageView background = main.findViewById(R.id.background);
        // Waits at most 100 rounds of idling the main looper and sleeping 50 ms, about 5 seconds,
        // for the background drawable to be set. The PNG is written even if the drawable never
        // arrives.
        for (int i = 0; i < 100 && background.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View screen = main.getWindow().getDecorView();
        // Drawing real pixels into the bitmap relies on the NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + png);
    }
}
