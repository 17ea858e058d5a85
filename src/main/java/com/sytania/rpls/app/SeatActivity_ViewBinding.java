/*
 * Binds SeatActivity's title and background fields to views in the layout and sends clicks on the
 * back view through a DebouncingOnClickListener to onViewClicked. unbind nulls those fields,
 * removes that listener and can run only once.
 */
package com.sytania.rpls.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.rpls.R;

public class SeatActivity_ViewBinding implements Unbinder {
  private SeatActivity target;

  private View backView;

  @UiThread
  public SeatActivity_ViewBinding(SeatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SeatActivity_ViewBinding(final SeatActivity target, View source) {
    this.target = target;

    View view;
    // Both lookups throw when the id is missing or the view is of another type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", AppCompatTextView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SeatActivity target = this.target;
    // A second call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.background = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
