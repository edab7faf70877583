/*
 * Backs the oil card management list: each row is a SwipeItemView wrapping an item layout, and its
 * slid-out menu offers "set default" and "delete". getView binds the formatted card number and the
 * default state. It tracks the row whose menu was last opened in mLastSlideViewWithStatusOn, which
 * both the slide listener and each bind read. The two menu actions post to the "oilManage"
 * endpoint with the saved token and the card id. Only on a success status code do they change
 * mMessageItems and the saved default-card keys, then call notifyDataSetChanged. The context must
 * be an OilCardManagmentActivity, because the dialogs and the empty-list callback cast it to that
 * type.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.OilCardManagmentActivity;
import net.mirerex.cheyouyou.domain.OilCardInfo;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.SwipeItemView;

import org.json.JSONObject;

public class OilCardListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	// 保存整个列表的数据源
	private List<OilCardInfo> mMessageItems;

	// 上一个打开的SwipeItemView
	private SwipeItemView mLastSlideViewWithStatusOn;

	private Context context;

	public OilCardListViewAdapter(Context context,
			List<OilCardInfo> messageItems) {
		super();
		mInflater = LayoutInflater.from(context);

		// A null list becomes an empty one, so getCount and getView never see null. A non-null
		// list is kept by reference, so the removals and moves made below also change the caller's
		// list.
		if (null == messageItems) {
			mMessageItems = new ArrayList<OilCardInfo>();
		} else {
			mMessageItems = messageItems;
		}
		this.context = context;
	}

	/**
	 * 返回列表的长度
	 */
	public int getCount() {
		return mMessageItems.size();
	}

	/**
	 * 返回某个位置的数据
	 */
	public Object getItem(int position) {
		return mMessageItems.get(position);
	}

	/**
	 * 返回某个位置的id
	 */
	public long getItemId(int position) {
		// Row ids are positions, so an id changes when setDefault moves a card to the top or a
		// card is deleted.
		return position;
	}

	/**
	 * 获得显示的控件 注意SwipeItemView的重用
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is cast straight to SwipeItemView; the cast holds because every row this
		// method returns is one.
		SwipeItemView slideView = (SwipeItemView) convertView;
		final ViewHolder holder;
		// 判断是否把convertView实例化
		if (slideView == null) {
			// 实例化给内容的控件
			View itemView = mInflater.inflate(R.layout.item_oilcard_management,
					null);
			// 实例化后面菜单的控件
			slideView = new SwipeItemView(context, R.layout.slide_view_merge);
			slideView.setContentView(itemView);

			// 获得holder
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {

				// A slide event from any other row collapses the row last recorded as open. A row
				// whose menu reaches SLIDE_STATUS_ON becomes the new recorded row, so only one
				// menu stays out at a time.
				public void onSlide(View view, int status) {
					if (mLastSlideViewWithStatusOn != null
							&& mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}

					// 菜单已展开
					if (status == SwipeItemView.SLIDE_STATUS_ON) {
						mLastSlideViewWithStatusOn = (SwipeItemView) view;
					}
				}
			});
			// 设置holder
			slideView.setTag(holder);
		} else {
			// 获得holder
			holder = (ViewHolder) slideView.getTag();
		}
		final OilCardInfo info = mMessageItems.get(position);
		// Text size is picked by trimmed digit count: 19 digits get 21 and 16 digits get 23. Any
		// other length keeps the size the recycled row last had.
		if (info.getOilCardNum().trim().length() == 19) {// 表示是19位卡
			holder.mOilcard.setTextSize(21);
		} else if (info.getOilCardNum().trim().length() == 16) {// 表示是16位卡
			holder.mOilcard.setTextSize(23);
		}
		holder.mOilcard.setText(formatCardNumber(info.getOilCardNum()));
		// A default card hides the swipe arrow, shows the default badge and disables the
		// set-default button with its greyed background. The else branch restores all of these
		// because rows are recycled.
		if(info.isDefault()) {
			holder.mSlidArrow.setVisibility(View.GONE);
			holder.mDefaultOilCard.setVisibility(View.VISIBLE);
			holder.tvDefault.setClickable(false);
			holder.tvDefault.setBackgroundResource(R.drawable.set_defalut_bg_unclickable);
		} else {
			holder.mSlidArrow.setVisibility(View.VISIBLE);
			holder.mDefaultOilCard.setVisibility(View.GONE);
			holder.tvDefault.setClickable(true);
			holder.tvDefault.setBackgroundResource(R.drawable.set_defalut_bg);
		}

		// Collapses the last opened menu on every bind, so a recycled row never appears with a
		// menu still open.
		if (mLastSlideViewWithStatusOn != null) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if(holder.tvDefault.isClickable()) {
			holder.tvDefault.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setDefault(info, position);
				}
			});
		}

		holder.delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletion goes by the captured info object; position is passed along but not used
				// for the removal.
				deleteOilCardInfo(info, position);
			}
		});

		return slideView;
	}

	private static class ViewHolder {
		private ImageView mSlidArrow;//滑动箭头
		public TextView mOilcard;
		public TextView mDefaultOilCard;
		public TextView delete;
		public TextView tvDefault;

		ViewHolder(View view) {
			mOilcard = (TextView) view.findViewById(R.id.number_part_one);
			mDefaultOilCard = (TextView) view.findViewById(R.id.statue);
			delete = (TextView) view.findViewById(R.id.delete);
			tvDefault = (TextView) view.findViewById(R.id.tv_default);
			mSlidArrow = (ImageView) view.findViewById(R.id.arrow);
		}
	}

	/**
	 * Inserts a space after each four-digit group that is not at the end of the string. For
	 * example, "1234567890123456" becomes "1234 5678 9012 3456", and a 19-digit number ends in
	 * "3456 789".
	 */
	private String formatCardNumber(String oilCarNumber) {
		return oilCarNumber.replaceAll("\\d{4}(?!$)", "$0 ");
	}
	
	/**
	 * 设置卡的状态为默认卡
	 * @param info 要设为默认卡的对象
	 * @param position 这张卡在数据源中的位置
	 */
	protected void setDefault(final OilCardInfo info, final int position) {
		//显示加载的动画
		DialogUtils.showProcessDialog((OilCardManagmentActivity)context, "提交中...");
		// The request body carries the token saved under "token" (an empty string if none), the
		// action "edit" and the card's id.
		JSONObject requestJsonBody = JsonUtils.makeJson("token", 
				(String) SPUtils.get(context, "token", ""), "actions", "edit", "oId", info.getOilCarId());
		HttpHelper.sendPost("oilManage", requestJsonBody, new HttpHelper.SuccessCallBack() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				//发送成功取消显示
				DialogUtils.dismissProcessDialog();
				if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.RESPONSE_CODE_SUCCESS) {
					ToastUtils.showSafeTost(UIUtils.getContext(), "设置成功");
					// Clears every card's flag before marking this one "1", so only this card
					// stays default in the list.
					clearDefault();
					info.setDefault("1");
					//把该实体移动到第一条记录处 
					mMessageItems.remove(position);
					mMessageItems.add(0, info);
					//保存一下这张默认卡的号码到sp
					SPUtils.put(UIUtils.getContext(), "num", info.getOilCardNum());
					SPUtils.put(UIUtils.getContext(), "num_id", info.getOilCarId());
					notifyDataSetChanged();
				} else {
					// Any other status code leaves the list unchanged and shows the server's
					// message.
					ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));					
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				// On a network failure the dialog is dismissed and a generic network-problem
				// string is shown; no data changes.
				DialogUtils.dismissProcessDialog();
				ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));					
			}
		});
	}

	/**
	 * 把之前的默认卡设置为false
	 */
	protected void clearDefault() {
		// Sets the flag to "0" on every item; an empty list leaves nothing to do.
		if (mMessageItems != null) {
			for (OilCardInfo oilCardInfo : mMessageItems) {
				oilCardInfo.setDefault("0");
			}
		}
		
	}

	/**
	 * 删除卡信息
	 */
	protected void deleteOilCardInfo(OilCardInfo oilCardInfo, final int position) {
		DialogUtils.showProcessDialog((OilCardManagmentActivity)context, "提交中...");
		// Same request shape as setDefault, but with the action "del".
		JSONObject requestJsonBody = JsonUtils.makeJson("token", 
				(String) SPUtils.get(context, "token", ""), "actions", "del", "oId", oilCardInfo.getOilCarId());
		HttpHelper.sendPost("oilManage", requestJsonBody, new HttpHelper.SuccessCallBack() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				DialogUtils.dismissProcessDialog();
				if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.RESPONSE_CODE_SUCCESS) {
					ToastUtils.showSafeTost(UIUtils.getContext(), "删除成功");
					// Removes the first element equal to the card object, not the element at the
					// bound position.
					mMessageItems.remove(oilCardInfo);
					// When the last card is gone, the activity switches to its empty view and the
					// saved default-card keys are dropped.
					if(mMessageItems.size() == 0) {
						((OilCardManagmentActivity)context).showNoRecod();
						SPUtils.remove(UIUtils.getContext(), "num");
						SPUtils.remove(UIUtils.getContext(), "num_id");
					}
					notifyDataSetChanged();
				} else {
					ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));					
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				DialogUtils.dismissProcessDialog();
				ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));					
			}
		});
	}

}
