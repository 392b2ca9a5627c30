/*
 * Binds OperationsFragment to its inflated layout. Each control is looked up by id as a required
 * view, and the undo and redo buttons are also stored in the fragment's fields. Every control gets
 * a click listener that forwards to a fragment method: undo, redo, the four file and zoom
 * operations, pro and settings. reset drops only the two stored button references.
 */
package com.cyrebex.pixelmaker.fragments;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife.Finder;

import com.cyrebex.pixelmaker.free.R;

// Generated code from Butter Knife. Do not modify!
public class OperationsFragment$$ViewInjector {
  public static void inject(Finder finder, final OperationsFragment target, Object source) {
    View view;
    // The description string names the field and method that needed this id, and Butter Knife uses
    // it in the error it raises when the view is missing.
    view = finder.findRequiredView(source, R.id.undo_button, "field 'undoButton' and method 'undoClicked'");
    target.undoButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.undoClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.redo_button, "field 'redoButton' and method 'redoClicked'");
    target.redoButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.redoClicked();
        }
      });
    // The new, open, save and zoom buttons all call operationClicked, passing the clicked view so
    // the handler can tell them apart by its id.
    view = finder.findRequiredView(source, R.id.new_button, "method 'operationClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          // The cast assumes the R.id.new_button view is an ImageButton; any other view type would
          // throw ClassCastException here.
          target.operationClicked((ImageButton) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.open_button, "method 'operationClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.operationClicked((ImageButton) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.save_button, "method 'operationClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.operationClicked((ImageButton) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.toggle_zoom_button, "method 'operationClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.operationClicked((ImageButton) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.pro_button, "method 'goPro'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.goPro();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_button, "method 'settingsClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.settingsClicked();
        }
      });
  }

  /**
   * Only the two stored fields are cleared; the click listeners stay attached to their views.
   */
  public static void reset(OperationsFragment target) {
    target.undoButton = null;
    target.redoButton = null;
  }
}
