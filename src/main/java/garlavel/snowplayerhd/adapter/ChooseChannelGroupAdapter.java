/*
 * Shows group names held in a String array as single TextView rows and marks one row as current.
 * setCurrentItem only records that index, so a redraw (changeItem and setIconPosition both notify)
 * must follow for the highlight to move. Style and background from setItemConfig are applied only
 * when a row is first inflated.
 */
package garlavel.snowplayerhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.setting.ConstantSetting;

public class ChooseChannelGroupAdapter extends BaseAdapter {

	private String[] mData;

	private int mTextStyle = 0;
	private int mItemBg = 0;
	private int mIconPosition = -1;
	/**
	 * -1 marks no row as current, since positions start at 0.
	 */
	private int currentItem = -1;

	public void setIconPosition(int iconPosition) {
		mIconPosition = iconPosition;
		notifyDataSetChanged();
	}

	public void setItemConfig(int itemBg, int textStyle) {
		mItemBg = itemBg;
		mTextStyle = textStyle;
	}

	public void setCurrentItem(int position) {
		currentItem = position;
	}

	public ChooseChannelGroupAdapter(String[] data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// A null array reports zero rows.
		return mData == null ? 0 : mData.length;
	}

	@Override
	public String getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final Context context = parent.getContext();
		TextView textView = (TextView) view;
		if (textView == null) {
			textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_choosechannel_group, parent, false);
			// This runs only at inflation, so calling setItemConfig later does not restyle
			// recycled rows.
			if (mTextStyle != 0) {
				textView.setTextAppearance(context, mTextStyle);
			}
			if (mItemBg != 0) {
				textView.setBackgroundResource(mItemBg);
			}
		}

		textView.setText(getItem(position));
		textView.setId(position);
		if (mIconPosition == position) {
			textView.setCompoundDrawables(null, null, null, null);
		} else {
			textView.setCompoundDrawables(null, null, null, null);
		}
		// Both branches set a background colour, which replaces any mItemBg resource applied at
		// inflation. Selection, text colour and background are all reset so a recycled view drops
		// its old highlight.
		if(currentItem == position){
			textView.setSelected(true);
			textView.setTextColor(ConstantSetting.COLOR_WHITE);
			textView.setBackgroundColor(ConstantSetting.COLOR_WHITE_BASIC);
		}else {
			textView.setSelected(false);
			textView.setTextColor(ConstantSetting.COLOR_LIGHT_BLACK_6);
			textView.setBackgroundColor(ConstantSetting.COLOR_LIGHT_GREY);
		}
		return textView;
	}

	public void changeItem(final int position, String data){
		// Writes into the array passed to the constructor in place, then redraws. An index outside
		// the array throws ArrayIndexOutOfBoundsException.
		mData[position] = data;
		ChooseChannelGroupAdapter.this.notifyDataSetChanged();
	}

}
