/*
 * Wires HelpDialog to its layout. It finds the sample image and the close view, which serves both
 * as a field and as a click target that calls onViewClicked. unbind clears the fields and removes
 * that listener, and a second unbind call throws.
 */
package com.sytania.rpls.dialog;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.rpls.R;

public class HelpDialog_ViewBinding implements Unbinder {
  private HelpDialog target;

  private View view2131230788;

  public HelpDialog_ViewBinding(HelpDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public HelpDialog_ViewBinding(final HelpDialog target, View source) {
    this.target = target;

    View view;
    target.helpSampleImage = Utils.findRequiredViewAsType(source, R.id.help_sample_image, "field 'helpSampleImage'", AppCompatImageView.class);
    // Looked up as a plain view first so the same reference can carry the click listener, then
    // cast to AppCompatImageView for the field; a view of the wrong type throws.
    view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'onViewClicked'");
    target.close = Utils.castView(view, R.id.close, "field 'close'", AppCompatImageView.class);
    view2131230788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    HelpDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.helpSampleImage = null;
    target.close = null;

    view2131230788.setOnClickListener(null);
    view2131230788 = null;
  }
}
