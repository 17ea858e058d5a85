/*
 * Connects ImageActivity to its layout through ButterKnife. It fills gridView and title and routes
 * clicks on the back view to onViewClicked(); unbind() undoes all three.
 */
package com.sytania.rpls.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.rpls.R;

public class ImageActivity_ViewBinding implements Unbinder {
  private ImageActivity target;

  private View view2131230757;

  @UiThread
  public ImageActivity_ViewBinding(ImageActivity target) {
    // Views are looked up under the activity window's decor view, so the content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageActivity_ViewBinding(final ImageActivity target, View source) {
    this.target = target;

    View view;
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    // The back view is kept in this field so unbind() can detach its click listener.
    view2131230757 = view;
    // DebouncingOnClickListener ignores clicks that follow each other too quickly, so a rapid
    // double tap calls finish() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageActivity target = this.target;
    // Calling unbind() twice throws because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.title = null;

    view2131230757.setOnClickListener(null);
    view2131230757 = null;
  }
}
