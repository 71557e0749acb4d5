/*
 * Fills a list of doctors, each row showing an avatar, a name, up to two tag labels and a radio
 * button for selection. Selection is kept on each DoctorInfo as the string "1" or "0". Tapping a
 * row's button flips that value and redraws the list, so several rows can be selected at once.
 * Callers read the choices back from the list they passed in.
 */
package com.weltemex.onecard_backstage.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weltemex.onecard_backstage.R;
import com.weltemex.onecard_backstage.bean.DoctorInfo;
import com.weltemex.onecard_backstage.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AllMembersAdapter extends BaseAdapter {

	/**
	 * The caller's list; row taps change the isSelect value of its items in place.
	 */
	private List<DoctorInfo> membersInfos;
	private Context mContext;
	private LayoutInflater mInflater;

	public AllMembersAdapter(Context context, List<DoctorInfo> membersInfos) {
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
			convertView = mInflater.inflate(R.layout.members_item, null);
			holder.membersIcon = (ImageView) convertView
					.findViewById(R.id.members_icon);
			holder.membersName = (TextView) convertView
					.findViewById(R.id.members_name_txt);
			holder.membersLabel1 = (TextView) convertView
					.findViewById(R.id.lable_txt1);
			holder.membersLabel2 = (TextView) convertView
					.findViewById(R.id.lable_txt2);
			holder.radioButton = (RadioButton) convertView
					.findViewById(R.id.select_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DoctorInfo item = membersInfos.get(position);
		ImageLoader.getInstance().displayImage(item.getImageUrl(),
				holder.membersIcon, OptionsUtil.getCircleOption());
		holder.membersName.setText(item.getName());
		// Full-width commas are turned into ASCII commas before the split, so "A，B,C" gives
		// ["A","B","C"], and only the first two become labels. An empty tag string gives a single
		// empty element, so the first label is shown blank.
		String[] tag = item.getTag().replace("，", ",").split(",");
		if (tag != null && tag.length > 0) {
			// A recycled row may have hidden either label, so the ones used are shown again.
			holder.membersLabel1.setVisibility(View.VISIBLE);
			if (tag.length == 1) {
				holder.membersLabel1.setText(tag[0]);
				holder.membersLabel2.setVisibility(View.GONE);
			} else {
				holder.membersLabel1.setText(tag[0]);
				holder.membersLabel2.setText(tag[1]);
				holder.membersLabel2.setVisibility(View.VISIBLE);
			}
		} else {
			holder.membersLabel1.setVisibility(View.GONE);
			holder.membersLabel2.setVisibility(View.GONE);
		}
		// The check is cleared first because a recycled row may still show the previous item's
		// state; only an exact "1" checks it.
		holder.radioButton.setChecked(false);
		if (item.getIsSelect().equals("1")) {
			holder.radioButton.setChecked(true);
		}
		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Only "0" becomes "1"; any other value, including "1", becomes "0". The redraw
				// that follows makes the radio button match the new value.
				if (item.getIsSelect().equals("0")) {
					item.setIsSelect("1");
				}else{
					item.setIsSelect("0");
				}
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	static class ViewHolder {
		private ImageView membersIcon;
		private TextView membersName, membersLabel1, membersLabel2;
		private RadioButton radioButton;
	}
}
