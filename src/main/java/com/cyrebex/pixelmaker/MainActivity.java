/*
 * Hosts the editor screen and links Android callbacks to the app's shared bus and undo registry.
 * onCreate fills in static state (the undo cache directory, a non-null locale, the undo registry)
 * before it inflates the layout, then hands the activity to the version modifier. Every touch-down
 * posts a global touch message, the back button undoes instead of closing, and a restored state
 * posts a canvas-changed message. The analytics session covers the span from onStart to onStop.
 */
package com.cyrebex.pixelmaker;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentBugFixHack;
import android.view.MotionEvent;

import com.crashlytics.android.Crashlytics;
import com.cyrebex.pixelmaker.commands.BusHolder;
import com.cyrebex.pixelmaker.commands.CanvasChangedMessage;
import com.cyrebex.pixelmaker.commands.GlobalTouchEventMessage;
import com.cyrebex.pixelmaker.domain.UndoRegistry;
import com.cyrebex.pixelmaker.util.AnalyticsUtil;
import com.cyrebex.pixelmaker.util.UndoCacheUtil;

import java.util.Locale;

public class MainActivity extends FragmentActivity {

    {
        // This runs in an instance initializer, so it happens at construction, before onCreate and
        // before any fragment restore in super.onCreate.
        FragmentBugFixHack.fix(getSupportFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is set before the undo registry exists and before any command can be deflated to a
        // cache file.
        UndoCacheUtil.cacheDir = getCacheDir();

        fixSuggestionSpanNPE();

        Crashlytics.start(this);

        // The returned value is discarded, so the registry is obtained now, ahead of layout
        // inflation.
        UndoRegistry.undoRegistry();

        setContentView(com.cyrebex.pixelmaker.free.R.layout.main_layout);

        VersionModifierHolder.versionModifier().modify(this);
    }

    /**
     * Works around a NullPointerException in
     * android.text.style.SuggestionSpan.getNotificationTarget that occurs
     * when the configuration locale is null.
     */
    private void fixSuggestionSpanNPE() {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.locale == null) {
            configuration.locale = Locale.getDefault();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN posts a message, so a gesture sends one message rather than one for
        // each move event.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            BusHolder.bus().post(new GlobalTouchEventMessage());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtil.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsUtil.endSession(this);
    }

    @Override
    public void onBackPressed() {
        // pressing the back button is the same as hitting undo
        UndoRegistry.undoRegistry().undo();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This is posted after super restores state, so subscribers see the restored views.
        BusHolder.bus().post(new CanvasChangedMessage());
    }
}
