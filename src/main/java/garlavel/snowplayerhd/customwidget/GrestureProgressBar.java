/*
 * Draws a horizontal level bar: a translucent white track fills the whole view, then a solid white
 * rectangle covers the left share of the width given by the clamped progress.
 */
package garlavel.snowplayerhd.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The level bar of the volume and brightness gestures: a dim track with the filled part for a
 * progress of 0 to 100.
 */
public class GrestureProgressBar extends View {

    private int mProgress = 0;
    private final Paint mTrackPaint = new Paint();
    private final Paint mProgressPaint = new Paint();

    public GrestureProgressBar(Context context) {
        this(context, null);
    }

    public GrestureProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(0x66ffffff);
        mProgressPaint.setColor(0xffffffff);
    }

    public void setProgress(int progress) {
        // Values outside 0 to 100 are pinned to the nearest end, so setProgress(130) draws a full
        // bar and setProgress(-5) an empty one.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mTrackPaint);
        // The float division keeps the fill exact: progress 37 on a 200 px wide view fills 74 px.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mProgressPaint);
    }
}
