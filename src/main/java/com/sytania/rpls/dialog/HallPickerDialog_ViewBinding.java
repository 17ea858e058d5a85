/*
 * Connects HallPickerDialog to its layout. The constructor looks up both wheels and the complete
 * view in the given root and sends clicks on complete to onViewClicked; unbind undoes all of this.
 * A missing view or one of the wrong type makes the lookup throw, so the layout must contain every
 * id used here. The click listener is a debouncing one, so a rapid double tap runs onViewClicked
 * once.
 */
package com.sytania.rpls.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.rpls.R;
import com.contrarywind.view.WheelView;

public class HallPickerDialog_ViewBinding implements Unbinder {
  private HallPickerDialog target;

  /**
   * Kept only so that unbind can detach the click listener from the complete view.
   */
  private View view2131230792;

  public HallPickerDialog_ViewBinding(HallPickerDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public HallPickerDialog_ViewBinding(final HallPickerDialog target, View source) {
    this.target = target;

    View view;
    target.wheelHall = Utils.findRequiredViewAsType(source, R.id.wheelHall, "field 'wheelHall'", WheelView.class);
    target.wheelFloor = Utils.findRequiredViewAsType(source, R.id.wheelFloor, "field 'wheelFloor'", WheelView.class);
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
    HallPickerDialog target = this.target;
    // A second unbind call throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wheelHall = null;
    target.wheelFloor = null;

    view2131230792.setOnClickListener(null);
    view2131230792 = null;
  }
}
