/*
 * Stand-in for com.lihang.ShadowLayout (a shadow layout library no registry serves here): a
 * FrameLayout that draws a coloured shadow round its child. Only what the app calls.
 */
package com.lihang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float shadowRadius;
    private int shadowColor = Color.argb(80, 0, 0, 0);

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowRadius = 4 * getResources().getDisplayMetrics().density;
        int pad = (int) shadowRadius;
        // room for the shadow on every side of the child
        setPadding(getPaddingLeft() + pad, getPaddingTop() + pad, getPaddingRight() + pad, getPaddingBottom() + pad);
        setWillNotDraw(false);
        // a blurred shadow layer is drawn only in software
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            paint.setColor(shadowColor);
            paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
        }
        super.dispatchDraw(canvas);
    }
}
