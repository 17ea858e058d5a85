/*
 * Connects SeatConfirmFragment's layout to its fields and click handler. The constructor stores
 * the five info labels in the fragment's fields and routes clicks on the confirm_try and
 * confirm_complete buttons to onViewClicked. unbind clears those fields and detaches both
 * listeners, and it may run only once.
 */
package com.sytania.rpls.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.rpls.R;

public class SeatConfirmFragment_ViewBinding implements Unbinder {
  private SeatConfirmFragment target;

  private View view2131230795;

  private View view2131230793;

  @UiThread
  public SeatConfirmFragment_ViewBinding(final SeatConfirmFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not an AppCompatTextView,
    // so layout mistakes surface when the fragment binds.
    target.infoHall = Utils.findRequiredViewAsType(source, R.id.info_hall, "field 'infoHall'", AppCompatTextView.class);
    target.infoFloor = Utils.findRequiredViewAsType(source, R.id.info_floor, "field 'infoFloor'", AppCompatTextView.class);
    target.infoArea = Utils.findRequiredViewAsType(source, R.id.info_area, "field 'infoArea'", AppCompatTextView.class);
    target.infoRow = Utils.findRequiredViewAsType(source, R.id.info_row, "field 'infoRow'", AppCompatTextView.class);
    target.infoNo = Utils.findRequiredViewAsType(source, R.id.info_no, "field 'infoNo'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.confirm_try, "method 'onViewClicked'");
    // Held so unbind can remove the listener from this exact view.
    view2131230795 = view;
    // Debouncing drops a click that arrives before the previous one is handled, so taps landing
    // together run onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_complete, "method 'onViewClicked'");
    view2131230793 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SeatConfirmFragment target = this.target;
    // Nulling target first makes any second call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoHall = null;
    target.infoFloor = null;
    target.infoArea = null;
    target.infoRow = null;
    target.infoNo = null;

    // Removing the listeners means the views no longer reach the fragment through the anonymous
    // classes.
    view2131230795.setOnClickListener(null);
    view2131230795 = null;
    view2131230793.setOnClickListener(null);
    view2131230793 = null;
  }
}
