/*
 * Drives the first registration page, where the user enters a phone number, requests an SMS code,
 * and submits the number, the code and an optional invite code. Requesting a code checks the
 * number, locks the request button behind a one-minute countdown and posts "sendSms". Submitting
 * checks that the fields are filled and the agreement box is ticked, then posts "register". On
 * success it stores the returned token and the phone number with SPUtils and passes this page's
 * number to RegisterActivity.switchPage, which decides what comes next. The countdown timer is the
 * only state kept between calls, and onDestroy cancels it.
 */
package net.mirerex.cheyouyou.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.RegisterActivity;
import net.mirerex.cheyouyou.activity.UserProtocolActivity;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.PhoneNumberUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONObject;

public class RegisterStep1Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Page number passed to RegisterActivity.switchPage after a successful registration; the
     * activity decides which page follows.
     */
    private static final int PAGE_NUM = 1;
    private TextView mTitle;
    private ImageView mBack;
    private EditText mPhoneNumber;
    private EditText mVerifyCode;
    private EditText mInviteCode;
    private Button mGetVerifyCode;
    private Button mNext;
    private CheckBox mCheckBox;
    private TextView mUserProtocol;
    /**
     * Holds the latest verification-code countdown so onDestroy can cancel it; it stays null until
     * a valid number has been submitted for a code.
     */
    private CountDownTimer timer;

    @Override
    protected View initView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.fragment_register_step_1, null);
        mTitle = (TextView) v.findViewById(R.id.title_text);
        mTitle.setText("注册");
        mTitle.setTextColor(Color.WHITE);
        mBack = (ImageView) v.findViewById(R.id.title_left_btn);

        mPhoneNumber = (EditText) v.findViewById(R.id.register_phone_number);
        mVerifyCode = (EditText) v.findViewById(R.id.register_verify_code);
        mInviteCode = (EditText) v.findViewById(R.id.register_invite_code);
        mGetVerifyCode = (Button) v.findViewById(R.id.get_verify_code);
        mGetVerifyCode.setOnClickListener(this);

        mNext = (Button) v.findViewById(R.id.register_next);
        mCheckBox = (CheckBox) v.findViewById(R.id.cb_user_protocol);
        mUserProtocol = (TextView) v.findViewById(R.id.user_protocol);

        mNext.setOnClickListener(this);
        mUserProtocol.setOnClickListener(this);

        // The back arrow asks the host to pop back; the cast assumes this fragment is always
        // hosted by RegisterActivity.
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
        // The code button, the next button and the agreement link share this listener and are told
        // apart by view id; ids without a case do nothing.
        switch (v.getId()) {
            case R.id.get_verify_code:
                getVerifyCode();
                break;
            case R.id.user_protocol:
                userProtocol();
                break;
            case R.id.register_next:
                nextStep();
                break;
        }
    }

    private void userProtocol() {
        Intent intent = new Intent(getActivity(), UserProtocolActivity.class);
        startActivity(intent);
    }

    private void nextStep() {
        final String phoneNumber = mPhoneNumber.getText().toString().trim();
        String verfyCode = mVerifyCode.getText().toString();
        // Only emptiness is checked here. The phone format is validated only when a code is
        // requested; the number is trimmed as it is there.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verfyCode)) {
            // The agreement box is checked only after both fields are non-empty, so an empty field
            // shows the empty-field message even when the box is unticked.
            if (!mCheckBox.isChecked()) {
                ToastUtils.showSafeTost(UIUtils.getContext(), "请勾选用户协议");
            } else {
                // 注册请求
                DialogUtils.showProcessDialog(getActivity(), "注册中...");
                // The invite code is trimmed and sent even when empty; the verification code is
                // sent exactly as typed, untrimmed.
                JSONObject requestJson = JsonUtils.makeJson("mobilenum",phoneNumber,"vertifycode",verfyCode,"invitecode",
                        mInviteCode.getText().toString().trim());
                HttpHelper.sendPost("register", requestJson, new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        DialogUtils.dismissProcessDialog();
                        try {
                            // Parsing can throw; the catch below only prints the exception, and
                            // because the dialog is already dismissed, a malformed reply leaves
                            // the page as it was with no message.
                            if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.RESPONSE_CODE_SUCCESS) {
                                // The token is saved under "token", the key the second
                                // registration page reads when it submits the profile.
                                String userToken = JsonUtils.getUserToken(responseResult.result);
                                SPUtils.put(UIUtils.getContext(),"token",userToken);
                                SPUtils.put(UIUtils.getContext(), "mobile", phoneNumber);
                                ((RegisterActivity) getActivity()).switchPage(PAGE_NUM);
                            } else {
                                // Any non-success status shows the server's own message and keeps
                                // the user on this page.
                                ToastUtils.showSafeTost(getActivity(), JsonUtils.getMsg(responseResult.result));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        DialogUtils.dismissProcessDialog();
                        ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
                    }
                });
            }
        } else {
            ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.empty_username_verify_code));
        }
    }

    // 获取验证码的逻辑
    private void getVerifyCode() {
        // An empty number and a number rejected by PhoneNumberUtils get different messages; only a
        // number that passes both checks starts the countdown and the request.
        String phoneNumber = mPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showSafeTost(UIUtils.getContext(), "请输入手机号码");
        } else if (!PhoneNumberUtils.isValidePhoneNumber(phoneNumber)) {
            ToastUtils.showSafeTost(UIUtils.getContext(), "请输入正确的手机号码");
        } else {
            // The button is disabled before the timer and the request start, so a second tap
            // cannot send another SMS or start a second timer while a countdown runs. The request
            // is sent after the countdown starts, so the button stays locked even if the server
            // refuses.
            mGetVerifyCode.setEnabled(false);
            mGetVerifyCode.setBackgroundResource(R.drawable.get_check_code_pressed);
            // 61 s with 1 s ticks; the label shows whole seconds left minus one, so the first tick
            // shows about "60s" and each later tick shows one less.
            timer = new CountDownTimer(61 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // When whole seconds left minus one reach zero, meaning 1000 to 1999 ms
                    // remain, the button is re-enabled and restored instead of showing "0s".
                    // Example: 1500 ms left gives 1500/1000 = 1, and 1 − 1 = 0, so it resets.
                    // onFinish is empty, so this branch is where the reset happens.
                    if ((millisUntilFinished / 1000) - 1 == 0) {
                        mGetVerifyCode.setEnabled(true);
                        mGetVerifyCode.setText("获取验证码");
                        mGetVerifyCode.setBackgroundResource(R.drawable.get_check_code_default);
                    } else {
                        mGetVerifyCode.setText((millisUntilFinished / 1000) - 1 + "s");
                    }
                }

                @Override
                public void onFinish() {

                }
            }.start();

            // 如果手机号码不为空,就像后台请求验证码
            getVerifyCodeFromService();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the views of a destroyed fragment.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void getVerifyCodeFromService() {
        // The number is read again from the field and trimmed, as validation did.
        JSONObject requestJsonBody = JsonUtils.makeJson("mobile",mPhoneNumber.getText().toString().trim(),"type","1");
        HttpHelper.sendPost("sendSms", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                // A success status does nothing here; 206 and 207 get the SMS rate-limit messages,
                // and any other status shows nothing. The countdown keeps running in every case.
                int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                if (headStatusCode != Config.RESPONSE_CODE_SUCCESS) {
                    if (headStatusCode == 206) {
                        ToastUtils.showSafeTost(UIUtils.getContext(), "一小时内不能发送超过3条短信");
                    } else if (headStatusCode == 207) {
                        ToastUtils.showSafeTost(UIUtils.getContext(), "24小时内不能发送超过5条短信");
                    }
                }
            }
        }, new HttpHelper.FailureCallBack() {
            // A network failure shows no message, and the countdown already started keeps running.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
}
