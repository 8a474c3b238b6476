package garlavel.snowplayerhd.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list of MenuListViewItem rows.
 */
public class MenuListView extends ListView {

    public MenuListView(Context context) {
        super(context);
    }

    public MenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets this list's height to the sum of its rows' heights and dividers, so it shows every row
     * without scrolling inside its parent.
     */
    public void setListViewHeightBasedOnChildren() {
        ListAdapter adapter = getAdapter();
        int widthSpec = getWidth() > 0
                ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, this);
            item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = totalHeight + getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        setLayoutParams(params);
    }
}
