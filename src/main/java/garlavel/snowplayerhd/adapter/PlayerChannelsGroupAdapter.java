/*
 * Shows group names from a String array as single TextView rows in the player's channel panel and
 * marks one as current. Only the text colour and selected state mark the current row, so a
 * background from setItemConfig stays visible. Style and background are set only when a row is
 * inflated, and setCurrentItem records the index without refreshing the list.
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

public class PlayerChannelsGroupAdapter extends BaseAdapter {

	private String[] mData;

	private int mTextStyle = 0;
	private int mItemBg = 0;
	private int mIconPosition = -1;
	/**
	 * -1 means no row is current.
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

	public PlayerChannelsGroupAdapter(String[] data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// A null array counts as empty.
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
			// Styling happens only at inflation, so later setItemConfig calls do not reach
			// recycled rows.
			textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_player_channels_group, parent, false);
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
		// The else branch resets the selected state and colour, which a recycled view would
		// otherwise keep from its previous row.
		if(currentItem == position){
			textView.setSelected(true);
			textView.setTextColor(ConstantSetting.COLOR_WHITE_BASIC);
		}else {
			textView.setSelected(false);
			textView.setTextColor(ConstantSetting.COLOR_WHITE);
		}
		return textView;
	}

	public void changeItem(final int position, String data){
		// Replaces the entry in the caller's array in place and redraws. The position must be
		// inside the array.
		mData[position] = data;
		PlayerChannelsGroupAdapter.this.notifyDataSetChanged();
	}

}
