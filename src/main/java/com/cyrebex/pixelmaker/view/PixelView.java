/*
 * Edits a pixel-art bitmap inside a zoomable, pannable image view, routing single-finger taps and
 * drags by the active Tool to pencil or eraser drawing, flood fill, color picking, rectangle or
 * magic-wand selection, or moving a selection. Two same-sized bitmaps are kept: mainBitmap is
 * shown and edited, and previousColorBitmap records each pixel's color before its last registered
 * change, so that tapping a pixel already in the brush color restores that earlier color. Each
 * registered edit goes out on the event bus as a PreRegisterForUndoMessage, and its handler here
 * updates previousColorBitmap before posting RegisterForUndoMessage. Pixel commands that arrive as
 * bus events are applied straight to mainBitmap, and file, zoom and selection operations also
 * arrive as bus messages. initialize must run before drawing, touch or resizing, because all three
 * read mainBitmap, the grid arrays and tempPixels; onResume registers the view on the bus and
 * onPause unregisters it.
 */
package com.cyrebex.pixelmaker.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;
import com.cyrebex.ortiz.touch.TouchImageView;
import com.cyrebex.ortiz.touch.TouchImageView.SingleFingerDragListener;
import com.cyrebex.pixelmaker.MainActivity;
import com.cyrebex.pixelmaker.commands.AbstractCommand;
import com.cyrebex.pixelmaker.commands.ApplySelectionMessage;
import com.cyrebex.pixelmaker.commands.BrushColorChangedMessage;
import com.cyrebex.pixelmaker.commands.BusHolder;
import com.cyrebex.pixelmaker.commands.CanvasChangedMessage;
import com.cyrebex.pixelmaker.commands.CopySelectionMessage;
import com.cyrebex.pixelmaker.commands.CutSelectionMessage;
import com.cyrebex.pixelmaker.commands.DrawPixelCommand;
import com.cyrebex.pixelmaker.commands.DrawPixelsCommand;
import com.cyrebex.pixelmaker.commands.FileSavedMessage;
import com.cyrebex.pixelmaker.commands.InvertSelectionMessage;
import com.cyrebex.pixelmaker.commands.LoadImageMessage;
import com.cyrebex.pixelmaker.commands.NewFileMessage;
import com.cyrebex.pixelmaker.commands.OperationMessage;
import com.cyrebex.pixelmaker.commands.PasteFromClipboardMessage;
import com.cyrebex.pixelmaker.commands.PreRegisterForUndoMessage;
import com.cyrebex.pixelmaker.commands.RegisterForUndoMessage;
import com.cyrebex.pixelmaker.commands.SaveImageMessage;
import com.cyrebex.pixelmaker.commands.SelectAllMessage;
import com.cyrebex.pixelmaker.commands.SelectionUpdatedMessage;
import com.cyrebex.pixelmaker.commands.ToolChangedMessage;
import com.cyrebex.pixelmaker.commands.UpdatePreviousColorsMessage;
import com.cyrebex.pixelmaker.domain.Clipboard;
import com.cyrebex.pixelmaker.domain.Prefs;
import com.cyrebex.pixelmaker.domain.Tool;
import com.cyrebex.pixelmaker.domain.UndoRegistry;
import com.cyrebex.pixelmaker.fill.Fill;
import com.cyrebex.pixelmaker.fragments.ImageFilePickerFragment;
import com.cyrebex.pixelmaker.fragments.NewFileDialogFragment;
import com.cyrebex.pixelmaker.free.R;
import com.cyrebex.pixelmaker.util.AnalyticsUtil;
import com.cyrebex.pixelmaker.util.DpUtil;
import com.cyrebex.pixelmaker.util.MediaScannerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PixelView extends TouchImageView {
  /**
   * Color written by pencil and fill; set to Color.TRANSPARENT whenever the eraser is active, so
   * erasing writes alpha 0.
   */
  private int brushColor;
  /**
   * Bitmap that is displayed and edited; each call to initialize replaces it.
   */
  Bitmap mainBitmap;
  /**
   * Copy of mainBitmap taken at initialize, then updated from the fromColor of each pre-registered
   * command; one-shot pencil taps read it to toggle a pixel back.
   */
  private Bitmap previousColorBitmap;
  /**
   * Zoom remembered by toggleZoom when leaving a zoomed view; a scale of 0 means nothing is
   * stored.
   */
  private RectF previousZoomRect;
  private float previousZoomScale;
  private Paint gridPaint;
  private Paint canvasBackgroundPaint;
  private Paint stampPaint;
  private Paint selectionPaint;
  /**
   * Non-null exactly while the selection glow loop is scheduled; onSelectionUpdated checks for
   * null to avoid starting a second loop.
   */
  Handler colorGlowHandler;
  /**
   * Collects the pixels of one pencil or eraser drag; it is created at drag start and set back to
   * null once it has been posted at drag end.
   */
  DrawPixelsCommand currentCommand;
  /**
   * Endpoints for interior grid lines, four floats (x0, y0, x1, y1) per line; a 16-pixel-wide
   * bitmap has 15 vertical lines, so 60 floats.
   */
  private float vertLines[];
  private float horzLines[];
  /**
   * True when there are unsaved changes; initialize and a successful save clear it, and it gates
   * the confirmation dialog before the canvas is replaced.
   */
  private boolean canvasDirty;

  private ImageView bgImage;
  private boolean showGrid = true;
  private File file;

  /**
   * Scratch buffer of width*height ARGB ints, sized in initialize and reused by bulk pixel edits
   * to avoid per-pixel bitmap calls.
   */
  private int[] tempPixels;

  /**
   * All three constructors chain to the matching View constructor and then build the paints
   * through oneTimeInit.
   */
  public PixelView(Context context) {
    super(context);
    oneTimeInit();
  }

  public PixelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    oneTimeInit();
  }

  public PixelView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    oneTimeInit();
  }

  /**
   * Runs once per view; the bitmap, grid arrays and touch handling are set up later in initialize.
   */
  private void oneTimeInit() {
    brushColor = determineBrushColor();
    gridPaint = new Paint();
    gridPaint.setStyle(Paint.Style.STROKE);
    gridPaint.setStrokeWidth(dpToPx(1));
    canvasBackgroundPaint = new Paint();
    gridPaint.setStyle(Paint.Style.FILL);
    stampPaint = new Paint();
    stampPaint.setAntiAlias(false);
    stampPaint.setXfermode(Selection.XFER_DST_IN);
    initSelectionPaint();
  }

  private void initSelectionPaint() {
    selectionPaint = new Paint();
    cycleSelectionPaint(0);
  }

  /**
   * cycle is a fraction in [0, 1) supplied by the glow loop. LightingColorFilter computes
   * color*mul + add, and with mul 0 every filtered pixel takes argb's RGB, while the paint's alpha
   * comes from argb.
   */
  final void cycleSelectionPaint(float cycle) {
    int argb = SelectionInterpolator.colorFor(cycle);
    selectionPaint.setColor(Color.argb(Color.alpha(argb), 127, 127, 127));
    selectionPaint.setColorFilter(new LightingColorFilter(0, argb));
  }

  /**
   * Reads prefs on every call, so calling it again after settings change picks up the new colors;
   * invalidate forces a redraw with them.
   */
  public void initFromSettings() {
    Prefs prefs = new Prefs(getContext());
    canvasBackgroundPaint.setColor(prefs.getCanvasBackgroundColor());
    gridPaint.setColor(prefs.getGridColor());
    showGrid = prefs.isShowGrid();
    invalidate();
  }

  @Subscribe
  public void onMessage(BrushColorChangedMessage message) {
    // While the eraser is active, the incoming color is replaced by transparent so erasing keeps
    // clearing pixels.
    setBrushColor(Tool.ERASER.isActive() ? Color.TRANSPARENT : message
        .getBrushColor());
  }

  /**
   * Only the pencil, the eraser and the fill take their color from prefs on a tool change.
   */
  @Subscribe
  public void onMessage(ToolChangedMessage message) {
    if (Tool.PENCIL.isActive() || Tool.ERASER.isActive() || Tool.FILL.isActive()) {
      setBrushColor(determineBrushColor());
    }
  }

  /**
   * Starts from a fully transparent ARGB_8888 bitmap of the requested size.
   */
  public void initialize(int width, int height) {
    initialize(newBitmap(width, height));
  }

  /**
   * Order matters here: mainBitmap must be set before it is copied, before tempPixels and the grid
   * arrays are sized from it, and before setMinMaxZoom reads its size. canvasDirty and brushColor
   * are reset, so a caller that restores them must do so after this call. Each call also installs
   * a new drag listener.
   */
  public void initialize(Bitmap bitmap) {
    this.mainBitmap = bitmap;
    previousColorBitmap = mainBitmap.copy(mainBitmap.getConfig(), true);
    tempPixels = new int[mainBitmap.getWidth() * mainBitmap.getHeight()];
    brushColor = determineBrushColor();

    setHasAlpha();
    BitmapDrawable drawable = createBitmapDrawable(mainBitmap);
    canvasDirty = false;

    setImageDrawable(drawable);
    setSingleFingerDragListener(new SingleFingerDragListener() {
      @Override
      public void singleDragStart(MotionEvent e) {
        // A drag that starts with the fill tool switches to the pencil, so dragging draws instead
        // of filling, and any active selection is first applied to the bitmap.
        if (Tool.FILL.isActive()) {
          Tool.PENCIL.activate();
          // we should also "apply" the selection if needed
          if (Selection.selection().isActive()) {
            Selection.selection().apply(mainBitmap);
          }
        }
        if (Tool.PENCIL.isActive() || Tool.ERASER.isActive()) {
          currentCommand = new DrawPixelsCommand();
        }
        if (Tool.SQUARE_SELECT.isActive()) {
          Selection.selection().startSelection(
              transformCoordTouchToBitmapInt(e.getX(), e.getY(), false),
              mainBitmap, false);
        }
        if (Tool.MOVE.isActive()) {
          Selection.selection().startMove(
              transformCoordTouchToBitmapInt(e.getX(), e.getY(), false));
        }
      }

      @Override
      public void singleDragMove(MotionEvent e) {
        // Drag points go through onSingleTap with isOneShot false, so they are collected in
        // currentCommand and are not posted one by one.
        if (Tool.PENCIL.isActive() || Tool.ERASER.isActive()) {
          onSingleTap(e, false);
        }
        if (Tool.SQUARE_SELECT.isActive()) {
          Selection.selection().adjustSelection(
              transformCoordTouchToBitmapInt(e.getX(), e.getY(), false));
        }
        if (Tool.MOVE.isActive()) {
          Selection.selection().adjustMove(
              transformCoordTouchToBitmapInt(e.getX(), e.getY(), false));
        }
      }

      @Override
      public void singleDragEnd(MotionEvent e) {
        // The final touch point is processed with isOneShot false for every tool. A pipette drag
        // therefore picks the color where the finger lifts, and a finished pencil or eraser stroke
        // is posted once and then cleared so later taps do not add to it.
        boolean wasDrawing = Tool.PENCIL.isActive() || Tool.ERASER.isActive();
        onSingleTap(e, false);
        if (wasDrawing && currentCommand != null) {
          BusHolder.bus().post(new PreRegisterForUndoMessage(currentCommand));
          currentCommand = null;
        }
        if (Tool.SQUARE_SELECT.isActive()) {
          Selection.selection().endSelection(
              transformCoordTouchToBitmapInt(e.getX(), e.getY(), false),
              mainBitmap);
          // MOVE becomes active only if a selection resulted, so the next drag moves it.
          if (Selection.selection().isActive()) {
            Tool.MOVE.activate();
          }
        }
        if (Tool.MAGIC_WAND.isActive()) {
          Selection.selection().magicWandSelect(
              transformCoordTouchToBitmapInt(e.getX(), e.getY(), false),
              mainBitmap);
          if (Selection.selection().isActive()) {
            Tool.MOVE.activate();
          }
        }
      }

      @Override
      public void singleOneShot(MotionEvent e) {
        if (Tool.SQUARE_SELECT.isActive()) {
          Selection.selection().startSelection(
              transformCoordTouchToBitmapInt(e.getX(), e.getY(), false),
              mainBitmap, true);
          if (Selection.selection().isActive()) {
            Tool.MOVE.activate();
          }
        } else if (Tool.MAGIC_WAND.isActive()) {
          Selection.selection().magicWandSelect(
              transformCoordTouchToBitmapInt(e.getX(), e.getY(), false),
              mainBitmap);
          if (Selection.selection().isActive()) {
            Tool.MOVE.activate();
          }
        } else if (Tool.MOVE.isActive()) {
          if (!Selection.selection().contains(
              transformCoordTouchToBitmapInt(e.getX(), e.getY(), false))) {
            Tool.PENCIL.activate();
            BusHolder.bus().post(new ApplySelectionMessage());
          } else {
            onSingleTap(e, true);
          }
        } else {
          onSingleTap(e, true);
        }
      }
    });
    initializeGridStuff();
    resetZoom();
    setMinMaxZoom();
  }

  private int determineBrushColor() {
    return Tool.ERASER.isActive() ? Color.TRANSPARENT : new Prefs(
        getContext()).getSelectedColor();
  }

  /**
   * Bitmap.setHasAlpha exists only from API level 12.
   */
  @TargetApi(12)
  private void setHasAlpha() {
    mainBitmap.setHasAlpha(true);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    setMinMaxZoom();
  }

  /**
   * Example with a 1080x1920 px view at density 3: 48 dp is 144 px, so minZoom is min(936/1080,
   * 1776/1920), about 0.87. pixelSize is 1080/300 = 3.6, so for a 32x32 bitmap maxZoom is 32/3.6,
   * about 8.9. At that zoom one bitmap pixel spans about 100 dp. maxZoom is never below 2.
   */
  private void setMinMaxZoom() {
    float spinnerAdj = dpToPx(48);
    // 48 dp should be padding we need
    float minZoom = Math.min((getWidth() - spinnerAdj) / getWidth(),
        (getHeight() - spinnerAdj) / getHeight());
    // we want each pixel to be 100dp
    float pixelSize = (float) Math.min(getWidth(), getHeight()) / dpToPx(100);
    float maxZoom = Math.min(mainBitmap.getWidth(), mainBitmap.getHeight())
        / pixelSize;
    maxZoom = Math.max(2, maxZoom);
    setMinZoom(minZoom);
    setMaxZoom(maxZoom);
  }

  private Bitmap newBitmap(int width, int height) {
    Bitmap bitmap = Bitmap
        .createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.TRANSPARENT);
    return bitmap;
  }

  private File untitledFile() {
    return new Prefs(getContext()).getUntitledImageFile();
  }

  private void initializeGridStuff() {
    // Only interior lines are stored, width-1 vertical and height-1 horizontal; a bitmap 1 pixel
    // wide gives an empty vertical array.
    vertLines = new float[(mainBitmap.getWidth() - 1) * 4];
    horzLines = new float[(mainBitmap.getHeight() - 1) * 4];
  }

  private BitmapDrawable createBitmapDrawable(Bitmap bitmap) {
    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
    BitmapUtil.makePixelPerfect(drawable);
    return drawable;
  }

  public Drawable getPreviewBitmapDrawable() {
    // mutate gives the preview its own drawable state, so changing it does not affect drawables
    // that share that state.
    return createBitmapDrawable(mainBitmap).mutate();
  }

  public BitmapDrawable getCheckeredBgBitmapDrawable() {
    // A 2x2 tile with alternating colors is repeated over bounds twice the canvas size;
    // setImageMatrix pre-scales the background matrix by 0.5 so the background covers the same
    // area as the canvas.
    int colors[] = new int[] { getResources().getColor(R.color.checkered_bg1),
        getResources().getColor(R.color.checkered_bg2),
        getResources().getColor(R.color.checkered_bg2),
        getResources().getColor(R.color.checkered_bg1), };
    Bitmap bitmap = Bitmap.createBitmap(colors, 2, 2, Bitmap.Config.ARGB_8888);
    BitmapDrawable drawable = new FixedBoundsBitmapDrawable(getResources(),
        bitmap, mainBitmap.getWidth() * 2, mainBitmap.getHeight() * 2);
    BitmapUtil.makePixelPerfect(drawable);
    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    return drawable;
  }

  /**
   * During a drag, pixels the stroke already covers are skipped so the same pixel is not recorded
   * twice; one-shot taps are never skipped.
   */
  private boolean alreadyPassed(int x, int y, boolean isOneShot) {
    return !isOneShot && currentCommand != null
        && currentCommand.hasCommandForPixel(x, y);
  }

  final boolean onSingleTap(MotionEvent e, boolean isOneShot) {
    boolean ran = false;
    // floor rather than an int cast, because a touch at -0.4 must map to column -1 (off the
    // canvas), not to column 0.
    PointF touch = transformCoordTouchToBitmap(e.getX(), e.getY(), false);
    int x = (int) Math.floor(touch.x);
    int y = (int) Math.floor(touch.y);
    boolean contains = BitmapUtil.contains(mainBitmap, x, y);
    // drags may run outside the bitmap; one-shot taps must land inside it
    if (!isOneShot || contains) {
      int canvasColor = Color.TRANSPARENT;
      if (contains) {
        canvasColor = mainBitmap.getPixel(x, y);
      }

      if (Tool.PENCIL.isActive() || Tool.ERASER.isActive()) {
        int newColor = brushColor;
        // Toggle on tap: if the pixel is red, the brush is red and the previous color is white,
        // the pixel becomes white.
        if (isOneShot && brushColor == canvasColor) {
          newColor = previousColorBitmap.getPixel(x, y);
        }
        if (!alreadyPassed(x, y, isOneShot)) {
          // draw the pixel
          if (!isOneShot || canvasColor != newColor || !contains) {
            DrawPixelCommand command = new DrawPixelCommand(x, y, canvasColor,
                newColor);
            // try drawing the pixel, if it's an effectual command
            if (isOneShot) {
              // Only an effective one-shot change is drawn and posted, and it is drawn before
              // posting, so previousColorBitmap updates after the bitmap already holds the new
              // color.
              if (!command.isRedundant()) {
                drawPixel(command);
                // pre-register so the previous-color bitmap is updated
                // before the command is registered for undo
                BusHolder.bus().post(new PreRegisterForUndoMessage(command));
              }
            } else {
              if (currentCommand != null) {
                currentCommand.addWithInterpolation(command.x, command.y,
                    command.toColor, mainBitmap);
              }
            }
            invalidate();
            // only a changed pixel or a drag off the canvas leaves unsaved changes
            canvasDirty |= canvasColor != newColor || !contains
                || currentCommand != null && !currentCommand.isEmpty();
          }
        }
      } else if (Tool.FILL.isActive()) {
        // fill returns null when there is nothing to change, and then no undo entry is posted and
        // the canvas stays clean.
        Fill fill = new Fill(mainBitmap);
        DrawPixelsCommand command = fill.fill(x, y, brushColor);
        if (command != null) {
          BusHolder.bus().post(new PreRegisterForUndoMessage(command));
          invalidate();
          canvasDirty = true;
        }
      } else if (Tool.PIPETTE.isActive()) {
        // The picked color (transparent outside the bitmap) becomes the brush, replaces the
        // current color in prefs and is broadcast; revertTool then switches back from the pipette.
        setBrushColor(canvasColor);
        Prefs prefs = new Prefs(getContext());
        prefs.replaceCurrentColor(canvasColor);
        BusHolder.bus().post(new BrushColorChangedMessage(canvasColor));
        Tool.revertTool();
      }
      // ran is true whenever the touch was accepted, even if the active tool has no branch here.
      ran = true;
    }
    return ran;
  }

  @Subscribe
  public void onCommand(DrawPixelCommand command) {
    canvasDirty = true;
    drawPixel(command);
    invalidate();
  }

  @Subscribe
  public void onCommand(DrawPixelsCommand command) {
    // Null or empty commands change nothing and leave canvasDirty untouched. Otherwise all pixels
    // are read into tempPixels, the command draws into the array, and the bitmap is written back
    // in one call.
    if (command != null && !command.isEmpty()) {
      canvasDirty = true;
      tempPixels = BitmapUtil.getPixels(mainBitmap, tempPixels);
      int width = mainBitmap.getWidth();
      int height = mainBitmap.getHeight();
      command.draw(tempPixels, width, height);
      BitmapUtil.setPixels(mainBitmap, tempPixels);
      invalidate();
    }
  }

  private void drawPixel(DrawPixelCommand command) {
    drawPixel(command.x, command.y, command.fromColor, command.toColor);
  }

  private void drawPixel(int x, int y, int fromColor, int toColor) {
    // Coordinates outside the bitmap, which drags can produce, and no-op changes are dropped here.
    if (x >= 0 && y >= 0 && x < mainBitmap.getWidth()
        && y < mainBitmap.getHeight() && fromColor != toColor) {
      mainBitmap.setPixel(x, y, toColor);
    }
  }

  /**
   * Only opens the picker in save mode; the file is written when the resulting SaveImageMessage
   * arrives.
   */
  public void save() {
    AnalyticsUtil.logEvent("operation_save_shown");
    showFilePicker(true);
  }

  @Subscribe
  public void onMessage(SaveImageMessage message) {
    saveToDisk(message.getFile());
  }

  private void saveToDisk(File file) {
    String message;
    // The drawable's bitmap is the mainBitmap installed by initialize.
    Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
    try {
      message = "Saved as " + file.getName();
      FileOutputStream outputStream = new FileOutputStream(file);
      try {
        // PNG is lossless, so the quality value of 100 has no effect; the stream is closed in
        // finally even if compress or flush throws.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        outputStream.flush();
      } finally {
        outputStream.close();
      }
      MediaScannerUtil.scanFile(getContext(), file);
      canvasDirty = false;
      this.file = file;
      BusHolder.bus().post(new FileSavedMessage(true));
    } catch (IOException e) {
      Log.e("PM", "Failed saving file", e);
      message = "Failed saving file";
      BusHolder.bus().post(new FileSavedMessage(false));
    }
    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    AnalyticsUtil.logEvent("operation_save_saved", file.getName());
  }

  private void setBrushColor(int brushColor) {
    this.brushColor = brushColor;
  }

  @Override
  public void setImageMatrix(Matrix matrix) {
    // Runs on every pan and zoom, which keeps the checkered background aligned with the canvas.
    super.setImageMatrix(matrix);
    if (bgImage != null) {
      Matrix adjustedMatrix = new Matrix(matrix);
      adjustedMatrix.preScale(0.5f, 0.5f);
      bgImage.setImageMatrix(adjustedMatrix);
    }
  }

  public int dpToPx(int dp) {
    return DpUtil.dpToPx(getResources(), dp);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The background rectangle is mapped from the bitmap corners into view coordinates and is
    // skipped when its color is fully transparent.
    if (Color.alpha(canvasBackgroundPaint.getColor()) != 0) {
      PointF start = transformCoordBitmapToTouch(0, 0);
      PointF end = transformCoordBitmapToTouch(mainBitmap.getWidth(),
          mainBitmap.getHeight());
      canvas.drawRect(start.x, start.y, end.x, end.y, canvasBackgroundPaint);
    }

    // The selection is drawn into mainBitmap before super.onDraw so that it appears in the same
    // frame.
    Selection.selection().draw(mainBitmap, selectionPaint);
    super.onDraw(canvas);
    if (showGrid) {
      // Line endpoints are recomputed on every frame because zooming and panning move them; x + 1
      // runs from 1 to width-1, the interior boundaries only.
      for (int x = 0; x < mainBitmap.getWidth() - 1; x++) {
        PointF start = transformCoordBitmapToTouch(x + 1, 0);
        vertLines[x * 4] = start.x;
        vertLines[x * 4 + 1] = start.y;
        PointF end = transformCoordBitmapToTouch(x + 1, mainBitmap.getHeight());
        vertLines[x * 4 + 2] = end.x;
        vertLines[x * 4 + 3] = end.y;
      }
      for (int y = 0; y < mainBitmap.getHeight() - 1; y++) {
        PointF start = transformCoordBitmapToTouch(0, y + 1);
        horzLines[y * 4] = start.x;
        horzLines[y * 4 + 1] = start.y;
        PointF end = transformCoordBitmapToTouch(mainBitmap.getWidth(), y + 1);
        horzLines[y * 4 + 2] = end.x;
        horzLines[y * 4 + 3] = end.y;
      }

      canvas.drawLines(vertLines, gridPaint);
      canvas.drawLines(horzLines, gridPaint);
    }
  }

  public void setBgImage(ImageView bgImage) {
    this.bgImage = bgImage;
    // Re-applying the current matrix aligns a newly attached background at once.
    setImageMatrix(getImageMatrix());
  }

  @Subscribe
  public void applySelection(ApplySelectionMessage msg) {
    Selection.selection().apply(mainBitmap);
    invalidate();
  }

  @Subscribe
  public void invertSelection(InvertSelectionMessage msg) {
    // invert returns false when the selection cannot be inverted, and the toast reports which case
    // happened.
    boolean inverted = Selection.selection().invert(mainBitmap);
    invalidate();

    Toast.makeText(getContext(),
        inverted ? "Selection inverted" : "Can't invert select all",
        Toast.LENGTH_SHORT).show();
  }

  @Subscribe
  public void cutSelection(CutSelectionMessage msg) {
    // The clipboard is filled before cut removes the selected pixels from the bitmap.
    Clipboard.clipboard().setFromSelection();
    Selection.selection().cut(mainBitmap);
    invalidate();
    Toast.makeText(getContext(), "Selection cut to clipboard", Toast.LENGTH_SHORT)
        .show();
  }

  @Subscribe
  public void copySelection(CopySelectionMessage msg) {
    Clipboard.clipboard().setFromSelection();
    Toast.makeText(getContext(), "Selection copied to clipboard", Toast.LENGTH_SHORT)
        .show();
  }

  @Subscribe
  public void pasteFromClipboard(PasteFromClipboardMessage msg) {
    Selection.selection().pasteFromClipboard(mainBitmap);
    Tool.MOVE.activate();
    Toast.makeText(getContext(), "Selection pasted from clipboard", Toast.LENGTH_SHORT)
        .show();
  }

  @Subscribe
  public void selectAll(SelectAllMessage msg) {
    // Select all does nothing while a selection is already active.
    if (!Selection.selection().isActive()) {
      Selection.selection().selectAll(mainBitmap);
    }
  }

  @Override
  public Parcelable onSaveInstanceState() {
    // Stores the bitmap, the file path if there is one, the brush color and the dirty flag in the
    // Bundle returned by the parent class.
    Bundle bundle = (Bundle) super.onSaveInstanceState();
    BitmapUtil.putBitmap(bundle, "mainBitmap", mainBitmap);
    if (file != null) {
      bundle.putString("absolute_file_path", file.getAbsolutePath());
    }
    bundle.putInt("brush_color", brushColor);
    bundle.putBoolean("canvasDirty", canvasDirty);
    return bundle;
  }

  @Override
  public void onRestoreInstanceState(Parcelable parcelable) {
    super.onRestoreInstanceState(parcelable);
    Bundle saved = (Bundle) parcelable;
    // initialize resets brushColor and canvasDirty, so the saved values are restored after it.
    initialize(BitmapUtil.restoreBitmap(saved, "mainBitmap"));
    file = saved.containsKey("absolute_file_path") ? new File(
        saved.getString("absolute_file_path")) : null;
    brushColor = saved.getInt("brush_color");
    canvasDirty = saved.getBoolean("canvasDirty");
  }

  public void toggleZoom() {
    AnalyticsUtil.logEvent("operation_toggle_zoom", getCurrentZoom());

    // At zoom 1, a stored zoom is restored around its center and then forgotten; at any other
    // zoom, the current zoom is stored and the view resets to 1.
    if (getCurrentZoom() == 1) {
      if (previousZoomRect != null && previousZoomScale != 0) {
        setZoom(previousZoomScale, previousZoomRect.centerX(),
            previousZoomRect.centerY());
        previousZoomRect = null;
        previousZoomScale = 0f;
        invalidate();
      }
    } else {
      previousZoomRect = getZoomedRect();
      previousZoomScale = getCurrentZoom();
      resetZoom();
    }
  }

  public void newFile() {
    performWithConfirmation("create a new drawing",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            showNewFileDialog();
          }
        });
  }

  final void showNewFileDialog() {
    // Requires the view to be hosted by MainActivity.
    FragmentManager fm = ((MainActivity)getContext()).getSupportFragmentManager();
    new NewFileDialogFragment().show(fm);
  }

  @Subscribe
  public void newFile(NewFileMessage msg) {
    // The new size is saved in prefs as the default for the next new canvas.
    new Prefs(getContext()).setNewCanvasWidth(msg.getWidth())
        .setNewCanvasHeight(msg.getHeight());
    // manually activate the pencil
    Tool.PENCIL.activate();
    // The undo history and selection are cleared after the new bitmap is installed, and
    // CanvasChangedMessage tells listeners the canvas was replaced.
    initialize(msg.getWidth(), msg.getHeight());
    file = null;
    UndoRegistry.undoRegistry().clear();
    Selection.selection().reset(true);
    BusHolder.bus().post(new CanvasChangedMessage());
  }

  public void openFile() {
    performWithConfirmation("open an existing drawing",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            performOpenFile();
          }
        });

  }

  final void performOpenFile() {
    showFilePicker(false);
  }

  private void showFilePicker(boolean save) {
    FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
    // Saving starts from the current file, or from the untitled file from prefs if none has been
    // saved or loaded.
    ImageFilePickerFragment fragment =
      save ?
        ImageFilePickerFragment.newSaveInstance(file != null ? file : untitledFile()) :
        ImageFilePickerFragment.newLoadInstance();
    fragment.show(fm, "image_file_picker");
  }

  private String fileName() {
    return file != null ? file.getName() : untitledFile().getName();
  }

  private void performWithConfirmation(
      String action, DialogInterface.OnClickListener listener) {
    // With no unsaved changes, the action runs at once and the listener gets a null dialog and 0.
    if (canvasDirty) {
      new AlertDialog.Builder(getContext()).setTitle(
          fileName() + " has unsaved changes").setMessage(
          "Are you sure you want to " + action + "?").setPositiveButton("OK",
          listener).setNegativeButton("Cancel", null).show();
    } else {
      listener.onClick(null, 0);
    }
  }

  @Subscribe
  public void loadImage(LoadImageMessage msg) {
    Bitmap bitmap = BitmapUtil.loadPixelImage(getContext(), msg.getFile());
    // If loading returns null, nothing changes: the file, bitmap, tool and undo history stay as
    // they were.
    if (bitmap != null) {
      file = msg.getFile();
      initialize(bitmap);
    } else {
      return;
    }
    // manually activate the pencil
    Tool.PENCIL.activate();
    UndoRegistry.undoRegistry().clear();
    Selection.selection().reset(true);
    BusHolder.bus().post(new CanvasChangedMessage());
  }

  @Subscribe
  public void onSelectionUpdated(SelectionUpdatedMessage msg) {
    invalidate();
    // The null check keeps a single glow loop running; the loop reposts itself every 30 ms until
    // the selection becomes inactive or the view pauses.
    if (Selection.selection().isActive() && colorGlowHandler == null) {
      colorGlowHandler = new Handler();
      final long start = System.currentTimeMillis();
      colorGlowHandler.post(new Runnable() {
        @Override
        public void run() {
          // Elapsed milliseconds / 15, modulo 100, gives a cycle with a 1500 ms period; at 2250
          // ms, 2250/15 = 150, 150 % 100 = 50, so cycle is 0.5.
          float cycle = (System.currentTimeMillis() - start) / 15 % 100 / 100f;
          cycleSelectionPaint(cycle);
          invalidate();
          colorGlowHandler.postDelayed(this, 30);
        }
      });
    } else if (!Selection.selection().isActive() && colorGlowHandler != null) {
      colorGlowHandler.removeCallbacksAndMessages(null);
      colorGlowHandler = null;
    }
  }

  @Subscribe
  public void onOperationsMessage(OperationMessage msg) {
    // Dispatches operations-bar buttons by their resource id.
    switch (msg.getResId()) {
    case R.id.new_button:
      newFile();
      AnalyticsUtil.logEvent("operation_new_file_shown");
      break;
    case R.id.open_button:
      openFile();
      AnalyticsUtil.logEvent("operation_open_file_shown");
      break;
    case R.id.save_button:
      save();
      AnalyticsUtil.logEvent("operation_save_clicked");
      break;
    case R.id.toggle_zoom_button:
      toggleZoom();
      break;
    // Unknown ids are passed to Crashlytics.log with the id in the text.
    default:
      String msgTxt = "Invalid operations mesasge: " + msg.getResId();
      Crashlytics.log(msgTxt);
    }
  }

  public void onPause() {
    // Pausing stops bus delivery to this view.
    BusHolder.bus().unregister(this);
    // The glow loop stops here; the selection update that onResume posts starts it again.
    if (colorGlowHandler != null) {
      colorGlowHandler.removeCallbacksAndMessages(null);
      colorGlowHandler = null;
    }
  }

  public void onResume() {
    BusHolder.bus().register(this);
    // These posts refresh listeners after resuming and restart the glow if a selection is still
    // active.
    BusHolder.bus().post(new CanvasChangedMessage());
    BusHolder.bus().post(new SelectionUpdatedMessage());
  }

  @Subscribe
  public void updatePreviousColorBitmap(UpdatePreviousColorsMessage msg) {
    // Updates previousColorBitmap only; no undo registration follows.
    updatePreviousColorBitmap(msg.getCommand());
  }

  @Subscribe
  public void updatePreviousColorBitmap(PreRegisterForUndoMessage msg) {
    updatePreviousColorBitmap(msg.getCommand());
    // previousColorBitmap is updated before the command is passed on for undo registration.
    BusHolder.bus().post(new RegisterForUndoMessage(msg.getCommand()));
  }

  private void updatePreviousColorBitmap(AbstractCommand command) {
    // A single-pixel command stores its fromColor directly; a multi-pixel command's reverse is
    // drawn onto the previous colors, so each pixel it touched gets the color it had before.
    if (command instanceof DrawPixelCommand) {
      DrawPixelCommand drawCommand = (DrawPixelCommand) command;
      if (previousColorBitmap.getPixel(drawCommand.x, drawCommand.y) != drawCommand.fromColor) {
        previousColorBitmap.setPixel(drawCommand.x, drawCommand.y,
            drawCommand.fromColor);
      }
    }
    if (command instanceof DrawPixelsCommand) {
      DrawPixelsCommand drawCommand = (DrawPixelsCommand) command;
      tempPixels = BitmapUtil.getPixels(previousColorBitmap, tempPixels);
      DrawPixelsCommand reverse = drawCommand.reverse();
      reverse.draw(tempPixels, previousColorBitmap.getWidth(), previousColorBitmap.getHeight());
      BitmapUtil.setPixels(previousColorBitmap, tempPixels);
    }
  }
}
