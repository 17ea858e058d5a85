/*
 * Fills the help layout. It sets the title from the help menu string, shows the wallpaper through
 * MainActivity.showWallpager under a dark filter, and closes on the back button.
 */
package com.sytania.rpls.app;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.sytania.rpls.R;

/**
 * Says how to use the app, over the dimmed wallpaper like the connection and seat screens.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ((AppCompatTextView) findViewById(R.id.title)).setText(R.string.homeMenuHelp);
        AppCompatImageView background = findViewById(R.id.background);
        // SRC_ATOP lays the half-transparent black only over the image's own pixels, darkening the
        // wallpaper so the help text stays readable.
        background.setColorFilter(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_ATOP);
        MainActivity.showWallpager(this, background);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
