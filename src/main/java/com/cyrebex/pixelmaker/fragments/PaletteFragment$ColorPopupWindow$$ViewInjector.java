/*
 * Connects the views of a ColorPopupWindow's content to that popup. inject looks up each required
 * button by id in the given source and stores the up, down and delete buttons in the target's
 * fields. It also sends a click on each of the eight buttons to the target method of the same
 * purpose. reset clears only those three fields. inject has to run before the target reads
 * upButton, downButton or deleteButton.
 */
package com.cyrebex.pixelmaker.fragments;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife.Finder;

import com.cyrebex.pixelmaker.free.R;

public class PaletteFragment$ColorPopupWindow$$ViewInjector {
  public static void inject(Finder finder, final PaletteFragment.ColorPopupWindow target, Object source) {
    View view;
    // The description string names the field and method that need the view; findRequiredView fails
    // with it instead of returning null when the id is absent from source.
    view = finder.findRequiredView(source, R.id.color_menu_up_btn, "field 'upButton' and method 'moveColorUp'");
    // The cast assumes the layout declares this id as an ImageButton; a different view type fails
    // here during injection.
    target.upButton = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.moveColorUp();
      }
    });
    view = finder.findRequiredView(source, R.id.color_menu_down_btn, "field 'downButton' and method 'moveColorDown'");
    target.downButton = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.moveColorDown();
      }
    });
    view = finder.findRequiredView(source, R.id.color_menu_delete_btn, "field 'deleteButton' and method 'deleteColor'");
    target.deleteButton = (ImageButton) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.deleteColor();
      }
    });
    // The add, pipette, picker, load and save buttons get only click handlers and no field, so
    // reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.color_menu_add_btn, "method 'addColor'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.addColor();
      }
    });
    view = finder.findRequiredView(source, R.id.color_menu_pipette_btn, "method 'pipettePickColor'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.pipettePickColor();
      }
    });
    view = finder.findRequiredView(source, R.id.color_menu_picker_btn, "method 'pickColorViaDialog'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.pickColorViaDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.color_menu_load_palette_btn, "method 'loadPalette'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.loadPalette();
      }
    });
    view = finder.findRequiredView(source, R.id.color_menu_save_palette_btn, "method 'savePalette'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.savePalette();
      }
    });
  }

  /**
   * Nulls just the three fields inject assigned; the click listeners stay on the views themselves.
   */
  public static void reset(PaletteFragment.ColorPopupWindow target) {
    target.upButton = null;
    target.downButton = null;
    target.deleteButton = null;
  }
}
