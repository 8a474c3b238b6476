/*
 * Shows one row per "yyyy-MM-dd" date string for the player's program schedule, with a label on
 * the first line (today, tomorrow, yesterday or the month-day part) and the bracketed weekday on
 * the second. "Today" comes from the server date rather than the device clock. getDefaultSelection
 * returns the index of today's entry so a caller can preselect it. Labels are read from string
 * resources through the globally held current activity, and setCurrentItem only records which row
 * gets the selected state and highlight colour.
 */
package garlavel.snowplayerhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.setting.ConstantSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;

public class PlayerProgramsDateAdapter extends BaseAdapter {

	/**
	 * Every entry must be in "yyyy-MM-dd" form: matching compares whole strings, substring(5)
	 * assumes a five-character year prefix, and the parser reads that pattern.
	 */
	private String[] mData;

	private int mTextStyle = 0;
	private int mItemBg = 0;
	private int mIconPosition = -1;
	/**
	 * -1 highlights no row.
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

	public PlayerProgramsDateAdapter(String[] data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows.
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
			textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_player_programs_date, parent, false);
			// Applied only at inflation, so later config changes do not restyle recycled rows.
			if (mTextStyle != 0) {
				textView.setTextAppearance(context, mTextStyle);
			}
			if (mItemBg != 0) {
				textView.setBackgroundResource(mItemBg);
			}
		}
		// Label as today / tomorrow / yesterday relative to the server date, otherwise "MM-dd"
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
		String todayStr = sdf.format(BusinessUtil.getServerDate());
		// ONE_DAY is 24 hours in ms, so adding or subtracting it from the server date gives the
		// strings for tomorrow and yesterday.
		Date offsetDate = new Date(BusinessUtil.getServerDate().getTime() + ConstantSetting.ONE_DAY);
		String tmrStr = sdf.format(offsetDate);

		offsetDate = new Date(BusinessUtil.getServerDate().getTime() - ConstantSetting.ONE_DAY);
		String yesterdayStr = sdf.format(offsetDate);

		String result;
		// Whole-string equality; entries are checked against today, then tomorrow, then yesterday,
		// and the first match wins.
		if(todayStr.equals(mData[position])){
			result = GlobalVariable.g_currentRunningActivity.getString(R.string.today);
		}else if(tmrStr.equals(mData[position])){
			result = GlobalVariable.g_currentRunningActivity.getString(R.string.tomorrow);
		}else if(yesterdayStr.equals(mData[position])){
			result = GlobalVariable.g_currentRunningActivity.getString(R.string.yesterday);
		}else{
			// Drops the "yyyy-" prefix, so an entry ending in "05-03" is labelled "05-03".
			result = mData[position].substring(5);
		}
		Date date = null;
		try {
			// Parsing and weekday formatting both use the Tokyo zone, so the weekday matches the
			// calendar date in the string whatever the device's zone is.
			SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
			parser.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
			date = parser.parse(getItem(position));
		} catch (ParseException e) {
		}
		// Letters inside the brackets are pattern letters and the brackets are literal, so the
		// result is the short Japanese weekday name wrapped in brackets.
		SimpleDateFormat sdfWeek = new SimpleDateFormat("[E]", Locale.JAPAN);
		sdfWeek.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		String week = sdfWeek.format(date);
		String final_text = result +"\n"+week;

		textView.setText(final_text);
		if (mIconPosition == position) {
			textView.setCompoundDrawables(null, null, null, null);
		} else {
			textView.setCompoundDrawables(null, null, null, null);
		}
		// The selected state and colour are set in both branches so a recycled view loses any old
		// highlight.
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
		// Updates the caller's array in place, then redraws every row.
		mData[position] = data;
		PlayerProgramsDateAdapter.this.notifyDataSetChanged();
	}

	public int getDefaultSelection(){
		// Uses the same pattern and default zone as the today check in getView, so the index
		// returned is the row labelled today, or -1 when no entry equals today's string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
		String todayStr = sdf.format(BusinessUtil.getServerDate());
		for(int i=0; i<mData.length; i++){
			if(mData[i].equals(todayStr)){
				return i;
			}
		}
		return -1;
	}

}
