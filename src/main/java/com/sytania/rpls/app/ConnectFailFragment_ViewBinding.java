/*
 * Connects the fail page's retry view, R.id.fail_try, to ConnectFailFragment.onViewClicked and
 * removes that listener again in unbind.
 */
package com.sytania.rpls.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.rpls.R;

public class ConnectFailFragment_ViewBinding implements Unbinder {
  private ConnectFailFragment target;

  /**
   * Holds the retry view so unbind can detach its listener and drop the reference.
   */
  private View view2131230837;

  @UiThread
  public ConnectFailFragment_ViewBinding(final ConnectFailFragment target, View source) {
    this.target = target;

    View view;
    // Fails with a message naming onViewClicked if the layout has no fail_try view.
    view = Utils.findRequiredView(source, R.id.fail_try, "method 'onViewClicked'");
    view2131230837 = view;
    // Debounced, so a burst of taps on retry triggers onViewClicked once.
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
    ConnectFailFragment target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    view2131230837.setOnClickListener(null);
    view2131230837 = null;
  }
}
