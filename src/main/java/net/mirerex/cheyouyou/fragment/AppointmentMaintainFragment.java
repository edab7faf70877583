/*
 * Shows the user's maintenance-appointment records as a paged list with pull-to-refresh and
 * load-more. Both gestures call getData, which posts a page request and, on a reply, publishes
 * either the parsed records or an ErrorMessageDataEvent through EventCenter. The handler
 * registered in setPTR receives these events and drives the refresh header, the load-more footer
 * and the adapter. The fragment fields currentPageNumber, mTotalPage and mActionType connect the
 * request side to that handler. They must be set before the event is posted, because the handler
 * reads them to decide whether to clear the list and whether more pages remain.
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
 * 
 * 预约保养记录
 */
public class AppointmentMaintainFragment extends BaseFragment {
    /**
     * The ListView gets a 20dp spacer header in setPTR, so its positions run one ahead of adapter
     * positions.
     */
    private ListView mMaintainAppointList;
    /**
     * Backing list shared with MyAdapter. Pages are appended to it, and it is cleared only when a
     * pull-down result arrives.
     */
    private List<AppointInfo> mAppointInfoList;
    private MyAdapter mAppointMaintainAdapter;
    /**
     * Last page loaded, 1-based. Load-more requests the next page; a non-empty refresh resets this
     * to 1.
     */
    private int currentPageNumber = 1;
    /**
     * Overwritten by parseJson on every successful parse. The event handler compares it with
     * currentPageNumber to decide whether the footer still offers more.
     */
    private int mTotalPage = 1;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer mLoadMoreContainer;
    /**
     * Gesture of the latest successful reply, PULL_DOWN or PULL_UP. The list event handler reads
     * it to decide between replacing and appending.
     */
    private int mActionType;
    private LinearLayout mRequestInfo;
    private LinearLayout mNoRecord;
    private ImageButton mRetry;

    @Override
    protected View initView(LayoutInflater inflater) {
        View v = View.inflate(getActivity(), R.layout.fragment_maintain_appointment, null);
        mMaintainAppointList = (ListView) v.findViewById(R.id.maintain_appointment_list);
        mRequestInfo = (LinearLayout) v.findViewById(R.id.request_info);
        mNoRecord = (LinearLayout) v.findViewById(R.id.no_record);
        mRetry = (ImageButton) v.findViewById(R.id.retry);
        // The list and adapter exist before setPTR runs, because setPTR attaches the adapter and
        // may start a refresh.
        mAppointInfoList = new ArrayList<AppointInfo>();
        mAppointMaintainAdapter = new MyAdapter();
        setPTR(v);
        return v;
    }

    private void setPTR(View v) {
        mPtrFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.load_more_list_view_ptr_frame);
        mLoadMoreContainer = (LoadMoreListViewContainer) v.findViewById(R.id.load_more_list_view_container);
        // The header settings are tuned so a release after pulling 1.2 times the header height
        // triggers a refresh. The header then stays visible until refreshComplete is called.
        mPtrFrameLayout.setResistance(2);
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrameLayout.setDurationToClose(200);
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        mPtrFrameLayout.setPullToRefresh(false);
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);

        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getData(1, Config.PULL_DOWN);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list is scrolled to the top, so it can't be
                // pulled down mid-scroll.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMaintainAppointList, header);
            }
        });
        View headerMarginView = new View(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                LocalDisplay.dp2px(20));
        headerMarginView.setLayoutParams(params);
        // The spacer header is added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        mMaintainAppointList.addHeaderView(headerMarginView);
        mMaintainAppointList.setAdapter(mAppointMaintainAdapter);
        final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) v
                .findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Requests the page after the last one loaded. For example, after pages 1 and 2
                // this asks for page 3, and currentPageNumber moves to 3 only if that page comes
                // back non-empty.
                getData(currentPageNumber + 1, Config.PULL_UP);
            }
        });
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
             // Runs for each posted page of records. It closes the refresh header and tells the
             // footer whether this page was empty and whether more remain. For example, with
             // currentPageNumber 3 and mTotalPage 3 the footer reports no more.
             public void onEvent(List<AppointInfo> list) {
                     mPtrFrameLayout.refreshComplete();
                     loadMoreListViewContainer.loadMoreFinish(list.size() == 0, currentPageNumber < mTotalPage);
                     // A refresh replaces the old records rather than appending to them, so the
                     // list is cleared before updateData adds the new page.
                     if(mActionType == Config.PULL_DOWN){
                         loadMoreListViewContainer.removeFooterView();
                         mAppointInfoList.clear();
                     }
                     mAppointMaintainAdapter.updateData(list);
                     mAppointMaintainAdapter.notifyDataSetChanged();
                     mLoadMoreContainer.setVisibility(View.VISIBLE);
             }

             // errType carries the gesture that failed. A failed refresh shows a toast and closes
             // the header; a failed load-more shows the message in the footer.
             public void onEvent(ErrorMessageDataEvent msg) {
                 if (msg.errType == Config.PULL_DOWN) {
                     ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.ptr_fail));
                     mPtrFrameLayout.refreshComplete();
                 } else {
                     loadMoreListViewContainer.loadMoreError(0, msg.errInfo);
                 }
            }
        }).tryToRegisterIfNot();
        // Posting the auto-refresh lets it run after the views are attached and laid out. The
        // first page is then loaded through the same onRefreshBegin path as a manual pull.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 0);
    }

    private void getData(final int pageNum, final int actionType) {
        // Turns on encryption of the request and of the response before sending; parseJson
        // decrypts the reply with JsonUtils.deEncryptJson.
        HttpHelper.setRequestEncrypt(true);
        HttpHelper.setResponseEncrypt(true);
        String token = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        // Asks for 10 records per page with status "1". The page number is sent as a string.
        JSONObject requestJsonBody = JsonUtils.makeJson("token", token, "status", "1", "page_size", "10", "page_num",
                pageNum + "");
        HttpHelper.sendPost("upKeeperRecord", requestJsonBody,
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        String result = responseResult.result;
                        int headStatusCode = JsonUtils.getHeadStatusCode(result);
                        if (Config.RESPONSE_CODE_SUCCESS == headStatusCode) {
                            // 取msg,body以及其info
                            List<AppointInfo> newData = parseJson(result);
                            // Set before posting, because the list event handler reads mActionType
                            // synchronously to choose between replace and append.
                            mActionType = actionType;
                            if (null != newData && newData.size() > 0) {
                                if (actionType == Config.PULL_UP) {
                                    currentPageNumber++;
                                } else {
                                    currentPageNumber = 1;
                                }
                                EventCenter.getInstance().post(newData);
                            }else{
                                // An empty first page on refresh hides the whole list area and
                                // shows the no-record view instead; an empty load-more page is
                                // posted as it is, which ends the loading footer.
                                if (actionType == Config.PULL_DOWN) {
                                    mPtrFrameLayout.setVisibility(View.GONE);
                                    mNoRecord.setVisibility(View.VISIBLE);
                                } else {
                                    EventCenter.getInstance().post(newData);
                                }
                            }
                        } else if (Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE == headStatusCode) {
                            // An expired token opens the confirm dialog and also posts an error
                            // event, so the header or footer stops its loading state.
                            DialogUtils.showConfrimDialog(getActivity());
                            EventCenter.getInstance().post(new ErrorMessageDataEvent(JsonUtils.getMsg(result), actionType));
                        } else {
                            // 返回提示信息
                            ToastUtils.showSafeTost(getActivity(), JsonUtils.getMsg(result));
                            EventCenter.getInstance().post(new ErrorMessageDataEvent(JsonUtils.getMsg(result), actionType));
                        }
                    }
                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // A transport failure is reported with a fixed message and the request's
                        // gesture, and handled like a server error.
                        EventCenter.getInstance().post(new ErrorMessageDataEvent("网络错误", actionType));
                    }
                });
    }

    /**
     * Reads total_page into mTotalPage and maps each body.info item to an AppointInfo. The mileage
     * gets a 公里 suffix, so "5000" becomes "5000公里". On a JSONException the records parsed so far
     * are returned. If total_page or info is missing, that is an empty list and mTotalPage keeps
     * its previous value.
     */
    protected List<AppointInfo> parseJson(String result) {
        AppointInfo appointInfo = null;
        List<AppointInfo> list = new ArrayList<AppointInfo>();
        JSONObject bodyJson = JsonUtils.deEncryptJson(result);
        try {
            mTotalPage = Integer.parseInt(bodyJson.getJSONObject("body").getString("total_page"));
            JSONArray infoArray = bodyJson.getJSONObject("body").getJSONArray("info");
            for (int i = 0; i < infoArray.length(); i++) {
                JSONObject infoJson = infoArray.getJSONObject(i);
                appointInfo = new AppointInfo();
                appointInfo.setArriveTime(infoJson.getString("ARRVICE_TIME"));
                appointInfo.setAddTime(infoJson.getString("ADD_TIME"));
                appointInfo.setShopName(infoJson.getString("U_COMPANY_NAME"));
                appointInfo.setStatus(infoJson.getString("STATUS"));
                appointInfo.setMiles(infoJson.getString("KM") + "公里");
                list.add(appointInfo);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Adapter over the fragment's mAppointInfoList. Its row positions are adapter positions, which
     * the ListView offsets for the spacer header.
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
            // The row position doubles as its id; no stable ids come from the server data.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. Its child views are
            // cached in a ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_record_card, null);
                holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
                holder.arriveTime = (TextView) convertView.findViewById(R.id.arrive_time);
                holder.miles = (TextView) convertView.findViewById(R.id.miles);
                holder.addTime = (TextView) convertView.findViewById(R.id.add_time);
                holder.statusColor = (TextView) convertView.findViewById(R.id.status_color);
                holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AppointInfo info = (AppointInfo) getItem(position);
            holder.shopName.setText(info.getShopName());
            holder.arriveTime.setText(info.getArriveTime());
            holder.miles.setText(info.getMiles());
            holder.addTime.setText(info.getAddTime());
            // Maps status codes "0" to "4" to a colour and a label. Any other value leaves both
            // status views as they were.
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

        /**
         * Appends the page and notifies the list. Clearing for a refresh is done by the event
         * handler before this call.
         */
        public void updateData(List<AppointInfo> newData) {
            mAppointInfoList.addAll(newData);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's child views, stored as the row view's tag by getView.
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
