/*
 * Collects profile details on the second registration page: name, gender, car type, purchase date
 * and plate number. Gender comes from a drop-down list, car type from SelectCarTypeBrandActivity
 * through onActivityResult, and the date from a date picker; each choice is written into a
 * TextView that validation and the request later read. The skip text moves on through
 * RegisterActivity.switchPage without sending anything. The register button requires all five
 * fields to be filled and posts "editUser" with the token saved by the first page. On success it
 * stores the car and profile values with SPUtils and then moves on.
 */
package net.mirerex.cheyouyou.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.RegisterActivity;
import net.mirerex.cheyouyou.activity.SelectCarTypeBrandActivity;
import net.mirerex.cheyouyou.adapter.PopWindowAdapter;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.utils.CalenderUtils;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.MyPopupWindow;

import org.json.JSONObject;

public class RegisterStep2Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Page number handed to RegisterActivity.switchPage on both the skip path and the submit path.
     */
    private static final int PAGE_NUM = 2;
    private TextView mTitle;
    private ImageView mBack;
    private TextView mSkipThisStep;
    private EditText mUserName;
    private TextView mGender;
    private RelativeLayout mGenderLayout;
    private TextView mCarType;
    private RelativeLayout mCarTypeLayout;
    private TextView mPurchaseDate;
    private EditText mCarNumber;
    private Button mRegister;
    private ImageView mIvRight;

    /**
     * These four are set only from a car-type result; until one arrives with data, carBrand and
     * paiLiangInfo stay null and mCarTypeId stays 0.
     */
    private String carBrand;
    private String carPaiLiang;
    private int mCarTypeId;
    private PaiLiangInfo paiLiangInfo;

    @Override
    protected View initView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.fragment_register_step_2, null);

        mTitle = (TextView) v.findViewById(R.id.title_text);
        mTitle.setText("完善个人信息");
        mTitle.setTextColor(Color.WHITE);
        // 隐藏左按钮
        mBack = (ImageView) v.findViewById(R.id.title_left_btn);
        mBack.setVisibility(View.INVISIBLE);
        // 隐藏右按钮
        mIvRight = (ImageView) v.findViewById(R.id.title_right_btn);
        mIvRight.setVisibility(View.GONE);
        // 跳过按钮
        mSkipThisStep = (TextView) v.findViewById(R.id.title_right_text);
        mSkipThisStep.setText("跳过");
        mSkipThisStep.setTextColor(Color.WHITE);
        mSkipThisStep.setVisibility(View.VISIBLE);
        // The skip text shares onClick with the other controls, and its id selects the path in
        // switchPage that sends no request.
        mSkipThisStep.setOnClickListener(this);

        mUserName = (EditText) v.findViewById(R.id.user_name);
        mPurchaseDate = (TextView) v.findViewById(R.id.purchase_date);
        mGender = (TextView) v.findViewById(R.id.gender);
        mGenderLayout = (RelativeLayout) v.findViewById(R.id.rl_gender);
        mCarTypeLayout = (RelativeLayout) v.findViewById(R.id.rl_car_type);
        mCarNumber = (EditText) v.findViewById(R.id.car_number);
        mRegister = (Button) v.findViewById(R.id.register);
        mCarType = (TextView) v.findViewById(R.id.car_type);
        mPurchaseDate.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
       mCarTypeLayout.setOnClickListener(this);
        mRegister.setOnClickListener(this);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegisterActivity) getActivity()).popBack();
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_car_type:
                selectCarType();
                break;
            case R.id.rl_gender:
                // The gender row anchors a drop-down built from the gender string array, and the
                // chosen entry is written into mGender.
                showPopwindow(mGenderLayout,UIUtils.getResource().getStringArray(R.array.gender),mGender);
                break;
            case R.id.purchase_date:
                showDatePicker();
                break;
            case R.id.register:
                // Both the submit and skip ids go through switchPage, which branches on the id
                // again.
                switchPage(PAGE_NUM, R.id.register);
                break;
            case R.id.title_right_text:
                switchPage(PAGE_NUM, R.id.title_right_text);
                break;
        }
    }

    private void selectCarType() {
        Intent intent = new Intent(getActivity(), SelectCarTypeBrandActivity.class);
        // 选择之后需要返回选择界面的内容设置到控件上面,所有应该用startActivityForResult
        startActivityForResult(intent,0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is used whenever data is non-null, whatever the request and result codes are;
        // a return without data leaves earlier choices in place, and a missing model id reads as
        // 0.
        super.onActivityResult(requestCode, resultCode, data);
        // 回填选中的车型信息
        if(data !=null) {
            mCarType.setText(data.getStringExtra("car_model"));
            carBrand = data.getStringExtra("car_brand");
            carPaiLiang = data.getStringExtra("car_pailiang");
            mCarTypeId = data.getIntExtra("car_model_id",0);
            paiLiangInfo = (PaiLiangInfo) data.getSerializableExtra("pailiang_info");
        }
    }

    // 显示日期对话框
    private void showDatePicker() {
        // The helper writes the chosen date into mPurchaseDate, which is then checked as non-empty
        // and sent as buy_car_date.
        CalenderUtils.showDatePickerDialog(getActivity(),mPurchaseDate);
    }

    /**
     * pageNum is final because the success callback reads it after this method returns; an id
     * other than the two handled here does nothing.
     */
    private void switchPage(final int pageNum, int viewId) {
        if (viewId == R.id.title_right_text) {
            // 跳转到下一个界面
            ((RegisterActivity) getActivity()).switchPage(pageNum);
        } else if (viewId == R.id.register) {

            if(!checkValideInfo()){
                ToastUtils.showSafeTost(UIUtils.getContext(),"请填写完整的信息");
                return;
            }

            DialogUtils.showProcessDialog(getActivity(),"提交中...");

            // The token is read under "token", where the first page stored it, with "" if it is
            // absent. Gender is sent as a code: exactly "男" gives "M" and any other text gives
            // "F". The name is trimmed, while the date and plate number are sent as shown.
            JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(UIUtils.getContext(), "token", ""),
                    "name",mUserName.getText().toString().trim(),"gender","男".equals(mGender.getText().toString()) ? "M":"F",
                    "car_model_id",mCarTypeId+"","buy_car_date",mPurchaseDate.getText().toString(),"car_num",mCarNumber.getText().toString());
            HttpHelper.sendPost("editUser", requestJsonBody, new HttpHelper.SuccessCallBack() {
                @Override
                public void onSuccess(ResponseInfo<String> responseResult) {
                    // The dialog is dismissed before the status check, so it closes on both
                    // success and error replies.
                    DialogUtils.dismissProcessDialog();
                    if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.RESPONSE_CODE_SUCCESS) {
                        // Expects paiLiangInfo to have been set by a car-type result before
                        // submit, because its displacement is saved under "car_pailiang" before
                        // the other fields.
                        SPUtils.put(UIUtils.getContext(),"car_pailiang",paiLiangInfo.getPailiang());
                        saveUserInfo();
                        ((RegisterActivity) getActivity()).switchPage(pageNum);
                    } else {
                        // A non-success status shows the server's message, and the page stays so
                        // the user can retry.
                        ToastUtils.showSafeTost(UIUtils.getContext(),JsonUtils.getMsg(responseResult.result));
                    }
                }
            }, new HttpHelper.FailureCallBack() {
                @Override
                public void onFailure(HttpException e, String s) {
                    DialogUtils.dismissProcessDialog();
                    ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
                }
            });

        }
    }

    // 检验有效的信息
    private boolean checkValideInfo() {
        // All five must be non-empty after trimming, so text made only of whitespace counts as
        // empty; car type and date are filled only through their picker flows.
        return !TextUtils.isEmpty(mUserName.getText().toString().trim()) &&
                !TextUtils.isEmpty(mGender.getText().toString().trim()) &&
                !TextUtils.isEmpty(mCarType.getText().toString().trim()) &&
                !TextUtils.isEmpty(mPurchaseDate.getText().toString().trim()) &&
                !TextUtils.isEmpty(mCarNumber.getText().toString().trim());
    }


    /**
     * The popup is exactly as wide as its anchor, wraps its content in height and drops down
     * directly below the anchor with no offset; items and contentView are final because the click
     * listener uses them later.
     */
    private void showPopwindow(View view,final String[] items,final TextView contentView) {
        MyPopupWindow window = new MyPopupWindow(getActivity(), view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, items);
        window.showAsDropDown(view,  0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 窗口销毁之后
            }
        });

        // The picked position indexes the same items array the window was built from, so the text
        // shown matches the row tapped.
        window.setOnItemClickListener(new PopWindowAdapter.onItemClickListener() {
            @Override
            public void click(int position, View view) {
                // 选中项的内容显示到条目上面
                contentView.setText(items[position]);
            }
        });
    }

    /**
     * Saves the values as shown on screen, so gender is stored as its display text and not as the
     * M/F code sent to the server, and the model id is stored as a string. A null carBrand is
     * stored as "".
     */
    protected void saveUserInfo() {
        SPUtils.put(UIUtils.getContext(), "name", mUserName.getText().toString());
        SPUtils.put(UIUtils.getContext(), "gender", mGender.getText().toString());
        SPUtils.put(UIUtils.getContext(), "car_brand", carBrand == null ? "":carBrand);
        SPUtils.put(UIUtils.getContext(), "car_model", mCarType.getText().toString());
        SPUtils.put(UIUtils.getContext(), "car_model_id",mCarTypeId + "");
        SPUtils.put(UIUtils.getContext(), "buy_car_date", mPurchaseDate.getText().toString());
        SPUtils.put(UIUtils.getContext(), "car_num", mCarNumber.getText().toString());
    }
}
