/*
 * Keeps a linear history of drawing commands for undo and redo, fed by RegisterForUndoMessage
 * events from the bus. index points at the last applied command, so -1 means everything has been
 * undone. Undo posts the reversed command and redo reposts the next one, each inflated from its
 * cached form first. While a selection is active, both post ApplySelectionMessage instead.
 * Construction and clear both delete all undo cache files.
 */
package com.cyrebex.pixelmaker.domain;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;
import com.cyrebex.pixelmaker.commands.AbstractCommand;
import com.cyrebex.pixelmaker.commands.ApplySelectionMessage;
import com.cyrebex.pixelmaker.commands.BusHolder;
import com.cyrebex.pixelmaker.commands.RegisterForUndoMessage;
import com.cyrebex.pixelmaker.commands.ToastMessage;
import com.cyrebex.pixelmaker.commands.UndoStateChangedMessage;
import com.cyrebex.pixelmaker.commands.UpdatePreviousColorsMessage;
import com.cyrebex.pixelmaker.util.UndoCacheUtil;
import com.cyrebex.pixelmaker.view.Selection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UndoRegistry {
    private static final String LOG_TAG = "PixelMaker";

    private List<AbstractCommand<?>> commands = new ArrayList<AbstractCommand<?>>();
    private int index;

    private static UndoRegistry instance;

    public UndoRegistry() {
        BusHolder.bus().register(this);
        UndoCacheUtil.deleteAllCacheFiles();
    }

    public static UndoRegistry undoRegistry() {
        if (instance == null) {
            instance = new UndoRegistry();
        }
        return instance;
    }

    /**
     * Empty commands are ignored. Registering after undos drops the redo tail: with three commands
     * and index 0, entries 2 and 1 are removed, and the new command becomes index 1.
     */
    @Subscribe
    public void onRegisterForUndo(RegisterForUndoMessage registerForUndoMessage) {
        AbstractCommand<?> command = registerForUndoMessage.getCommand();
        if (!command.isEmpty()) {
            for (int i = commands.size() - 1; i > index; --i) {
                commands.remove(i); //remove buffered possible redos
            }
            try {
                // Deflation runs before the add, so a command whose deflate throws is never
                // recorded and index stays as it was.
                if (command.shouldDeflate()) {
                    command.deflate();
                }
                commands.add(command);
                index = commands.size() - 1;
                BusHolder.bus().post(new UndoStateChangedMessage());
            } catch (IOException ioe) {
                Log.e(LOG_TAG, "Failed saving undo operation", ioe);
                ToastMessage.longToast("Failed saving undo operation");
                Crashlytics.logException(ioe);
            }
        }
    }

    public boolean isUndoPossible() {
        return commands.size() > 0 && index >= 0;
    }

    public boolean isRedoPossible() {
        return commands.size() > 0 && index < commands.size() - 1;
    }

    public void undo() {
        if (!isUndoPossible()) {
            ToastMessage.shortToast("No more operations to undo");
        } else if (Selection.selection().isActive()) {
            BusHolder.bus().post(new ApplySelectionMessage());
        } else {
            try {
                // The command at index is reversed, then index steps back. With index 0, undo
                // applies the reverse of the first command and leaves index at -1, where
                // isUndoPossible becomes false. index moves only after inflate succeeds, so a
                // failed read leaves the history unchanged.
                AbstractCommand<?> oppositeCommand = commands.get(index).reverse().inflate();
                index--;
                BusHolder.bus().post(oppositeCommand);
                BusHolder.bus().post(new UpdatePreviousColorsMessage(oppositeCommand));
                BusHolder.bus().post(new UndoStateChangedMessage());
            } catch (IOException ioe) {
                Log.e(LOG_TAG, "Failed retrieving undo operation", ioe);
                ToastMessage.longToast("Failed retrieving undo operation");
                Crashlytics.logException(ioe);
            }
        }
    }

    public void redo() {
        if (!isRedoPossible()) {
            Log.w(LOG_TAG, "Can't redo: " + commands.size() + " commands with index:" + index);
        } else if (Selection.selection().isActive()) {
            BusHolder.bus().post(new ApplySelectionMessage());
        } else {
            try {
                // Redo reposts the command after index as it was recorded, not its reverse.
                AbstractCommand<?> command = commands.get(index + 1).inflate();
                index++;
                BusHolder.bus().post(command);
                BusHolder.bus().post(new UpdatePreviousColorsMessage(command));
                BusHolder.bus().post(new UndoStateChangedMessage());
            } catch (IOException ioe) {
                Log.e(LOG_TAG, "Failed retrieving redo operation", ioe);
                ToastMessage.longToast("Failed retrieving redo operation");
                Crashlytics.logException(ioe);
            }
        }
    }

    /**
     * index becomes -1 here, which matches an empty history. The starting value of 0 on an empty
     * list also means nothing to undo, because both checks require a nonempty list.
     */
    public void clear() {
        commands.clear();
        index = commands.size() - 1;
        UndoCacheUtil.deleteAllCacheFiles();
    }
}
