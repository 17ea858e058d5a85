/*
 * Shows a grid of wallpaper choices and stores the tapped entry under KEY_WALLPAGER, then posts
 * WallpagerEvent and closes. The grid lists the bundled asset images first, then the user's added
 * images, then an add cell. Tapping the add cell opens the Matisse picker, and its single result
 * is cropped with UCrop to the screen's aspect ratio and appended to the user list. That list
 * lives in imagePathes, which the adapter shares by reference; it is saved to preferences after
 * each addition or deletion and reloaded in onCreate. A tap does anything only once both camera
 * and storage permission are granted.
 */
package com.sytania.rpls.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytania.rpls.ImageUtil;
import com.sytania.rpls.R;
import com.sytania.rpls.SharedPreferenceHelper;
import com.sytania.rpls.event.WallpagerEvent;
import com.sytania.rpls.http.Glide4Engine;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lets the user pick a wallpaper from a grid of bundled images, user images and a trailing "add"
 * cell. The choice is stored under KEY_WALLPAGER, and a WallpagerEvent is posted.
 */
public class ImageActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Request code given to Matisse, which onActivityResult matches to recognize the picker's
     * result.
     */
    private static final int CODE_CHOOSE_PIC = 188;
    private static final int CODE_CROP_PIC = 189;
    /**
     * Bundled images shared by every instance, each an asset URL that Glide loads directly; they
     * come first in the grid and get no delete button.
     */
    private static List<String> originImages = new ArrayList<>();

    static {
        originImages.add("file:///android_asset/background/bg_logo.jpg");
    }

    /**
     * User-added image paths. They are persisted as a serialized, Base64-encoded list under the
     * KEY_IMAGES preference key.
     */
    private List<String> imagePathes = new ArrayList<>();
    @BindView(R.id.gridView)
    GridView gridView;
    @BindView(R.id.title)
    AppCompatTextView title;
    MyAdapter adapter;
    /**
     * Holds the crop output target between starting UCrop and its result. It is read back when the
     * REQUEST_CROP result arrives, also after this screen was recreated meanwhile.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        title.setText(R.string.homeMenuImage);
        // Restores the pending crop target if the activity was recreated while UCrop was open, so
        // the crop result can still be added.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
        }
        // Loaded before the adapter is built; if the stored data can't be read, the exception is
        // only logged and the grid shows just the bundled images and the add cell.
        try {
            getImages();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter keeps a reference to imagePathes rather than a copy, so later adds and
        // removes on that list appear after a notify.
        adapter = new MyAdapter(this, originImages, imagePathes);
        adapter.setOnDeleteListener(new MyAdapter.OnDeleteListener() {
            @Override
            public void onDelete(String path) {
                deleteImage(path);
            }
        });
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted; otherwise only the request is
        // made, and because onRequestPermissionsResult takes no action, the user taps again after
        // granting.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            // The add cell must be checked before getItem, which has no entry for it. Example: one
            // bundled and two user images give a count of 4, so position 3 opens the picker and
            // position 2 maps to user index 1.
            if (adapter.getCount() - 1 == position) {
                chooseImage();
            } else {
                String tag = (String) adapter.getItem(position);
                if (!TextUtils.isEmpty(tag)) {
                    // The path is stored before the event is posted, so anything reading the
                    // preference on WallpagerEvent already finds the new value.
                    SharedPreferenceHelper.put(getApplicationContext(), SharedPreferenceHelper.KEY_WALLPAGER, tag);
                    EventBus.getDefault().post(new WallpagerEvent());
                    finish();
                }
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 88);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 88 &&
                grantResults.length > 1 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED) {

        }
    }

    /**
     * Opens the picker for a single image, with in-picker camera capture whose files go through
     * the app's file provider authority; the result returns under CODE_CHOOSE_PIC.
     */
    private void chooseImage() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .capture(true)
                .theme(R.style.imagePickTheme)
                .captureStrategy(new CaptureStrategy(true, "com.sytania.rpls.fileprovider"))
                .maxSelectable(1)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.dp120))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .forResult(CODE_CHOOSE_PIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: the first chosen path is cropped with the screen size as both aspect
        // ratio and maximum output. A 1080x1920 display, for example, gives a 1080:1920 crop of at
        // most 1080x1920 pixels.
        if (requestCode == CODE_CHOOSE_PIC && resultCode == RESULT_OK) {
            if (data != null) {
                List<String> pathes = Matisse.obtainPathResult(data);
                if (pathes != null && !pathes.isEmpty()) {
                    DisplayMetrics display = getResources().getDisplayMetrics();
                    UCrop.Options options = new UCrop.Options();
                    int toolbarColor = ContextCompat.getColor(this, R.color.colorPrimary);
                    options.setToolbarColor(toolbarColor);
                    options.setStatusBarColor(toolbarColor);
                    // The output file goes into the field before UCrop starts, because the
                    // REQUEST_CROP branch finds the cropped image only through this field.
                    file = ImageUtil.createCacheImageFile(this);
                    UCrop.of(Uri.fromFile(new File(pathes.get(0))), Uri.fromFile(file))
                            .withAspectRatio(display.widthPixels, display.heightPixels)
                            .withMaxResultSize(display.widthPixels, display.heightPixels)
                            .withOptions(options)
                            .start(this);
                }
            }

        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // Crop result: the cropped file is appended to the user list and the list is saved at
            // once; setData is passed that same list, so its effect is the refresh.
            imagePathes.add(file.getAbsolutePath());
            adapter.setData(imagePathes);
            try {
                saveImages();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bundled assets are first copied into a cache file so a FileProvider URI can be made for
     * them; user images are passed by their own path. The returned file replaces the field.
     */
    private void cropImage(String img) {
        if (TextUtils.isEmpty(img)) return;
        boolean originImage = originImages.contains(img);
        DisplayMetrics display = getResources().getDisplayMetrics();
        if (originImage) {
            File file = ImageUtil.createCacheImageFile(this);
            if (file == null) return;
            try {
                String path = img.substring("file:///android_asset/".length());
                InputStream is = getAssets().open(path);
                ImageUtil.copyFile(is, file);
                // The crop height is the screen height minus 48dp in pixels: a 1920 px screen at
                // density 3 gives 1920 - 144 = 1776.
                this.file = ImageUtil.cropImage(FileProvider.getUriForFile(this, "com.sytania.rpls.fileprovider", file), CODE_CROP_PIC, this, display.widthPixels, (int) (display.heightPixels - 48 * display.density));
            } catch (IOException e) {
                Log.e("a11", "error", e);
            }
        } else {
            try {
                // The same crop for a user image, but with 56dp taken off the height: 1920 - 168 =
                // 1752 at density 3.
                this.file = ImageUtil.cropImage(FileProvider.getUriForFile(this, "com.sytania.rpls.fileprovider", new File(img)), CODE_CROP_PIC, this, display.widthPixels, (int) (display.heightPixels - 56 * display.density));
            } catch (Exception e) {
                Toast.makeText(this, "background set fail", Toast.LENGTH_SHORT).show();
                Log.e("a11", "background set fail", e);
            }
        }
    }

    /**
     * Serializes imagePathes with Java object serialization, Base64-encodes the bytes and stores
     * the text under KEY_IMAGES; getImages reverses exactly these steps, so the two must change
     * together.
     */
    private void saveImages() throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        oo.writeObject(imagePathes);
        String temp = new String(Base64.encode(bo.toByteArray(), Base64.DEFAULT), "UTF-8");
        oo.close();
        bo.close();
        SharedPreferenceHelper.put(getApplicationContext(), SharedPreferenceHelper.KEY_IMAGES, temp);
    }

    private void getImages() throws Exception {
        String temp = SharedPreferenceHelper.getStringValue(getApplicationContext(), SharedPreferenceHelper.KEY_IMAGES, null);
        // With no stored value, null or empty, the list stays empty instead of failing.
        if (TextUtils.isEmpty(temp)) return;

        ByteArrayInputStream bi = new ByteArrayInputStream(
                Base64.decode(temp, Base64.DEFAULT));
        ObjectInputStream oi = new ObjectInputStream(bi);
        List<String> images = (List<String>) oi.readObject();
        oi.close();
        bi.close();
        // An empty stored list leaves imagePathes as it is; otherwise the list is refilled in
        // place so the adapter's reference to it stays valid.
        if (images != null && images.size() > 0) {
            imagePathes.clear();
            imagePathes.addAll(images);
        }
    }

    /**
     * Removes the first entry equal to path, saves the shortened list, then refreshes the grid,
     * which reads this same list instance.
     */
    private void deleteImage(String path) {
        imagePathes.remove(path);
        try {
            saveImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter over two lists, bundled images followed by user images, plus one trailing add
     * cell.
     */
    static class MyAdapter extends BaseAdapter {
        private Context context;
        private List<String> origin;
        private List<String> data;
        private OnDeleteListener onDeleteListener;

        MyAdapter(Context context, List<String> origin, List<String> data) {
            this.context = context;
            this.origin = origin;
            this.data = data;
        }

        public void setData(List<String> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The +1 is the add cell, so with both lists empty the grid still shows it as its only
            // item.
            return data.size() + origin.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Positions below the bundled count map into origin; later ones map into data at
            // position minus that count.
            int originSize = origin.size();
            if (position < originSize) {
                return origin.get(position);
            } else {
                return data.get(position - originSize);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new view gets a ViewHolder stored in its tag, and a reused view
            // gets its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Scale type and delete visibility are set in every branch because a recycled view
            // keeps whatever an earlier position set.
            if (position == getCount() - 1) {
                viewHolder.itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.itemDelete.setVisibility(View.INVISIBLE);
                Glide.with(context)
                        .load("")
                        .apply(RequestOptions.placeholderOf(R.mipmap.icon_image_add))
                        .into(viewHolder.itemImage);
            } else {
                int originSize = origin.size();
                viewHolder.itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (position < originSize) {
                    Glide.with(context)
                            .load(origin.get(position))
                            .into(viewHolder.itemImage);
                    viewHolder.itemDelete.setVisibility(View.INVISIBLE);
                } else {
                    String path = data.get(position - originSize);
                    Glide.with(context)
                            .load(path)
                            .into(viewHolder.itemImage);
                    viewHolder.itemDelete.setVisibility(View.VISIBLE);
                    // A fresh listener is set on each bind so a recycled row deletes the path it
                    // now shows, not an earlier row's path.
                    viewHolder.itemDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no listener registered, the tap does nothing.
                            if (onDeleteListener != null) {
                                onDeleteListener.onDelete(path);
                            }
                        }
                    });
                }
            }

            return convertView;
        }

        public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
            this.onDeleteListener = onDeleteListener;
        }

        /**
         * Holds a row's two image views, which ButterKnife fills from the row layout in the
         * constructor.
         */
        static class ViewHolder {
            @BindView(R.id.item_image)
            AppCompatImageView itemImage;
            @BindView(R.id.item_delete)
            AppCompatImageView itemDelete;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

        public interface OnDeleteListener {
            void onDelete(String path);
        }
    }

}
