/*
 * Shows a loading dialog with an animated GIF from the app's assets, loaded through Glide;
 * touching outside the dialog dismisses it.
 */
package com.sytania.rpls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.sytania.rpls.R;

public class LoadingDialog extends Dialog {

    AppCompatImageView loadingImage;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        ButterKnife.bind(this);
        // Touching outside cancels it, so callers cannot rely on it staying up until their work
        // finishes.
        setCanceledOnTouchOutside(true);
        Glide.with(getContext()).load("file:///android_asset/image_loading.gif").into(loadingImage);//加载动图
    }

}
