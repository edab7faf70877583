/*
 * Lists delivery addresses as rows that slide open to reveal a delete button, and returns the
 * chosen address to the hosting address-management activity. getView wraps each inflated row in a
 * SwipeItemView and remembers the last row slid open, so sliding another row or binding any row
 * shrinks it. Ticking a row's check box puts the address into the intent, sets result code 2 and
 * finishes the host. Tapping delete posts a delete request with the stored token and, on success,
 * drops the item from the shared list, then either shows the host's empty state or refreshes. The
 * context must be a ManagementAdressActivity for these casts to hold.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.ManagementAdressActivity;
import net.mirerex.cheyouyou.activity.OrderConfirmActivity;
import net.mirerex.cheyouyou.domain.AddressInfo;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.SwipeItemView;

import org.json.JSONObject;

public class DeliveryAdressListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Carries the chosen address back through setResult. The two-argument constructor builds one
	 * aimed at OrderConfirmActivity.
	 */
	private Intent mIntent;
	private Context context;

	/**
	 * The caller's list object is held, not a copy, so removals after a delete also change the
	 * caller's list.
	 */
	private List<AddressInfo> mMessageItems;
	/** 上一个被滑开的SlideView */
	private SwipeItemView mLastSlideViewWithStatusOn;

	public DeliveryAdressListViewAdapter(Context context,
			List<AddressInfo> messageItems, Intent mIntent) {
		super();
		mInflater = LayoutInflater.from(context);
		this.mMessageItems = messageItems;
		this.context = context;
		this.mIntent = mIntent;
	}

	public DeliveryAdressListViewAdapter(Context context,
			List<AddressInfo> mMessageItems) {
		mInflater = LayoutInflater.from(context);
		this.mIntent = new Intent(context, OrderConfirmActivity.class);
		this.mMessageItems = mMessageItems;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mMessageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view can be cast here because getView only ever returns SwipeItemView
		// instances.
		SwipeItemView slideView = (SwipeItemView) convertView;
		if (slideView == null) {
			View itemView = mInflater.inflate(
					R.layout.item_delivery_adress_detail, null);
			slideView = new SwipeItemView(context, R.layout.slide_address_merge);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
				@Override
				public void onSlide(View view, int status) {
					// Sliding a different row first shrinks the one opened before, so at most one
					// row stays open. A row is remembered only when its status is SLIDE_STATUS_ON.
					if (mLastSlideViewWithStatusOn != null
							&& mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}
					// 已滑开
					if (status == SwipeItemView.SLIDE_STATUS_ON) {
						mLastSlideViewWithStatusOn = (SwipeItemView) view;
					}
				}
			});
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		// Listeners are set again on every bind because a recycled row still holds the previous
		// item's listeners.
		final AddressInfo addressInfo = mMessageItems.get(position);
		holder.mUserName.setText(addressInfo.getUsername());
		holder.mPhoneNumber.setText(addressInfo.getPhonenumber());
		holder.mAddressDetail.setText(addressInfo.getAdressdetail());
		holder.mCheckStatue.setChecked(addressInfo.isChecked());
		final ViewHolder clickHolder = holder;
		holder.mCheckStatue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already toggled the box when this runs, so only a click that
				// leaves it checked returns the address, and unchecking does nothing.
				if (clickHolder.mCheckStatue.isChecked()) {
					mIntent.putExtra("address_info", addressInfo);
					((ManagementAdressActivity) context).setResult(
							2, mIntent);
					((ManagementAdressActivity) context).finish();
				}
			}
		});
		if (addressInfo.isdefault()) {
			holder.mAddressDefualt.setVisibility(View.VISIBLE);
		} else {
			holder.mAddressDefualt.setVisibility(View.INVISIBLE);
		}
		// 收起上一个被滑开的条目
		if (mLastSlideViewWithStatusOn != null) {
			mLastSlideViewWithStatusOn.shrink();
		}
		holder.mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAddressInfo(addressInfo, position);
			}
		});
		return slideView;
	}

	/**
	 * Sends action "del" with the address id under "ids" to the myAddress endpoint. The item is
	 * removed by object, so the right row goes even if positions shifted after binding.
	 */
	protected void deleteAddressInfo(final AddressInfo addressInfo, final int position) {
		JSONObject jsonBody = JsonUtils.makeJson("token",
				(String) SPUtils.get(UIUtils.getContext(), "token", ""),
				"actions", "del", "ids", addressInfo.getId());
		HttpHelper.sendPost("myAddress", jsonBody, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				try {
					int statusCode = JsonUtils
							.getHeadStatusCode(responseResult.result);
					// The item is removed only when the response head code equals
					// Config.RESPONSE_CODE_SUCCESS. Otherwise the server's message is shown and
					// the list is left unchanged.
					if (statusCode == Config.RESPONSE_CODE_SUCCESS) {
						mMessageItems.remove(addressInfo);
						// When the last address is removed, the host shows its empty state instead
						// of refreshing.
						if (mMessageItems.size() == 0) {
							((ManagementAdressActivity) context).showNoRecord();
						} else {
							notifyDataSetChanged();
						}
						ToastUtils.showSafeTost(UIUtils.getContext(), "删除成功");
					} else {

						ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils
								.getMsg(responseResult.result));
					}
				} catch (Exception e) {
					// A reply that cannot be parsed is only printed, with no toast to the user.
					e.printStackTrace();
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(
						R.string.net_problem));
			}
		});
	}

	/**
	 * Looks up the row's views on the SwipeItemView, which holds both the inflated content and its
	 * slide layout. The lookup happens once per created row.
	 */
	private static class ViewHolder {
		public TextView mUserName;
		public TextView mPhoneNumber;
		public ImageView mEditorAddress;
		public TextView mAddressDetail;
		public TextView mAddressDefualt;
		private CheckBox mCheckStatue;
		private TextView mDelete;

		ViewHolder(View view) {
			mDelete = (TextView) view.findViewById(R.id.delete);
			mEditorAddress = (ImageView) view.findViewById(R.id.iv_right_arrow);
			mUserName = (TextView) view.findViewById(R.id.user_name);
			mPhoneNumber = (TextView) view.findViewById(R.id.phone_number);
			mAddressDetail = (TextView) view.findViewById(R.id.address_detail);
			mCheckStatue = (CheckBox) view.findViewById(R.id.statue);
			mAddressDefualt = (TextView) view.findViewById(R.id.address_defualt);
		}

	}
}
