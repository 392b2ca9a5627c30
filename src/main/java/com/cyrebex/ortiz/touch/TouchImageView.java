package com.cyrebex.ortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An ImageView that zooms and pans its drawable with two fingers and reports one-finger taps and
 * drags to a listener. Zoom 1 fits the whole image into the view, centred. Bitmap coordinates are
 * in pixels of the drawable (its intrinsic size), with (0, 0) at its top left corner.
 */
public class TouchImageView extends ImageView {

  /**
   * One-finger gestures. A tap is one singleOneShot; a drag is singleDragStart at the down
   * position, singleDragMove at the down position and for each move, and singleDragEnd at the up.
   */
  public interface SingleFingerDragListener {
    void singleDragStart(MotionEvent e);

    void singleDragMove(MotionEvent e);

    void singleDragEnd(MotionEvent e);

    void singleOneShot(MotionEvent e);
  }

  private static final int NONE = 0;
  private static final int PRESS = 1;
  private static final int DRAG = 2;
  private static final int PINCH = 3;
  // after a pinch, until all fingers are up
  private static final int DONE = 4;

  private final Matrix matrix = new Matrix();
  private float zoom = 1;
  private float minZoom = 1;
  private float maxZoom = 3;

  // zoom and centre (bitmap pixels) to apply at the next size change instead of a reset
  private boolean keepValues;
  private float keptZoom;
  private float keptX;
  private float keptY;

  private SingleFingerDragListener singleFingerDragListener;
  private int touchSlop;
  private int mode = NONE;
  private float downX;
  private float downY;
  private float lastMidX;
  private float lastMidY;
  private float lastDist;

  public TouchImageView(Context context) {
    super(context);
    init(context);
  }

  public TouchImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    setScaleType(ScaleType.MATRIX);
  }

  public void setSingleFingerDragListener(SingleFingerDragListener listener) {
    this.singleFingerDragListener = listener;
  }

  public void setMinZoom(float minZoom) {
    this.minZoom = minZoom;
  }

  public void setMaxZoom(float maxZoom) {
    this.maxZoom = maxZoom;
  }

  public float getCurrentZoom() {
    return zoom;
  }

  /**
   * Fits the whole image into the view, centred (zoom 1). Before the view has a size this only
   * sets zoom 1: the fit is done at the first size change, where kept values still win.
   */
  public void resetZoom() {
    zoom = 1;
    if (ready()) {
      apply(1, getDrawable().getIntrinsicWidth() / 2f, getDrawable().getIntrinsicHeight() / 2f);
    }
  }

  /**
   * Zooms to scale (clamped between min and max zoom) with the bitmap point (focusX, focusY), in
   * bitmap pixels, at the centre of the view as far as the image allows. Before the view has a
   * size the values are kept for the first size change, and clamped there.
   */
  public void setZoom(float scale, float focusX, float focusY) {
    if (ready()) {
      apply(Math.max(minZoom, Math.min(maxZoom, scale)), focusX, focusY);
    } else {
      zoom = scale;
      keep(scale, focusX, focusY);
    }
  }

  /**
   * The visible part of the image, in bitmap pixels. Its centre is the bitmap point at the centre
   * of the view, so setZoom(getCurrentZoom(), rect.centerX(), rect.centerY()) restores the view.
   */
  public RectF getZoomedRect() {
    Drawable d = getDrawable();
    RectF image = d == null ? new RectF() : new RectF(0, 0, d.getIntrinsicWidth(),
        d.getIntrinsicHeight());
    if (!ready()) {
      return image;
    }
    PointF topLeft = transformCoordTouchToBitmap(0, 0, false);
    PointF bottomRight = transformCoordTouchToBitmap(getWidth(), getHeight(), false);
    RectF visible = new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    visible.intersect(image);
    return visible;
  }

  /**
   * Keeps the current zoom and centre across the next change of the view's size.
   */
  public void savePreviousImageValues() {
    if (ready()) {
      PointF c = transformCoordTouchToBitmap(getWidth() / 2f, getHeight() / 2f, false);
      keep(zoom, c.x, c.y);
    }
  }

  private void keep(float z, float x, float y) {
    keepValues = true;
    keptZoom = z;
    keptX = x;
    keptY = y;
  }

  /**
   * The point in bitmap pixels under the view point (x, y), clipped into the bitmap when
   * clipToBitmap.
   */
  public PointF transformCoordTouchToBitmap(float x, float y, boolean clipToBitmap) {
    Matrix inverse = new Matrix();
    matrix.invert(inverse);
    float[] p = { x, y };
    inverse.mapPoints(p);
    Drawable d = getDrawable();
    if (clipToBitmap && d != null) {
      p[0] = Math.max(0, Math.min(d.getIntrinsicWidth(), p[0]));
      p[1] = Math.max(0, Math.min(d.getIntrinsicHeight(), p[1]));
    }
    return new PointF(p[0], p[1]);
  }

  /**
   * The pixel under the view point (x, y), floored, so -0.5 gives -1. Clipped to the last pixel
   * when clipToBitmap.
   */
  public Point transformCoordTouchToBitmapInt(float x, float y, boolean clipToBitmap) {
    PointF p = transformCoordTouchToBitmap(x, y, clipToBitmap);
    int px = (int) Math.floor(p.x);
    int py = (int) Math.floor(p.y);
    Drawable d = getDrawable();
    if (clipToBitmap && d != null) {
      px = Math.min(px, d.getIntrinsicWidth() - 1);
      py = Math.min(py, d.getIntrinsicHeight() - 1);
    }
    return new Point(px, py);
  }

  /**
   * The view point of the bitmap point (bx, by).
   */
  public PointF transformCoordBitmapToTouch(float bx, float by) {
    float[] p = { bx, by };
    matrix.mapPoints(p);
    return new PointF(p[0], p[1]);
  }

  private boolean ready() {
    Drawable d = getDrawable();
    return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
        && getWidth() > 0 && getHeight() > 0;
  }

  /**
   * Sets zoom z with bitmap point (cx, cy) at the view centre. An image larger than the view is
   * kept covering it; a smaller one is centred.
   */
  private void apply(float z, float cx, float cy) {
    Drawable d = getDrawable();
    float w = d.getIntrinsicWidth();
    float h = d.getIntrinsicHeight();
    float s = Math.min(getWidth() / w, getHeight() / h) * z;
    float tx = clampTranslation(getWidth() / 2f - cx * s, getWidth(), w * s);
    float ty = clampTranslation(getHeight() / 2f - cy * s, getHeight(), h * s);
    zoom = z;
    keepValues = false;
    matrix.setScale(s, s);
    matrix.postTranslate(tx, ty);
    setImageMatrix(matrix);
  }

  private static float clampTranslation(float t, float viewSize, float imageSize) {
    if (imageSize <= viewSize) {
      return (viewSize - imageSize) / 2;
    }
    return Math.max(viewSize - imageSize, Math.min(0, t));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (keepValues && ready()) {
      setZoom(keptZoom, keptX, keptY);
    } else {
      resetZoom();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    SingleFingerDragListener listener = singleFingerDragListener;
    switch (e.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      mode = PRESS;
      downX = e.getX();
      downY = e.getY();
      break;
    case MotionEvent.ACTION_POINTER_DOWN:
      // a drag in progress is ended so its stroke is kept; a press is dropped
      if (mode == DRAG && listener != null) {
        listener.singleDragEnd(e);
      }
      mode = PINCH;
      startPinch(e, -1);
      break;
    case MotionEvent.ACTION_MOVE:
      if (mode == PRESS) {
        float dx = e.getX() - downX;
        float dy = e.getY() - downY;
        if (dx * dx + dy * dy > touchSlop * touchSlop) {
          mode = DRAG;
          if (listener != null) {
            MotionEvent start = MotionEvent.obtain(e.getDownTime(), e.getDownTime(),
                MotionEvent.ACTION_DOWN, downX, downY, e.getMetaState());
            listener.singleDragStart(start);
            // the stroke starts where the finger went down, not where it passed the slop
            listener.singleDragMove(start);
            start.recycle();
          }
        }
      }
      if (mode == DRAG && listener != null) {
        listener.singleDragMove(e);
      } else if (mode == PINCH && e.getPointerCount() >= 2) {
        pinch(e);
      }
      break;
    case MotionEvent.ACTION_POINTER_UP:
      if (mode == PINCH && e.getPointerCount() > 2) {
        startPinch(e, e.getActionIndex());
      } else {
        mode = DONE;
      }
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      if (listener != null) {
        if (mode == PRESS && e.getActionMasked() == MotionEvent.ACTION_UP) {
          listener.singleOneShot(e);
        } else if (mode == DRAG) {
          listener.singleDragEnd(e);
        }
      }
      mode = NONE;
      break;
    }
    return true;
  }

  /**
   * Takes the midpoint and distance of the first two pointers, skipping the pointer at index
   * skip (one going up).
   */
  private void startPinch(MotionEvent e, int skip) {
    int a = skip == 0 ? 1 : 0;
    int b = skip <= 1 && skip >= 0 ? 2 : 1;
    lastMidX = (e.getX(a) + e.getX(b)) / 2;
    lastMidY = (e.getY(a) + e.getY(b)) / 2;
    lastDist = (float) Math.hypot(e.getX(a) - e.getX(b), e.getY(a) - e.getY(b));
  }

  /**
   * Scales by the change in distance between the two fingers and keeps the bitmap point that was
   * under their previous midpoint under the new one.
   */
  private void pinch(MotionEvent e) {
    float midX = (e.getX(0) + e.getX(1)) / 2;
    float midY = (e.getY(0) + e.getY(1)) / 2;
    float dist = (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    if (ready() && lastDist > 0 && dist > 0) {
      Drawable d = getDrawable();
      float base = Math.min(getWidth() / (float) d.getIntrinsicWidth(),
          getHeight() / (float) d.getIntrinsicHeight());
      PointF p = transformCoordTouchToBitmap(lastMidX, lastMidY, false);
      float z = Math.max(minZoom, Math.min(maxZoom, zoom * dist / lastDist));
      float s = base * z;
      // the bitmap point at the view centre once p sits under the new midpoint
      apply(z, p.x + (getWidth() / 2f - midX) / s, p.y + (getHeight() / 2f - midY) / s);
    }
    lastMidX = midX;
    lastMidY = midY;
    lastDist = dist;
  }

  /**
   * A Bundle with the super state under "superState" and the zoom and centre (bitmap pixels).
   */
  @Override
  public Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("superState", super.onSaveInstanceState());
    PointF c;
    if (keepValues) {
      bundle.putFloat("zoom", keptZoom);
      c = new PointF(keptX, keptY);
    } else {
      bundle.putFloat("zoom", zoom);
      RectF r = getZoomedRect();
      c = new PointF(r.centerX(), r.centerY());
    }
    bundle.putFloat("centerX", c.x);
    bundle.putFloat("centerY", c.y);
    return bundle;
  }

  /**
   * Restores the zoom at once if the view has a size, else at its first size change.
   */
  @Override
  public void onRestoreInstanceState(Parcelable state) {
    Bundle bundle = (Bundle) state;
    super.onRestoreInstanceState(bundle.getParcelable("superState"));
    setZoom(bundle.getFloat("zoom"), bundle.getFloat("centerX"), bundle.getFloat("centerY"));
  }
}
