/*
 * Supplies the rows of a channel picker list, each showing one channel's logo and name plus the
 * first program cached for that channel in the shared guide cache map, which is keyed by the
 * channel's hash id. Text style and background set through setItemConfig are applied to the three
 * text views on every bind when they are non-zero, but setItemConfig does not notify, so a redraw
 * must follow before the change shows. When the hosting context is HomePageActivity, each row's
 * program button hands the row's channel and position to that activity.
 */
package garlavel.snowplayerhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.HomePageActivity;
import garlavel.snowplayerhd.model.Channel;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.GlobalVariable;

public class ChooseChannelChannelAdapter extends BaseAdapter {

	/**
	 * Kept by reference from the constructor. A null list counts as zero rows, but getItem and
	 * getView index it directly.
	 */
	private List<Channel> mChannels;

	/**
	 * Zero means keep the layout's own text style or background; any non-zero resource id is
	 * applied in getView.
	 */
	private int mTextStyle = 0;
	private int mItemBg = 0;
	private int mIconPosition = -1;

	public void setIconPosition(int iconPosition) {
		mIconPosition = iconPosition;
		notifyDataSetChanged();
	}

	public void setItemConfig(int itemBg, int textStyle) {
		mItemBg = itemBg;
		mTextStyle = textStyle;
	}

	public ChooseChannelChannelAdapter(List<Channel> mChannels) {
		this.mChannels = mChannels;
	}

	@Override
	public int getCount() {
		// A null list reports an empty adapter instead of failing.
		return mChannels == null ? 0 : mChannels.size();
	}

	@Override
	public String getItem(int i) {
		// Returns the display name, not the Channel, so callers that need the Channel must read
		// the list.
		return mChannels.get(i).getChannelName();
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids change whenever the list order changes.
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final Context context = parent.getContext();
		// Only a null view is inflated; a recycled row is reused, so every field below is set on
		// each call to overwrite the previous row's content.
		if (view == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			view = layoutInflater.inflate(R.layout.item_choosechannel_channel, parent, false);
		}
		ImageView channelLogo_choosechannel_channel = (ImageView) view.findViewById(R.id.channel_logo_choosechannel_channel);
		TextView channelName_choosechannel_channel = (TextView) view.findViewById(R.id.channel_name_choosechannel_channel);
		TextView programTitle_choosechannel_channel = (TextView) view.findViewById(R.id.program_title_choosechannel_channel);
		TextView programTime_choosechannel_channel = (TextView) view.findViewById(R.id.program_time_choosechannel_channel);
		Button programButton_choosechannel_channel = (Button) view.findViewById(R.id.button_program_choosechannel_channel);

		channelLogo_choosechannel_channel.setImageBitmap(mChannels.get(position).getLogoBitmap().getBitmap());
		channelName_choosechannel_channel.setText(mChannels.get(position).getChannelName());
		// Only element 0 of the cached list is shown. A missing key or an empty list goes to the
		// else branch.
		List<Program> mPrograms = GlobalVariable.g_currentProgramListCacheMap_guide.get(mChannels.get(position).getHashid());
		if(mPrograms != null && mPrograms.size() > 0){
			Program mProgram = mPrograms.get(0);
			programTitle_choosechannel_channel.setText(mProgram.getTitle());
			// Example: a playing time of "21:00" and an end time of "22:00" give "21:00 - 22:00";
			// a null or "" end time leaves just "21:00".
			if(mProgram.getDisplayEndTime() != null && !"".equals(mProgram.getDisplayEndTime())){
				programTime_choosechannel_channel.setText(mProgram.getDisplayPlayingTime() + " - "+ mProgram.getDisplayEndTime());
			}else{
				programTime_choosechannel_channel.setText(mProgram.getDisplayPlayingTime());
			}
		}else{
			// With no cached program, the channel name set above stays; title and time are blanked.
			programTitle_choosechannel_channel.setText(" ");
			programTime_choosechannel_channel.setText(" ");
		}

		// The listener is attached only when the list lives in HomePageActivity, because the click
		// casts the context to it.
		if(context instanceof HomePageActivity){
			programButton_choosechannel_channel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The final position and the adapter's list are captured, so the click reports
					// the channel at that index when it fires. The rows are refreshed before the
					// activity is called.
					ChooseChannelChannelAdapter.this.notifyDataSetChanged();
					((HomePageActivity)context).channelEvent_programEvent(mChannels.get(position), position);
				}
			});
		}

		if (mTextStyle != 0) {
			programTime_choosechannel_channel.setTextAppearance(context, mTextStyle);
			channelName_choosechannel_channel.setTextAppearance(context, mTextStyle);
			programTitle_choosechannel_channel.setTextAppearance(context, mTextStyle);
		}
		if (mItemBg != 0) {
			programTime_choosechannel_channel.setBackgroundResource(mItemBg);
			channelName_choosechannel_channel.setBackgroundResource(mItemBg);
			programTitle_choosechannel_channel.setBackgroundResource(mItemBg);
		}

		return view;
	}

}
