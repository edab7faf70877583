/*
 * Shows the user's saved oil cards in a swipe list, lets them add a card and returns the tapped
 * card to the calling screen. Both the list request (action "list") and the add request (action
 * "add") post to "oilManage" with the saved token. Both success paths rebuild the whole list
 * through parseJson, which puts the default card first. Tapping a row writes the card number and
 * id into the launching intent and finishes. A failed or unparseable list request shows a retry
 * panel whose button reruns initView, which re-inflates the layout and fetches again.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.OilCardListViewAdapter;
import net.mirerex.cheyouyou.domain.OilCardInfo;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.SwipeListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加油卡管理页
 */
public class OilCardManagmentActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener{

    /**
     * Replaced wholesale after every successful list or add response; a new adapter is built
     * around it each time rather than notifying the old one.
     */
    private List<OilCardInfo> mOilCardList;
    private OilCardListViewAdapter mOilCardAdpter;

    private SwipeListView mListView;
    private TextView mTitle;
    private ImageView mBack;
    private EditText mInputOilcard;
    private ImageView mAddOilcard;
    private ProgressBar mProgressBar;
    private LinearLayout mRequestInfo;
    private LinearLayout mNoRecord;
    private ImageButton mRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Safe to call again on retry: it sets the content view anew, rebinds every field and
     * listener, and sends a fresh list request.
     */
    private void initView() {
        setContentView(R.layout.activity_oilcard_management);
        mListView = (SwipeListView) findViewById(R.id.list);
        mTitle = (TextView) findViewById(R.id.title_text);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mInputOilcard = (EditText) findViewById(R.id.input);
        mAddOilcard = (ImageView) findViewById(R.id.add_oilcard);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
        mNoRecord = (LinearLayout) findViewById(R.id.no_record);
        mRetry = (ImageButton) findViewById(R.id.retry);
        mAddOilcard.setOnClickListener(this);
        mTitle.setText("油卡管理");
        mTitle.setTextColor(Color.BLACK);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取列表中的数据并显示
        getOilCardInfo();

        mListView.setOnItemClickListener(this);
    }

    private boolean isFormat = false;

    //格式化油卡号
    private String formatCardNumber(String oilCarNumber){
        // The lookahead (?!$) keeps a space from being added after a group that ends the string.
        // For example, "1234567890123456" becomes "1234 5678 9012 3456", and a 19-digit number
        // ends in a 3-digit group such as "3456 789".
        String regex = "\\d{4}(?!$)";//每四个数字加一个空格
        String replacement = "$0 ";
        return oilCarNumber.replaceAll(regex, replacement);
    }

    //请求网络获取油卡信息
    private void getOilCardInfo() {
        // Falls back to "" when no token is saved, and that value is sent as is.
        String userToken = (String) SPUtils.get(this, "token", "");
        JSONObject requestJsonBody = JsonUtils.makeJson("token", userToken,
                "actions", "list");
        HttpHelper.sendPost("oilManage", requestJsonBody,
                new HttpHelper.SuccessCallBack() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        try {
                            // 网络请求成功
                            mProgressBar.setVisibility(View.GONE);
                            // 先判断服务器端返回的响应状态码
                            int statusCode = JsonUtils
                                    .getHeadStatusCode(responseResult.result);
                            // Success parses and shows the list, an expired token opens the
                            // confirm dialog, and any other code toasts the server's message; the
                            // spinner is hidden first in every case.
                            if (Config.RESPONSE_CODE_SUCCESS == statusCode) {
                                //解析json数据
                                mOilCardList = parseJson(responseResult.result);
                                // A non-empty list gets a fresh adapter; an empty one switches to
                                // the no-record panel instead.
                                if (mOilCardList != null && mOilCardList.size() >0) {
                                    mListView.setVisibility(View.VISIBLE);
                                    mOilCardAdpter = new OilCardListViewAdapter(
                                            OilCardManagmentActivity.this,
                                            mOilCardList);
                                    mListView.setAdapter(mOilCardAdpter);
                                }else if(mOilCardList != null && mOilCardList.size() == 0){
                                    // 没有数据
                                    showNoRecod();
                                }
                            } else if (Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE == statusCode) {
                                DialogUtils
                                        .showConfrimDialog(OilCardManagmentActivity.this);
                            } else {
                                ToastUtils.showSafeTost(
                                        UIUtils.getContext(),
                                        JsonUtils.getMsg(responseResult.result));
                            }
                        } catch (Exception e) {
                            // Any exception in this handler, including one thrown while parsing,
                            // lands here and offers the same retry as a network failure.
                            e.printStackTrace();
                            // 无法解析的回答与请求失败一样，显示重试
                            mRequestInfo.setVisibility(View.VISIBLE);
                            mRetry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initView();
                                }
                            });
                        }
                    }

                }, new HttpHelper.FailureCallBack() {

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // 网络请求失败
                        mProgressBar.setVisibility(View.GONE);
                        // Network failure: the retry button re-inflates the screen through
                        // initView and repeats the list request.
                        mRequestInfo.setVisibility(View.VISIBLE);
                        mRetry.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // 刷新界面
                                initView();
                            }
                        });
                    }

                });
    }

    /**
     * Shows the no-record panel and hides the list; showRecod below does the reverse.
     */
    public void showNoRecod(){
        mNoRecord.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    public void showRecod(){
        mNoRecord.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Decrypts the response through JsonUtils.deEncryptJson, then maps each body.info entry (O_ID,
     * O_NUM, U_STATUS) to an OilCardInfo. A JSONException partway through returns the cards read
     * so far, possibly none.
     */
    protected List<OilCardInfo> parseJson(String result) {
        List<OilCardInfo> list = new ArrayList<OilCardInfo>();
        JSONObject object = JsonUtils.deEncryptJson(result);
        try {
            JSONArray infoArray = object.getJSONObject("body").getJSONArray(
                    "info");
            for (int i = 0; i < infoArray.length(); i++) {
                JSONObject infoJson = infoArray.getJSONObject(i);
                OilCardInfo info = new OilCardInfo();
                info.setOilCarId(infoJson.getString("O_ID"));
                info.setOilCardNum(infoJson.getString("O_NUM"));
                //获取该张油卡是否为默认的油卡
                info.setDefault(infoJson.getString("U_STATUS"));
                //保证默认的油卡总是展示在列表的第一项
                if (info.isDefault()) {
                    // Default cards are inserted at index 0, so [A, B(default), C] becomes [B, A,
                    // C]; with several defaults, the last one read ends up first.
                    list.add(0, info);
                } else {
                    list.add(info);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //获取选中的油卡的信息，并返回到上一个页面
        OilCardInfo info = (OilCardInfo) mListView.getItemAtPosition(position);
        // Reuses the intent that started this activity as the result carrier, putting the card
        // number and id on it as extras.
        Intent intent = getIntent();
        intent.putExtra("oil_card", info.getOilCardNum());
        intent.putExtra("oil_card_id", info.getOilCarId());
        // The result code is the literal 1, not RESULT_OK (-1), so the caller has to compare
        // against 1.
        setResult(1, intent);
        finish();
    }

    //添加油卡，请求网络
    @Override
    public void onClick(View v) {
        // Only the add button is registered with this listener. The trimmed input must be exactly
        // 16 or 19 characters, all ASCII digits, so a number typed with inner spaces is rejected.
        String oilCard = mInputOilcard.getText().toString().trim();
        if(oilCard.length() == 16 || oilCard.length() == 19){
            if(oilCard.matches("[0-9]+")){
                addOilCard(oilCard);
            }else{
                ToastUtils.showSafeTost(this,"请输入正确的油卡号");
            }
        }else{
            ToastUtils.showSafeTost(this,"请输入正确的油卡号");
        }
    }

    private void addOilCard(String oilCardNumber) {
        // 显示提交中的进度对话框
        DialogUtils.showProcessDialog(this, "提交中...");
        String userToken = (String) SPUtils.get(this, "token", "");
        JSONObject requestJsonBody = JsonUtils.makeJson(
                "token", userToken,
                "actions", "add",
                "carNum",oilCardNumber);
        HttpHelper.sendPost("oilManage", requestJsonBody,
                new HttpHelper.SuccessCallBack() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        // 网络请求成功
                        // 隐藏进度对话框
                        DialogUtils.dismissProcessDialog();
                        // 先判断服务器端返回的响应状态码
                        int statusCode = JsonUtils
                                .getHeadStatusCode(responseResult.result);
                        // The add response is read with the same parseJson, so the list shown
                        // afterwards is whatever body.info the add response carries. Any
                        // non-success code, including an expired token, only produces a toast
                        // here.
                        if (Config.RESPONSE_CODE_SUCCESS == statusCode) {
                            mOilCardList = parseJson(responseResult.result);
                            if(mOilCardList != null && mOilCardList.size() >= 0){
                                mOilCardAdpter = new OilCardListViewAdapter(
                                        OilCardManagmentActivity.this,
                                        mOilCardList);
                                mListView.setAdapter(mOilCardAdpter);
                                mListView.setVisibility(View.VISIBLE);
                                // Hides the no-record panel that an earlier empty list may have
                                // left showing.
                                showRecod();
                                ToastUtils.showSafeTost(UIUtils.getContext(), "添加成功");
                            }
                        } else {
                            ToastUtils.showSafeTost(
                                    UIUtils.getContext(),
                                    JsonUtils.getMsg(responseResult.result));
                        }
                    }

                }, new HttpHelper.FailureCallBack() {

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // 网络请求失败
                        DialogUtils.dismissProcessDialog();
                        // Failure shows only the generic net_problem string; the list is left as
                        // it was.
                        ToastUtils.showSafeTost(UIUtils.getContext(),
                                UIUtils.getResource().getString(R.string.net_problem));
                    }

                });
    }
}
