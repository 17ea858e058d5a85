/*
 * Wires MainActivity's annotated fields and its click handler to the views of its layout. The
 * constructor looks up each id under a source view (by default the window's decor view), casts it
 * to the field's type, and for the nine clickable ids installs a DebouncingOnClickListener that
 * calls onViewClicked with the clicked view. The clickable views are kept in fields only so that
 * unbind can remove their listeners. unbind nulls the activity's fields, detaches every listener
 * and can run only once.
 */
package com.sytania.rpls.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.rpls.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private MainActivity target;

  /**
   * These references exist only so unbind can remove the click listeners; the three ids that only
   * menu items carry have no field on the activity.
   */
  private View seatView;
  private View electricView;
  private View buttonBottomMenuView;
  private View buttonScanView;
  private View menuView;
  private View menuConnectionView;
  private View menuImageView;
  private View menuSeatView;
  private View menuHelpView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is only complete after setContentView, so this constructor must be called
    // after the layout is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent instead of leaving the field null, and
    // castView throws when the view is not of the field's type.
    view = Utils.findRequiredView(source, R.id.seat, "field 'seat' and method 'onViewClicked'");
    target.seat = Utils.castView(view, R.id.seat, "field 'seat'", AppCompatImageView.class);
    seatView = view;
    // The debouncing listener drops repeated clicks in quick succession, so a double tap opens a
    // screen or dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.electric, "field 'electric' and method 'onViewClicked'");
    target.electric = Utils.castView(view, R.id.electric, "field 'electric'", AppCompatImageView.class);
    electricView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views with no click handler are looked up and cast in one call and need no stored reference.
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", AppCompatImageView.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawer'", DrawerLayout.class);
    target.drawerMenu = Utils.findRequiredViewAsType(source, R.id.drawerLayoutMenu, "field 'drawerMenu'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.button_bottom_menu, "field 'buttonBottomMenu' and method 'onViewClicked'");
    target.buttonBottomMenu = Utils.castView(view, R.id.button_bottom_menu, "field 'buttonBottomMenu'", FrameLayout.class);
    buttonBottomMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_scan, "field 'buttonScan' and method 'onViewClicked'");
    target.buttonScan = Utils.castView(view, R.id.button_scan, "field 'buttonScan'", AppCompatTextView.class);
    buttonScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.buttonBottomMenuBg = Utils.findRequiredViewAsType(source, R.id.button_bottom_menu_bg, "field 'buttonBottomMenuBg'", AppCompatImageView.class);
    // The menu ids have no field on the activity; only the listener is installed.
    view = Utils.findRequiredView(source, R.id.menu, "method 'onViewClicked'");
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_connection, "method 'onViewClicked'");
    menuConnectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_image, "method 'onViewClicked'");
    menuImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_seat, "method 'onViewClicked'");
    menuSeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_help, "method 'onViewClicked'");
    menuHelpView = view;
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
    MainActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the activity from holding views after unbinding, so any use of a
    // bound field afterwards fails with a null reference.
    target.seat = null;
    target.electric = null;
    target.background = null;
    target.drawer = null;
    target.drawerMenu = null;
    target.buttonBottomMenu = null;
    target.buttonScan = null;
    target.buttonBottomMenuBg = null;

    // Each stored clickable view loses its listener so that view no longer calls back into the
    // activity.
    seatView.setOnClickListener(null);
    seatView = null;
    electricView.setOnClickListener(null);
    electricView = null;
    buttonBottomMenuView.setOnClickListener(null);
    buttonBottomMenuView = null;
    buttonScanView.setOnClickListener(null);
    buttonScanView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    menuConnectionView.setOnClickListener(null);
    menuConnectionView = null;
    menuImageView.setOnClickListener(null);
    menuImageView = null;
    menuSeatView.setOnClickListener(null);
    menuSeatView = null;
    menuHelpView.setOnClickListener(null);
    menuHelpView = null;
  }
}
