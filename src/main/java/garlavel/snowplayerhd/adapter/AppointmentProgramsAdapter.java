/*
 * Binds appointed programs to a MenuListView, one MenuListViewItem per program showing its title,
 * content, Tokyo-time start and channel logo, with a live button and a delete button beside the
 * content. Clicks are wired only when the inflating context is an AppointmentProgramsActivity: the
 * detail area and live button call programEvent_liveEvent, the cancel and delete buttons call
 * programEvent_cancelEvent, and the live and delete buttons call hideMenu on the row first.
 * notifyDataSetChanged is overridden so that every data change, including onDeleteItem, also
 * resizes the list view to its rows.
 */
package garlavel.snowplayerhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.AppointmentProgramsActivity;
import garlavel.snowplayerhd.customwidget.MenuListView;
import garlavel.snowplayerhd.customwidget.MenuListViewItem;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.util.DateTimeUtil;

public class AppointmentProgramsAdapter extends MenuListViewAdapter {

    private List<Program> mPrograms;
    private MenuListView programListView;

    /**
     * The caller's list is kept rather than copied, so onDeleteItem removes from that list too.
     */
    public AppointmentProgramsAdapter(List<Program> programs, MenuListView listView) {
        mPrograms = programs;
        programListView = listView;
    }

    @Override
    public int getCount() {
        return (mPrograms == null ? 0 : mPrograms.size());
    }

    @Override
    public void onDeleteItem(int position) {
        // Later items shift down by one; a position out of range throws IndexOutOfBoundsException.
        mPrograms.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after super, so the height is recomputed once the adapter has announced the change.
        programListView.setListViewHeightBasedOnChildren();
    }

    @Override
    public MenuListViewItem getItemView(final int program_position, MenuListViewItem convertView, ViewGroup viewgroup) {
        Context context = viewgroup.getContext();

        MenuListViewItem listViewItem;
        if (null == convertView) {
            listViewItem = (MenuListViewItem) LayoutInflater.from(context).inflate(R.layout.item_appointmentprograms, viewgroup, false);
        } else {
            listViewItem = convertView;
        }


        // delete
        ImageView deleteButton = (ImageView) listViewItem.findViewById(R.id.button_delete_appointmentprograms);

        // live
        ImageView liveButton = (ImageView) listViewItem.findViewById(R.id.button_live_appointmentprograms);

        RelativeLayout itemContentLayout = (RelativeLayout) listViewItem.findViewById(R.id.content_layout_appointmentprograms);
        // The content area is reset to full width and the fixed item height on every bind, so a
        // reused row starts from that size.
        RelativeLayout.LayoutParams itemContentLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.item_appointmentprograms_height));
        itemContentLayout.setLayoutParams(itemContentLayoutParams);

        RelativeLayout programDetailLayout = (RelativeLayout) listViewItem.findViewById(R.id.program_detail_layout_appointmentprograms);
        TextView timeTextView = (TextView) listViewItem.findViewById(R.id.program_time_appointmentprograms);
        TextView titleTextView = (TextView) listViewItem.findViewById(R.id.program_title_appointmentprograms);
        TextView contentTextView = (TextView) listViewItem.findViewById(R.id.program_content_appointmentprograms);
        ImageView channelLogoImageView = (ImageView) listViewItem.findViewById(R.id.program_channel_logo_appointmentprograms);
        Button deleteAppointmentButton = (Button) listViewItem.findViewById(R.id.button_appointmentprograms);

        final Program program = mPrograms.get(program_position);
        titleTextView.setText(program.getTitle());
        contentTextView.setText(program.getContent());

        // Playing time is treated as seconds and multiplied by 1000 to reach milliseconds; the L
        // suffix keeps the product in long arithmetic.
        timeTextView.setText(DateTimeUtil.convertMillisToString(program.getProgramPlayingTime() * 1000L,
                "yyyy-MM-dd HH:mm", TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN));

        channelLogoImageView.setImageBitmap(program.getChannel().getLogoBitmap().getBitmap());

        // The row and its content area take no clicks; only the detail area and the cancel button
        // do, so taps reach their own listeners.
        listViewItem.setClickable(false);


        itemContentLayout.setClickable(false);

        programDetailLayout.setClickable(true);
        deleteAppointmentButton.setClickable(true);

        // The context comes from the parent ViewGroup; for any other context no click listeners
        // are attached here.
        if (context instanceof AppointmentProgramsActivity) {
            // callback handler
            deleteAppointmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AppointmentProgramsActivity) context).programEvent_cancelEvent(program, program_position);
                    // Each click is followed by notifyDataSetChanged, which also resizes the list
                    // view.
                    notifyDataSetChanged();
                }
            });

            programDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AppointmentProgramsActivity) context).programEvent_liveEvent(program, program_position);
                    notifyDataSetChanged();
                }
            });

            // The anonymous listeners need a final reference to the row to call hideMenu on it.
            final MenuListViewItem finalConvertView = listViewItem;
            liveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NOTE: need by MenuListViewItem
                    finalConvertView.hideMenu();

                    ((AppointmentProgramsActivity) context).programEvent_liveEvent(program, program_position);
                    notifyDataSetChanged();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NOTE: need by MenuListViewItem
                    finalConvertView.hideMenu();

                    ((AppointmentProgramsActivity) context).programEvent_cancelEvent(program, program_position);
                    notifyDataSetChanged();
                }
            });
        }

        return listViewItem;
    }
}
