/*
 * Connects the dialog's three wheel fields and its complete button to views found by id, and sends
 * clicks through a debouncing listener to onViewClicked. The one-argument constructor searches the
 * window's decor view. unbind clears the fields and the click listener, and may be called only
 * once.
 */
package com.sytania.rpls.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.rpls.R;
import com.contrarywind.view.WheelView;

public class SeatPickerDialog_ViewBinding implements Unbinder {
  private SeatPickerDialog target;

  private View view2131230792;

  public SeatPickerDialog_ViewBinding(SeatPickerDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public SeatPickerDialog_ViewBinding(final SeatPickerDialog target, View source) {
    this.target = target;

    View view;
    target.wheelArea = Utils.findRequiredViewAsType(source, R.id.wheelArea, "field 'wheelArea'", WheelView.class);
    target.wheelRow = Utils.findRequiredViewAsType(source, R.id.wheelRow, "field 'wheelRow'", WheelView.class);
    target.wheelNo = Utils.findRequiredViewAsType(source, R.id.wheelNo, "field 'wheelNo'", WheelView.class);
    // findRequiredView throws when the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.complete, "method 'onViewClicked'");
    view2131230792 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SeatPickerDialog target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wheelArea = null;
    target.wheelRow = null;
    target.wheelNo = null;

    // Removing the listener stops the button from keeping the dialog reachable.
    view2131230792.setOnClickListener(null);
    view2131230792 = null;
  }
}
