/*
 * Shows a help dialog with a sample image loaded from the app's assets; it closes when the close
 * image is clicked or the user touches outside it.
 */
package com.sytania.rpls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.sytania.rpls.R;

/**
 * 帮助样图dialog
 */

public class HelpDialog extends Dialog {

    AppCompatImageView helpSampleImage;
    AppCompatImageView close;

    public HelpDialog(Context context) {
        super(context, R.style.helpDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_help);
        ButterKnife.bind(this);
        // Glide loads the asset asynchronously, so the image appears after the dialog is already
        // on screen.
        Glide.with(getContext()).load("file:///android_asset/help_sample.png").into(helpSampleImage);//样图
        setCanceledOnTouchOutside(true);
    }

    public void onViewClicked() {
        cancel();
    }

}
