/*
 * A toolbar fragment whose undo and redo buttons are enabled to match UndoRegistry, both when its
 * view is created and whenever an UndoStateChangedMessage arrives. The file and zoom buttons are
 * not handled here: they post an OperationMessage carrying the clicked button's id. The remaining
 * buttons open the pro listing or the settings screen, and each action logs an analytics event.
 */
package com.cyrebex.pixelmaker.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.cyrebex.pixelmaker.SettingsActivity;
import com.cyrebex.pixelmaker.commands.BusHolder;
import com.cyrebex.pixelmaker.commands.OperationMessage;
import com.cyrebex.pixelmaker.commands.UndoStateChangedMessage;
import com.cyrebex.pixelmaker.domain.UndoRegistry;
import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.util.AnalyticsUtil;
import com.cyrebex.pixelmaker.util.MarketHelper;

public class OperationsFragment extends BusAwareFragment {

  ImageButton undoButton;
  ImageButton redoButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.operations_fragment_layout, container, false);
    // Injection must come before the setEnabled calls, because undoButton and redoButton stay null
    // until ButterKnife fills them.
    ButterKnife.inject(this, view);
    undoButton.setEnabled(UndoRegistry.undoRegistry().isUndoPossible());
    redoButton.setEnabled(UndoRegistry.undoRegistry().isRedoPossible());
    return view;
  }

  public void operationClicked(ImageButton button) {
    // The view id is the only data sent, so receivers must match it against the layout ids to pick
    // the operation.
    BusHolder.bus().post(new OperationMessage(button.getId()));
  }

  public void goPro() {
    MarketHelper.goToMarket(getActivity(), "com.cyrebex.pixelmaker.pro");
    AnalyticsUtil.logEvent("operation_go_pro");
  }

  public void undoClicked() {
    UndoRegistry.undoRegistry().undo();
    AnalyticsUtil.logEvent("operation_undo");
  }

  public void redoClicked() {
    UndoRegistry.undoRegistry().redo();
    AnalyticsUtil.logEvent("operation_redo");
  }

  public void settingsClicked() {
    getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
    AnalyticsUtil.logEvent("settings_clicked");
  }

  /**
   * Both buttons are refreshed from the registry itself each time, so the message only signals
   * that a refresh is due.
   */
  @Subscribe
  public void onMessage(UndoStateChangedMessage message) {
    undoButton.setEnabled(UndoRegistry.undoRegistry().isUndoPossible());
    redoButton.setEnabled(UndoRegistry.undoRegistry().isRedoPossible());
  }
}
