package garlavel.snowplayerhd.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the engine's buffering bit string as a bar: the width is split into one segment per
 * character, and each "1" (a buffered piece) is filled in the colour set with setARGB.
 */
public class BufferingStatusBar extends View {

    private String mBuffering = "";
    private final Paint mPaint = new Paint();

    public BufferingStatusBar(Context context) {
        this(context, null);
    }

    public BufferingStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setARGB(0xff, 0x33, 0x66, 0xcc);
    }

    public void setBuffering(String buffering) {
        mBuffering = (buffering == null ? "" : buffering);
        invalidate();
    }

    public void setARGB(int a, int r, int g, int b) {
        mPaint.setARGB(a, r, g, b);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mBuffering.length();
        if (count == 0) {
            return;
        }
        float segment = (float) getWidth() / count;
        for (int i = 0; i < count; i++) {
            if (mBuffering.charAt(i) == '1') {
                canvas.drawRect(i * segment, 0, (i + 1) * segment, getHeight(), mPaint);
            }
        }
    }
}
