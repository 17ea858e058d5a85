/*
 * Connects a grid row's ViewHolder to its layout for ButterKnife. The constructor fills itemImage
 * and itemDelete from the row view, and unbind() releases them again.
 */
package com.sytania.rpls.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytania.rpls.R;

public class ImageActivity$MyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ImageActivity.MyAdapter.ViewHolder target;

  @UiThread
  public ImageActivity$MyAdapter$ViewHolder_ViewBinding(ImageActivity.MyAdapter.ViewHolder target,
      View source) {
    // The target is kept so unbind() can clear the same holder later.
    this.target = target;

    target.itemImage = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'itemImage'", AppCompatImageView.class);
    target.itemDelete = Utils.findRequiredViewAsType(source, R.id.item_delete, "field 'itemDelete'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageActivity.MyAdapter.ViewHolder target = this.target;
    // A second unbind() throws here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemImage = null;
    target.itemDelete = null;
  }
}
