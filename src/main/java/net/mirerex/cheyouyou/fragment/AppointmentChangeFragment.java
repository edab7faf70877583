/*
 * Shows a paged list of appointment records with pull-to-refresh and load-more, starting with an
 * automatic refresh after setup. Each refresh or load-more calls getData, which posts an encrypted
 * request, parses a successful reply with parseJson and publishes the page through EventCenter.
 * The handler registered in setPTR receives the page, closes the header or footer, clears the
 * shared list on a refresh and appends the page through the adapter. Failures take the same route
 * as ErrorMessageDataEvent carrying the action type, and paging state lives in currentPageNumber
 * and mTotalPage.
 */
package net.mirerex.cheyouyou.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.ErrorMessageDataEvent;
import net.mirerex.cheyouyou.event.EventCenter;
import net.mirerex.cheyouyou.event.SimpleEventHandler;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约变更的fragment
 */
public class AppointmentChangeFragment extends BaseFragment {

	private ListView mAppointChangeOilList;
	private MyAdapter mAppointChangeAdapter;
	private List<AppointInfo> mAppointInfoList;
	private ProgressBar mProgressBar;
	private LinearLayout mRequestInfo;
	private LinearLayout mNoRecord;
	private ImageButton mRetry;
	// 下拉和上拉
	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer mLoadMoreContainer;
	/**
	 * The last page shown. It is raised only after a non-empty load-more page and reset to 1 after
	 * a non-empty refresh, so a failed or empty request leaves it unchanged.
	 */
	private int currentPageNumber = 1;
	/**
	 * Replaced by parseJson from body.total_page on every parsed reply; together with
	 * currentPageNumber it tells the footer whether more pages remain.
	 */
	private int mTotalPage = 1;
	// 1为加载更多，2为下拉刷新
	private int mActionType;

	@Override
	protected View initView(LayoutInflater inflater) {
		// 加载预约信息的视图
		View v = View.inflate(getActivity(),
				R.layout.fragment_appointment_change_oil, null);

		mAppointChangeOilList = (ListView) v
				.findViewById(R.id.appointment_change_list);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		mRequestInfo = (LinearLayout) v.findViewById(R.id.request_info);
		// 当没有预约记录时的显示
		mNoRecord = (LinearLayout) v.findViewById(R.id.no_record);
		mRetry = (ImageButton) v.findViewById(R.id.retry);

		// Backing list shared by the adapter and the event handler; it must exist before the
		// adapter is attached in setPTR.
		mAppointInfoList = new ArrayList<AppointInfo>();
		mAppointChangeAdapter = new MyAdapter();

		// Must run after the adapter is created, because setPTR attaches mAppointChangeAdapter to
		// the list.
		setPTR(v);

		return v;
	}

	/**
	 * 下拉刷新上拉加载的设置
	 * 
	 * @param v
	 */
	private void setPTR(View v) {
		// 下拉刷新
		mPtrFrameLayout = (PtrClassicFrameLayout) v
				.findViewById(R.id.load_more_list_view_ptr_frame);
		mLoadMoreContainer = (LoadMoreListViewContainer) v
				.findViewById(R.id.load_more_list_view_container);

		// the resistance when the view been pulled, default value is 1.7,
		mPtrFrameLayout.setResistance(2f);

		// 这个值是view高度的1.2倍，就可以触发刷新的动作
		mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);

		// 松开刷新时，回弹到指定高度的beautify duration, default value is 200
		mPtrFrameLayout.setDurationToClose(200);

		// pull to refresh style anim's duration, default value is 1000
		mPtrFrameLayout.setDurationToCloseHeader(1000);

		// 松开后才触发刷新
		mPtrFrameLayout.setPullToRefresh(false);

		// 刷新时保持头部显示
		mPtrFrameLayout.setKeepHeaderWhenRefresh(true);

		// 记录上次更新时间
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);

		// 下拉刷新的监听器，目前只有顶部是下拉刷新
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Pulling starts a refresh only when the list itself is scrolled to its top, not
				// when the given content view is.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mAppointChangeOilList, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh always asks for page 1; the page counter is reset only when that page
				// comes back non-empty.
				getData(1, Config.PULL_DOWN);
			}
		});

		// 列表顶部的间隔头
		View headerMarginView = new View(getActivity());
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
		// Added before setAdapter, the order older ListView versions require; it puts a 20dp gap
		// above the first row.
		mAppointChangeOilList.addHeaderView(headerMarginView);

		mAppointChangeOilList.setAdapter(mAppointChangeAdapter);

		// 上拉加载
		final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) v
				.findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter();
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Requests the page after the current one; if that request fails the counter is
				// not advanced, so the next attempt asks for the same page.
				getData(currentPageNumber + 1, Config.PULL_UP);
			}
		});

		// 刷新完成后的事件绑定
		EventCenter
				.bindContainerAndHandler(this,
						new SimpleEventHandler() {
							// EventCenter picks this method by the posted list type.
							// loadMoreFinish receives (page empty, more pages left): with
							// currentPageNumber 2 and mTotalPage 3 the footer still offers more,
							// and at 3 of 3 it does not. On a refresh the old rows are cleared
							// before the new page is appended, so only page 1 is shown.
							public void onEvent(List<AppointInfo> newData) {
								mPtrFrameLayout.refreshComplete();
								loadMoreListViewContainer.loadMoreFinish(
										newData.size() == 0,
										currentPageNumber < mTotalPage);

								if (mActionType == Config.PULL_DOWN) {
									loadMoreListViewContainer.removeFooterView();
									mAppointInfoList.clear();
								}
								mAppointChangeAdapter.updateData(newData);
								mAppointChangeAdapter.notifyDataSetChanged();
								mLoadMoreContainer.setVisibility(View.VISIBLE);
							};

							// errType holds the action type from getData: a failed refresh shows a
							// toast and closes the header, while any other failure puts the footer
							// into its error state with code 0 and the message.
							public void onEvent(ErrorMessageDataEvent msg) {
								if (msg.errType == Config.PULL_DOWN) {
									ToastUtils.showSafeTost(
											UIUtils.getContext(), UIUtils
													.getResource().getString(
															R.string.ptr_fail));
									mPtrFrameLayout.refreshComplete();
								} else {
									loadMoreListViewContainer.loadMoreError(0,
											msg.errInfo);
								}
							}
						}).tryToRegisterIfNot();

		// 首次进入时自动刷新
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Posted rather than run at once so it executes after initView has returned;
				// autoRefresh then starts the refresh that leads to onRefreshBegin and page 1.
				mPtrFrameLayout.autoRefresh(false);
			}
		}, 0);
	}

	/**
	 * 向服务器请求预约信息的json字符串
	 */
	private void getData(int pageNum, final int actionType) {
		// 设置加密解密
		HttpHelper.setRequestEncrypt(true);
		HttpHelper.setResponseEncrypt(true);

		// Asks for 10 records per page with status 2 and the stored token; page 3, for example, is
		// sent as "page_num":"3".
		JSONObject requestJsonBody = JsonUtils.makeJson("token",
				(String) SPUtils.get(UIUtils.getContext(), "token", ""),
				"status", "2", "page_size", "10",
				"page_num", pageNum + "");

		HttpHelper.sendPost("upKeeperRecord", requestJsonBody,
				new HttpHelper.SuccessCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						String result = responseResult.result;

						// 200-请求成功 417-Token鉴权失败
						int headStatusCode = JsonUtils.getHeadStatusCode(result);

						if (Config.RESPONSE_CODE_SUCCESS == headStatusCode) {
							List<AppointInfo> newData = parseJson(result);
							// Set before any post so the list handler knows whether to clear;
							// error events carry their own type instead.
							mActionType = actionType;
							// An empty page on refresh swaps in the no-record view. An empty page
							// on load-more is posted as it is, which ends the loading footer.
							if (null != newData && newData.size() > 0) {
								if (actionType == Config.PULL_UP) {
									currentPageNumber++;
								} else {
									currentPageNumber = 1;
								}
								EventCenter.getInstance().post(newData);
							} else if (actionType == Config.PULL_DOWN) {
								mPtrFrameLayout.setVisibility(View.GONE);
								mNoRecord.setVisibility(View.VISIBLE);
							} else {
								EventCenter.getInstance().post(newData);
							}
						} else if (Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE == headStatusCode) {
							// An expired token opens the confirm dialog and still posts an error,
							// so the header or footer stops loading.
							DialogUtils.showConfrimDialog(getActivity());
							EventCenter.getInstance().post(new ErrorMessageDataEvent(JsonUtils.getMsg(result), actionType));
						} else {
							ToastUtils.showSafeTost(getActivity(),
									JsonUtils.getMsg(result));
							EventCenter.getInstance().post(new ErrorMessageDataEvent(JsonUtils.getMsg(result), actionType));
						}

					}
				}, new HttpHelper.FailureCallBack() {

					// Network failures post a fixed message with the action type and reach the
					// same error handler as server errors.
					@Override
					public void onFailure(HttpException error, String msg) {
						// 错误处理
						EventCenter.getInstance().post(
								new ErrorMessageDataEvent("网络错误", actionType));
					}
				});

	}

	/**
	 * 解析数据
	 * 
	 * @param result
	 * @return
	 */
	protected List<AppointInfo> parseJson(String result) {
		// Never returns null. A JSONException ends parsing and whatever rows were read before it
		// are returned, so a malformed reply gives an empty or partial list.
		List<AppointInfo> list = new ArrayList<AppointInfo>();

		JSONObject bodyJson = JsonUtils.deEncryptJson(result);
		try {
			// Updates mTotalPage as a side effect before any row is read, so the handler's
			// has-more check uses the latest total.
			mTotalPage = Integer.parseInt(bodyJson.getJSONObject("body")
					.getString("total_page"));
			JSONArray infoArray = bodyJson.getJSONObject("body")
					.getJSONArray("info");
			for (int i = 0; i < infoArray.length(); i++) {
				JSONObject infoJson = infoArray.getJSONObject(i);
				AppointInfo info = new AppointInfo();
				// Keys are read exactly as the server sends them; a missing key throws and stops
				// the loop at this row.
				info.setArriveTime(infoJson.getString("ARRVICE_TIME"));
				info.setAddTime(infoJson.getString("ADD_TIME"));
				info.setShopName(infoJson.getString("U_COMPANY_NAME"));
				info.setStatus(infoJson.getString("STATUS"));
				info.setMiles(infoJson.getString("KM"));

				list.add(info);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 自定义的listview的适配器
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAppointInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAppointInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Rows are recycled: a new row has its views looked up once and stored as a tag, and a
			// reused row takes them back from that tag.
			if (null == convertView) {
				holder = new ViewHolder();

				convertView = View.inflate(getActivity(),
						R.layout.item_record_card, null);
				holder.shopName = (TextView) convertView
						.findViewById(R.id.shop_name);
				holder.arriveTime = (TextView) convertView
						.findViewById(R.id.arrive_time);
				holder.miles = (TextView) convertView.findViewById(R.id.miles);
				holder.addTime = (TextView) convertView
						.findViewById(R.id.add_time);

				holder.statusColor = (TextView) convertView
						.findViewById(R.id.status_color);
				holder.statusText = (TextView) convertView
						.findViewById(R.id.status_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AppointInfo info = (AppointInfo) getItem(position);
			holder.shopName.setText(info.getShopName());
			holder.arriveTime.setText(info.getArriveTime());
			holder.miles.setText(info.getMiles() + "公里");
			holder.addTime.setText(info.getAddTime());

			// Status codes 0 to 4 each set a color and a label; any other value changes neither
			// view.
			if ("0".equals(info.getStatus())) {
				holder.statusColor.setBackgroundResource(R.color.unhandle);
				holder.statusText.setText("未处理");
			} else if ("1".equals(info.getStatus())) {
				holder.statusColor.setBackgroundResource(R.color.handle);
				holder.statusText.setText("处理中");
			} else if ("2".equals(info.getStatus())) {
				holder.statusColor.setBackgroundResource(R.color.unarrived);
				holder.statusText.setText("未到店");
			} else if ("3".equals(info.getStatus())) {
				holder.statusColor.setBackgroundResource(R.color.arrived);
				holder.statusText.setText("已到店");
			} else if ("4".equals(info.getStatus())) {
				holder.statusColor.setBackgroundResource(R.color.cancel);
				holder.statusText.setText("已取消");
			}
			return convertView;
		}

		public void updateData(List<AppointInfo> newData) {
			// Always appends. The refresh path clears the list before calling this, so replacing
			// the rows is up to the caller.
			mAppointInfoList.addAll(newData);
			notifyDataSetChanged();
		}
	}

	/**
	 * 列表中每项的视图保存对象
	 */
	public class ViewHolder {
		TextView shopName;
		TextView arriveTime;
		TextView miles;
		TextView addTime;
		TextView statusColor;
		TextView statusText;
	}
}
