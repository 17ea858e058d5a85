/*
 * Binds SeatAlertDialog to its layout. It fills the content frame, the cancel, ok and disconnect
 * text views and the two divider views. Clicks on the three buttons all go to the single
 * onViewClicked(View), which tells them apart by id. Each listener is a debouncing one, so a rapid
 * double tap triggers only one call. unbind nulls every field and removes the three listeners, and
 * it throws if the bindings were already cleared.
 */
package com.sytania.rpls.dialog;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.rpls.R;

public class SeatAlertDialogHelper$SeatAlertDialog_ViewBinding implements Unbinder {
  private SeatAlertDialogHelper.SeatAlertDialog target;

  /**
   * These three view fields hold the cancel, ok and disconnect views, in that order, so that
   * unbind can detach their listeners.
   */
  private View view2131230812;

  private View view2131230816;

  private View view2131230815;

  public SeatAlertDialogHelper$SeatAlertDialog_ViewBinding(SeatAlertDialogHelper.SeatAlertDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public SeatAlertDialogHelper$SeatAlertDialog_ViewBinding(final SeatAlertDialogHelper.SeatAlertDialog target,
      View source) {
    this.target = target;

    View view;
    target.dialogContent = Utils.findRequiredViewAsType(source, R.id.dialog_content, "field 'dialogContent'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.dialog_cancel, "field 'dialogCancel' and method 'onViewClicked'");
    target.dialogCancel = Utils.castView(view, R.id.dialog_cancel, "field 'dialogCancel'", AppCompatTextView.class);
    view2131230812 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view so that the dialog can switch on its id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_ok, "field 'dialogOk' and method 'onViewClicked'");
    target.dialogOk = Utils.castView(view, R.id.dialog_ok, "field 'dialogOk'", AppCompatTextView.class);
    view2131230816 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The dividers are found as plain views because the dialog only toggles their visibility.
    target.btnLine = Utils.findRequiredView(source, R.id.dialog_btn_line, "field 'btnLine'");
    target.dialogDisLine = Utils.findRequiredView(source, R.id.dialog_dis_line, "field 'dialogDisLine'");
    view = Utils.findRequiredView(source, R.id.dialog_disconnect, "field 'dialogDisconnect' and method 'onViewClicked'");
    target.dialogDisconnect = Utils.castView(view, R.id.dialog_disconnect, "field 'dialogDisconnect'", AppCompatTextView.class);
    view2131230815 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    SeatAlertDialogHelper.SeatAlertDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogContent = null;
    target.dialogCancel = null;
    target.dialogOk = null;
    target.btnLine = null;
    target.dialogDisLine = null;
    target.dialogDisconnect = null;

    view2131230812.setOnClickListener(null);
    view2131230812 = null;
    view2131230816.setOnClickListener(null);
    view2131230816 = null;
    view2131230815.setOnClickListener(null);
    view2131230815 = null;
  }
}
