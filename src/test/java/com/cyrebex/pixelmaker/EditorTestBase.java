package com.cyrebex.pixelmaker;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyrebex.pixelmaker.domain.Tool;
import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.view.BitmapUtil;
import com.cyrebex.pixelmaker.view.PixelView;
import com.cyrebex.pixelmaker.view.Selection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens MainActivity as the launcher does and drives it as a user: clicks on its buttons and
 * touches on the canvas, dispatched to the activity at the screen position of a canvas pixel.
 * The app's singletons outlive a test, so each test starts with the pencil and no selection, and
 * the activity is taken down afterwards so that its views leave the bus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {
    protected static final int BLACK = 0xFF000000;

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void openEditor() {
        Tool.PENCIL.activate();
        Tool.PENCIL.activate();
        Selection.selection().reset(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void closeEditor() {
        controller.pause().stop().destroy();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected PixelView pixelView() {
        return (PixelView) activity.findViewById(R.id.pixel_view);
    }

    protected Bitmap canvas() {
        return ((BitmapDrawable) pixelView().getDrawable()).getBitmap();
    }

    protected int painted() {
        int n = 0;
        for (int p : BitmapUtil.getPixels(canvas(), null)) {
            n += p != 0 ? 1 : 0;
        }
        return n;
    }

    protected ViewGroup palette() {
        return (ViewGroup) activity.findViewById(R.id.palette_fragment_layout);
    }

    protected int pixel(int x, int y) {
        return canvas().getPixel(x, y);
    }

    /**
     * The window position of the centre of a canvas pixel.
     */
    protected PointF screenPoint(float x, float y) {
        int[] location = new int[2];
        pixelView().getLocationInWindow(location);
        PointF touch = pixelView().transformCoordBitmapToTouch(x + 0.5f, y + 0.5f);
        return new PointF(touch.x + location[0], touch.y + location[1]);
    }

    protected void touch(int action, PointF point) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point.x, point.y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    protected void tap(int x, int y) {
        PointF point = screenPoint(x, y);
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);
    }

    /**
     * One finger down on the first pixel, moved through the others and lifted on the last.
     */
    protected void drag(int... xy) {
        touch(MotionEvent.ACTION_DOWN, screenPoint(xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, screenPoint(xy[i], xy[i + 1]));
        }
        touch(MotionEvent.ACTION_UP, screenPoint(xy[xy.length - 2], xy[xy.length - 1]));
    }

    protected boolean isShown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
