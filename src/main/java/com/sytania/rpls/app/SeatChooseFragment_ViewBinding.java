/*
 * Connects SeatChooseFragment's layout to its fields and click handler. The constructor looks up
 * the performance and seat labels and the complete button, stores the two labels in the fragment,
 * and routes clicks from all three views to onViewClicked. unbind undoes this once, clearing the
 * fragment's fields and removing the listeners.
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

public class SeatChooseFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the binding as released.
   */
  private SeatChooseFragment target;

  /**
   * These view fields are kept only so unbind can detach the listener from the same views.
   */
  private View view2131230925;

  private View view2131230975;

  private View view2131230974;

  @UiThread
  public SeatChooseFragment_ViewBinding(final SeatChooseFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, so a missing view fails at bind time
    // rather than as a later null.
    view = Utils.findRequiredView(source, R.id.performance_text, "field 'performanceText' and method 'onViewClicked'");
    target.performanceText = Utils.castView(view, R.id.performance_text, "field 'performanceText'", AppCompatTextView.class);
    view2131230925 = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so taps landing together run onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.seat_text, "field 'seatText' and method 'onViewClicked'");
    target.seatText = Utils.castView(view, R.id.seat_text, "field 'seatText'", AppCompatTextView.class);
    view2131230975 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The complete button has no field; only its click is routed.
    view = Utils.findRequiredView(source, R.id.seat_complete, "method 'onViewClicked'");
    view2131230974 = view;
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
    SeatChooseFragment target = this.target;
    // Nulling target first makes any second call throw here, so the fragment must unbind exactly
    // once per bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.performanceText = null;
    target.seatText = null;

    view2131230925.setOnClickListener(null);
    view2131230925 = null;
    view2131230975.setOnClickListener(null);
    view2131230975 = null;
    view2131230974.setOnClickListener(null);
    view2131230974 = null;
  }
}
