/*
 * Manages delivery addresses by swapping the activity's whole content between two layouts: the
 * list page and the add-address form. mIsEditing records which one is showing, and the title back
 * arrow and the system back key both use it to leave the form for the list or to close the screen.
 * Each time the list page is shown, its views are looked up again and the list is refetched, so an
 * address just added appears without extra bookkeeping. Both requests send the saved token, treat
 * head status 200 as success and show the confirm dialog on 417.
 */
package net.mirerex.cheyouyou.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.DeliveryAdressListViewAdapter;
import net.mirerex.cheyouyou.domain.AddressInfo;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.PhoneNumberUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.SwipeListView;

import org.json.JSONObject;

/**
 * 收货地址管理：列表（myAddress list）、新增地址、左滑删除；勾选一个地址时由
 * DeliveryAdressListViewAdapter 以结果码 2 把它作为 address_info 返回。
 * 调用方传入 address_id 时，该地址显示为已勾选。
 */
public class ManagementAdressActivity extends BaseActivity {

    private List<AddressInfo> mAddressList;
    private SwipeListView mListView;
    private TextView mTitle;
    private ImageView mBack;
    private ProgressBar mProgressBar;
    private LinearLayout mRequestInfo;
    private LinearLayout mNoRecord;
    private ImageButton mRetry;
    private EditText mUserName;
    private EditText mPhoneNumber;
    private EditText mAddressDetail;
    private CheckBox mIsDefault;
    // 是否在新增地址页
    private boolean mIsEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAddressList();
    }

    // 地址列表页
    private void showAddressList() {
        mIsEditing = false;
        // Replacing the content view discards the other page's views, so every view used below
        // must be looked up again after each switch.
        setContentView(R.layout.activity_select_address);
        initTitle("收货地址");
        mListView = (SwipeListView) findViewById(R.id.address_list);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
        mNoRecord = (LinearLayout) findViewById(R.id.no_record);
        mRetry = (ImageButton) findViewById(R.id.retry);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditor();
            }
        });
        // Always refetches; after a successful add, addAddress comes back through here, so the new
        // address is in the list.
        getAddressList();
    }

    // 新增地址页
    private void showEditor() {
        mIsEditing = true;
        setContentView(R.layout.activity_editor_delivery_address);
        initTitle("新增收货地址");
        mUserName = (EditText) findViewById(R.id.user_name);
        mPhoneNumber = (EditText) findViewById(R.id.phone_number);
        mAddressDetail = (EditText) findViewById(R.id.address_detail);
        mIsDefault = (CheckBox) findViewById(R.id.remember_info);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddress();
            }
        });
    }

    /**
     * Shared by both pages because each layout brings its own title bar. Its back arrow goes
     * through onBackPressed, so the arrow and the system back key behave the same.
     */
    private void initTitle(String title) {
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText(title);
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 新增地址页返回到列表页
        if (mIsEditing) {
            showAddressList();
        } else {
            finish();
        }
    }

    private void getAddressList() {
        // The spinner is shown and the retry panel hidden first, so a retry tap swaps the panel
        // for the spinner while the request runs.
        mProgressBar.setVisibility(View.VISIBLE);
        mRequestInfo.setVisibility(View.GONE);
        JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""),
                Config.KEY_ACTION_TYPE, Config.KEY_ACTION_TYPE_LIST);
        HttpHelper.sendPost(Config.ACTION_ADDRESS, requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                mProgressBar.setVisibility(View.GONE);
                String result = responseResult.result;
                int statusCode = JsonUtils.getHeadStatusCode(result);
                if (200 == statusCode) {
                    mAddressList = parseJson(result);
                    // An empty result shows the no-record panel instead of an empty list.
                    if (mAddressList.size() > 0) {
                        mNoRecord.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        mListView.setAdapter(new DeliveryAdressListViewAdapter(ManagementAdressActivity.this,
                                mAddressList, getIntent()));
                    } else {
                        showNoRecord();
                    }
                } else if (417 == statusCode) {
                    DialogUtils.showConfrimDialog(ManagementAdressActivity.this);
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                mProgressBar.setVisibility(View.GONE);
                mRequestInfo.setVisibility(View.VISIBLE);
                // The retry listener is attached only after a failure, and it reruns the same list
                // request.
                mRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAddressList();
                    }
                });
            }
        });
    }

    /**
     * Public so that another class holding this activity can switch to the empty panel; it only
     * toggles visibility and leaves mAddressList as it is.
     */
    public void showNoRecord() {
        mNoRecord.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * 默认地址排在第一位；调用方传入的 address_id 对应的地址标为已勾选
     */
    protected List<AddressInfo> parseJson(String result) {
        // Reuses the order-confirm screen's parser, then overwrites each entry's checked flag.
        List<AddressInfo> list = OrderConfirmActivity.parseJson(result);
        // Without an address_id extra, checkedId is null and equals(null) is false, so every
        // address ends up unchecked. With address_id "7" and ids "3" and "7", only the second is
        // checked.
        String checkedId = getIntent().getStringExtra("address_id");
        for (AddressInfo info : list) {
            info.setChecked(info.getId().equals(checkedId));
        }
        return list;
    }

    private void addAddress() {
        String name = mUserName.getText().toString().trim();
        String phone = mPhoneNumber.getText().toString().trim();
        String address = mAddressDetail.getText().toString().trim();
        // Fields are trimmed first, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
            ToastUtils.showSafeTost(UIUtils.getContext(), "请填写完整的地址信息");
            return;
        }
        // Both validation failures return before the progress dialog is shown or any request is
        // sent.
        if (!PhoneNumberUtils.isValidePhoneNumber(phone)) {
            ToastUtils.showSafeTost(UIUtils.getContext(), "请输入正确的手机号码");
            return;
        }
        DialogUtils.showProcessDialog(this, "提交中...");
        JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""),
                Config.KEY_ACTION_TYPE, Config.KEY_ACTION_TYPE_ADD,
                Config.KEY_ADDRESS_NAME, name,
                Config.KEY_ADDRESS_PHONE, phone,
                Config.KEY_ADDRESS_ADDRESS, address,
                Config.KEY_ADDRESS_IS_DEFAULT, mIsDefault.isChecked() ? "1" : "0");
        HttpHelper.sendPost(Config.ACTION_ADDRESS, requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                String result = responseResult.result;
                int statusCode = JsonUtils.getHeadStatusCode(result);
                if (200 == statusCode) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), "添加成功");
                    // Success goes back to the list page, which resets mIsEditing and fetches a
                    // list that includes the new address.
                    showAddressList();
                } else if (417 == statusCode) {
                    DialogUtils.showConfrimDialog(ManagementAdressActivity.this);
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                // On failure the form stays on screen with the entered values, so the user can
                // submit again.
                DialogUtils.dismissProcessDialog();
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
            }
        });
    }
}
