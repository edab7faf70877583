/*
 * Home screen showing the user's U-coin and spending counters, three promotional slogans and entry
 * points to scanning, gasoline, machine oil and insurance. Each onResume loads the slogans, fills
 * the counters from stored preferences and, when a token exists, fetches the live coin count. When
 * the tab becomes visible again after a logout, setUserVisibleHint zeroes the counters. Clicks on
 * scan and gasoline need a stored token; without one, the user is routed to login with the target
 * activity's class name attached.
 */
package net.mirerex.cheyouyou.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BuyGasolineActivity;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.PingAnInsuranceActivity;
import net.mirerex.cheyouyou.activity.RecommendMachineOilActivity;
import net.mirerex.cheyouyou.activity.ScanActivity;
import net.mirerex.cheyouyou.domain.SloganInfo;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mScanCode;
    private TextView mGasolineAdTitle;
    private TextView mGasolineAdContent;
    private RelativeLayout mBuyMahineOil;
    /**
     * Intent chosen by the last click. It is kept in a field and launched after the switch in
     * onClick.
     */
    private Intent mIntent;
    private ImageView mAboutUucoin;
    private TextView mUCoinCount;
    private TextView mConsumeCount;
    private TextView mCouponsCount;
    private TextView mSaveCount;
    private RelativeLayout mBuyGasoline;
    private RelativeLayout mBuyInsurance;
    private TextView mMachineOilAdTitle;
    private TextView mMachineOilAdContent;
    private TextView mPinganAdTitle;
    private TextView mPinganAdContent;
    /**
     * Stays true until the first onResume. This keeps setUserVisibleHint from touching data before
     * a first resume has run.
     */
    private boolean isFirstStart =true;
    /**
     * Filled by initSlogan in server order. setSlogan uses entries 0, 1 and 2 for gasoline,
     * machine oil and insurance.
     */
    private List<SloganInfo> mSloganList = new ArrayList<SloganInfo>();
    private SloganInfo mSloganInfo;

    @Override
    protected View initView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.fragment_home, null);
        // 顶部UI页面
        mScanCode = (ImageView) v.findViewById(R.id.scan_code);
        mAboutUucoin = (ImageView) v.findViewById(R.id.about_uucoin);
        // 我的优优币UI页面
        mUCoinCount = (TextView) v.findViewById(R.id.uucoin_number);
        mConsumeCount = (TextView) v.findViewById(R.id.my_consume_number);
        mCouponsCount = (TextView) v.findViewById(R.id.my_coupons_number);
        mSaveCount = (TextView) v.findViewById(R.id.my_save_number);
        // 购买服务与商品UI页面
        mBuyGasoline = (RelativeLayout) v.findViewById(R.id.rl_gasoline);
        mBuyMahineOil = (RelativeLayout) v.findViewById(R.id.rl_buy_machine_oil);
        mBuyInsurance = (RelativeLayout) v.findViewById(R.id.rl_buy_insurance);
        mGasolineAdTitle = (TextView) v.findViewById(R.id.gasoline_ad_title);
        mGasolineAdContent = (TextView) v.findViewById(R.id.gasoline_ad_content);
        mMachineOilAdTitle = (TextView) v.findViewById(R.id.machine_oil_ad_title);
        mMachineOilAdContent = (TextView) v.findViewById(R.id.machine_oil_ad_content);
        mPinganAdTitle = (TextView) v.findViewById(R.id.pingan_ad_title);
        mPinganAdContent = (TextView) v.findViewById(R.id.pingan_ad_content);
        // 设置监听
        mScanCode.setOnClickListener(this);
        mAboutUucoin.setOnClickListener(this);
        mBuyGasoline.setOnClickListener(this);
        mBuyMahineOil.setOnClickListener(this);
        mBuyInsurance.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.scan_code:
            // 判断是否登录
                    String mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
            // With no token, the login screen is opened. The scan activity's class name is passed
            // as "intent_activity" so it can be opened after login.
            if (TextUtils.isEmpty(mToken)) {
                mIntent = new Intent(UIUtils.getContext(), LoginActivity.class);
                mIntent.putExtra("intent_activity", ScanActivity.class.getName());
            } else {
                mIntent = new Intent(getActivity(), ScanActivity.class);
            }
            break;
        case R.id.about_uucoin:
            // 关于优优币
            showRecordRulesInfo();
            // Returns rather than breaks, because the dialog replaces navigation and no activity
            // should start.
            return;
        case R.id.rl_gasoline:
            // 判断是否登录
                    String token = (String) SPUtils.get(UIUtils.getContext(), "token", "");
            if (TextUtils.isEmpty(token)) {
                // 登录页面
                mIntent = new Intent(UIUtils.getContext(), LoginActivity.class);
                mIntent.putExtra("intent_activity", BuyGasolineActivity.class.getName());
            } else {
                mIntent = new Intent(getActivity(), BuyGasolineActivity.class);
            }
            break;
        case R.id.rl_buy_machine_oil:
            mIntent = new Intent(getActivity(), RecommendMachineOilActivity.class);
            break;
        case R.id.rl_buy_insurance:
            mIntent = new Intent(getActivity(), PingAnInsuranceActivity.class);
            break;
        default:
            break;
        }
        // Launches whichever intent was last assigned to mIntent.
        if (mIntent != null) {
            startActivity(mIntent);
        }
    }

    private void showRecordRulesInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("确定", null);
        View dialogView = View.inflate(getActivity(), R.layout.dialog_about_uucoin, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Slogans are reloaded on every resume. Counters show stored values first, and the coin
        // count is then refreshed from the server for a logged-in user.
        initSlogan();
        initUserData();
        if (!TextUtils.isEmpty((String) SPUtils.get(getActivity(), "token", ""))) {
            refershUserData();
        }
        isFirstStart = false;
    }

    /**
     * Needs at least three entries; with fewer, List.get throws IndexOutOfBoundsException.
     */
    private void setSlogan() {
        mGasolineAdTitle.setText(mSloganList.get(0).getTitle());
        mGasolineAdContent.setText(mSloganList.get(0).getDesrcibe());
        mMachineOilAdTitle.setText(mSloganList.get(1).getTitle());
        mMachineOilAdContent.setText(mSloganList.get(1).getDesrcibe());
        mPinganAdTitle.setText(mSloganList.get(2).getTitle());
        mPinganAdContent.setText(mSloganList.get(2).getDesrcibe());
    }

    private void initSlogan() {
        JSONObject requestJsonBody = JsonUtils.makeJson();
        HttpHelper.sendPost("appSigns", requestJsonBody, new HttpHelper.SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                try {
                    if(headStatusCode == Config.RESPONSE_CODE_SUCCESS){
                        // The list is cleared before refilling, so repeated resumes don't
                        // accumulate slogans.
                        mSloganList.clear();
                        // Decrypts with deEncryptCodeJson, a different helper from the one used
                        // for myInfo.
                        JSONArray jsonArray = JsonUtils.deEncryptCodeJson(responseResult.result).getJSONObject("body").getJSONArray("info");
                        for(int i = 0 ; i < jsonArray.length(); i++){
                            mSloganInfo = new SloganInfo();
                            mSloganInfo.setTitle( jsonArray.getJSONObject(i).getString("title"));
                            mSloganInfo.setDesrcibe(jsonArray.getJSONObject(i).getString("describe"));
                            mSloganList.add(mSloganInfo);
                        }
                        // Called only after the whole array parses. A JSONException skips it and
                        // leaves the previous texts on screen.
                        setSlogan();
                    }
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
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only on later visibility changes, once a first resume has run. An empty token means
        // the user logged out, so the counters are reset.
        if(!isFirstStart && isVisibleToUser){//首页可视，则更新数据
            String token = (String) SPUtils.get(getActivity(), "token", "");
            if(TextUtils.isEmpty(token)){//用户退出登录
                clearUserData();
            }
        }
    }

    /**
     * Writes zeros with the same unit suffixes as initUserData, so the layout matches the
     * logged-in display.
     */
    private void clearUserData() {
        mUCoinCount.setText(0 + "");
        mConsumeCount.setText(0 + "元");
        mCouponsCount.setText(0 + "张");
        mSaveCount.setText(0 + "元");
    }

    private void initUserData() {
        // Stored values under "uub", "money", "coupans" and "save_money" are read with a default
        // of "0", so a first launch shows zeros.
        String uCoinCount = (String) SPUtils.get(getActivity(), "uub", "0");
        String consumeCount = (String) SPUtils.get(getActivity(), "money", "0");
        String couponsCount = (String) SPUtils.get(getActivity(), "coupans", "0");
        String saveCount = (String) SPUtils.get(getActivity(), "save_money", "0");
        mUCoinCount.setText(uCoinCount);
        mConsumeCount.setText(consumeCount + "元");
        mCouponsCount.setText(couponsCount + "张");
        mSaveCount.setText(saveCount + "元");
    }

    // 刷新用户数据
    protected void refershUserData() {
        String token = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        JSONObject requestJsonBody = JsonUtils.makeJson("token", token);
        HttpHelper.sendPost("myInfo",
                requestJsonBody, new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        String result = responseResult.result;
                        int headStatusCode = JsonUtils.getHeadStatusCode(result);
                        if (Config.RESPONSE_CODE_SUCCESS == headStatusCode) {
                            JSONObject userInfoJsonObj;
                            try {
                                userInfoJsonObj = JsonUtils.deEncryptJson(result).getJSONObject("body")
                                        .getJSONObject("userinfo");
                                // 用户当前可用优优币
                                mUCoinCount.setText(userInfoJsonObj.getString("uub"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                    }
                });

    }
}
