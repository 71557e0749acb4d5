/*
 * Lists the drugs added to a prescription, with each row showing "name weightg" and a delete icon.
 * The adapter shares its list with PrescribeActivity and calls that activity's operation with the
 * row position when the icon is tapped. The activity then removes the entry and refreshes the
 * list.
 */
package com.weltemex.onecard_backstage.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.onecard_backstage.R;
import com.weltemex.onecard_backstage.bean.DrugInfo;
import com.weltemex.onecard_backstage.ui.activity.PrescribeActivity;

import java.util.List;

public class DrugAdapter extends BaseAdapter {
	/**
	 * Typed as PrescribeActivity rather than Context so the delete tap can call its operation
	 * method directly.
	 */
	private PrescribeActivity mContext;
	private List<DrugInfo> drugInfos;
	private LayoutInflater mInflater;

	public DrugAdapter(PrescribeActivity context, List<DrugInfo> drugInfos) {
		mContext = context;
		this.drugInfos = drugInfos;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return drugInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return drugInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.drug_item, null);
			holder.drugContentTxt = (TextView) convertView
					.findViewById(R.id.drug_content_txt);
			holder.deleteBtn = (ImageView) convertView
					.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The weight is shown with a gram suffix, so name X and weight 10 appear as "X 10g".
		holder.drugContentTxt.setText(drugInfos.get(position).getDrugName() + " "
				+ drugInfos.get(position).getDrugWeight() + "g");
		// The listener is set again on every bind, so a recycled row deletes the position it
		// currently shows rather than the one it was first created for.
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mContext.operation(position);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		private TextView drugContentTxt;
		private ImageView deleteBtn;
	}

	public interface OperationCallback {
		public void operation(int position);
	}
}
