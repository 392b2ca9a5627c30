/*
 * Hosts the drawing canvas, a clickable preview and a checkered background image. Settings are
 * applied once at view creation and again on every preference change. On a fresh start the canvas
 * is sized from preferences, undo history is cleared, and the canvas-changed steps then run
 * directly. Those steps post an undo-state notice, rebuild the background and preview drawables,
 * and resize the preview. Clicking the preview switches it between one and two times its base
 * size, and every return to one times moves it to the opposite bottom corner.
 */
package com.cyrebex.pixelmaker.fragments;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.cyrebex.pixelmaker.commands.BusHolder;
import com.cyrebex.pixelmaker.commands.CanvasChangedMessage;
import com.cyrebex.pixelmaker.commands.SelectionUpdatedMessage;
import com.cyrebex.pixelmaker.commands.ToastMessage;
import com.cyrebex.pixelmaker.commands.UndoStateChangedMessage;
import com.cyrebex.pixelmaker.domain.Prefs;
import com.cyrebex.pixelmaker.domain.UndoRegistry;
import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.util.AnalyticsUtil;
import com.cyrebex.pixelmaker.util.DpUtil;
import com.cyrebex.pixelmaker.view.PixelView;
import com.cyrebex.pixelmaker.view.PreviewView;

public class PixelFragment extends BusAwareFragment {

  PixelView pixelView;
  PreviewView previewView;
  ImageView checkeredBgImage;

  private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

  /**
   * Holds only 1 or 2; the click handler flips it with 3 - previewScale.
   */
  int previewScale = 1;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.pixel_fragment_layout, container, false);
    ButterKnife.inject(this, view);
    // This must follow injection, since refreshFromSettings uses previewView and pixelView.
    refreshFromSettings();

    // Each preference change reapplies every setting, then logs the changed key together with its
    // new value.
    preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        refreshFromSettings();
        AnalyticsUtil.logEvent("settings_change", key, sharedPreferences.getAll().get(key).toString());
      }
    };
    // The listener is also kept in a field, so the fragment holds a reference to it for as long as
    // it stays registered.
    new Prefs(getActivity()).registerDefaultPrefsChangeListener(
        preferenceChangeListener);

    return view;
  }

  final void refreshFromSettings() {
    FragmentActivity activity = getActivity();
    // The preference listener can fire while the fragment is detached, and then getActivity
    // returns null, so the refresh is skipped.
    if (activity != null) {
      Prefs prefs = new Prefs(activity);
      previewView.setVisibility(prefs.isShowPreview() ? View.VISIBLE : View.GONE);
      previewView.setBackgroundColor(prefs.getPreviewBackgroundColor());
      pixelView.initFromSettings();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // This is skipped when savedInstanceState exists, so a recreated fragment keeps its canvas
    // size and undo history.
    if (savedInstanceState == null) {
      Prefs prefs = new Prefs(getActivity());
      pixelView.initialize(prefs.getNewCanvasWidth(), prefs.getNewCanvasHeight());
      UndoRegistry.undoRegistry().clear();
      // The handler never reads its message, so passing null simply reruns the canvas-changed
      // steps.
      onCanvasChanged(null);
    }

    previewView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The scale goes 1 → 2 → 1. Only when it falls back to 1 does the preview switch sides, so
        // every two clicks move it to the other corner.
        previewScale = 3 - previewScale;
        pixelView.savePreviousImageValues();
        if (previewScale == 1) {
          toggleSide(previewView);
        }
        adjustView(previewView);
      }
    });
  }

  final void toggleSide(ImageView view) {
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
    // BOTTOM|RIGHT becomes BOTTOM|LEFT, and any other gravity becomes BOTTOM|RIGHT. The params are
    // changed in place, and the requestLayout in the following adjustView applies them.
    layoutParams.gravity =
        Gravity.BOTTOM | (layoutParams.gravity == (Gravity.BOTTOM | Gravity.RIGHT) ? Gravity.LEFT : Gravity.RIGHT);
  }

  @Subscribe
  public void onCanvasChanged(CanvasChangedMessage message) {
    // Posted first, so listeners such as the undo and redo buttons refresh after every canvas
    // change.
    BusHolder.bus().post(new UndoStateChangedMessage());
    checkeredBgImage.setImageDrawable(pixelView.getCheckeredBgBitmapDrawable());
    pixelView.setBgImage(checkeredBgImage);
    disableHwAccel(checkeredBgImage);
    previewView.setImageDrawable(pixelView.getPreviewBitmapDrawable());
    adjustView(previewView);
  }

  @Subscribe
  public void onSelectionUpdated(SelectionUpdatedMessage message) {
    previewView.invalidate();
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
  }

  @TargetApi(11)
  private void disableHwAccel(ImageView view) {
    // View layer types exist only from API 11, so older devices skip this call.
    if (Build.VERSION.SDK_INT >= 11) {
      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
  }

  final void adjustView(ImageView view) {
    // The base scale is the largest whole multiple that fits either side into 48dp. At 2 px per
    // dp, max is 96, and for a 32×16 image scale = max(96/32, 96/16) = 6, giving 192×96 at
    // previewScale 1 and 384×192 at 2. Integer division gives 0 for images larger than max, which
    // the floor turns into 1.
    int max = DpUtil.dpToPx(getResources(), 48);
    int iw = view.getDrawable().getIntrinsicWidth();
    int ih = view.getDrawable().getIntrinsicHeight();
    int scale = Math.max(max / iw, max / ih);
    if (scale < 1) {
      scale = 1;
    }
    int height = ih * scale * previewScale;
    int width = iw * scale * previewScale;
    view.getLayoutParams().height = height;
    view.getLayoutParams().width = width;
    view.invalidate();
    view.requestLayout();
  }

  @Override
  public void onPause() {
    super.onPause();
    // pixelView is null before the view is injected, so a pause or resume at that point does
    // nothing.
    if (pixelView != null) {
      pixelView.onPause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (pixelView != null) {
      pixelView.onResume();
    }
  }

  @Subscribe
  public void showToast(ToastMessage toastMessage) {
    // A toast can arrive on the bus while the fragment is detached; it is dropped then because
    // there is no activity to show it in.
    FragmentActivity a = getActivity();
    if (a != null) {
      toastMessage.show(a);
    }
  }
}
