/*
 * Custom view that draws a scan line bitmap sliding down a frame at the view's top-left corner,
 * redrawing itself every few milliseconds. The frame size comes from the layout width and height
 * attributes; the top margin is only stored and exposed.
 */
package com.galdarix.uhome.uplus.upscan.tool.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.galdarix.uhome.uplus.upscan.R;
import com.galdarix.uhome.uplus.upscan.util.CommonUtil;

/**
 * This view is overlaid on top of the camera preview. It draws an animated scanner line.
 */
public final class ApertureView extends View {

  /**
   * Delay in milliseconds before each next frame is posted.
   */
  private static final long ANIMATION_DELAY = 8L;

  private final Paint paint;
  private int apertureWidth;
  private int apertureHeight;
  private int apertureTop;
  private int scannerRange;

  public ApertureView(Context context, AttributeSet attrs) {
    super(context, attrs);

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      TypedArray a = context.obtainStyledAttributes(attrs,  R.styleable.upscan_attrs_aperture_view);
      apertureWidth = a.getLayoutDimension(R.styleable.upscan_attrs_aperture_view_android_layout_width, 0);
      apertureHeight = a.getLayoutDimension(R.styleable.upscan_attrs_aperture_view_android_layout_height, 0);
      apertureTop = a.getLayoutDimension(R.styleable.upscan_attrs_aperture_view_android_layout_marginTop, 0);

      // getLayoutDimension returns a negative code for match_parent and wrap_content, so those
      // values fall back to the screen width, as a missing value does. The height also falls back
      // to the screen width, which gives a square frame.
      if (apertureWidth <= 0) {
        apertureWidth = CommonUtil.getScreenWidth(context);
      }
      if (apertureHeight <= 0) {
        apertureHeight = CommonUtil.getScreenWidth(context);
      }
    a.recycle();
  }

  @Override
  public void onDraw(Canvas canvas) {
    Rect frame = new Rect(0, 0, apertureWidth, apertureHeight);

    Bitmap laserScanner = BitmapFactory.decodeResource(getResources(), R.drawable.upscan_scancode_line);
    int scannerHeight = laserScanner.getHeight();

    Rect lineRect = new Rect(frame.left, frame.top, frame.right, frame.top + scannerHeight);

    // Draw the scanner line, moving it down each frame and restarting at the top.
    if (scannerRange > (frame.height() - lineRect.height())) {
      // Example with a 1080 px frame and a 20 px line: the limit is 1060, so the offset climbs by
      // 12 to 1056, steps once more to 1068, and only then resets to 0.
      scannerRange = 0;
    } else {
      scannerRange += 12;
    }
    canvas.translate(0, scannerRange);
    canvas.drawBitmap(laserScanner, null, lineRect, paint);

    // Request another update at the animation interval.
    postInvalidateDelayed(ANIMATION_DELAY);
  }

  public void draw() {
    invalidate();
  }

    public int getApertureWidth() {
        return apertureWidth;
    }

  public int getApertureTop() {
    return apertureTop;
  }
}
