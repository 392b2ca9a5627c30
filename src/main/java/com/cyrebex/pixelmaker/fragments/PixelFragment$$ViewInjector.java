/*
 * Fills the pixel view, preview view and checkered background fields of PixelFragment from the
 * inflated layout, with each lookup required; reset sets all three back to null.
 */
package com.cyrebex.pixelmaker.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;

import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.view.PixelView;
import com.cyrebex.pixelmaker.view.PreviewView;

// Generated code from Butter Knife. Do not modify!
public class PixelFragment$$ViewInjector {
  /**
   * Each cast assumes the layout declares that id with the matching view class.
   */
  public static void inject(Finder finder, PixelFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pixel_view, "field 'pixelView'");
    target.pixelView = (PixelView) view;
    view = finder.findRequiredView(source, R.id.pixel_preview_view, "field 'previewView'");
    target.previewView = (PreviewView) view;
    view = finder.findRequiredView(source, R.id.checkered_bg_image, "field 'checkeredBgImage'");
    target.checkeredBgImage = (ImageView) view;
  }

  public static void reset(PixelFragment target) {
    target.pixelView = null;
    target.previewView = null;
    target.checkeredBgImage = null;
  }
}
