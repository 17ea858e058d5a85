/*
 * Gets images into app-owned files and shrinks them. gotoPickOnePhoto opens a one-image gallery
 * picker that can also take a photo. dispatchCaptureIntent and cropImage give an external camera
 * or crop screen a FileProvider URI for a file from createCacheImageFile, which names a
 * timestamped JPEG in a tmp folder under the public Pictures directory. All three results come
 * back through the calling activity's onActivityResult under the given request code. compressImage
 * decodes a file at a power-of-two reduced size and rewrites it as JPEG, and ImageCompressTask
 * runs that for several files off the main thread, bounded by the screen size.
 */
package com.sytania.rpls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.os.EnvironmentCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sytania.rpls.http.Glide4Engine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照和裁剪
 */

public class ImageUtil {
    /**
     * Name of the subfolder of Pictures that holds every file createCacheImageFile returns.
     */
    private static final String TMP = "tmp";

    /**
     * Opens the picker for a single image, with a camera tile whose capture is stored through the
     * same FileProvider authority used below. The choice is delivered to ctx's onActivityResult
     * under requestCode.
     */
    public static void gotoPickOnePhoto(Activity ctx, int requestCode) {
        Matisse.from(ctx)
                .choose(MimeType.ofImage())
                .countable(false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.sytania.rpls.fileprovider"))
                .maxSelectable(1)
                .gridExpectedSize(ctx.getResources()
                        .getDimensionPixelSize(R.dimen.dp120))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .forResult(requestCode);
    }

    /**
     * 在SD卡上创建一个照片文件
     *
     * @return 存储不可用时返回null
     */
    public static File createCacheImageFile(Context c) {
        // The parameter c is not used; the location is shared external storage, not the app's own
        // cache directory.
        File imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!imageDir.exists()) {
            // The results of mkdirs are ignored, so a missing directory only shows up when
            // something later writes to the file.
            imageDir.mkdirs();
        }
        File tmpDir = new File(imageDir, TMP);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        /**
         * tmp/JPEG_<毫秒时间戳>.jpg
         */
        String imageFileName = "JPEG_" + System.currentTimeMillis() + ".jpg";
        // Only a path is built here; no file is created on disk.
        File imgFile = new File(tmpDir, imageFileName);

        // Any storage state other than mounted means the file cannot be written, so callers get
        // null and must check for it.
        if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(imgFile))) {
            return null;
        }
        return imgFile;
    }

    /**
     * 将流中的数据拷贝到指定文件中
     */
    public static void copyFile(InputStream input, File dstFile) {
        // Both streams are closed when the copy ends, so the caller must not reuse the input.
        try (InputStream in = input; OutputStream outputStream = new FileOutputStream(dstFile)) {
            // Any exception is only logged, so the caller cannot tell a partial copy from a full
            // one.
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 only at end of stream, and each pass copies just the len bytes read
            // into the 1024-byte buffer, so a short final read is written without padding.
            while ((len = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Log.e("a11", "error", e);
        }
    }

    /**
     * Returns true only when the image decoded and the JPEG was fully written to dstFile; an empty
     * path, an undecodable file or a write error gives false. width and height are lower bounds on
     * the decoded size, not an exact target.
     */
    public static boolean compressImage(String photoFile, File dstFile, int width, int height) {
        if (TextUtils.isEmpty(photoFile)) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFile, opts);

        // 计算sample size
        opts.inSampleSize = calculateSampleSize(opts, width, height);
        opts.inJustDecodeBounds = false;
        // With inJustDecodeBounds cleared, this second decode returns a bitmap reduced by
        // inSampleSize in each dimension.
        Bitmap scaledBitmap = BitmapFactory.decodeFile(photoFile, opts);
        if (scaledBitmap == null) {
            return false;
        }

        // The stream is closed whether or not the write succeeds.
        try (FileOutputStream out = new FileOutputStream(dstFile)) {
            // Quality 100 keeps full JPEG quality; any size saving comes from the downsampling,
            // not from compression.
            boolean written = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return written;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Doubles the sample size while both dimensions would still exceed the request, so it stops as
     * soon as either one fits. For a 4000x3000 photo and a 1080x1920 limit: at 1 both exceed, so
     * it becomes 2. At 2 the width of 2000 still exceeds but the height of 1500 does not, so 2 is
     * returned and the bitmap decodes at 2000x1500. A failed bounds decode leaves outWidth at -1,
     * which gives 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth,
                                           int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        while ((width / inSampleSize) > reqWidth
                && (height / inSampleSize) > reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }


    /**
     * 裁剪图片
     */
    public static File cropImage(Uri imageUri, int requestCode, AppCompatActivity activity, int x, int y) {
        // Builds an implicit crop request. Whichever crop screen handles this action reads the
        // extras, so their effect depends on that app.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", x);
        intent.putExtra("aspectY", y);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // With return-data false, the cropped image is expected in the EXTRA_OUTPUT file set below
        // rather than in the result intent.
        intent.putExtra("return-data", false);

        // The crop output goes to a fresh timestamped file. When storage is not mounted, null is
        // returned before any activity is started.
        File file = createCacheImageFile(activity);
        if (file == null) {
            return null;
        }
        // Wrapping the file in a content URI from the app's FileProvider lets another app write to
        // it without direct file access.
        Uri tmpUri = FileProvider.getUriForFile(activity, "com.sytania.rpls.fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // 把uri的读写权限授予所有能处理该intent的activity
        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Grants read and write access on tmpUri to every package that can handle the crop action,
        // in addition to the grant flags already on the intent.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, tmpUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Starts the crop only if some activity resolves; otherwise nothing is launched, but the
        // file is still returned.
        if (intent.resolveActivityInfo(activity.getPackageManager(), 0) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
        // Callers keep this File to read the crop result in onActivityResult, since the result
        // intent is not asked to carry the image.
        return file;
    }

    /**
     * Launches the camera to write a full-size photo into photoFile; nothing happens when no
     * camera app resolves or photoFile is null. The photo arrives in ctx's onActivityResult under
     * requestCode, and the caller must already hold photoFile to read it.
     */
    public static void dispatchCaptureIntent(Activity ctx, File photoFile, int requestCode) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (cameraIntent.resolveActivity(ctx.getPackageManager()) != null) {
            // Continue only if a target File was given
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(ctx,
                        "com.sytania.rpls.fileprovider",
                        photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // From Lollipop on, the platform carries the EXTRA_OUTPUT URI of a capture intent
                // together with the grant flags, so explicit per-package grants are made only on
                // older versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<ResolveInfo> resInfoList = ctx.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        ctx.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                ctx.startActivityForResult(cameraIntent, requestCode);
            }
        }
    }

    /**
     * Compresses files in the background and hands the new files to the listener on the main
     * thread. Originals are left unchanged, and each output is a new file from
     * createCacheImageFile.
     */
    public static class ImageCompressTask extends AsyncTask<File, Integer, List<File>> {
        private Context context;
        private int maxW;
        private int maxH;
        private OnResultListener onResultListener;

        public interface OnResultListener {
            void onResult(List<File> destFile);
        }

        /**
         * The screen's pixel size at construction becomes the lower bound passed to compressImage,
         * so images shrink to roughly screen resolution.
         */
        public ImageCompressTask(Context context) {
            this.context = context;
            DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
            this.maxH = dm.heightPixels;
            this.maxW = dm.widthPixels;
        }

        public ImageCompressTask setOnResultListener(OnResultListener listener) {
            this.onResultListener = listener;
            return this;
        }

        @Override
        protected List<File> doInBackground(File... files) {
            // Empty or missing input yields null instead of an empty list, so listeners must
            // handle both.
            if (files == null || files.length < 1)
                return null;

            List<File> resultFiles = new ArrayList<>(files.length);
            // A file is left out when no destination can be created or compression fails. The
            // result can therefore be shorter than the input, while keeping the order of the
            // successes.
            for (File origin : files) {
                File dstFile = ImageUtil.createCacheImageFile(context);
                if (dstFile != null && ImageUtil.compressImage(origin.getAbsolutePath(), dstFile, maxW, maxH)) {
                    resultFiles.add(dstFile);
                }
            }
            return resultFiles;
        }

        @Override
        protected void onPostExecute(List<File> result) {
            // Without a listener the result is dropped.
            if (onResultListener != null) {
                onResultListener.onResult(result);
            }
        }
    }

}
