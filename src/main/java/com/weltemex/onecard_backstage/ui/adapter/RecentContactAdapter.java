/*
 * Shows recent conversations, each row with the contact's nickname, last message, a formatted
 * last-activity time and an unread-count badge. The badge appears only when the count is above
 * zero. Both the count and the time are stored as strings and are parsed on every bind.
 */
package com.weltemex.onecard_backstage.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.onecard_backstage.R;
import com.weltemex.onecard_backstage.bean.MembersInfo;
import com.weltemex.onecard_backstage.util.TimeUtil;

import java.util.List;

public class RecentContactAdapter extends BaseAdapter {

	private List<MembersInfo> membersInfos;
	private Context mContext;
	private LayoutInflater mInflater;

	public RecentContactAdapter(Context context, List<MembersInfo> membersInfos) {
		mContext = context;
		this.membersInfos = membersInfos;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return membersInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return membersInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.recent_contact_item, null);
			holder.contactImg = (ImageView) convertView
					.findViewById(R.id.contact_icon);
			holder.hintTxt = (TextView) convertView.findViewById(R.id.hint_txt);
			holder.contactName = (TextView) convertView
					.findViewById(R.id.contact_name);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.time_txt);
			holder.messageTxt = (TextView) convertView
					.findViewById(R.id.message_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MembersInfo item = membersInfos.get(position);

		// The badge is hidden first because a recycled row may still show another contact's count.
		// A count that is not an integer makes parseInt throw.
		holder.hintTxt.setVisibility(View.GONE);
		if (Integer.parseInt(item.getCounts()) > 0) {
			holder.hintTxt.setVisibility(View.VISIBLE);
			holder.hintTxt.setText(item.getCounts());
		}
		holder.contactName.setText(item.getNikeName());
		holder.messageTxt.setText(item.getLastContent());
		// inTime is a millisecond timestamp string, and TimeUtil.getLastTime turns it into the
		// displayed text; a non-numeric value makes parseLong throw.
		holder.timeTxt.setText(TimeUtil.getLastTime(Long.parseLong(item
				.getInTime())));

		return convertView;
	}

	class ViewHolder {
		private TextView timeTxt, contactName, messageTxt;
		private ImageView contactImg;
		private TextView hintTxt;
	}
}
