/*
 * Drives ImageActivity's picture grid under Robolectric and checks what each cell does. Tapping
 * position 0 stores BUNDLED under the "wallpager" preference, gives the already open
 * MainActivity's background a new tag and finishes the screen. With permissions granted, tapping
 * position 1 starts the Matisse picker and then the uCrop screen on the picked file. The cropped
 * file lands at grid position 1, survives recreation and a fresh instance, and its delete button
 * removes it. Without permissions the same tap only requests them.
 */
package com.sytania.rpls.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.sytania.rpls.R;
import com.sytania.rpls.SharedPreferenceHelper;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallpaper screen. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Value the "wallpager" preference must hold after grid position 0 is tapped.
     */
    private static final String BUNDLED = "file:///android_asset/background/bg_logo.jpg";
    /**
     * One Robolectric application that serves as the permission target, preference context and
     * content resolver in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Grants the same two permissions the screen requests when they are missing; without this call
     * a tap on position 1 only asks for them.
     */
    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gridView);
    }

    @Test
    public void tappingBundledImageSetsWallpaperOnOpenMainScreen() {
        grant();
        // Seeds a different value so the later equality check proves the tap overwrote it.
        SharedPreferenceHelper.put(app, "wallpager", "/sdcard/old.jpg");
        // MainActivity stays alive while ImageActivity runs, so the test can see its background
        // react; it is destroyed at the end.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ImageView background = main.get().findViewById(R.id.background);
        // A different tag object afterwards is what the test takes as a fresh load on the
        // background view.
        Object oldLoad = background.getTag();
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class).setup().get();
        grid(activity).performItemClick(null, 0, 0);
        assertEquals(BUNDLED, SharedPreferenceHelper.getStringValue(app, "wallpager"));
        assertNotSame(oldLoad, background.getTag());
        assertTrue(activity.isFinishing());
        main.destroy();
    }

    @Test
    public void addCellPicksCropsKeepsAndDeletesPicture() throws Exception {
        grant();
        // The public Pictures directory is reported as mounted before the MediaStore row is
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Environment.MEDIA_MOUNTED);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // One JPEG row gives the picker exactly one picture to list; its three bytes are content
        // only, not a real image.
        Uri picture = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream out = app.getContentResolver().openOutputStream(picture);
        out.write(new byte[]{1, 2, 3});
        out.close();

        ActivityController<ImageActivity> controller = Robolectric.buildActivity(ImageActivity.class).setup();
        ImageActivity activity = controller.get();
        grid(activity).performItemClick(null, 1, 0);
        // The launch intent is kept because receiveResult needs it to route the picker's answer
        // back.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), pick.getComponent().getClassName());
        // The picker lists the camera cell, then the picture; one tap returns its path.
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick).setup().get();
        ((GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
        Intent picked = shadowOf(picker).getResultIntent();
        // Hands the picker's result code and data to ImageActivity as if the picker had finished.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), picked);

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // The crop input must be the very path Matisse reported for the picked row.
        assertEquals(Matisse.obtainPathResult(picked).get(0), ((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        // The screen may be recreated while the crop screen is open.
        activity = controller.recreate().get();
        // The result carries an empty Intent and reaches a recreated instance, so the activity
        // must find the output path somewhere other than this result and the old instance.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        String cropped = ((Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath();
        // Three cells, one more than the two left after the delete below, with the new picture at
        // position 1.
        assertEquals(3, grid(activity).getAdapter().getCount());
        assertEquals(cropped, grid(activity).getAdapter().getItem(1));
        // Full teardown, so the next instance can only see the picture through what the screen
        // saved.
        controller.pause().stop().destroy();

        GridView again = grid(Robolectric.buildActivity(ImageActivity.class).setup().get());
        // The saved picture appears only once tasks queued on the main looper have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cropped, again.getAdapter().getItem(1));
        // Child 1 is the cropped picture's cell; its delete button drops it from the adapter.
        again.getChildAt(1).findViewById(R.id.item_delete).performClick();
        assertEquals(2, again.getAdapter().getCount());
    }

    @Test
    public void withoutPermissionsTapOnlyAsksForThem() {
        // No grant() here, so both permissions are still denied.
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class).setup().get();
        grid(activity).performItemClick(null, 1, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The screen uses request code 88 for this permission request.
        assertEquals(88, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // Robolectric records the permission request as a started activity with this action; the
        // following null shows that no picker was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
