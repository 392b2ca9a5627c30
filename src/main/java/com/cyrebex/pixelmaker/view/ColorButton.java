/*
 * Shows one palette colour as a layered button background: a checkered layer, then the colour,
 * then a selected or not-selected overlay. A picker icon is added while the button is both
 * selected and picking. Each setter stores its state and calls rebuild, which does nothing while
 * any of the three drawables is null. copyTo clones the colour, drawables and click listener onto
 * another button, but not its selection or picking state.
 */
package com.cyrebex.pixelmaker.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.cyrebex.pixelmaker.free.R;

public class ColorButton extends ImageButton {
    private Drawable checkeredBackground;
    private int color;
    private boolean currentlySelected;
    private Drawable notSelectedOverlay;
    private View.OnClickListener onClickListener;
    private boolean pickingColor;
    private Drawable selectedOverlay;

    public ColorButton(Context context) {
        super(context);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawables(Drawable checkeredBackground, Drawable selectedOverlay, Drawable notSelectedOverlay) {
        this.checkeredBackground = checkeredBackground;
        this.selectedOverlay = selectedOverlay;
        this.notSelectedOverlay = notSelectedOverlay;
        rebuild();
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            rebuild();
        }
    }

    public void setCurrentlySelected(boolean currentlySelected) {
        if (this.currentlySelected != currentlySelected) {
            this.currentlySelected = currentlySelected;
            // Leaving the selected state also ends picking, so a later reselect starts without the
            // picker icon.
            if (!currentlySelected) {
                this.pickingColor = false;
            }
            rebuild();
        }
    }

    public void setIsPickingColor(boolean isPickingColor) {
        this.pickingColor = isPickingColor;
        rebuild();
    }

    private void rebuild() {
        if (this.checkeredBackground != null && this.selectedOverlay != null && this.notSelectedOverlay != null) {
            // The colour layer sits over the checkered one, so translucent colours show the checks
            // through them.
            setBackgroundDrawable(new LayerDrawable(new Drawable[]{this.checkeredBackground, new ColorDrawable(this.color), this.currentlySelected ? this.selectedOverlay : this.notSelectedOverlay}));
            Drawable drawable = null;
            if (this.currentlySelected && this.pickingColor) {
                drawable = getResources().getDrawable(R.drawable.ic_action_picker);
            }
            setImageDrawable(drawable);
            invalidate();
        }
    }

    public int getColor() {
        return this.color;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // Kept so copyTo can give the same listener to the target.
        this.onClickListener = listener;
    }

    public void copyTo(ColorButton target) {
        // Setting the colour before the drawables means the rebuild triggered by setDrawables
        // already uses the copied colour. This matters because if the target's colour already
        // matched, setColor alone would not have rebuilt.
        target.setColor(this.color);
        target.setDrawables(this.checkeredBackground, this.selectedOverlay, this.notSelectedOverlay);
        target.setOnClickListener(this.onClickListener);
    }
}
