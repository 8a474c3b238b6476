package garlavel.snowplayerhd.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A row of MenuListView with a menu under its content. The last child is the content; the other
 * children lie beneath it at the right and form the menu. A swipe to the left slides the content
 * aside and reveals the menu; a swipe to the right or hideMenu covers it again.
 */
public class MenuListViewItem extends RelativeLayout {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartTranslation;
    private boolean mDragging;

    public MenuListViewItem(Context context) {
        this(context, null);
    }

    public MenuListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void hideMenu() {
        View content = getContentView();
        if (content != null) {
            content.animate().cancel();
            content.setTranslationX(0);
        }
    }

    private View getContentView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int getMenuWidth() {
        int left = getWidth();
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                left = Math.min(left, child.getLeft());
            }
        }
        return getWidth() - left;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return checkDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(ev)) {
                    float translation = mStartTranslation + ev.getX() - mDownX;
                    content.setTranslationX(Math.max(-getMenuWidth(), Math.min(0, translation)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    int menuWidth = getMenuWidth();
                    content.animate().translationX(content.getTranslationX() < -menuWidth / 2f ? -menuWidth : 0).setDuration(150);
                }
                break;
        }
        return true;
    }

    private void startDrag(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        View content = getContentView();
        mStartTranslation = (content == null ? 0 : content.getTranslationX());
    }

    /**
     * A move turns into a swipe once it goes further sideways than the touch slop and than it goes
     * up or down; from then on the list does not take the touch.
     */
    private boolean checkDrag(MotionEvent ev) {
        if (!mDragging) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                mDragging = true;
                mDownX = ev.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return mDragging;
    }
}
