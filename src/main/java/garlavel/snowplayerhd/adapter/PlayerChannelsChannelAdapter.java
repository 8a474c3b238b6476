/*
 * Binds the rows of the player's channel list, each showing the channel name and the first program
 * cached for that channel in the shared guide cache map, looked up by the channel's hash id. It
 * works like the choose-channel list but has no logo and no button. setItemConfig values are
 * reapplied on every bind when non-zero, though setItemConfig itself does not refresh the list.
 */
package garlavel.snowplayerhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.model.Channel;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.GlobalVariable;

public class PlayerChannelsChannelAdapter extends BaseAdapter {

	/**
	 * Kept by reference. A null list gives zero rows, but getItem and getView index it directly.
	 */
	private List<Channel> mChannels;

	/**
	 * Zero leaves the layout's default style or background untouched.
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

	public PlayerChannelsChannelAdapter(List<Channel> mChannels) {
		this.mChannels = mChannels;
	}

	@Override
	public int getCount() {
		return mChannels == null ? 0 : mChannels.size();
	}

	@Override
	public String getItem(int i) {
		// getView uses this name for the row's channel text.
		return mChannels.get(i).getChannelName();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final Context context = parent.getContext();
		// A recycled row is reused, so all three texts are rewritten below to avoid showing a
		// previous channel's data.
		if (view == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			view = layoutInflater.inflate(R.layout.item_player_channels_channel, parent, false);
		}
		TextView channelName_player_channels_channel = (TextView) view.findViewById(R.id.channel_name_player_channels_channel);
		TextView programTitle_player_channels_channel = (TextView) view.findViewById(R.id.program_title_player_channels_channel);
		TextView programTime_player_channels_channel = (TextView) view.findViewById(R.id.program_time_player_channels_channel);

		channelName_player_channels_channel.setText(getItem(position));
		// A missing map entry or an empty program list goes to the blank-text branch.
		List<Program> mPrograms = GlobalVariable.g_currentProgramListCacheMap_guide.get(mChannels.get(position).getHashid());
		if(mPrograms != null && mPrograms.size() > 0){
			Program mProgram = mPrograms.get(0);
			programTitle_player_channels_channel.setText(mProgram.getTitle());
			// Example: "21:00" and "22:00" give "21:00 - 22:00"; a null or "" end time gives just
			// "21:00".
			if(mProgram.getDisplayEndTime() != null && !"".equals(mProgram.getDisplayEndTime())){
				programTime_player_channels_channel.setText(mProgram.getDisplayPlayingTime() + " - "+ mProgram.getDisplayEndTime());
			}else{
				programTime_player_channels_channel.setText(mProgram.getDisplayPlayingTime());
			}
		}else{
			// Without a cached program, the name set above stays; title and time become a single
			// space.
			programTitle_player_channels_channel.setText(" ");
			programTime_player_channels_channel.setText(" ");
		}

		// Applied on every bind, so a recycled view always carries the configured style.
		if (mTextStyle != 0) {
			programTime_player_channels_channel.setTextAppearance(context, mTextStyle);
			channelName_player_channels_channel.setTextAppearance(context, mTextStyle);
			programTitle_player_channels_channel.setTextAppearance(context, mTextStyle);
		}
		if (mItemBg != 0) {
			programTime_player_channels_channel.setBackgroundResource(mItemBg);
			channelName_player_channels_channel.setBackgroundResource(mItemBg);
			programTitle_player_channels_channel.setBackgroundResource(mItemBg);
		}

		return view;
	}

}
