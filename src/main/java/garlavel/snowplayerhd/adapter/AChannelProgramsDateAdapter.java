/*
 * Feeds a row of yyyy-MM-dd date strings to an AdapterView. Each item shows the date without its
 * year, or a today, tomorrow or yesterday label measured against the server date, above a
 * bracketed Japanese weekday, with Saturday and Sunday in their own colors. The position stored by
 * setCurrentItem is drawn highlighted, and setItemConfig can impose a background and text style.
 * Neither setter redraws, so callers follow them with notifyDataSetChanged. getDefaultSelection
 * gives the index of today's server date for an initial choice.
 */
package garlavel.snowplayerhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.setting.ConstantSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;

public class AChannelProgramsDateAdapter extends BaseAdapter {

    public static final int SATURDAY_COLOR = 0xff00cc66;
    public static final int SUNDAY_COLOR = 0xffff3333;

    /**
     * The list constructor keeps the caller's list itself, so changeItem also changes that list;
     * the array constructor copies into this ArrayList instead.
     */
    private List<String> mData = new ArrayList<String>();

    private int mTextStyle = 0;
    private int mItemBg = 0;
    private int mIconPosition = -1;

    private int currentItem = -1;


    public AChannelProgramsDateAdapter(List<String> data) {
        mData = data;
    }

    public AChannelProgramsDateAdapter(String[] data) {
        for (String d : data) {
            mData.add(d);
        }
    }

    /**
     * An index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public void changeItem(int index, String text) {
        mData.set(index, text);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public String getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        Context context = viewgroup.getContext();
        View layout;
        // A recycled row is reused; its texts, colors, size and selection are set again below for
        // the new position.
        if (null == convertView) {
            layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_achannelprograms_date, viewgroup, false);
        } else {
            layout = convertView;
        }

        TextView dateTextView = (TextView) layout.findViewById(R.id.date_achannelprograms_date);
        TextView weekTextView = (TextView) layout.findViewById(R.id.week_achannelprograms_date);

        if (mTextStyle != 0) {
            dateTextView.setTextAppearance(context, mTextStyle);
            weekTextView.setTextAppearance(context, mTextStyle);
        }
        if (mItemBg != 0) {
            layout.setBackgroundResource(mItemBg);
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        // The three comparison strings come from the server date shifted by one
        // ConstantSetting.ONE_DAY either way; a matching item shows the label instead of the date.
        String today = df.format(BusinessUtil.getServerDate());
        String tomorrow = df.format(new Date(BusinessUtil.getServerDate().getTime() + ConstantSetting.ONE_DAY));
        String yesterday = df.format(new Date(BusinessUtil.getServerDate().getTime() - ConstantSetting.ONE_DAY));
        if (today.equals(mData.get(position))) {
            dateTextView.setText(GlobalVariable.g_currentRunningActivity.getString(R.string.today));
        } else if (tomorrow.equals(mData.get(position))) {
            dateTextView.setText(GlobalVariable.g_currentRunningActivity.getString(R.string.tomorrow));
        } else if (yesterday.equals(mData.get(position))) {
            dateTextView.setText(GlobalVariable.g_currentRunningActivity.getString(R.string.yesterday));
        } else {
            // Otherwise substring(5) drops the year and its dash, so yyyy-MM-dd becomes MM-dd.
            dateTextView.setText(mData.get(position).substring(5));
        }

        Date date = null;
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
            // Parsed in Asia/Tokyo so that the weekday text and the calendar below agree on the
            // same day.
            parser.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            date = parser.parse(getItem(position));
        } catch (ParseException e) {
        }

        // With Locale.JAPAN the pattern yields the short Japanese weekday name inside square
        // brackets.
        DateFormat df2 = new SimpleDateFormat("[E]", Locale.JAPAN); // 'E': day in week
        df2.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        weekTextView.setText(df2.format(date));

        // The row's view id becomes its position.
        layout.setId(position);

        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));//获取实例对象
        instance.setTime(date);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so dayOfWeekIndex is 0 for Sunday and 6 for
        // Saturday.
        int dayOfWeekIndex = instance.get(Calendar.DAY_OF_WEEK) - 1;
        // Only a guard: DAY_OF_WEEK is at least 1, so the index is already 0 to 6.
        if (dayOfWeekIndex < 0) {
            dayOfWeekIndex = 0;
        }

        // Weekend colors are set first and the branches below skip the weekday color for indexes 0
        // and 6, so Sunday and Saturday keep their colors whether or not the row is highlighted.
        if (dayOfWeekIndex == 0) {
            // sunday
            weekTextView.setTextColor(SUNDAY_COLOR);
        } else if (dayOfWeekIndex == 6) {
            // saturday
            weekTextView.setTextColor(SATURDAY_COLOR);
        }
        // The highlighted row shows its date in white at size 14 and the others in grey at size
        // 10; setSelected lets state-dependent drawables in the layout follow the same choice.
        if (currentItem == position) {
            // mark highlight
            dateTextView.setSelected(true);
            dateTextView.setTextColor(ConstantSetting.COLOR_WHITE_BASIC);
            dateTextView.setTextSize(14);

            weekTextView.setSelected(true);
            if (dayOfWeekIndex == 0 || dayOfWeekIndex == 6){

            } else {
                weekTextView.setTextColor(ConstantSetting.COLOR_WHITE_BASIC);
            }

            layout.setSelected(true);
        } else {
            // no highlight
            dateTextView.setSelected(false);
            dateTextView.setTextColor(ConstantSetting.COLOR_BLACK_GREY);
            dateTextView.setTextSize(10);

            weekTextView.setSelected(false);
            if (dayOfWeekIndex == 0 || dayOfWeekIndex == 6){

            } else {
                weekTextView.setTextColor(ConstantSetting.COLOR_BLACK_GREY);
            }

            layout.setSelected(false);
        }

        return layout;
    }

    public void setIconPosition(int position) {
        mIconPosition = position;
        notifyDataSetChanged();
    }

    /**
     * A value of 0 for either argument leaves the layout's own background or text style.
     */
    public void setItemConfig(int bg, int textStyle) {
        mItemBg = bg;
        mTextStyle = textStyle;
    }

    public void setCurrentItem(int item) {
        // Only stores the position; the highlight appears at the next getView, for example after
        // notifyDataSetChanged.
        currentItem = item;
    }

    public int getDefaultSelection() {
        // Returns the first index equal to today's server date, or -1 when there is none or the
        // list is null.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        String todayStyleDate = df.format(BusinessUtil.getServerDate());
        for (int i = 0; mData != null && i < mData.size(); i++) {
            if (mData.get(i).equals(todayStyleDate)) {
                return i;
            }
        }
        return -1;
    }
}
