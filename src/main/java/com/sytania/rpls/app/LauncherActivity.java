package com.sytania.rpls.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.clj.fastble.BleManager;
import com.sytania.rpls.R;

/**
 * The app's start: shows the launcher image, hands the BLE manager the application context and
 * goes on to the main screen.
 */
public class LauncherActivity extends AppCompatActivity {
    @BindView(R.id.launcher_bg)
    AppCompatImageView launcherBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        ButterKnife.bind(this);
        MainActivity.showWallpager(this, launcherBg);
        // The application context is passed instead of this activity, because this activity
        // finishes immediately afterwards.
        BleManager.getInstance().init(getApplication());
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here keeps Back on the main screen from returning to the launcher.
        finish();
    }
}
