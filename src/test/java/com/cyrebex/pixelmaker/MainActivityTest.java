/*
 * Checks the editor's first screen after start: the main controls are shown, and the canvas is a
 * blank 32 by 16 bitmap. The palette holds one button per colour of the db32 palette, in the same
 * order. The pencil is active and colour index 0 is selected.
 */
package com.cyrebex.pixelmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.ViewGroup;

import com.cyrebex.pixelmaker.domain.Palette;
import com.cyrebex.pixelmaker.domain.Prefs;
import com.cyrebex.pixelmaker.domain.Tool;
import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.view.BitmapUtil;
import com.cyrebex.pixelmaker.view.ColorButton;

import org.junit.Test;

public class MainActivityTest extends EditorTestBase {
    @Test
    public void opensBlankCanvasWithPaletteAndPencil() {
        for (int id : new int[]{R.id.undo_button, R.id.pencil_tool_button, R.id.pixel_view,
                R.id.palette_fragment_layout}) {
            assertTrue(isShown(id));
        }
        assertEquals(32, canvas().getWidth());
        assertEquals(16, canvas().getHeight());
        assertTrue(!BitmapUtil.hasNonTransparentPixels(canvas()));

        ViewGroup palette = palette();
        // There is one ColorButton per palette colour, and both ends are checked so that a shift
        // in order shows up.
        assertEquals(Palette.db32Palette().getColors().size(), palette.getChildCount());
        ColorButton first = (ColorButton) palette.getChildAt(0);
        assertEquals(Color.rgb(0, 0, 0), first.getColor());
        assertEquals(Palette.db32Palette().getColors().get(31).intValue(),
                ((ColorButton) palette.getChildAt(31)).getColor());
        assertEquals(0, new Prefs(activity).getSelectedColorIndex());
        assertTrue(Tool.PENCIL.isActive());
    }
}
