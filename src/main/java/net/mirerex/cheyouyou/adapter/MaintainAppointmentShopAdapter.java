/*
 * Binds repair shops available for booking into list rows that show name, address and distance,
 * and keeps a separate list of map coordinates. The constructor and updateData each take two
 * lists: the first drives the rows, and the second is converted into LatLng points exposed through
 * getShopPositionList. Tapping a row's select area hands that shop to the hosting
 * SelectShopActivity, so the context must be one.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.SelectShopActivity;
import net.mirerex.cheyouyou.domain.MaintainAppointModel;

/**
 * 维修预约站点适配器
 */
public class MaintainAppointmentShopAdapter extends BaseAdapter {

	private List<MaintainAppointModel> mShopList;
	private List<LatLng> mShopPositionList;
	private Context mContext;

	public MaintainAppointmentShopAdapter(Context context,
			List<MaintainAppointModel> maintainList,
			List<MaintainAppointModel> mapShopList) {
		mContext = context;
		mShopList = maintainList;
		// Rebuilt from scratch by setShopPosition on each update, while rows keep accumulating. A
		// null coordinate list leaves the previous points in place.
		mShopPositionList = new ArrayList<LatLng>();
		setShopPosition(mapShopList);

	}

	private void setShopPosition(List<MaintainAppointModel> mShopsInfoList) {
		if (mShopsInfoList != null) {
			mShopPositionList.clear();
			for (MaintainAppointModel smodel : mShopsInfoList) {
				// LAT and LNG arrive as strings. A non-numeric value makes Double.parseDouble
				// throw NumberFormatException, which ends the loop with only part of the points
				// added.
				LatLng llA = new LatLng(Double.parseDouble(smodel.getLAT()),
						Double.parseDouble(smodel.getLNG()));
				mShopPositionList.add(llA);
			}
		}
	}

	public List<LatLng> getShopPositionList() {
		return mShopPositionList;
	}

	@Override
	public int getCount() {
		return mShopList != null ? mShopList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mShopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.item_maintain_appointment, null);
			holder.mShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.mShopAddress = (TextView) convertView.findViewById(R.id.tv_shop_address);
			holder.mShopDistance = (TextView) convertView.findViewById(R.id.shop_loaction);
			holder.mSelectThisShop = (LinearLayout) convertView.findViewById(R.id.select_this_shop);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final MaintainAppointModel info = (MaintainAppointModel) getItem(position);
		holder.mShopName.setText(info.getU_COMPANY_NAME());// 维修处所名称
		holder.mShopAddress.setText(info.getU_COMPANY_ADDRESS());// 维修处所地址

		holder.mSelectThisShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SelectShopActivity) mContext).selectThisShop(info);
			}
		});

		// The km string is parsed and formatted to one decimal place, so "3.46" displays as "3.5"
		// followed by the kilometre unit. A non-numeric value throws.
		holder.mShopDistance.setText(new Formatter().format("%.1f",
				Double.parseDouble(info.getKm())) + "公里");
		return convertView;
	}

	private static class Holder {
		TextView mShopName;
		TextView mShopAddress;
		TextView mShopDistance;
		LinearLayout mSelectThisShop;

	}

	public void updateData(List<MaintainAppointModel> newData,
			List<MaintainAppointModel> shopsInfoList) {
		// Appends the next page to the caller's list, so mShopList must be non-null here even
		// though getCount accepts null.
		mShopList.addAll(newData);
		setShopPosition(shopsInfoList);
		notifyDataSetChanged();
	}

	public List<MaintainAppointModel> getShopsInfoList() {
		return mShopList;
	}

}
