package garlavel.snowplayerhd.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;

/**
 * Program rows for one date, classed by start time as playback, recording, live or upcoming.
 */
public class AChannelProgramsProgramAdapter extends BaseAdapter {

    private int mTextStyle = 0;
    private int mItemBg = 0;
    private int mIconPosition = -1;
    private String programDate;     // format: 'yyyy-MM-dd'
    private List<Program> programList;
    private HashMap<Integer, View> itemHashMap;

    public AChannelProgramsProgramAdapter(String programDate, List<Program> programList) {
        this.itemHashMap = new HashMap<>();
        this.programDate = programDate;
        this.programList = programList;
    }

    @Override
    public int getCount() {
        return programList == null ? 0 : programList.size();
    }

    @Override
    public String getItem(int i) {
        return programList.get(i).getTitle();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        Context context = viewgroup.getContext();
        Resources resources = context.getResources();

        // item views are cached per position instead of being recycled
        if (itemHashMap.get(position) == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_achannelprograms_program, viewgroup, false);
            itemHashMap.put(position, convertView);
        } else {
            convertView = itemHashMap.get(position);
        }

        TextView titleTextView = (TextView) convertView.findViewById(R.id.program_title_achannelprograms_program);
        TextView timeTextView = (TextView) convertView.findViewById(R.id.program_time_achannelprograms_program);
        Button areaButton = (Button) convertView.findViewById(R.id.button_achannelprograms_program);
        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.icon_achannelprograms_program);


        Program program = programList.get(position);
        titleTextView.setText(program.getTitle());

        // Uses the device clock, while start times come from
        // BusinessUtil.calcRealMillisecondOfProgramTime.
        long currentMillis = Calendar.getInstance().getTimeInMillis();
        long programStartTimeMillis = BusinessUtil.calcRealMillisecondOfProgramTime(program.getProgramPlayingTime());
        // With an end time the row shows "start - end"; otherwise only the playing time.
        if (program.getDisplayEndTime() != null && !"".equals(program.getDisplayEndTime())) {
            timeTextView.setText(program.getDisplayStartTime() + " - " + program.getDisplayEndTime());
        } else {
            timeTextView.setText(program.getDisplayPlayingTime());
        }

        // 5 * 60 * 1000 = 300,000 ms. A program that started more than five minutes ago is
        // playback once the next program in this list has started. It is live while that program
        // hasn't started or when there is none.
        if (programStartTimeMillis < currentMillis - 5 * 60 * 1000) {
            // Current time is beyond program start time. And beyond 5 minutes
            Program nextProgram = BusinessUtil.findNextProgram(programDate, programList, position);
            if (nextProgram == null) {
                setLiveItem(position, convertView, resources, context, areaButton, iconImageView, program);

            } else {
                long nextProgramStartMillis = BusinessUtil.calcRealMillisecondOfProgramTime(nextProgram.getProgramPlayingTime());
                if (nextProgramStartMillis <= currentMillis) {
                    // playback
                    setVodItem(position, convertView, resources, context, areaButton, iconImageView, program);
                } else {
                    // live
                    setLiveItem(position, convertView, resources, context, areaButton, iconImageView, program);
                }
            }
        } else if (programStartTimeMillis >= currentMillis - 5 * 60 * 1000 &&
                programStartTimeMillis < currentMillis) {
            // Started within the last 5 minutes
            Program nextProgram = BusinessUtil.findNextProgram(program);
            // Here the next program is looked up from the program alone, not the list. If it has
            // already started the row is marked recording, otherwise live.
            if (nextProgram == null) {
                setLiveItem(position, convertView, resources, context, areaButton, iconImageView, program);
            } else {
                long nextProgramStartMillis = BusinessUtil.calcRealMillisecondOfProgramTime(nextProgram.getProgramPlayingTime());
                if (nextProgramStartMillis <= currentMillis) {
                    // recording
                    setRecordingItem(position, convertView, resources, context, areaButton, iconImageView, program);
                } else {
                    // live
                    setLiveItem(position, convertView, resources, context, areaButton, iconImageView, program);
                }
            }
        } else if (programStartTimeMillis == currentMillis) {
            // Live right now
            setLiveItem(position, convertView, resources, context, areaButton, iconImageView, program);
        } else {
            // Upcoming (Appointment program)
            boolean isContain = false;      // is contain one by same time?
            // An upcoming row counts as appointed when an appointment has the same channel hash id
            // and the same playing time.
            if (null != GlobalVariable.g_appointmentProgramList && GlobalVariable.g_appointmentProgramList.size() > 0) {
                for (Program p : GlobalVariable.g_appointmentProgramList) {
                    if (p.getChannel().getHashid().equals(program.getChannel().getHashid()) && p.getProgramPlayingTime() == program.getProgramPlayingTime()) {
                        isContain = true;
                        break;
                    }
                }
            }

            setUpcomingItem(position, convertView, resources, context, areaButton, iconImageView, program, isContain);
        }

        // Zero for either setting leaves the layout's own style or background.
        if (mTextStyle != 0) {
            timeTextView.setTextAppearance(context, mTextStyle);
            titleTextView.setTextAppearance(context, mTextStyle);
        }
        if (mItemBg != 0) {
            timeTextView.setBackgroundResource(mItemBg);
            titleTextView.setBackgroundResource(mItemBg);
        }
        return convertView;
    }

    public void setIconPosition(int mIconPosition) {
        this.mIconPosition = mIconPosition;
        notifyDataSetChanged();
    }

    public void setItemConfig(int bg, int textStyle) {
        mItemBg = bg;
        mTextStyle = textStyle;
    }

    /**
     * Set view of play back item.
     *
     * @param position   Item position.
     */
    private void setVodItem(int position, View convertView, Resources resources, Context context, Button button, ImageView icon, Program program) {
        // Each state setter sets icon and button visibility on every call, because the cached row
        // view keeps whatever the previous bind left.
        icon.setImageResource(R.mipmap.program_vod_btn);
        icon.setVisibility(View.VISIBLE);

        // The button gets a label but stays hidden in every state.
        button.setText(resources.getString(R.string.vod));
        button.setVisibility(View.GONE);
    }

    /**
     * Set view of record item.
     *
     * @param position   Item position.
     */
    private void setRecordingItem(int position, View convertView, Resources resources, Context context, Button button, ImageView icon, Program program) {
        icon.setVisibility(View.GONE);      // Remove recording sign on the right side

        button.setVisibility(View.GONE);
        button.setText(resources.getString(R.string.record));
    }

    /**
     * Set view of live item.
     *
     * @param position   Item position.
     */
    private void setLiveItem(int position, View convertView, Resources resources, Context context, Button button, ImageView icon, Program program) {
        icon.setImageResource(R.mipmap.program_live_btn);
        icon.setVisibility(View.VISIBLE);

        button.setText(resources.getString(R.string.living));
        button.setVisibility(View.GONE);
    }

    /**
     * Set view of a upcoming item.
     *
     * @param position   Item position.
     * @param isExist    Whether the program is already appointed.
     */
    private void setUpcomingItem(int position, View convertView, Resources resources, Context context, Button button, ImageView icon,
                                 Program program, boolean isExist) {

        icon.setVisibility(View.GONE);
        button.setVisibility(View.GONE);

        // isExist only picks the label of a button that is hidden here.
        if (isExist) {
            button.setText(resources.getString(R.string.cancel));
        } else {
            button.setText(resources.getString(R.string.appointment));
        }
    }

    /**
     * Get the position of living program in program adapter.
     *
     * @return position, or -1 if the program date is not today
     */
    public int getLivingProgramPosition() {
        // 1. is program date today ?
        // 2. iterate from bottom to top until find one whose show time is later than now.
        int livingPosition = -1;

        // Compares against the server date. Stays -1 when that date differs from programDate or
        // when no program of the list has started yet.
        String currentDate = BusinessUtil.getFormatedServerDate("yyyy-MM-dd");
        if (currentDate.equals(programDate)) {
            // The list is newest first. Scanning from the end, the first program that starts after
            // now sets the result to its index plus one; with none, the first program is on air.
            livingPosition = programList.isEmpty() ? -1 : 0;
            for (int i = programList.size() - 1; i >= 0; i--) {
                long programTime = BusinessUtil.calcRealMillisecondOfProgramTime(programList.get(i).getProgramPlayingTime());
                if (programTime > Calendar.getInstance().getTimeInMillis()) {
                    livingPosition = i + 1 < programList.size() ? i + 1 : -1;
                    break;
                }
            }
        }

        return livingPosition;
    }
}
