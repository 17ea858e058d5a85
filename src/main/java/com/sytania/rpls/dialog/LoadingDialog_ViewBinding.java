/*
 * Fills LoadingDialog's one image field from its layout and clears it on unbind; there is no click
 * handling. The lookup throws if the layout lacks that image view, and unbind throws if it is
 * called twice.
 */
package com.sytania.rpls.dialog;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytania.rpls.R;

public class LoadingDialog_ViewBinding implements Unbinder {
  private LoadingDialog target;

  public LoadingDialog_ViewBinding(LoadingDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoadingDialog_ViewBinding(LoadingDialog target, View source) {
    this.target = target;

    target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading_image, "field 'loadingImage'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    LoadingDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingImage = null;
  }
}
