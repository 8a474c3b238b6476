package garlavel.snowplayerhd.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling row of text tabs. Each tab is a RelativeLayout tagged with its Integer
 * index; the selected one has the highlight colour and, when enabled, a line at its bottom.
 */
public class TabScrollView extends HorizontalScrollView {

    private static final int COLOR_NORMAL = Color.GRAY;
    private static final int COLOR_SELECTED = 0xff3399ff;

    private LinearLayout mTabsLayout;
    private RelativeLayout[] mTabs = new RelativeLayout[0];
    private TextView[] mTabTexts = new TextView[0];
    private View[] mTabLines = new View[0];
    private boolean mShowLine;

    public TabScrollView(Context context) {
        this(context, null);
    }

    public TabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabsLayout = new LinearLayout(context);
        mTabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tabs.
     *
     * @param lineHeight height of the selection line in dp
     * @param selected   index of the tab selected at first
     * @param titles     one tab per title
     * @param showLine   whether the selected tab gets the line
     * @param textSize   text size in sp
     */
    public void setParams(int lineHeight, int selected, String[] titles, boolean showLine, int textSize) {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        mShowLine = showLine;

        mTabsLayout.removeAllViews();
        mTabs = new RelativeLayout[titles.length];
        mTabTexts = new TextView[titles.length];
        mTabLines = new View[titles.length];
        for (int i = 0; i < titles.length; i++) {
            RelativeLayout tab = new RelativeLayout(context);
            tab.setTag(Integer.valueOf(i));
            tab.setPadding(padding, 0, padding, 0);

            TextView textView = new TextView(context);
            textView.setText(titles[i]);
            textView.setTextSize(textSize);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, padding / 2, 0, padding / 2);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tab.addView(textView, textParams);

            View line = new View(context);
            line.setBackgroundColor(COLOR_SELECTED);
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (lineHeight * density)));
            lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tab.addView(line, lineParams);

            mTabsLayout.addView(tab, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mTabs[i] = tab;
            mTabTexts[i] = textView;
            mTabLines[i] = line;
        }
        setTabClick(selected);
    }

    public RelativeLayout[] getTabs() {
        return mTabs;
    }

    /**
     * Highlights the tab at position and scrolls it into view.
     */
    public void setTabClick(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            boolean selected = (i == position);
            mTabTexts[i].setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            mTabLines[i].setVisibility(selected && mShowLine ? View.VISIBLE : View.INVISIBLE);
        }
        if (position >= 0 && position < mTabs.length) {
            final View tab = mTabs[position];
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }
}
