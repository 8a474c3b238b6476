package garlavel.snowplayerhd.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

/**
 * Places children left to right and starts a new row once a child's right edge, padding and
 * spacing counted, reaches the available width. Positions are computed in onMeasure, stored in
 * map per child, and applied in onLayout.
 */
public class AutoNextLineLinearLayout extends LinearLayout {
    public static final String TAG = AutoNextLineLinearLayout.class.getName();
    int mHorizontalSpacing = 0;
    int mVerticalSpacing = 0;
    int mRow = 1;
    int mCol = 1;
    int mLeft;
    int mTop;
    int mRight;
    int mBottom;
    Hashtable map = new Hashtable();

    public AutoNextLineLinearLayout(Context context) {
        super(context);
    }

    public AutoNextLineLinearLayout(Context context,
                                    int hspacing,
                                    int vspacing) {
        super(context);
        mHorizontalSpacing = hspacing;
        mVerticalSpacing = vspacing;
    }

    public AutoNextLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxwidth = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        mLeft = 0;
        mRight = 0;
        mTop = mVerticalSpacing;
        mBottom = 0;
        mRow = 1;
        mCol = 1;
        int childwidth = 0, childheight = 0;
        int rowwidth = 0;
        int offsetx = 0;
        int offsety = 0;
        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);
            // Both specs are 0, which is MeasureSpec.UNSPECIFIED with size 0, so every child takes
            // its own preferred size whatever this layout's bounds are.
            child.measure(0, 0);

            childwidth = child.getMeasuredWidth();
            childheight = child.getMeasuredHeight();
            rowwidth += childwidth;
            Position position = new Position();



            // i - offsetx is the number of children before this one in the current row. After a
            // wrap, offsetx is the index of the row's first child.
            mLeft = getPosition(i - offsetx, i, mHorizontalSpacing);

            mRight = mLeft + child.getMeasuredWidth();


            // The child's right edge counts padding and spacing. If the width spec's size is 0,
            // this test holds for every child, so each child gets its own row.
            if (mRight >= maxwidth) {


                // mCol is set only at the first wrap, to the number of children in the first row.
                // It stays 1 if nothing wraps.
                if (mRow == 1) {
                    mCol = i;
                }

                mRow++;
                mLeft = getPaddingLeft();
                mRight = mLeft + child.getMeasuredWidth();
                // The new row's top is the lowest bottom so far plus spacing. For example, bottom
                // 50 and spacing 5 give 55.
                mTop = offsety + mVerticalSpacing;

                // This child becomes the first of the new row, so the width count restarts with
                // its own width.
                offsetx = i;
                rowwidth = childwidth;
            }

            mBottom = mTop + child.getMeasuredHeight();
            offsety = Math.max(offsety, mBottom);


            position.left = mLeft;
            position.top = mTop + mVerticalSpacing;
            position.right = mRight;
            position.bottom = mBottom + mVerticalSpacing;
            map.put(child, position);

        }


        // Width is always the spec size. Height is the lowest child's bottom plus spacing; with no
        // children it is just mVerticalSpacing.
        this.setMeasuredDimension(maxwidth, offsety + mVerticalSpacing);

    }

    protected void refresh(int paramInt) {
    }


    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }

    // Left edge of a child: padding plus the widths and spacings of the preceding children in its row
    public int getPosition(int child, int location, int spacing) {
        int left = this.getPaddingLeft();


        // Recursion depth equals the number of preceding children in the row. The first child of a
        // row gets only the left padding.
        if (child > 0) {
            View layoutview = this.getChildAt(location - 1);
            left = getPosition(child - 1, location - 1, spacing) + layoutview.getMeasuredWidth() + spacing;
        }

        return left;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Position position;
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            // Only children measured by onMeasure have an entry; any other child is not
            // positioned.
            position = (Position) map.get(child);
            if (position != null) {
                child.layout(position.left, position.top, position.right, position.bottom);
            } else Log.i(TAG, "onLayout");

        }
    }

    public void setSpacing(int hspacing, int vspacing) {
        mHorizontalSpacing = hspacing;
        mVerticalSpacing = vspacing;

    }

    public int getRow() {
        return mRow;
    }

    public int getCol() {
        return mCol;
    }

    private class Position {
        int left;
        int top;
        int right;
        int bottom;
    }


}
