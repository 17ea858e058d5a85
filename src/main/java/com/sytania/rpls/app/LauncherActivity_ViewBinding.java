/*
 * Binds LauncherActivity's launcherBg image view from its layout through ButterKnife, and unbind()
 * clears it again.
 */
package com.sytania.rpls.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytania.rpls.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  @UiThread
  public LauncherActivity_ViewBinding(LauncherActivity target) {
    // The decor view of the activity's window serves as the root for the lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    this.target = target;

    // This throws if R.id.launcher_bg is missing under the root or is not an AppCompatImageView.
    target.launcherBg = Utils.findRequiredViewAsType(source, R.id.launcher_bg, "field 'launcherBg'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LauncherActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.launcherBg = null;
  }
}
