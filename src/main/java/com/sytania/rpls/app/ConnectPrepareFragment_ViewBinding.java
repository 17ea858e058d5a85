/*
 * Connects the prepare page's start view, R.id.prepare_start, to
 * ConnectPrepareFragment.onViewClicked and removes that listener again in unbind.
 */
package com.sytania.rpls.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.rpls.R;

public class ConnectPrepareFragment_ViewBinding implements Unbinder {
  private ConnectPrepareFragment target;

  /**
   * Holds the start view so unbind can detach its listener and drop the reference.
   */
  private View view2131230927;

  @UiThread
  public ConnectPrepareFragment_ViewBinding(final ConnectPrepareFragment target, View source) {
    this.target = target;

    View view;
    // Fails with a message naming onViewClicked if the layout has no prepare_start view.
    view = Utils.findRequiredView(source, R.id.prepare_start, "method 'onViewClicked'");
    view2131230927 = view;
    // Debounced, so a burst of taps on start triggers onViewClicked once.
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
    ConnectPrepareFragment target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    view2131230927.setOnClickListener(null);
    view2131230927 = null;
  }
}
