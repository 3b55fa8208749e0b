/*
 * A seek bar that draws square markers at key positions over the track and then paints the thumb
 * again so the markers never cover it. Its type is fixed at 301 and it is always seekable,
 * whatever the layout attributes say.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dianping.imagemanager.videoview.R;

import java.util.ArrayList;

public class KeyPointSeekBar extends PanelSeekBar {

  private Paint keyPointPaint = new Paint();
  /**
   * Positions are in the same units as getMax, which is 1000 once the panel has collected the bar.
   */
  private ArrayList<Integer> keyPoints = new ArrayList<Integer>();

  public KeyPointSeekBar(Context context) {
    this(context, null);
  }

  public KeyPointSeekBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public KeyPointSeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Overrides the type and seekable flag that the PanelSeekBar constructor took from attributes.
    state.type = 301;
    seekable = true;

    keyPointPaint.setColor(getContext().getResources().getColor(R.color.videoplayer_seekbar_keypoint));
    keyPointPaint.setAntiAlias(true);
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    drawKeyPoints(canvas);
    // super.onDraw has already drawn the thumb beneath the markers, so it is drawn once more on
    // top.
    drawThumb(canvas);
  }

  private void drawKeyPoints(Canvas canvas) {
    int saveCount = canvas.save();

    int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
    int height = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
    // Each marker is a square whose side is the view's minimum height.
    int hLength = this.getMinimumHeight();

    Rect keyRect = new Rect();
    for (Integer keyPoint : keyPoints) {
      // For example, a content width of 500, max 1000, key point 250 and left padding 20 give a
      // centre x of 145.
      int centerX = keyPoint * width / this.getMax() + this.getPaddingLeft();
      keyRect.left = centerX - hLength / 2;
      keyRect.right = centerX + hLength / 2;
      // Centres the marker vertically inside the padded area.
      keyRect.top = (height - hLength) / 2 + this.getPaddingTop();
      keyRect.bottom = (height + hLength) / 2 + this.getPaddingTop();

      canvas.drawRect(keyRect, keyPointPaint);
    }

    canvas.restoreToCount(saveCount);
  }

  private void drawThumb(Canvas canvas) {
    Drawable thumb = getThumb();
    if (thumb != null) {
      int saveCount = canvas.save();
      // Shifts the canvas by the padding minus the thumb offset so the thumb lands where the seek
      // bar placed it.
      canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
      thumb.draw(canvas);
      canvas.restoreToCount(saveCount);
    }
  }

  @Override
  public int getType() {
    return 301;
  }
}
