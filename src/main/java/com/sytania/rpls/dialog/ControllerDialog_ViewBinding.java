/*
 * Binds ControllerDialog's two color seek bars, two radio groups and reaction indicator to its
 * fields. The one-argument constructor searches the dialog window's decor view, so the content
 * view must already be set. unbind clears the five fields once. No listeners are attached here;
 * the dialog registers its own in onCreate.
 */
package com.sytania.rpls.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytania.rpls.R;
import com.sytania.rpls.widget.ColorSeekBar;

public class ControllerDialog_ViewBinding implements Unbinder {
  private ControllerDialog target;

  @UiThread
  public ControllerDialog_ViewBinding(ControllerDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ControllerDialog_ViewBinding(ControllerDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, so a layout change
    // fails as soon as the dialog binds.
    target.colorSeekBar = Utils.findRequiredViewAsType(source, R.id.colorSeekBar, "field 'colorSeekBar'", ColorSeekBar.class);
    target.alphaSeekBar = Utils.findRequiredViewAsType(source, R.id.alphaSeekBar, "field 'alphaSeekBar'", ColorSeekBar.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.reactionGroup = Utils.findRequiredViewAsType(source, R.id.reactionGroup, "field 'reactionGroup'", RadioGroup.class);
    target.reactionMode = Utils.findRequiredViewAsType(source, R.id.reactionMode, "field 'reactionMode'", AppCompatCheckedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ControllerDialog target = this.target;
    // A null target means the binding was already released, so a repeated unbind fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.colorSeekBar = null;
    target.alphaSeekBar = null;
    target.radioGroup = null;
    target.reactionGroup = null;
    target.reactionMode = null;
  }
}
