/*
 * A popup window that lists TitlePopuMenuItem entries as single-line text rows, each with an
 * optional left icon. addItem and cleanAction change the backing list and mark it dirty. show()
 * rebuilds the ListView adapter only when the list is dirty, then places the window below the
 * anchor view near the right edge of the screen. Clicking a row dismisses the window and passes
 * the item and its position to the one registered listener. The screen size is read once, at
 * construction.
 */
package garlavel.snowplayerhd.customwidget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.model.TitlePopuMenuItem;
import garlavel.snowplayerhd.util.CommonUtil;

public class TitlePopupMenu extends PopupWindow {
    private Context mContext;
    // 屏幕的宽和高
    private int mScreenWidth ;
    private int mScreenHeight;
    // 点击事件监听器
    private OnItemOnClickListener mItemOnClickListener;

    //整个弹出框列表
    private ListView mListView;
    /**
     * Serves both as the top and bottom padding of each row and as the right-edge offset in show.
     */
    protected final int LIST_PADDING = 10;
    //弹出主体在屏幕上的区域
    private Rect mRect = new Rect();
    //显示位置的坐标
    private final int[] mLocation = new int[2];
    /**
     * Starts false and is set by any change to the item list, so calling show before any addItem
     * leaves the list without an adapter.
     */
    private boolean mIsDirty;
    private int popupGravity = Gravity.NO_GRAVITY; //设置属性以设置显示的位置

    //存放图片和文字的集合
    private ArrayList<TitlePopuMenuItem> mTitlePopuMenuItems = new ArrayList<>();

    public TitlePopupMenu(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public TitlePopupMenu(Context context, int width, int height) {
        this.mContext = context;
        setFocusable(true); //获取焦点，不设置则popupwindow中的内容无法获取点击事件 即点击内容列表失效
        setTouchable(true); //设置触摸
        setOutsideTouchable(true); //设置点击popupwindow弹出框外部使弹出框消失

        // Read once; show always positions the window using the size captured here.
        mScreenWidth = CommonUtil.getScreenWidth(mContext);
        mScreenHeight = CommonUtil.getScreenHeight(mContext);

        this.setWidth(width);
        this.setHeight(height);

        //设置弹出窗体的背景，如果不设置，按返回键就不能起作用，所以需要设置这个背景一个空的
        this.setBackgroundDrawable(new BitmapDrawable());

        // Inflated without a parent; the layout must contain the title_list ListView that initUI
        // looks up.
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.view_titlepopupmenu, null));

        initUI();
    }

    private void initUI() {
        /* listview的 item设置为普通的TextView,所以不用单独添加布局文件 */
        //找到xml中的listview
        mListView = getContentView().findViewById(R.id.title_list);

        //设置listview的 监听事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window is dismissed before the listener runs. The position indexes the same
                // list the adapter was built from.
                dismiss();

                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(mTitlePopuMenuItems.get(position), position);
                }
            }
        });
    }

    /**
     * 显示弹出菜单，内容设置完后，调用该函数才会设置弹出框内容（cleanAction ， addItem）
     */
    public void show(View v) {
        // 确定弹窗的rect，确保弹窗是显示在　弹出主体　的下方（防止出现上下文弹出现象）
        v.getLocationOnScreen(mLocation);
        // Stores the anchor's screen bounds. For example, an anchor at (100, 40) sized 48x48 gives
        // a rect of (100, 40, 148, 88), so the popup's y is 88.
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + v.getWidth(), mLocation[1] + v.getHeight());

        if (mIsDirty) {
            populateActions();
        }

        // 显示在v的下方，靠近屏幕右侧
        showAtLocation(v, popupGravity,
                mScreenWidth - LIST_PADDING - this.getWidth() / 2, mRect.bottom);
    }

    private void populateActions() {
        // Cleared first, so later calls to show reuse this adapter until the list changes again.
        mIsDirty = false;

        // 创建列表
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // New rows get their styling once; recycled rows keep that styling, but their text
                // and icon are reset on every call because they still hold the previous item's
                // values.
                TextView textView;

                //设置textview的内容为 TitlePopuMenuItem 的 title
                if (convertView == null) {
                    //设置普通的textview
                    textView = new TextView(mContext);

                    //设置字体颜色，大小，gravity居中，居中显示文字
                    textView.setTextColor(mContext.getResources().getColor(R.color.basic));
                    textView.setTextSize(14);
                    textView.setGravity(Gravity.CENTER);

                    //padding 上下都为10
                    textView.setPadding(0, LIST_PADDING, 0, LIST_PADDING);

                    //设置单行显示
                    textView.setSingleLine(true);
                } else {
                    textView = (TextView) convertView;
                }

                TitlePopuMenuItem item = mTitlePopuMenuItems.get(position);

                //设置文字信息
                textView.setText(item.mTitle);

                //设置图片,放在left 的位置
                //设置图片与文字的间距
                textView.setCompoundDrawablePadding(10);

                // A null drawable on the item leaves the row without an icon.
                textView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);

               return textView;
            }

            @Override
            public long getItemId(int position) {
                // The row id is simply its position.
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mTitlePopuMenuItems.get(position);
            }

            @Override
            public int getCount() {
                return mTitlePopuMenuItems.size();
            }
        });
    }

    /**
     * 为弹出窗口实体类添加 内容
     * @param actionItem  TitlePopuMenuItem
     */
    public void addItem(TitlePopuMenuItem actionItem) {
        // Null is ignored; duplicates are kept, in the order they were added.
        if(actionItem != null)
        {
            mTitlePopuMenuItems.add(actionItem);
            mIsDirty = true;
        }
    }

    /**
     * 清空 内容
     */
    public void cleanAction() {
        // Clearing an already empty list does not mark it dirty.
        if(!mTitlePopuMenuItems.isEmpty())
        {
            mTitlePopuMenuItems.clear();
            mIsDirty = true;
        }
    }

    /**
     * 根据位置得到对应的 内容TitlePopuMenuItem
     */
    public TitlePopuMenuItem getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if(position < 0 || position >= mTitlePopuMenuItems.size())
        {
            return null;
        }
        return mTitlePopuMenuItems.get(position);
    }

    /**
     * 设置内容监听事件
     */
    public void setItemOnClickListener( OnItemOnClickListener
                                                onItemOnClickListener)
    {
        // Replaces any earlier listener; passing null turns off click callbacks, since the row
        // handler checks for null.
        this.mItemOnClickListener = onItemOnClickListener;
    }

    /**
     * Receives the clicked item together with its index in the list.
     */
    public  static interface OnItemOnClickListener {
        public void onItemClick(TitlePopuMenuItem item, int position);
    }
}
