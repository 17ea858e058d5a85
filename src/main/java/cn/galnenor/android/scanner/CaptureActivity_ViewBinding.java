/*
 * Wires a CaptureActivity to its layout. The constructor finds the preview surface, the viewfinder
 * and four image buttons inside a source view, stores them in the activity's fields, and sends
 * every button click to the activity's onViewClicked. unbind reverses this by clearing those
 * fields and the click listeners, and it can succeed only once per binding.
 */
package cn.galnenor.android.scanner;

import android.support.v7.widget.AppCompatImageView;
import android.view.SurfaceView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galnenor.android.scanner.view.ViewfinderView;

import com.sytania.rpls.R;

public final class CaptureActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the binding has already been
   * released.
   */
  private CaptureActivity target;

  /**
   * Each of these four fields keeps one clickable view from the constructor, so unbind can remove
   * its listener without going back through the activity.
   */
  private View view2131230767;

  private View view2131230771;

  private View view2131230770;

  private View view2131230765;

  public CaptureActivity_ViewBinding(CaptureActivity target) {
    // Uses the window's decor view as the root, so ids are looked up across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public CaptureActivity_ViewBinding(final CaptureActivity target, View source) {
    this.target = target;

    View view;
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.capture_preview_view, "field 'surfaceView'", SurfaceView.class);
    target.viewfinderView = Utils.findRequiredViewAsType(source, R.id.capture_viewfinder_view, "field 'viewfinderView'", ViewfinderView.class);
    // findRequiredView throws if the id is missing under source; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.button_back, "field 'buttonBack' and method 'onViewClicked'");
    target.buttonBack = Utils.castView(view, R.id.button_back, "field 'buttonBack'", AppCompatImageView.class);
    view2131230767 = view;
    // The debouncing listener ignores repeat clicks that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All four buttons share this handler, so the activity tells them apart by the clickedView
        // argument, for example its id.
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_help, "field 'buttonHelp' and method 'onViewClicked'");
    target.buttonHelp = Utils.castView(view, R.id.button_help, "field 'buttonHelp'", AppCompatImageView.class);
    view2131230771 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_flashlight, "field 'buttonFlashlight' and method 'onViewClicked'");
    target.buttonFlashlight = Utils.castView(view, R.id.button_flashlight, "field 'buttonFlashlight'", AppCompatImageView.class);
    view2131230770 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_album, "field 'buttonAlbum' and method 'onViewClicked'");
    target.buttonAlbum = Utils.castView(view, R.id.button_album, "field 'buttonAlbum'", AppCompatImageView.class);
    view2131230765 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    CaptureActivity target = this.target;
    // A second unbind call fails here instead of reaching the already-null view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceView = null;
    target.viewfinderView = null;
    target.buttonBack = null;
    target.buttonHelp = null;
    target.buttonFlashlight = null;
    target.buttonAlbum = null;

    // Removing the listeners drops the anonymous classes' references to the activity, so views
    // that outlive it don't keep it reachable.
    view2131230767.setOnClickListener(null);
    view2131230767 = null;
    view2131230771.setOnClickListener(null);
    view2131230771 = null;
    view2131230770.setOnClickListener(null);
    view2131230770 = null;
    view2131230765.setOnClickListener(null);
    view2131230765 = null;
  }
}
