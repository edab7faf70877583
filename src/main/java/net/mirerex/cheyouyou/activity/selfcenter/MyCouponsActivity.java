/*
 * Shows the user's coupons ten per page and lets a coupon be claimed with a delivery address.
 * onCreate wires the list, its load-more footer and a handler that asks for the page after
 * mPageNumber, then loads page 1. Each successful answer is parsed, passed to the adapter, and
 * reported to the container with whether more pages remain. A claim returns through
 * onActivityResult with request code 1 and an "address_info" extra. The coupon is read back from
 * the adapter and posted to "couponsOrders", and it is marked used on success.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.adapter.MyCouponsAdapter;
import net.mirerex.cheyouyou.domain.AddressInfo;
import net.mirerex.cheyouyou.domain.CouponsInfo;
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
 * 我的优惠券：分页列表，领取时选择收货地址
 */
public class MyCouponsActivity extends BaseActivity {

    private MyCouponsAdapter mAdapter;
    /**
     * Gets loadMoreFinish or loadMoreError after every page request, so its footer always leaves
     * the loading state except on a JSON error.
     */
    private LoadMoreListViewContainer mLoadMoreContainer;
    // Last page loaded.
    private int mPageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        ((TextView) findViewById(R.id.title_text)).setText("我的优惠券");
        findViewById(R.id.title_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.coupons_List);
        mAdapter = new MyCouponsAdapter(this, new ArrayList<CouponsInfo>());
        list.setAdapter(mAdapter);
        // The cast needs coupons_List to sit directly inside a LoadMoreListViewContainer in the
        // layout.
        mLoadMoreContainer = (LoadMoreListViewContainer) list.getParent();
        mLoadMoreContainer.useDefaultFooter();
        mLoadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Asks for the page after the last one that loaded; if page 2 failed, mPageNumber
                // is still 1 and page 2 is asked for again.
                getData(mPageNumber + 1);
            }
        });
        getData(1);
    }

    /**
     * pageNum is final so the callback can record it; it is sent as text, with the page size fixed
     * at "10".
     */
    private void getData(final int pageNum) {
        HttpHelper.sendPost("myCoupons", JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""),
                "page_num", pageNum + "", "page_size", "10"), new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                if (200 == statusCode) {
                    try {
                        JSONObject body = JsonUtils.deEncryptJson(responseResult.result).getJSONObject("body");
                        List<CouponsInfo> newData = parseJson(body.getJSONArray("info"));
                        // Recorded only after the body and every row parsed, so a JSON error
                        // leaves the page counter unchanged.
                        mPageNumber = pageNum;
                        mAdapter.updateData(newData);
                        // The first argument reports an empty page and the second whether more
                        // pages exist. With total_page "3", page 2 passes true and page 3 passes
                        // false, which ends load-more.
                        mLoadMoreContainer.loadMoreFinish(newData.isEmpty(),
                                pageNum < Integer.parseInt(body.getString("total_page")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (417 == statusCode) {
                    DialogUtils.showConfrimDialog(MyCouponsActivity.this);
                } else {
                    // Any status other than 200 or 417 puts the server's message in the footer as
                    // a load error.
                    mLoadMoreContainer.loadMoreError(0, JsonUtils.getMsg(responseResult.result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                mLoadMoreContainer.loadMoreError(0, "网络错误");
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
            }
        });
    }

    /**
     * Maps each row of "info" onto a CouponsInfo. getString throws if any listed key is missing,
     * so one incomplete row fails the whole page.
     */
    private List<CouponsInfo> parseJson(JSONArray info) throws JSONException {
        List<CouponsInfo> list = new ArrayList<CouponsInfo>();
        for (int i = 0; i < info.length(); i++) {
            JSONObject row = info.getJSONObject(i);
            CouponsInfo coupon = new CouponsInfo();
            coupon.setCouponsId(row.getString("C_ID"));
            coupon.setCouponsName(row.getString("C_NAME"));
            coupon.setCouponsContent(row.getString("C_CONTENT"));
            coupon.setNumber(row.getString("C_NUMBER"));
            coupon.setUub(row.getString("C_UUB"));
            coupon.setStartTime(row.getString("C_START_TIME"));
            coupon.setEndTime(row.getString("C_END_TIME"));
            coupon.setUsed(row.getString("C_STATUS"));
            coupon.setGoodsId(row.getString("C_GOODS_ID"));
            list.add(coupon);
        }
        return list;
    }

    /**
     * The address picked for the coupon whose "领取" was clicked claims that coupon.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 carrying an address is handled; any other answer is ignored.
        if (requestCode != 1 || data == null || data.getSerializableExtra("address_info") == null) {
            return;
        }
        // The adapter is asked which coupon was chosen, so it must still hold that coupon when the
        // address comes back.
        final CouponsInfo coupon = mAdapter.getCouponsInfo();
        AddressInfo address = (AddressInfo) data.getSerializableExtra("address_info");
        DialogUtils.showProcessDialog(this, "正在领取...");
        // The claim sends the coupon id, the chosen address id and the coupon's uub value together
        // with the saved token.
        HttpHelper.sendPost("couponsOrders", JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""),
                "cId", coupon.getCouponsId(), "addressId", address.getId(), "uub", coupon.getUub()),
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        DialogUtils.dismissProcessDialog();
                        int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                        if (200 == statusCode) {
                            // Marks the coupon used in place and redraws the list rather than
                            // reloading pages.
                            coupon.setUsed(true);
                            mAdapter.notifyDataSetChanged();
                            ToastUtils.showSafeTost(UIUtils.getContext(), "领取成功");
                        } else if (417 == statusCode) {
                            DialogUtils.showConfrimDialog(MyCouponsActivity.this);
                        } else {
                            ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                        }
                    }
                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        DialogUtils.dismissProcessDialog();
                        ToastUtils.showSafeTost(UIUtils.getContext(),
                                UIUtils.getResource().getString(R.string.net_problem));
                    }
                });
    }
}
