/*
 * Adapter that shows each playback speed factor as a TextView labelled like "1.50 X". The
 * constructor copies the array into a list. changeItem and setIconPosition call
 * notifyDataSetChanged, but setCurrentItem does not, so the caller refreshes after changing the
 * selection. setItemConfig only affects views created afterwards, so call it before the list first
 * renders. getDefaultSelection locates the normal speed.
 */
package garlavel.snowplayerhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garlavel.snowplayerhd.setting.ConstantSetting;
import garlavel.snowplayerhd.util.CommonUtil;

public class PlayerSpeedAdapter extends BaseAdapter {
    private List<Float> mData = new ArrayList<>();
    private int mTextStyle = 0;
    private int mItemBg = 0;
    private int mIconPosition = -1;
    private int currentItem=-1;

    /**
     * Elements are copied into mData, so later writes to the passed array do not change the list.
     */
    public PlayerSpeedAdapter(Float[] data) {
        for (Float datum : data) {
            this.mData.add(datum);
        }
    }

    public void changeItem(int position, Float bean) {
        mData.set(position, bean);
        notifyDataSetChanged();
    }

    public int getCount() {
        return mData == null ? 0 : (mData.size());
    }

    public Float getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // A recycled convertView keeps the style and background it was created with; only its
        // text, selected state and colour are reset below.
        TextView substitute = (TextView) convertView;
        if (substitute == null) {
            substitute = new TextView(context);

            if (mTextStyle != 0) {
                substitute.setTextAppearance(context, mTextStyle);
            }

            if (mItemBg != 0) {
                substitute.setBackgroundResource(mItemBg);
            }
        }

        // 绑定布局参数
        substitute.setText(CommonUtil.floatToString( mData.get(position), "0.00")+ " X");
        if (mIconPosition == position) {
            substitute.setCompoundDrawables(null, null, null, null);
        }else {
            substitute.setCompoundDrawables(null, null, null, null);
        }

        // With the default currentItem of -1 no row matches, so every row gets COLOR_WHITE until
        // setCurrentItem is called.
        if(currentItem == position){
            substitute.setSelected(true);
            substitute.setTextColor(ConstantSetting.COLOR_WHITE_BASIC);
        }else{
            substitute.setSelected(false);
            substitute.setTextColor(ConstantSetting.COLOR_WHITE);
        }
        return substitute;
    }

    public void setIconPosition(int position) {
        mIconPosition = position;
        notifyDataSetChanged();
    }

    public void setItemConfig(int itemResId, int textStyleResId) {
        mItemBg = itemResId;
        mTextStyle = textStyleResId;
    }

    public void setCurrentItem(int index) {
        this.currentItem = index;
    }

    public int getDefaultSelection() {
        for (int i = 0; i < mData.size(); i++) {
                // Each Float is unboxed and compared exactly with 1.0, and the first match wins.
                // For example, {0.5, 1.0, 1.5} returns 1, and a list without 1.0 returns -1.
                if(mData.get(i)==1f)return i;
        }
        return -1;
    }
}
