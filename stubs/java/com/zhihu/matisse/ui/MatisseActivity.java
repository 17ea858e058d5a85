// Stand-in for Matisse's picker screen: a grid of the phone's pictures, newest first, with a
// camera cell first when capture is on; one tap returns that picture's path.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists all MediaStore images whatever spec.mimeTypes holds, and one tap finishes with a single
 * path, so unlike Matisse's picker it has no album switcher, numbered checks, preview or apply
 * button, and it never enforces maxSelectable.
 */
public class MatisseActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final int CODE_CAPTURE = 1;
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<Uri> uris = new ArrayList<>();
    private Matisse spec;
    private File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        spec = Matisse.spec;
        if (spec.theme != 0) setTheme(spec.theme);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(spec.orientation);
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC");
        while (c != null && c.moveToNext()) {
            uris.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0)));
            paths.add(c.getString(1));
        }
        if (c != null) c.close();
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(spec.gridExpectedSize);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return uris.size() + (spec.capture ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView v = new ImageView(MatisseActivity.this);
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spec.gridExpectedSize));
                int i = position - (spec.capture ? 1 : 0);
                if (i < 0) {
                    v.setScaleType(ImageView.ScaleType.CENTER);
                    v.setImageResource(android.R.drawable.ic_menu_camera);
                } else {
                    spec.imageEngine.loadThumbnail(MatisseActivity.this, (int) (spec.gridExpectedSize * spec.thumbnailScale),
                            new ColorDrawable(Color.LTGRAY), v, uris.get(i));
                }
                return v;
            }
        });
        grid.setOnItemClickListener(this);
        setContentView(grid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int i = position - (spec.capture ? 1 : 0);
        if (i >= 0) {
            finishWith(paths.get(i));
            return;
        }
        File dir = spec.captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        captureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, spec.captureStrategy.authority, captureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, CODE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_CAPTURE && resultCode == RESULT_OK) finishWith(captureFile.getAbsolutePath());
    }

    private void finishWith(String path) {
        ArrayList<String> result = new ArrayList<>();
        result.add(path);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, result));
        finish();
    }
}
