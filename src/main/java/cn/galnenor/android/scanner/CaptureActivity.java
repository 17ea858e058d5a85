/*
 * Scans for the light's QR code and connects to the light. The camera is opened in onResume and
 * released in onPause. Frames arrive one at a time through a one-shot preview callback, so each
 * frame that fails to decode asks for the next one. Text decoded from a frame or from a picked
 * picture goes to onCode, which asks Bluetooth to connect and shows the loading dialog. While that
 * dialog shows, no frame is requested or decoded; the Bluetooth callbacks then either finish the
 * screen or dismiss the dialog and resume asking for frames.
 */
package cn.galnenor.android.scanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.galnenor.android.scanner.view.ViewfinderView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sytania.rpls.Bluetooth;
import com.sytania.rpls.ImageUtil;
import com.sytania.rpls.R;
import com.sytania.rpls.dialog.HelpDialog;
import com.sytania.rpls.dialog.LoadingDialog;
import com.zhihu.matisse.Matisse;

import java.io.IOException;
import java.util.List;

/**
 * QR scanner: decodes the light's code from camera frames or a picked picture and connects to the
 * light through Bluetooth.connect3ByteInMac; finishes once connected.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        Bluetooth.OnConnectStateChangeListener, Bluetooth.OnMacDeviceNoFoundListener {
    /**
     * Request code for the album picker; onActivityResult ignores every other result.
     */
    private static final int CODE_ALBUM = 1003;

    SurfaceView surfaceView;
    ViewfinderView viewfinderView;
    AppCompatImageView buttonBack;
    AppCompatImageView buttonHelp;
    AppCompatImageView buttonFlashlight;
    AppCompatImageView buttonAlbum;
    /**
     * Non-null only between onResume and onPause; requestFrame checks it so nothing reaches a
     * released camera.
     */
    Camera camera;
    /**
     * Tracks whether the surface exists, so the preview starts from whichever of onResume and
     * surfaceCreated comes second.
     */
    private boolean hasSurface;
    /**
     * Torch state. onPause clears it together with the button's dimmed look, because a new camera
     * is opened on resume.
     */
    private boolean torch;
    private LoadingDialog loadingDialog;
    /**
     * One reader serves every decode; decode resets it after each use.
     */
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Posted with a delay after a refused code and removed in onPause, so a pending retry does not
     * outlive the camera.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            requestFrame();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ButterKnife.bind(this);
        surfaceView.getHolder().addCallback(this);
        loadingDialog = new LoadingDialog(this);
        Bluetooth.getInstance().addCl(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        // Only what is shown on screen turns; the bytes handed to onPreviewFrame keep the sensor's
        // orientation.
        camera.setDisplayOrientation(90);
        if (hasSurface) startPreview();
        // Arms the first one-shot callback; each later frame is asked for one by one.
        requestFrame();
    }

    @Override
    protected void onPause() {
        // Clears the delayed retry and any pending one-shot callback before release, so neither
        // touches the released camera.
        surfaceView.removeCallbacks(nextFrame);
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
        torch = false;
        buttonFlashlight.setAlpha(1f);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Bluetooth.getInstance().removeCl(this);
        loadingDialog.dismiss();
        super.onDestroy();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.button_help:
                new HelpDialog(this).show();
                break;
            case R.id.button_flashlight:
                torch = !torch;
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
                buttonFlashlight.setAlpha(torch ? 0.5f : 1f);
                break;
            case R.id.button_album:
                ImageUtil.gotoPickOnePhoto(this, CODE_ALBUM);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CODE_ALBUM || resultCode != RESULT_OK || data == null) return;
        List<String> paths = Matisse.obtainPathResult(data);
        if (paths == null || paths.isEmpty()) return;
        // Sampled down to about 1024 px so a camera photo fits in memory.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths.get(0), o);
        o.inJustDecodeBounds = false;
        // Example: a photo 3000 px wide gives 3000 / 1024 = 2, so it is decoded at half size, 1500
        // px. Anything under 2048 px stays full size. If the bounds pass cannot read the file,
        // outWidth is -1 and the sample size falls back to 1.
        o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 1024);
        Bitmap bitmap = BitmapFactory.decodeFile(paths.get(0), o);
        String code = null;
        if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            code = decode(new RGBLuminanceSource(w, h, pixels));
        }
        // A picture that fails to decode passes null on to onCode.
        onCode(code);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A frame may still arrive while a code is being connected: it is ignored.
        if (loadingDialog.isShowing()) return;
        // The frame size comes from the camera parameters. The luminance source reads the first
        // width x height bytes as the Y plane, uncropped and unmirrored.
        Camera.Size size = cam.getParameters().getPreviewSize();
        String code = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
        if (code == null) {
            requestFrame();
        } else {
            onCode(code);
        }
    }

    private String decode(LuminanceSource source) {
        try {
            // Any decoding failure, such as no code found, becomes null.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Reset in finally so state from one attempt does not carry into the next.
            reader.reset();
        }
    }

    private void onCode(String code) {
        // On true the dialog shows, which stops frame requests until onConnectChange or onNoFound
        // answers.
        if (Bluetooth.getInstance().connect3ByteInMac(code, this)) {
            loadingDialog.show();
        } else {
            Toast.makeText(this, R.string.toastQrRefused, Toast.LENGTH_SHORT).show();
            // The same code is likely still in view: wait before reading again.
            surfaceView.postDelayed(nextFrame, 2000);
        }
    }

    private void requestFrame() {
        // Each call delivers at most one frame to onPreviewFrame.
        if (camera != null && !loadingDialog.isShowing()) camera.setOneShotPreviewCallback(this);
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            return;
        }
        camera.startPreview();
    }

    private void resume(int toast) {
        // Dismissed before requestFrame, whose dialog check would otherwise block the restart.
        loadingDialog.dismiss();
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
        requestFrame();
    }

    @Override
    public void onNoFound() {
        resume(R.string.toastLightNotFound);
    }

    @Override
    public void onConnectChange(int status) {
        // Any status other than success or failure leaves the dialog up.
        if (status == Bluetooth.STATUE_CONNECT_SUCC) {
            loadingDialog.dismiss();
            finish();
        } else if (status == Bluetooth.STATUE_CONNECT_FAIL) {
            resume(R.string.toastConnectFail);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
