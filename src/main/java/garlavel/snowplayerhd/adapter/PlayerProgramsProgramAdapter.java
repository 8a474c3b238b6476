/*
 * Binds one day's program guide to a list, giving each row a title, a time range and one status
 * button whose label and click action depend on how the program's start time relates to the
 * current clock. getView sorts each row into on air, VOD replay, recording or upcoming (appoint or
 * cancel) using BusinessUtil time helpers. The row helpers then wire the button to the hosting
 * LivePlayerActivity or VodPlayerActivity, taken from the parent's context. Each wired click
 * redraws the list through notifyDataSetChanged, and getLivingProgramPosition lets callers find
 * the row that is on air today.
 */
package garlavel.snowplayerhd.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.LivePlayerActivity;
import garlavel.snowplayerhd.activity.VodPlayerActivity;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;

public class PlayerProgramsProgramAdapter extends BaseAdapter {
    /**
     * The list is kept by reference as passed in; getCount treats null as empty, but getItem,
     * getView and getLivingProgramPosition index into it directly.
     */
    private List<Program> mPrograms;
    /**
     * Date the list belongs to; it is compared as text against the formatted server date in
     * getLivingProgramPosition and handed to findNextProgram and to every activity callback.
     */
    private String mProgramDate;
    /**
     * Text appearance and background resource ids set by setItemConfig; 0 means the inflated
     * layout's own look is left untouched.
     */
    private int mTextStyle = 0;
    private int mItemBg = 0;
    private int mIconPosition = -1;

    public PlayerProgramsProgramAdapter(String date, List<Program> programs) {
        mProgramDate = date;
        mPrograms = programs;
    }

    @Override
    public int getCount() {
        return mPrograms == null ? 0 : mPrograms.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the program's title rather than the Program itself; a position outside the list
        // makes List.get throw.
        return mPrograms.get(position).getTitle();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        final Resources res = context.getResources();
        final View programView;
        // A recycled row may arrive here, so every status branch below must set the button's text,
        // visibility and listener itself rather than rely on the layout's defaults.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            programView = inflater.inflate(R.layout.item_player_programs_program, parent, false);
        } else {
            programView = convertView;
        }

        final TextView programTitle = programView.findViewById(R.id.program_title_player_programs_program);
        final TextView programTime = programView.findViewById(R.id.program_time_player_programs_program);
        final Button statusButton = programView.findViewById(R.id.button_player_programs_program);

        final Program program = mPrograms.get(position);

        programTitle.setText(program.getTitle());
        // Device clock in milliseconds, compared against the program's start time as converted by
        // BusinessUtil.
        final long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        final long thisProgramTimeMillis = BusinessUtil.calcRealMillisecondOfProgramTime(program.getProgramPlayingTime());
        if (program.getDisplayEndTime() == null || "".equals(program.getDisplayEndTime())) {
            programTime.setText(program.getDisplayPlayingTime());
        } else {
            programTime.setText(program.getDisplayStartTime() + " - " + program.getDisplayEndTime());
        }
        // A program starting at 20:00 gets a cutoff of 20:05; at 20:03 the row takes the second
        // branch below, at 20:10 the first.
        final long maxThisProgramTimeMillis = thisProgramTimeMillis + 5 * 60 * 1000; //五分钟的允许误差
        // Started at least five minutes ago: the row stays on air only while the following
        // program, looked up within this day's list, has not yet started; otherwise it is over and
        // offered as VOD.
        if (maxThisProgramTimeMillis <= currentTimeMillis) {
            final Program nextProgram = BusinessUtil.findNextProgram(mProgramDate, mPrograms, position);
            if (nextProgram == null) { //没有下一个节目（都是旧闻）
                setLiveItem(position, programView, res, context, statusButton, program);
            } else { //有下一个节目（更新鲜）
                final long nextProgramTimeMillis = BusinessUtil.calcRealMillisecondOfProgramTime(nextProgram.getProgramPlayingTime());
                if (nextProgramTimeMillis <= currentTimeMillis) { //但下一个节目也已经开始了或者结束了
                    setVodItem(position, programView, res, context, statusButton, program);
                } else { //下一个节目尚未开始播放
                    setLiveItem(position, programView, res, context, statusButton, program);
                }
            }
        } else if (thisProgramTimeMillis < currentTimeMillis && currentTimeMillis < maxThisProgramTimeMillis) {
            final Program nextProgram = BusinessUtil.findNextProgram(program);
            if (nextProgram == null) { //如果本节目的前5分钟内没有下一节目，定为正在直播
                setLiveItem(position, programView, res, context, statusButton, program);
            } else {
                final long nextProgramTimeMillis = BusinessUtil.calcRealMillisecondOfProgramTime(nextProgram.getProgramPlayingTime());
                if (nextProgramTimeMillis <= currentTimeMillis) { //本节目在5分钟内的现在，下个节目已经开始播放
                    setRecordingItem(position, programView, res, context, statusButton, program);
                } else { //下一节目尚未开始
                    setLiveItem(position, programView, res, context, statusButton, program);
                }
            }
        } else if (thisProgramTimeMillis == currentTimeMillis) {
            setLiveItem(position, programView, res, context, statusButton, program);
        } else {
            // Still in the future: the row offers cancel if the global appointment list holds a
            // program with the same channel hashid and playing time, otherwise appoint; a null or
            // empty list means no appointment.
            boolean isAppoint = false;
            if (GlobalVariable.g_appointmentProgramList != null && GlobalVariable.g_appointmentProgramList.size() > 0) {
                for (final Program appointmentProgram : GlobalVariable.g_appointmentProgramList) {
                    if (appointmentProgram.getChannel().getHashid().equals(program.getChannel().getHashid()) && appointmentProgram.getProgramPlayingTime() == program.getProgramPlayingTime()) {
                        isAppoint = true;
                        break;
                    }
                }
            }
            setUpcomingItem(position, programView, res, context, statusButton, program, isAppoint);
        }

        // Applied after the status branch so the configured style overrides the layout on both
        // text views; with 0, a recycled row keeps whatever style it already shows.
        if (mTextStyle != 0) {
            programTime.setTextAppearance(context, mTextStyle);
            programTitle.setTextAppearance(context, mTextStyle);
        }

        if (mItemBg != 0) {
            programTime.setBackgroundResource(mItemBg);
            programTitle.setBackgroundResource(mItemBg);
        }

        return programView;
    }

    /**
     * Stores the position and rebinds every visible row through notifyDataSetChanged.
     */
    public void setIconPosition(int iconPosition) {
        mIconPosition = iconPosition;
        notifyDataSetChanged();
    }

    /**
     * Unlike setIconPosition this does not redraw, so the new style appears only as rows are next
     * bound by getView.
     */
    public void setItemConfig(int itemBg, int textStyle) {
        mItemBg = itemBg;
        mTextStyle = textStyle;
    }

    /**
     * Marks a finished program as replayable: the button reads VOD, and a click redraws the list
     * and then passes the program, the date and its position to the hosting activity's
     * programEvent_vodEvent.
     */
    private void setVodItem(final int program_position, View programView, final Resources res, final Context context, Button statusButton, final Program program) {
        statusButton.setVisibility(View.VISIBLE);
        statusButton.setText(res.getString(R.string.vod));

        // The context comes from the parent view, so which cast applies depends on the player
        // activity that hosts the list.
        if (context instanceof LivePlayerActivity) {
            statusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // mProgramDate is read from the adapter when the click happens, not when the
                    // listener is created.
                    notifyDataSetChanged();
                    ((LivePlayerActivity) context).programEvent_vodEvent(program, mProgramDate, program_position);
                }
             });
        } else if (context instanceof VodPlayerActivity) {
            statusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notifyDataSetChanged();
                    ((VodPlayerActivity) context).programEvent_vodEvent(program, mProgramDate, program_position);
                }
            });
        }
    }

    /**
     * Hides the button and removes click listeners from both the row and the button, so a program
     * already overtaken by its successor cannot be acted on; the text is set even though the
     * button is gone.
     */
    private void setRecordingItem(final int program_position, final View programView, final Resources res, final Context context, final Button statusButton, final Program program) {
        statusButton.setVisibility(View.GONE);
        statusButton.setText(res.getString(R.string.record));

        programView.setClickable(false);
        programView.setOnClickListener(null);
        statusButton.setClickable(false);
        statusButton.setOnClickListener(null);
    }

    /**
     * Marks the program as on air: the button reads living and is made clickable again, which a
     * recycled row left in the recording state needs; a click redraws the list and then calls
     * programEvent_liveEvent on the hosting activity.
     */
    private void setLiveItem(final int program_position, View programView, final Resources res, final Context context, Button statusButton, final Program program) {
        statusButton.setVisibility(View.VISIBLE);
        statusButton.setText(res.getString(R.string.living));
        statusButton.setClickable(true);

        if (context instanceof LivePlayerActivity) {
            statusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notifyDataSetChanged();
                    ((LivePlayerActivity) context).programEvent_liveEvent(program, mProgramDate, program_position);
                }
            });
        } else if (context instanceof VodPlayerActivity) {
            statusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notifyDataSetChanged();
                    ((VodPlayerActivity) context).programEvent_liveEvent(program, mProgramDate, program_position);
                }
            });
        }
    }

    /**
     * Chooses between cancel and appointment from isAppoint; unlike the live and VOD buttons, the
     * activity callback runs first and notifyDataSetChanged follows it.
     */
    private void setUpcomingItem(final int program_position, final View programView, final Resources res, final Context context, final Button statusButton, final Program program, final boolean isAppoint) {
        statusButton.setVisibility(View.VISIBLE);

        if (isAppoint) {
            statusButton.setText(res.getString(R.string.cancel));
            statusButton.setClickable(true);

            if (context instanceof LivePlayerActivity) {
                statusButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((LivePlayerActivity) context).programEvent_cancelEvent(program, mProgramDate, program_position);
                        notifyDataSetChanged();
                    }
                });
            } else if (context instanceof VodPlayerActivity) {
                statusButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((VodPlayerActivity) context).programEvent_cancelEvent(program, mProgramDate, program_position);
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            statusButton.setText(res.getString(R.string.appointment));
            statusButton.setClickable(true);

            if (context instanceof LivePlayerActivity) {
                statusButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((LivePlayerActivity) context).programEvent_appointEvent(program, mProgramDate, program_position);
                        notifyDataSetChanged();
                    }
                });
            } else if (context instanceof VodPlayerActivity) {
                statusButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((VodPlayerActivity) context).programEvent_appointEvent(program, mProgramDate, program_position);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Runs only when the list's date is today's server date ("yyyy-MM-dd"); otherwise it returns
     * -1. Scanning from the last index down, the first program still in the future stops the scan
     * and the index after it is returned. For example, if indexes 3 and 2 have started and 1 is in
     * the future, the result is 2. A future program at the last index (nothing has started yet)
     * gives -1; when nothing is in the future, the first, newest program is on air (0).
     */
    public int getLivingProgramPosition() {
        // mProgramDate must be in the same "yyyy-MM-dd" form for the text comparison below to
        // match.
        String displayQueryServerDate = BusinessUtil.getFormatedServerDate("yyyy-MM-dd");
        if (displayQueryServerDate.equals(mProgramDate)) {
            for (int j = mPrograms.size() - 1; j >= 0; j--) {
                final long thisProgramTimeMillis = BusinessUtil.calcRealMillisecondOfProgramTime(mPrograms.get(j).getProgramPlayingTime());
                final long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
                if (thisProgramTimeMillis > currentTimeMillis) {
                    return j + 1 < mPrograms.size() ? j + 1 : -1;
                }
            }
            // every program has started: the first, newest one is on air
            return mPrograms.isEmpty() ? -1 : 0;
        }
        return -1;
    }
}
