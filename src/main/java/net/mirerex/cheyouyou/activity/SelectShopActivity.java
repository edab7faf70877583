/*
 * Lets the user pick a shop for a maintenance appointment. onCreate requests the "shop" action
 * with the fixed coordinates, and the body.info rows of a 200 response are turned into
 * MaintainAppointModel objects with Gson and listed. selectThisShop is the public exit point: it
 * returns the chosen shop under shop_info with RESULT_OK and closes the screen.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.MaintainAppointmentShopAdapter;
import net.mirerex.cheyouyou.domain.MaintainAppointModel;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.GsonUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择预约门店：门店按与当前位置的距离排列，选中的门店以 shop_info 返回
 */
public class SelectShopActivity extends BaseActivity {
    /**
     * The device position is not read: this fixed point stands in for it and is what the shop
     * request sends.
     */
    private static final String CURRENT_LATITUDE = "39.9087";
    private static final String CURRENT_LONGITUDE = "116.3975";

    private ListView mShopList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_appointment);
        ((TextView) findViewById(R.id.title_text)).setText("选择门店");
        ((ImageView) findViewById(R.id.title_left_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mShopList = (ListView) findViewById(R.id.shop_list);
        getShops();
    }

    private void getShops() {
        // The modal dialog covers the whole load; both callbacks dismiss it before doing anything
        // else.
        DialogUtils.showProcessDialog(this, "正在加载...");
        // The coordinates are sent as strings. Nothing here sorts the shops, so their order is the
        // order in the response.
        HttpHelper.sendPost("shop", JsonUtils.makeJson("current_latitude", CURRENT_LATITUDE,
                "current_longitude", CURRENT_LONGITUDE), new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                if (200 == JsonUtils.getHeadStatusCode(responseResult.result)) {
                    List<MaintainAppointModel> shops = parseJson(responseResult.result);
                    // The parsed list is passed for both adapter list arguments, so both refer to
                    // one instance.
                    mShopList.setAdapter(new MaintainAppointmentShopAdapter(SelectShopActivity.this,
                            shops, shops));
                } else {
                    // On any status other than 200 the server message is shown and the list stays
                    // without an adapter.
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                DialogUtils.dismissProcessDialog();
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
            }
        });
    }

    private List<MaintainAppointModel> parseJson(String result) {
        List<MaintainAppointModel> list = new ArrayList<MaintainAppointModel>();
        try {
            // A JSON error ends parsing early but keeps the shops already converted, so a response
            // with a bad row still shows the entries before it.
            JSONArray info = JsonUtils.deEncryptJson(result).getJSONObject("body").getJSONArray("info");
            for (int i = 0; i < info.length(); i++) {
                // Each row is serialized back to a string because Gson is given JSON text here.
                list.add(GsonUtils.fromJson(info.getJSONObject(i).toString(), MaintainAppointModel.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 选中门店，返回给保养预约页面
     */
    public void selectThisShop(MaintainAppointModel info) {
        Intent intent = new Intent();
        intent.putExtra("shop_info", info);
        // The result reaches the caller only if this activity was started for a result.
        setResult(RESULT_OK, intent);
        finish();
    }
}
