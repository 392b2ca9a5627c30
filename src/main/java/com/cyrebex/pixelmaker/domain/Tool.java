/*
 * Lists the drawing tools and tracks one global current tool plus the tool before it, posting a
 * ToolChangedMessage on the bus after each change.
 */
package com.cyrebex.pixelmaker.domain;

import com.cyrebex.pixelmaker.commands.BusHolder;
import com.cyrebex.pixelmaker.commands.ToolChangedMessage;

public enum Tool {
    PENCIL, FILL, PIPETTE, ERASER, SQUARE_SELECT, MAGIC_WAND, MOVE;

    private static Tool currentTool = PENCIL;
    private static Tool previousTool = PENCIL;

    public static Tool getTool() {
        return currentTool;
    }

    public static void revertTool() {
        currentTool = previousTool;
        BusHolder.bus().post(new ToolChangedMessage());
    }

    /**
     * Choosing the active tool again switches back. From PENCIL, toggling FILL makes FILL current
     * with PENCIL as previous, and toggling FILL again restores PENCIL. revertTool leaves
     * previousTool unchanged, so a second revert stays on the same tool.
     */
    public static void toggleTool(Tool tool) {
        if (currentTool.equals(tool)) {
            revertTool();
        } else {
            tool.activate();
        }
    }

    public void activate() {
        previousTool = currentTool;
        currentTool = this;
        BusHolder.bus().post(new ToolChangedMessage());
    }

    public boolean isActive() {
        return currentTool.equals(this);
    }
}
