/*
 * Exercises small helper rules under Robolectric, using native graphics so bitmaps really encode
 * and decode. It covers ImageUtil's compression and copying, SharedPreferenceHelper's refusal of
 * empty keys and values, Seat's parceling and completeness check, Bluetooth's QR-code-to-MAC match
 * (reached by reflection), and ImageActivity's grid fed from a list stored under "images". Each
 * test builds its own inputs in the application's cache directory or preferences. The helpers jpeg
 * and size write a blank JPEG of a given size and read the size back.
 */
package com.sytania.rpls;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.clj.fastble.data.BleDevice;
import com.sytania.rpls.app.ImageActivity;
import com.sytania.rpls.model.Area;
import com.sytania.rpls.model.Floor;
import com.sytania.rpls.model.Hall;
import com.sytania.rpls.model.Seat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules and branches of ImageUtil, SharedPreferenceHelper, the models, Bluetooth and the image grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    /**
     * The Robolectric application supplies both the cache directory for test files and the context
     * for the preference helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a blank ARGB bitmap as a quality-90 JPEG into the cache directory, overwriting any
     * earlier file with that name.
     */
    private File jpeg(String name, int w, int h) throws Exception {
        File f = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    private static String size(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With bounds-only decoding, only outWidth and outHeight are filled and no pixels are
        // allocated.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o.outWidth + "x" + o.outHeight;
    }

    @Test
    public void compressesCopiesAndCompressesInBackground() throws Exception {
        File dst = new File(app.getCacheDir(), "dst.jpg");
        // 400x300 into 100x100 halves while both sides stay above: sample 4.
        assertTrue(ImageUtil.compressImage(jpeg("a.jpg", 400, 300).getPath(), dst, 100, 100));
        // The 4:3 shape survives sampling: 400/4 by 300/4.
        assertEquals("100x75", size(dst));
        File text = new File(app.getCacheDir(), "text.jpg");
        // copyFile copies the bytes as they are, whatever they hold, so this .jpg name holds text
        // that no decoder accepts.
        ImageUtil.copyFile(new ByteArrayInputStream("not a picture".getBytes("UTF-8")), text);
        assertEquals("not a picture", new String(Files.readAllBytes(text.toPath()), "UTF-8"));
        // An empty path and a file that is not a picture both make compressImage return false
        // instead of throwing.
        assertFalse(ImageUtil.compressImage("", dst, 100, 100));
        assertFalse(ImageUtil.compressImage(text.getPath(), dst, 100, 100));

        // The task compresses to the screen (320x470 here) and drops what it cannot decode.
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Environment.MEDIA_MOUNTED);
        // The listener adds the task's output list here; the polling loop below waits for it to
        // become non-empty.
        final List<List<File>> results = new ArrayList<>();
        new ImageUtil.ImageCompressTask(app).setOnResultListener(new ImageUtil.ImageCompressTask.OnResultListener() {
            @Override
            public void onResult(List<File> destFile) {
                results.add(destFile);
            }
        }).execute(jpeg("b.jpg", 1000, 800), text);
        // The task works off the main thread and delivers its result through the main looper, so
        // the loop alternates idling with short real sleeps, capped near five seconds.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Two files went in, one came out: the text file was dropped.
        assertEquals(1, results.get(0).size());
        // 1000x800 halves once to 500x400; a second halving would need both sides above 320x470,
        // but 400 < 470, so the sample stays at 2.
        assertEquals("500x400", size(results.get(0).get(0)));
    }

    @Test
    public void preferencesRefuseEmptyKeyOrValue() {
        assertFalse(SharedPreferenceHelper.put(app, "", "v"));
        assertFalse(SharedPreferenceHelper.put(app, "k", ""));
        // After both refused puts, nothing is stored under "k".
        assertNull(SharedPreferenceHelper.getStringValue(app, "k"));
        assertTrue(SharedPreferenceHelper.put(app, "k", "v"));
        assertEquals("v", SharedPreferenceHelper.getStringValue(app, "k"));
        // An empty key gives null, not the default.
        assertNull(SharedPreferenceHelper.getStringValue(app, "", "def"));
    }

    /**
     * Builds a seat with every part filled, so a round trip can compare each field; each call
     * makes fresh objects.
     */
    static Seat seat() {
        Hall hall = new Hall();
        hall.setId("h1");
        hall.setHallName("Hall A");
        Floor floor = new Floor();
        floor.setHallId("h1");
        floor.setFloorName("F2");
        Area area = new Area();
        area.setId("a7");
        area.setAreaName("West");
        area.setAreaIndex(3);
        Seat seat = new Seat();
        seat.setHall(hall);
        seat.setFloor(floor);
        seat.setArea(area);
        seat.setRow("12");
        seat.setNo("5");
        return seat;
    }

    @Test
    public void seatTravelsThroughParcelAndKnowsWhenComplete() {
        Parcel parcel = Parcel.obtain();
        seat().writeToParcel(parcel, 0);
        // The read position must be rewound to the start, or createFromParcel would read from
        // where writing ended.
        parcel.setDataPosition(0);
        Seat copy = Seat.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("h1 Hall A", copy.getHall().getId() + " " + copy.getHall().getHallName());
        // The floor is compared with equals, so a rebuilt Floor must equal a freshly built one.
        assertEquals(seat().getFloor(), copy.getFloor());
        assertEquals("a7 West 3", copy.getArea().getId() + " " + copy.getArea().getAreaName() + " " + copy.getArea().getAreaIndex());
        assertEquals("12 5", copy.getRow() + " " + copy.getNo());
        // Rebuilt copies are found as keys too.
        assertTrue(new HashSet<>(Arrays.asList(seat().getHall())).contains(copy.getHall()));
        assertTrue(new HashSet<>(Arrays.asList(seat().getFloor())).contains(copy.getFloor()));

        // isSeat tolerates a missing floor but not an empty row or a missing area.
        assertTrue(copy.isSeat());
        copy.setFloor(null);
        assertTrue(copy.isSeat());
        copy.setRow("");
        assertFalse(copy.isSeat());
        Seat noArea = seat();
        noArea.setArea(null);
        assertFalse(noArea.isSeat());
    }

    @Test
    public void qrCodeMatchesMacByReversedPairs() throws Exception {
        // findMatchDevice is private and static, hence setAccessible and invoke with a null
        // receiver.
        Method match = Bluetooth.class.getDeclaredMethod("findMatchDevice", BleDevice.class, String.class);
        match.setAccessible(true);
        BleDevice device = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C3:B2:A1:00:11:22"));
        // The MAC's first three bytes C3:B2:A1, read in reverse byte order, give A1B2C3; the
        // forward order and lower case both fail, so the comparison is case-sensitive.
        assertEquals(true, match.invoke(null, device, "A1B2C3"));
        assertEquals(false, match.invoke(null, device, "C3B2A1"));
        assertEquals(false, match.invoke(null, device, "a1b2c3"));
        // Codes of five and seven characters are both refused.
        assertFalse(Bluetooth.getInstance().connect3ByteInMac("A1B2C", null));
        assertFalse(Bluetooth.getInstance().connect3ByteInMac("A1B2C3D", null));
    }

    @Test
    public void imageGridListsBundledThenUserImagesThenAddCell() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The list goes through Java serialization and then Base64, and is stored under "images"
        // before the activity is built, because the activity reads it during setup.
        out.writeObject(new ArrayList<>(Arrays.asList("/sdcard/one.jpg", "/sdcard/two.jpg")));
        out.close();
        SharedPreferenceHelper.put(app, "images", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        ListAdapter adapter = grid.getAdapter();
        // Four cells: one bundled asset, the two stored paths, and the trailing add cell.
        assertEquals(4, adapter.getCount());
        assertEquals("file:///android_asset/background/bg_logo.jpg", adapter.getItem(0));
        assertEquals("/sdcard/two.jpg", adapter.getItem(2));
        int[] deleteShown = new int[4];
        for (int i = 0; i < 4; i++) {
            deleteShown[i] = adapter.getView(i, null, grid).findViewById(R.id.item_delete).getVisibility();
        }
        // Only the user images at positions 1 and 2 show a delete button; the bundled image and
        // the add cell hide it.
        assertArrayEquals(new int[]{View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE}, deleteShown);
    }
}
