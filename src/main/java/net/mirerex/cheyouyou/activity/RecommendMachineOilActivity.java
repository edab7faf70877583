/*
 * Shows engine oil products for the user's saved car type in a pull-to-refresh, paged list, and
 * lets the user pick another car type. initView reads the stored car through SPUtils and, when
 * brand, model and displacement text are all present, calls setPTR, which wires the list and
 * starts a refresh. Each refresh or load-more goes through getGoods, which posts the buyoil
 * request, stores the parsed lists and page counters in fields, then posts a MachineListBean or
 * ErrorMessageDataEvent to EventCenter. The handler registered in setPTR reads those fields to
 * update the adapter and the loading widgets. A car chosen on the selection screen comes back
 * through onActivityResult, which may report it to the server in setCarType and reloads the list.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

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
import net.mirerex.cheyouyou.adapter.SelectedMachineOilDetailAdapter;
import net.mirerex.cheyouyou.domain.BrandGoodsModel;
import net.mirerex.cheyouyou.domain.ErrorMessageDataEvent;
import net.mirerex.cheyouyou.domain.MachineListBean;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.event.EventCenter;
import net.mirerex.cheyouyou.event.SimpleEventHandler;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.GsonUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendMachineOilActivity extends BaseActivity {

    private TextView mTitleText;
    private ImageView mBack;
    private ImageView mCarIcon;
    private TextView mCarTypeName;
    private TextView mOilVolume;
    private ListView mRecommentList;
    private LinearLayout mRequestInfo;
    private ImageButton mRetry;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer mLoadMoreContainer;
    private Intent mIntent;
    private SelectedMachineOilDetailAdapter mMachineOilDetailAdapter;
    private List<BrandGoodsModel.BrandGoodsInfo> mRecommentGoodsInfoList;//商家推荐品牌集合
    private List<BrandGoodsModel.BrandGoodsInfo> mMoreRecommentGoodsInfoList;//其他品牌集合
    /**
     * Null until setPTR's first run; setPTR uses it as the marker that the list header, adapter,
     * footer and event handler are already wired.
     */
    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * Last page loaded with results; load-more asks for the page after it, and a refresh resets it
     * to 1.
     */
    private int currentPageNumber = 1;// 当前页号
    /**
     * Parsed from each response's total_page; load-more stays on while currentPageNumber is below
     * it.
     */
    private int mTotalPage = 1;//总页数
    /**
     * Sent as car_type in every buyoil request; loaded from SP car_model_id and replaced by each
     * car selection.
     */
    private String mCarTypeId;
    /**
     * Copied from getGoods' actionType before an event is posted, so the event handler can tell a
     * refresh from a load-more.
     */
    private int mActionType;
    private boolean isFirstSetCarType = false;//记录用户为尚未选择的车型时是否第一次选择车型
    private String carTypeInfo = null;//车型信息
    /**
     * This and mCarType hold the last selected brand and model with two trailing spaces;
     * setCarType trims them before saving.
     */
    private String mCarBrandname;//车品牌
    private String mCarType;//车型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    private void initView() {
        setContentView(R.layout.activity_recommned_machine_oil);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText("购买机油");
        mTitleText.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mCarIcon = (ImageView) findViewById(R.id.icon_car);
        mCarTypeName = (TextView) findViewById(R.id.car_type);
        mOilVolume = (TextView) findViewById(R.id.oil_volume);
        mRecommentList = (ListView) findViewById(R.id.recomment_list);
        mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
        mRetry = (ImageButton) findViewById(R.id.retry);
        // An empty id makes getGoods send nothing, so the list stays empty until a car type is
        // chosen.
        mCarTypeId = (String) SPUtils.get(this, "car_model_id", "");

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecommentGoodsInfoList = new ArrayList<>();
        mMoreRecommentGoodsInfoList = new ArrayList<>();
        // The adapter starts with these two empty lists. Later pages reach it through updateData,
        // because getGoods replaces the field references instead of filling these lists.
        mMachineOilDetailAdapter = new SelectedMachineOilDetailAdapter(this,
                mRecommentGoodsInfoList, mMoreRecommentGoodsInfoList);

        // 从SP取出用户选择的车型
        String carBrandName = (String) SPUtils.get(this, "car_brand", "");
        String carModeName = (String) SPUtils.get(this, "car_model", "");
        String carPaiLiang = (String) SPUtils.get(this, "car_pailiang", "");
        // All three stored values are needed; if any is empty, the oil volume and the list stay
        // hidden and selectCarType treats the next pick as the first.
        if (TextUtils.isEmpty(carBrandName) || TextUtils.isEmpty(carModeName) || TextUtils.isEmpty(carPaiLiang)) {
            mOilVolume.setVisibility(View.GONE);
            // The frame is looked up here too, so onActivityResult can make it visible without a
            // null reference.
            mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
            mPtrFrameLayout.setVisibility(View.GONE);
        } else {
            // Example: brand A, model B and displacement 1.6 show as "A B 1.6"; onActivityResult
            // joins the same parts with two spaces.
            carTypeInfo = carBrandName + " " + carModeName + " " + carPaiLiang;
            mCarTypeName.setText(carTypeInfo);
            mCarIcon.setImageResource(R.drawable.icon_car_car_type_selected);
            mOilVolume.setVisibility(View.VISIBLE);
            setPTR();//设置PTR
        }

    }

    /**
     * Called from initView and again after each car type selection in onActivityResult; the list
     * is set up on the first call only.
     */
    private void setPTR() {
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setVisibility(View.VISIBLE);

        mLoadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        // 设置下拉阻尼
        mPtrFrameLayout.setResistance(2.0f);
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrameLayout.setDurationToClose(200);
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts on release once the pull passes 1.2 times
        // the header height, not during the pull.
        mPtrFrameLayout.setPullToRefresh(false);
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        // A new handler is set on every call and always asks for page 1 as a PULL_DOWN, so a
        // refresh after a new selection uses the updated mCarTypeId.
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the list can't scroll further up, so a pull inside
                // a scrolled list scrolls it instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRecommentList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getGoods(1, Config.PULL_DOWN);
            }
        });
        // 再次选择车型时列表、加载更多和事件处理都已设置好，只需重新刷新
        if (loadMoreListViewContainer == null) {
            // A blank 20dp list header adds top spacing that scrolls with the rows.
            View headerMarginView = new View(this);
            headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));

            mRecommentList.addHeaderView(headerMarginView);
            mRecommentList.setAdapter(mMachineOilDetailAdapter);
            loadMoreListViewContainer = mLoadMoreContainer;
            loadMoreListViewContainer.useDefaultFooter();
            loadMoreListViewContainer
                    .setLoadMoreHandler(new LoadMoreHandler() {
                        @Override
                        public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                            // currentPageNumber advances only when getGoods gets a non-empty page,
                            // so after a failed or empty load-more the same next page is requested
                            // again.
                            getGoods(currentPageNumber + 1, Config.PULL_UP);
                        }
                    });

            // The two onEvent methods receive events by their type; tryToRegisterIfNot registers
            // the handler for this activity only if it isn't already, and the null check above
            // keeps it to one handler.
            EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
                public void onEvent(MachineListBean machineList) {
                    List<BrandGoodsModel.BrandGoodsInfo> recomment = machineList.mRecommentGoodsInfoList;
                    List<BrandGoodsModel.BrandGoodsInfo> more = machineList.mMoreRecommentGoodsInfoList;
                    mPtrFrameLayout.refreshComplete();
                    // First argument says whether the page was empty, second whether more pages
                    // remain: with total_page 3, loading page 2 leaves currentPageNumber at 2, so
                    // 2 < 3 keeps load-more on; after page 3 it turns off.
                    loadMoreListViewContainer.loadMoreFinish(
                            (recomment.size() + more.size()) == 0, currentPageNumber < mTotalPage);

                    // mActionType was set in getGoods just before the event was posted. For a
                    // refresh, the old rows are dropped so page 1 replaces the list instead of being
                    // appended to it.
                    if (mActionType == Config.PULL_DOWN) {
                        // 若下拉刷新：清空数据
                        loadMoreListViewContainer.removeFooterView();
                        mMachineOilDetailAdapter.getAllGoodsInfoList().clear();
                        mMachineOilDetailAdapter.getRecommentGoodsInfoList().clear();
                        mMachineOilDetailAdapter.getMoreRecommentGoodsInfoList().clear();
                    }
                    // 更新数据
                    mMachineOilDetailAdapter.updateData(
                            mRecommentGoodsInfoList, mMoreRecommentGoodsInfoList);
                    mLoadMoreContainer.setVisibility(View.VISIBLE);
                }

                // A failed refresh shows a toast and closes the header; a failed load-more shows
                // errInfo in the footer instead.
                public void onEvent(ErrorMessageDataEvent msg) {
                    if (msg.errType == Config.PULL_DOWN) {
                        ToastUtils.showSafeTost(UIUtils.getContext(),
                                UIUtils.getResource().getString(R.string.ptr_fail));
                        mPtrFrameLayout.refreshComplete();
                    } else loadMoreListViewContainer.loadMoreError(0, msg.errInfo);
                }
            }).tryToRegisterIfNot();
        }

        // 第一次自动刷新
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 0);
    }

    private void getGoods(final int pageNum, final int actionType) {
        if (!TextUtils.isEmpty(mCarTypeId)) {
            // 根据车型ID请求数据
            JSONObject requestJsonBody = JsonUtils.makeJson("car_type", mCarTypeId,
                    "page_num", pageNum + "", "page_size", 10 + "");

            HttpHelper.sendPost("buyoil", requestJsonBody, new HttpHelper.SuccessCallBack() {
                @Override
                public void onSuccess(ResponseInfo<String> responseResult) {
                    String result = responseResult.result;
                    // The status code is read from the raw response text; the body is decrypted
                    // separately below.
                    int headStatusCode = JsonUtils.getHeadStatusCode(result);
                    if (headStatusCode == Config.RESPONSE_CODE_SUCCESS) {
                        try {
                            // body.count is shown as litres per service and saved under
                            // oil_volume; a JSONException here is only logged, and the goods are
                            // still parsed.
                            String oilVolume = JsonUtils.deEncryptJson(result).getJSONObject("body").getString("count");
                            mOilVolume.setText("每次保养需要润滑油" + oilVolume + "L");
                            SPUtils.put(UIUtils.getContext(), "oil_volume", oilVolume);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        BrandGoodsModel brandGoodsModel = parseJson(JsonUtils.
                                deEncryptJson(responseResult.result));
                        // The fields are replaced by the new page's lists, which the event handler
                        // then passes to the adapter.
                        mRecommentGoodsInfoList = brandGoodsModel.body.goodsinfo;
                        mMoreRecommentGoodsInfoList = brandGoodsModel.body.goodsall.list;
                        // total_page arrives as a string and is parsed on every success, so the
                        // page limit follows the latest reply.
                        mTotalPage = Integer.parseInt(brandGoodsModel.body.goodsall.total_page);

                        // 记录是下拉刷新操作还是加载更多操作
                        mActionType = actionType;

                        // 判断数据是否存在
                        if (brandGoodsModel == null || mRecommentGoodsInfoList.size() <= 0 &&
                                mMoreRecommentGoodsInfoList.size() <= 0) {
                            // An empty refresh or first load hides the whole list. An empty
                            // load-more posts the empty page, which ends the loading footer, and
                            // leaves the page number unchanged.
                            if (actionType == Config.PULL_DOWN) {
                                // 如果是下拉刷新或者第一次访问请求的数据是空，则隐藏列表
                                mPtrFrameLayout.setVisibility(View.GONE);
                            } else {
                                EventCenter.getInstance().post(new MachineListBean
                                        (mRecommentGoodsInfoList, mMoreRecommentGoodsInfoList));
                            }
                        } else {// 返回数据有效
                            // 加载更多成功
                            if (actionType == Config.PULL_UP) {

                                // Example: with page 2 shown, currentPageNumber is 2, onLoadMore
                                // asked for 3, and this success moves it to 3.
                                currentPageNumber++;
                            } else {
                                // 第一次进入、下拉刷新
                                currentPageNumber = 1;
                            }
                            EventCenter.getInstance().post(new MachineListBean
                                    (mRecommentGoodsInfoList, mMoreRecommentGoodsInfoList));
                        }
                    } else if (Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE == headStatusCode) {
                        // An expired token opens the DialogUtils confirm dialog, and the error
                        // event still goes out so the header or footer stops loading.
                        DialogUtils.showConfrimDialog(RecommendMachineOilActivity.this);
                        EventCenter.getInstance().post(new ErrorMessageDataEvent(JsonUtils.getMsg(result), actionType));
                    } else {
                        // Any other status code shows the server message and posts the same error
                        // event.
                        ToastUtils.showSafeTost(RecommendMachineOilActivity.this, JsonUtils.getMsg(result));
                        EventCenter.getInstance().post(new ErrorMessageDataEvent(JsonUtils.getMsg(result), actionType));
                    }
                }
            }, new HttpHelper.FailureCallBack() {
                @Override
                public void onFailure(HttpException e, String msg) {
                    // A network failure reports a fixed message through the same event, so both
                    // loading modes still end in the handler.
                    EventCenter.getInstance().post(new ErrorMessageDataEvent("网络错误", actionType));
                }
            });
        }
    }

    /**
     * Turns the decrypted JSON object back into text so Gson can map it onto BrandGoodsModel.
     */
    protected BrandGoodsModel parseJson(JSONObject result) {
        return GsonUtils.fromJson(result.toString(), BrandGoodsModel.class);
    }

    /**
     * Has the public single-View signature that layout onClick attributes use; the list footer is
     * removed before the selection screen opens.
     */
    public void selectCarType(View view) {
        if (loadMoreListViewContainer != null)
            loadMoreListViewContainer.removeFooterView();

        // A hidden oil volume means initView found no stored car, so this pick is marked as the
        // first.
        if (mOilVolume.getVisibility() == View.GONE) isFirstSetCarType = true;
        mIntent = new Intent(this, SelectCarTypeBrandActivity.class);
        // Request code 1; onActivityResult does not check it.
        startActivityForResult(mIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a returned Intent triggers the update; resultCode is not checked, so any result
        // that carries data is applied.
        if (data != null) {
            if (isFirstSetCarType) {
                // setCarType's callback reads mCarType, mCarBrandname and mCarTypeId when the
                // response arrives, not as arguments.
                setCarType(data.getIntExtra("car_model_id", 0) + "");
            }
            mCarBrandname = data.getStringExtra("car_brand") + "  ";
            mCarType = data.getStringExtra("car_model") + "  ";
            // The result must carry a pailiang_info extra, because it is dereferenced without a
            // check.
            PaiLiangInfo paiLiangInfo = (PaiLiangInfo) data.getSerializableExtra("pailiang_info");
            carTypeInfo = data.getStringExtra("car_brand") + "  "
                    + data.getStringExtra("car_model") + "  "
                    + paiLiangInfo.getPailiang();
            // A missing car_model_id extra gives "0", which is non-empty, so getGoods still sends
            // it.
            mCarTypeId = data.getIntExtra("car_model_id", 0) + "";

            mCarTypeName.setText(carTypeInfo);
            mCarIcon.setImageResource(R.drawable.icon_car_car_type_selected);
            mOilVolume.setVisibility(View.VISIBLE);
            mPtrFrameLayout.setVisibility(View.VISIBLE);
            // On repeat calls setPTR skips the one-time list setup and only refreshes with the new
            // mCarTypeId.
            setPTR();
        }
    }

    /**
     * Runs only with a stored token; it sends the chosen id as cartype to checkcartype and, on
     * success, saves brand, model, id and the server's M_PAILIANG value to SP so that initView
     * restores this car next time. Failures are ignored and nothing is saved.
     */
    private void setCarType(String carTypeId) {
        String token = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        if (!TextUtils.isEmpty(token)) {
            JSONObject requestJsonBody = JsonUtils.makeJson("token", token, "cartype", carTypeId);
            HttpHelper.sendPost("checkcartype", requestJsonBody, new HttpHelper.SuccessCallBack() {
                @Override
                public void onSuccess(ResponseInfo<String> responseResult) {
                    try {
                        JSONObject jsonObject = JsonUtils.deEncryptJson(responseResult.result);
                        JSONObject body = jsonObject.getJSONObject("body");
                        String paiLiang = body.getString("M_PAILIANG");
                        SPUtils.put(UIUtils.getContext(), "car_model", mCarType.trim());
                        SPUtils.put(UIUtils.getContext(), "car_brand", mCarBrandname.trim());
                        SPUtils.put(UIUtils.getContext(), "car_model_id", mCarTypeId.trim());
                        SPUtils.put(UIUtils.getContext(), "car_pailiang", paiLiang.trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new HttpHelper.FailureCallBack() {
                @Override
                public void onFailure(HttpException e, String msg) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records a MobclickAgent analytics event each time the screen pauses.
        MobclickAgent.onEvent(this, "gmjy");
    }

    private void resumeData() {
    }
}
