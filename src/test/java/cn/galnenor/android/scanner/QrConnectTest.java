/*
 * Opens CaptureActivity from MainActivity's scan button and feeds it a QR code, either as a camera
 * preview frame or as a picture picked through Matisse. It checks that a good code shows the
 * loading dialog and ends on the main screen with the menu button. It also checks that a code of
 * the wrong length is refused with a toast. MainJobsTest supplies launch, idle and the MAC used to
 * start SeatLight.
 */
package cn.galnenor.android.scanner;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sytania.rpls.R;
import com.sytania.rpls.app.MainActivity;
import com.sytania.rpls.dialog.LoadingDialog;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Arrays;

import standin.SeatLight;

import static com.sytania.rpls.app.MainJobsTest.MAC;
import static com.sytania.rpls.app.MainJobsTest.idle;
import static com.sytania.rpls.app.MainJobsTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connecting to the light by the QR code on it, from the camera or from a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrConnectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in fields so tearDown can close whichever activities a test opened.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<CaptureActivity> capture;

    @After
    public void tearDown() {
        // Pausing runs onPause, which releases the camera before the activity is destroyed.
        if (capture != null) capture.pause().stop().destroy();
        if (main != null) main.destroy();
    }

    /** Starts the app with the light advertising and opens the scanner from the scan button. */
    private CaptureActivity openScanner() {
        SeatLight.start(MAC);
        main = launch(app, true);
        main.get().findViewById(R.id.button_scan).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // The scan button must start CaptureActivity; Robolectric only records the intent, so the
        // scanner is built from it.
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        capture = Robolectric.buildActivity(CaptureActivity.class, next).setup();
        return capture.get();
    }

    private static BitMatrix qr(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
    }

    /** A 640x480 NV21 preview frame whose Y plane shows the code in the middle. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix m = qr(text);
        // NV21 holds a full Y plane of 640 x 480 bytes followed by half as many interleaved chroma
        // bytes, 460800 bytes in all; 128 is neutral chroma.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 300 px code sits at (170, 90), which centres it: (640 - 300) / 2 and (480 -
                // 300) / 2. Dark modules get luminance 0 and everything else 255.
                int qx = x - 170, qy = y - 90;
                boolean dark = qx >= 0 && qx < 300 && qy >= 0 && qy < 300 && m.get(qx, qy);
                nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    private void assertConnectedAndBack(CaptureActivity scanner) {
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        // Polls at most 100 times, idling 100 ms each, for the connect callback to finish the
        // scanner.
        for (int i = 0; i < 100 && !scanner.isFinishing(); i++) {
            idle(100);
        }
        assertTrue(scanner.isFinishing());
        assertFalse(loading.isShowing());
        // Back on the main screen, a connected light shows the bottom menu and hides the scan
        // button.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.button_bottom_menu).getVisibility());
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.button_scan).getVisibility());
    }

    @Test
    public void codeInCameraFrameConnectsAndReturnsToMain() throws Exception {
        CaptureActivity scanner = openScanner();
        // Hands the frame straight to the one-shot callback that onResume armed.
        shadowOf(scanner.camera).invokePreviewCallback(frame("A1B2C3"));
        assertConnectedAndBack(scanner);
    }

    @Test
    public void codeInPickedPictureConnects() throws Exception {
        BitMatrix m = qr("A1B2C3");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        // The picture is stored in MediaStore so the picker's grid has an image to list.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "qr.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CaptureActivity scanner = openScanner();
        scanner.findViewById(R.id.button_album).performClick();
        // The album button's request is recorded, not started; the picker is then built from that
        // intent.
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking grid position 1 is expected to pick the stored picture and finish the picker
        // with its result.
        grid.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        // Delivering the picker's result code and intent runs CaptureActivity.onActivityResult.
        shadowOf(scanner).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertConnectedAndBack(scanner);
    }

    @Test
    public void codeOfWrongLengthIsRefusedAndTold() throws Exception {
        CaptureActivity scanner = openScanner();
        shadowOf(scanner.camera).invokePreviewCallback(frame("A1B2"));
        // A refused code shows a toast, keeps the scanner open and never shows the loading dialog.
        assertEquals(scanner.getString(R.string.toastQrRefused), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
