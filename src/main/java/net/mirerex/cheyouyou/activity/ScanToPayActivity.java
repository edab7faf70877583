/*
 * Confirms and submits a payment to a shop described by the ShopPayInfo passed in the code_info
 * extra. initView shows the shop name and amount; Submit calls requestService after checking that
 * the amount isn't zero, and Cancel asks for confirmation before closing. A successful response
 * goes to getData, which copies the receipt fields into a ScanPayInfo and opens
 * ScanToPayResultActivity in place of this screen.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.ScanPayInfo;
import net.mirerex.cheyouyou.domain.ShopPayInfo;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanToPayActivity extends BaseActivity implements View.OnClickListener {

    private TextView mShopName;
    private TextView mUUBCount;
    private TextView mCancel;
    private TextView mSubmit;
    private ImageView mBack;
    private TextView mTitle;
    private ShopPayInfo mShopPayInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Shows a progress dialog that both callbacks dismiss; the request carries the stored token
     * with the service id, amount and shop id from mShopPayInfo.
     */
    private void requestService() {
        DialogUtils.showProcessDialog(this, "支付中...");
        JSONObject jsonObject = JsonUtils.makeJson("token",
                (String) SPUtils.get(this, "token", ""),
                "project", mShopPayInfo.getServiceId(),
                "price", mShopPayInfo.getMoney(),
                "mch_id", mShopPayInfo.getShopid());
        HttpHelper.sendPost("payment", jsonObject, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                JSONObject result = JsonUtils.deEncryptJson(responseResult.result);
                // The status code comes from the raw response text, while the decrypted object is
                // kept for getData.
                int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                if (Config.RESPONSE_CODE_SUCCESS == statusCode) {
                    getData(result);
                } else if (Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE == statusCode) {
                    // An expired token only opens the confirm dialog; the user stays on this
                    // screen.
                    DialogUtils.showConfrimDialog(ScanToPayActivity.this);
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                }

            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                DialogUtils.dismissProcessDialog();
                ToastUtils.showSafeTost(UIUtils.getContext(), "支付失败,请重试");
            }
        });
    }

    /**
     * All seven body keys are required; if any is missing, getString throws, the exception is only
     * logged, and no result screen opens.
     */
    protected void getData(JSONObject result) {
        Intent intent = new Intent(this,ScanToPayResultActivity.class);
        try {
            JSONObject body = result.getJSONObject("body");
            String order_sn = body.getString("order_sn");
            String pay_time = body.getString("pay_time");
            String payment = body.getString("payment");
            String price = body.getString("price");
            String project = body.getString("project");
            String merchant = body.getString("merchant");
            String leftUub = body.getString("uub");

            ScanPayInfo scanPayInfo = new ScanPayInfo();
            scanPayInfo.setOrder_sn(order_sn);
            scanPayInfo.setPay_time(pay_time);
            scanPayInfo.setPayment(payment);
            scanPayInfo.setPrice(price);
            scanPayInfo.setProject(project);
            scanPayInfo.setMerchant(merchant);
            scanPayInfo.setUub(leftUub);
            // putExtra accepts the ScanPayInfo object only as a Serializable or Parcelable, and
            // the result screen reads it under params.
            intent.putExtra("params",scanPayInfo);
            startActivity(intent);
            // Finishing removes the payment screen, so going back from the result does not return
            // to it.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_scan_to_pay);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setText("扫码支付");
        // code_info must be present, because the shop name and amount are read from it below.
        mShopPayInfo = (ShopPayInfo) getIntent().getSerializableExtra("code_info");
        mShopName = (TextView) findViewById(R.id.tv_shop_name);
        mUUBCount = (TextView) findViewById(R.id.u_count);
        mCancel = (TextView) findViewById(R.id.cancel);
        mSubmit = (TextView) findViewById(R.id.submit);

        mCancel.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mShopName.setText(mShopPayInfo.getShopName());
        // The displayed amount is also the text Submit parses, so it must be whole-number text.
        mUUBCount.setText(mShopPayInfo.getMoney());
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Cancel needs confirmation: the negative button only closes the dialog, and the
                // positive one also finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = View.inflate(this, R.layout.dialog_remind, null);
                TextView content = (TextView) view.findViewById(R.id.remind_content);
                content.setText("确定取消支付？");
                builder.setNegativeButton("我点错了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.setView(view);
                builder.show();
                break;
            case R.id.submit:
                // Example: "50" parses to 50 and sends the payment; "0" shows a toast and sends
                // nothing.
                int uub = Integer.parseInt(mUUBCount.getText().toString());
                if (uub != 0) {
                    requestService();
                }else{
                    ToastUtils.showSafeTost(this,"支付额不能为0");
                }
                break;
            default:
                break;
        }
    }
}
