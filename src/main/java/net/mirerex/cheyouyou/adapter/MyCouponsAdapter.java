/*
 * Shows the user's coupons with their number, description, validity dates and a claim button.
 * Tapping the button on an unused coupon records it as the clicked coupon, then asks the hosting
 * MyCouponsActivity to start ManagementAdressActivity for a result with request code 1. The host
 * can read that coupon back through getCouponsInfo. updateData appends later pages to the shared
 * list and refreshes the view.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.ManagementAdressActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyCouponsActivity;
import net.mirerex.cheyouyou.domain.CouponsInfo;
import net.mirerex.cheyouyou.utils.UIUtils;

public class MyCouponsAdapter extends BaseAdapter {

	private List<CouponsInfo> mCouponList;
	private Context mContext;
	/**
	 * The last coupon whose claim button was tapped. It stays null until the first tap.
	 */
	private CouponsInfo mClickedCouponsInfo;

	public MyCouponsAdapter(Context context, List<CouponsInfo> couponList) {
		mContext = context;
		mCouponList = couponList;

	}

	@Override
	public int getCount() {
		return mCouponList.size();
	}

	public void updateData(List<CouponsInfo> newData) {
		mCouponList.addAll(newData);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mCouponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(UIUtils.getContext(), R.layout.item_my_coupons,
					null);
			holder.mCouponseNumber = (TextView) convertView
					.findViewById(R.id.coupons_number);
			holder.mCouponsContent = (TextView) convertView
					.findViewById(R.id.conpous_content);
			holder.mFirstDate = (TextView) convertView
					.findViewById(R.id.first_date);
			holder.mSecondDate = (TextView) convertView
					.findViewById(R.id.second_date);
			holder.mCouponsStatus = (TextView) convertView
					.findViewById(R.id.get_coupons);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		final CouponsInfo info = (CouponsInfo) getItem(position);
		holder.mCouponseNumber.setText(info.getNumber());

		if (info.isUsed()) {
			holder.mCouponseNumber.setTextColor(UIUtils.getResource().getColor(R.color.coupons_color_used));
			holder.mCouponsStatus.setText("已领取");
			// Setting a listener in the other branch makes the button clickable, so this call is
			// what keeps a recycled row's old claim listener from firing on a used coupon.
			holder.mCouponsStatus.setClickable(false);
			holder.mCouponsStatus
					.setBackgroundResource(R.drawable.used_coupons_bg);
		} else {
			holder.mCouponseNumber.setTextColor(UIUtils.getResource().getColor(R.color.coupons_color_unused));
			holder.mCouponsStatus.setText("领取");
			holder.mCouponsStatus
					.setBackgroundResource(R.drawable.primary_button_selector);
			// Setting the listener also makes the button clickable again after an earlier used
			// coupon had disabled it.
			holder.mCouponsStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ManagementAdressActivity.class);
					// Recorded before the address screen starts, so getCouponsInfo returns this
					// coupon while that screen is open and after it returns.
					mClickedCouponsInfo = info;
					((MyCouponsActivity) mContext).startActivityForResult(intent,
							1);
				}
			});
		}

		// Joins the name, content and coin count with semicolons. For example, name "A", content
		// "B" and uub 5 give "A;B;优优币5个".
		holder.mCouponsContent.setText(info.getCouponsName() + ";"
				+ info.getCouponsContent() + ";优优币" + info.getUub() + "个");

		holder.mFirstDate.setText(info.getStartTime());
		holder.mSecondDate.setText(info.getEndTime());

		return convertView;
	}

	private static class Holder {
		private TextView mCouponseNumber;
		private TextView mCouponsContent;
		private TextView mFirstDate;
		private TextView mSecondDate;
		private TextView mCouponsStatus;
	}

	public CouponsInfo getCouponsInfo() {
		return mClickedCouponsInfo;
	}
	public List<CouponsInfo> getCouponsInfoList() {
		return mCouponList;
	}

}
