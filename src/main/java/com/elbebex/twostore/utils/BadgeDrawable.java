/*
 * Draws a circular count badge meant to sit as a layer over an icon: a colored ring, a white disc
 * and centered black text. Callers set the count through setCount, which decides whether draw
 * paints anything and requests a redraw. draw then sizes the circles from the current bounds.
 * Alpha and color filters are ignored, so the badge always uses the colors fixed in the
 * constructor.
 */
package com.elbebex.twostore.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.elbebex.twostore.R;

public class BadgeDrawable extends Drawable {
	  private Paint mBadgePaint;
	  private Paint mBorderPaint;
	  private Paint mTextPaint;
	  private Rect mTxtRect = new Rect();

	  private String mCount = "";
	  private boolean mWillDraw;

	  public BadgeDrawable(Context context) {
		  mBadgePaint = new Paint();
		  mBadgePaint.setColor(Color.WHITE);
		  mBadgePaint.setAntiAlias(true);
		  mBadgePaint.setStyle(Paint.Style.FILL);
		  
		  mBorderPaint = new Paint();
		  // The ring color comes from the textColor resource, read through the application
		  // context.
		  mBorderPaint.setColor(ContextCompat.getColor(context.getApplicationContext(),R.color.textColor));
		  mBorderPaint.setAntiAlias(true);
		  mBorderPaint.setStyle(Paint.Style.FILL);

		  mTextPaint = new Paint();
		  mTextPaint.setColor(Color.BLACK);
		  mTextPaint.setTypeface(Typeface.DEFAULT);
		  // The text size is 15 raw pixels and is not scaled by screen density.
		  mTextPaint.setTextSize(15);
		  mTextPaint.setAntiAlias(true);
		  mTextPaint.setTextAlign(Paint.Align.CENTER);
	  }

	  @Override
	  public void draw(Canvas canvas) {
	    // Nothing is drawn until setCount has been called with a value other than "0".
	    if (!mWillDraw) {
	      return;
	    }

	    Rect bounds = getBounds();
	    float width = bounds.right - bounds.left;
	    float height = bounds.bottom - bounds.top;

	    // Position the badge at the top-right corner of the icon.
	    float radius = ((Math.max(width, height) / 2) / 2);
	    // The radius is a quarter of the larger side. For 48x48 bounds the radius is 12 and the
	    // center sits at x 48, y 7, so the circles spill past the top-right corner.
	    float centerX = width;
	    float centerY = radius -5;
	    // Counts of three or more characters get circles one pixel larger. The int casts truncate
	    // the radii, so radius 12 gives a ring of 18 and a disc of 16 here, or 19 and 17 for
	    // longer counts.
	    if (mCount.length() <= 2) {
	      // Draw badge for 1-2 digit counts.
	      canvas.drawCircle(centerX, centerY, (int)(radius + 6.5), mBorderPaint);
	      canvas.drawCircle(centerX, centerY, (int) (radius + 4.5), mBadgePaint);
	    } else {
	      // Draw badge for large counts.
	      canvas.drawCircle(centerX, centerY, (int)(radius + 7.5), mBorderPaint);
	      canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), mBadgePaint);
	    }

	    // Draw the count
	    // Ensure the text is vertically centered
	    mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
	    // Adds half the measured text height to the center so the glyphs sit roughly centered
	    // vertically. Align.CENTER handles the horizontal centering around centerX.
	    float textY = centerY + (mTxtRect.bottom - mTxtRect.top) / 2f;
	    if (mCount.length() > 2) {
	      // Fit 3+ digits count within the badge using a '+'.
		  canvas.drawText("99+", centerX, textY, mTextPaint);
	    } else {
	      canvas.drawText(mCount, centerX, textY, mTextPaint);
		}
	  }

	  @Override public void setAlpha(int alpha) {
	    // Do nothing
	  }

	  @Override public void setColorFilter(ColorFilter cf) {
	    // Do nothing
	  }

	  @Override public int getOpacity() {
	    return PixelFormat.UNKNOWN;
	  }

	  public void setCount(String count) {
	    mCount = count;

	    // Only draw a badge if there are notifications.
	    mWillDraw = !count.equalsIgnoreCase("0");
	    invalidateSelf();
	  }

}
