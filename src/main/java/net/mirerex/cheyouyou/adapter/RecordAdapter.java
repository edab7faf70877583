/*
 * Shows u-coin records as rows of date, amount with the coin unit suffix, and details. Each
 * recycled row inflates item_u_cion_reocrd once and caches its three TextViews in a Holder tag.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.UCoinRecordModel;

public class RecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<UCoinRecordModel.UCoinRecordInfo> mRecords;

	public RecordAdapter(Context context, List<UCoinRecordModel.UCoinRecordInfo> records) {
		super();
		mContext = context;
		// The list is kept by reference and must not be null, since getCount calls size on it.
		mRecords = records;
	}

	@Override
	public int getCount() {
		return mRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateData(List<UCoinRecordModel.UCoinRecordInfo> newData) {
		// Appends rather than replaces, so each loaded page adds to the rows already shown.
		mRecords.addAll(newData);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so changes the caller makes to it show after the next
	 * notifyDataSetChanged.
	 */
	public List<UCoinRecordModel.UCoinRecordInfo> getRecordList() {
		return mRecords;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext,
					R.layout.item_u_cion_reocrd, null);
			holder.mDate=(TextView) convertView.findViewById(R.id.obtain_u_coin_date);
			holder.mUCoin=(TextView) convertView.findViewById(R.id.obtain_u_coin_number);
			holder.mDetail=(TextView) convertView.findViewById(R.id.record_type);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		UCoinRecordModel.UCoinRecordInfo info = (UCoinRecordModel.UCoinRecordInfo) getItem(position);
		holder.mDate.setText(info.getAdd_time());
		holder.mUCoin.setText(info.getNumber() + "优优币");
		holder.mDetail.setText(info.getDetails());
		return convertView;
	}

	private class Holder {
		TextView mUCoin;
		TextView mDate;
		TextView mDetail;
	}
}
