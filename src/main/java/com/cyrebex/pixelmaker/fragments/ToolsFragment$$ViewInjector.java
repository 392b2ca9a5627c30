/*
 * Binds ToolsFragment's buttons to its fields and click handlers. inject looks up each required
 * view by id in source, stores the pencil and paste buttons in the target's fields, and attaches a
 * listener that forwards each click to the matching target method. The six tool buttons share
 * onButtonPressed and pass the clicked view, cast to ImageButton, so the fragment can tell them
 * apart by id. The selection and clipboard buttons call handlers that take no argument. reset
 * clears the two stored fields.
 */
package com.cyrebex.pixelmaker.fragments;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife.Finder;

import com.cyrebex.pixelmaker.free.R;

public class ToolsFragment$$ViewInjector {
  public static void inject(Finder finder, final ToolsFragment target, Object source) {
    View view;
    // The description string names the field and method that depend on this id, and
    // findRequiredView uses it in its error when source has no such view.
    view = finder.findRequiredView(source, R.id.pencil_tool_button, "field 'pencilButton' and method 'onButtonPressed'");
    target.pencilButton = (ImageButton) view;
    // The listener captures the final target, so clicks keep reaching this fragment instance after
    // inject returns.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onButtonPressed(
            (ImageButton) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.paste_tool_buton, "field 'pasteButton' and method 'onPaste'");
    target.pasteButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onPaste(
          );
        }
      });
    // Fill, eraser, both select tools and move share the pencil's handler without a stored field,
    // because onButtonPressed picks the tool from the clicked view's id.
    view = finder.findRequiredView(source, R.id.fill_paint_tool_button, "method 'onButtonPressed'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onButtonPressed(
            (ImageButton) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.eraser_tool_button, "method 'onButtonPressed'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onButtonPressed(
            (ImageButton) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.square_select_tool_buton, "method 'onButtonPressed'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onButtonPressed(
            (ImageButton) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.magic_wand_select_tool_buton, "method 'onButtonPressed'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onButtonPressed(
            (ImageButton) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.move_tool_button, "method 'onButtonPressed'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onButtonPressed(
            (ImageButton) p0
          );
        }
      });
    // From here the handlers take no argument, so the clicked view p0 is ignored.
    view = finder.findRequiredView(source, R.id.apply_selection_tool_buton, "method 'onApplySelection'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onApplySelection(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.cut_tool_buton, "method 'onCut'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onCut(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.copy_tool_buton, "method 'onCopy'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onCopy(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.invert_selection_tool_buton, "method 'onInvertSelection'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onInvertSelection(
          );
        }
      });
  }

  /**
   * Clears only the two fields set by inject, dropping the fragment's references to those buttons.
   */
  public static void reset(ToolsFragment target) {
    target.pencilButton = null;
    target.pasteButton = null;
  }
}
