/*
 * Shows the drawing-tool palette and turns button presses into tool changes and into selection or
 * clipboard commands posted on the shared event bus. Tool buttons map to tools through a static
 * id-to-Tool table. A press only activates the tool; button tints are refreshed in onViewCreated
 * and on each ToolChangedMessage. Clipboard and selection updates from the bus enable the paste
 * button and slide a selection mini toolbar in or out with DropDownAnim.
 */
package com.cyrebex.pixelmaker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.cyrebex.pixelmaker.commands.ApplySelectionMessage;
import com.cyrebex.pixelmaker.commands.BusHolder;
import com.cyrebex.pixelmaker.commands.ClipboardUpdatedMessage;
import com.cyrebex.pixelmaker.commands.CopySelectionMessage;
import com.cyrebex.pixelmaker.commands.CutSelectionMessage;
import com.cyrebex.pixelmaker.commands.InvertSelectionMessage;
import com.cyrebex.pixelmaker.commands.PasteFromClipboardMessage;
import com.cyrebex.pixelmaker.commands.SelectAllMessage;
import com.cyrebex.pixelmaker.commands.SelectionUpdatedMessage;
import com.cyrebex.pixelmaker.commands.ToolChangedMessage;
import com.cyrebex.pixelmaker.domain.Clipboard;
import com.cyrebex.pixelmaker.domain.Tool;
import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.util.AnalyticsUtil;
import com.cyrebex.pixelmaker.util.DpUtil;
import com.cyrebex.pixelmaker.view.ImageButtonUtil;
import com.cyrebex.pixelmaker.view.Selection;

import java.util.HashMap;
import java.util.Map;

public class ToolsFragment extends BusAwareFragment {

    /**
     * The map is static, so all instances share it. Its keys are the six tool button ids, and
     * every id wired to onButtonPressed must be present here for the lookup there to succeed.
     */
    private static Map<Integer, Tool> buttonResIdsToToolStates = new HashMap<>();

    static {
        buttonResIdsToToolStates.put(R.id.pencil_tool_button, Tool.PENCIL);
        buttonResIdsToToolStates.put(R.id.fill_paint_tool_button, Tool.FILL);
        buttonResIdsToToolStates.put(R.id.eraser_tool_button, Tool.ERASER);
        buttonResIdsToToolStates.put(R.id.square_select_tool_buton, Tool.SQUARE_SELECT);
        buttonResIdsToToolStates.put(R.id.magic_wand_select_tool_buton, Tool.MAGIC_WAND);
        buttonResIdsToToolStates.put(R.id.move_tool_button, Tool.MOVE);
    }

    ImageButton pencilButton;

    ImageButton pasteButton;

    /**
     * Tints each of the six mapped buttons as active or inactive from its Tool's own state.
     * getView() must be non-null, so this runs only once the view exists.
     */
    private void updateButtonColors() {
        for (Integer resId : buttonResIdsToToolStates.keySet()) {
            ImageButtonUtil.updateImageButtonColor((ImageButton) getView().findViewById(resId), buttonResIdsToToolStates.get(resId).isActive());
        }
    }

    void onButtonPressed(ImageButton imageButton) {
        // Example: with pencil active, pressing move finds neither MOVE nor SQUARE_SELECT active,
        // so a SelectAllMessage is posted before MOVE is activated. Coming from square select,
        // nothing extra is posted.
        if ((R.id.move_tool_button == imageButton.getId())
                && !Tool.MOVE.isActive()
                && !Tool.SQUARE_SELECT.isActive()) {
            BusHolder.bus().post(new SelectAllMessage());
        }
        // Activation comes before the check below so that the check tests the newly chosen tool
        // rather than the previous one. An id missing from the map would fail here on null.
        buttonResIdsToToolStates.get(imageButton.getId()).activate();

        // Switching to a drawing tool applies any active selection
        if (Selection.selection().isActive() && (Tool.PENCIL.isActive() || Tool.FILL.isActive() || Tool.ERASER.isActive())) {
            BusHolder.bus().post(new ApplySelectionMessage());
        }
        logToolState();
    }

    void onApplySelection() {
        // Pencil is activated before the post, so applying a selection always leaves a drawing
        // tool current, as onButtonPressed does.
        Tool.PENCIL.activate();
        BusHolder.bus().post(new ApplySelectionMessage());
        logToolState();
        AnalyticsUtil.logEvent("apply selection");
    }

    void onPaste() {
        BusHolder.bus().post(new PasteFromClipboardMessage());
        AnalyticsUtil.logEvent("paste");
    }

    void onCut() {
        // Like apply, cut switches back to the pencil tool before the cut is posted.
        Tool.PENCIL.activate();
        BusHolder.bus().post(new CutSelectionMessage());
        AnalyticsUtil.logEvent("cut");
        logToolState();
    }

    void onCopy() {
        BusHolder.bus().post(new CopySelectionMessage());
        AnalyticsUtil.logEvent("copy");
    }

    void onInvertSelection() {
        BusHolder.bus().post(new InvertSelectionMessage());
        AnalyticsUtil.logEvent("invert selection");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup containerView = (ViewGroup) inflater.inflate(R.layout.tools_fragment_layout, container, false);
        ButterKnife.inject(this, containerView);
        // Pencil is tinted active up front; onViewCreated then recolors every tool button from the
        // actual Tool state.
        ImageButtonUtil.updateImageButtonColor(pencilButton, true);
        // Paste is enabled only while the clipboard is set, and ClipboardUpdatedMessage keeps it
        // current afterwards.
        pasteButton.setEnabled(Clipboard.clipboard().isSet());
        return containerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateButtonColors();
    }

    private void logToolState() {
        AnalyticsUtil.logEvent("tool_state", Tool.getTool().name());
    }

    @Subscribe
    public void onMessage(ToolChangedMessage msg) {
        updateButtonColors();
    }

    @Subscribe
    public void onMessage(ClipboardUpdatedMessage msg) {
        pasteButton.setEnabled(Clipboard.clipboard().isSet());
    }

    @Subscribe
    public void onSelectionUpdated(SelectionUpdatedMessage msg) {
        // Updates to a selection still in progress are ignored, so the toolbar moves only once the
        // selection is finalized.
        if (!Selection.selection().isFinalized()) {
            return;
        }
        final View miniToolbar = getView().findViewById(R.id.selection_mini_toolbar);
        // A zero height is taken to mean hidden, and the animation runs only when that state
        // differs from whether the selection is active. Example: the toolbar is hidden and the
        // selection is active, so wasShowing is false and it drops down toward 96 dp.
        boolean wasShowing = miniToolbar.getHeight() != 0;
        if (wasShowing != Selection.selection().isActive()) {
            miniToolbar.startAnimation(new DropDownAnim(miniToolbar, DpUtil.dpToPx(getResources(), 96), !wasShowing));
        }
    }

    /**
     * Animates a view's height between zero and targetHeight over 200 ms, expanding when down is
     * true and collapsing otherwise.
     */
    public class DropDownAnim extends Animation {
        final int targetHeight;
        final View view;
        final boolean down;

        public DropDownAnim(View view, int targetHeight, boolean down) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.down = down;
            setDuration(200);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight;
            // Reversing the time lets the same formula collapse the view. Going up with a 96 px
            // target, 0.25 becomes 0.75 and gives a height of 72 px.
            if (!down) {
                interpolatedTime = 1 - interpolatedTime;
            }
            // At the full point the height becomes WRAP_CONTENT rather than targetHeight, so the
            // expanded view fits its content. When collapsing, this happens at the start, and the
            // end reaches height 0, which the hidden check above relies on.
            if (interpolatedTime == 1) {
                newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                newHeight = (int) (targetHeight * interpolatedTime);
            }
            view.getLayoutParams().height = newHeight;
            // Without requestLayout, the changed LayoutParams height would not take effect on each
            // frame.
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }
}
