/*
 * Runs phone-number login with an SMS verification code. A login request returns a token, which is
 * kept in userToken and sent to a second request for the user's profile. That profile is written
 * to SPUtils together with the token, and control then passes to the activity whose class name
 * arrived in the "intent_activity" extra. The progress dialog opened at login stays up across both
 * requests and is closed by whichever callback ends the chain. A separate path asks the server to
 * send a code and runs a 61-second countdown that blocks repeated requests.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.PhoneNumberUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPhoneNumber;
    private EditText mVerifyCode;
    private Button mGetVerifyCode;
    private Button mLogin;
    private Button mRegister;
    private TextView mTitle;
    private ImageView mBack;
    /**
     * Set in login's success callback before getUserInfo runs, and read later by
     * saveUserInfoToLocal, so that order must hold for the token to be saved.
     */
    private String userToken;
    /**
     * Kept as a field so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Must run after super.onCreate, because every view lookup needs the content view set on its
     * first line.
     */
    protected void initView() {
        setContentView(R.layout.activity_login);
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("登录");
        mTitle.setTextColor(Color.WHITE);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mPhoneNumber = (EditText) findViewById(R.id.phone_number);
        mVerifyCode = (EditText) findViewById(R.id.verify_code);
        mGetVerifyCode = (Button) findViewById(R.id.get_verify_code);
        mLogin = (Button) findViewById(R.id.login);
        mRegister = (Button) findViewById(R.id.register);
        mGetVerifyCode.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.get_verify_code:
                getVerifyCode();
                break;
            case R.id.login:
                login();
                break;
            case R.id.register:
                goToRegister();
                break;
            default:
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Unlike getVerifyCode, neither value is trimmed, so input made only of spaces passes the
        // empty check and is sent as typed.
        String phoneNumber = mPhoneNumber.getText().toString();
        String verfyCode = mVerifyCode.getText().toString();
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(verfyCode)) {
            Toast.makeText(UIUtils.getContext(), UIUtils.getResource().getString(R.string.empty_username_verify_code),
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            // This dialog is not dismissed on the success path here; getUserInfo's callbacks close
            // it, and every failure branch below closes it itself.
            DialogUtils.showProcessDialog(this, "登录中...");
            JSONObject requestJson = JsonUtils.makeJson("mobilenum", phoneNumber, "vertifycode", verfyCode);
            HttpHelper.sendPost("login", requestJson, new HttpHelper.SuccessCallBack() {
                @Override
                public void onSuccess(ResponseInfo<String> responseResult) {
                    try {
                        // Any exception while parsing the response lands in the catch below, which
                        // closes the dialog and shows the generic login failure message.
                        int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                        if (Config.RESPONSE_CODE_SUCCESS == statusCode) {
                            //保存登录之后获取到的用户token
                            userToken = JsonUtils.getUserToken(responseResult.result);
                            // Chains the profile request with the new token; the user counts as
                            // logged in only after that request succeeds.
                            getUserInfo(userToken);
                        } else {
                            DialogUtils.dismissProcessDialog();
                            // Non-success status codes show the server's own message rather than a
                            // fixed string.
                            ToastUtils.showSafeTost(LoginActivity.this, JsonUtils.getMsg(responseResult.result));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.dismissProcessDialog();
                        ToastUtils.showSafeTost(LoginActivity.this, UIUtils.getResource().getString(R.string.fail_to_login));
                    }

                }
            }, new HttpHelper.FailureCallBack() {
                @Override
                public void onFailure(HttpException e, String msg) {
                    DialogUtils.dismissProcessDialog();
                    ToastUtils.showSafeTost(LoginActivity.this, UIUtils.getResource().getString(R.string.fail_to_login));
                }
            });
        }
    }

    /**
     * 获取用户个人信息
     */
    protected void getUserInfo(String token) {
        JSONObject requestJsonBody = JsonUtils.makeJson("token", token);
        HttpHelper.sendPost("myInfo", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                // Closes the dialog carried over from login before either branch runs.
                DialogUtils.dismissProcessDialog();
                if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.RESPONSE_CODE_SUCCESS) {
                    saveUserInfoToLocal(responseResult.result);
                    // Reuses the incoming intent, so its extras go with it, and retargets it to
                    // the class named by the caller; MainActivity passes its own class name here.
                    String intentActivity = getIntent().getStringExtra("intent_activity");
                    Intent intent = getIntent();
                    intent.setClassName(LoginActivity.this, intentActivity);
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from the destination does not
                    // return to it.
                    LoginActivity.this.finish();
                } else {
                    DialogUtils.dismissProcessDialog();
                    ToastUtils.showSafeTost(LoginActivity.this, JsonUtils.getMsg(responseResult.result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                DialogUtils.dismissProcessDialog();
                ToastUtils.showSafeTost(LoginActivity.this, UIUtils.getResource().getString(R.string.fail_to_login));
            }
        });
    }

    /**
     * 保存登录之后获取到的用户个人信息
     */
    protected void saveUserInfoToLocal(String infoJson) {
        // Reads the profile from body.userinfo; if either object is missing, getJSONObject throws
        // and nothing is saved.
        JSONObject object = JsonUtils.deEncryptJson(infoJson);

        try {
            JSONObject userInfoJsonObj = object.getJSONObject("body").getJSONObject("userinfo");
            // optString returns an empty string for absent keys, so each missing field is stored
            // as empty rather than skipped.
            SPUtils.put(UIUtils.getContext(), "car_num", userInfoJsonObj.optString("car_num"));
            SPUtils.put(UIUtils.getContext(), "name", userInfoJsonObj.optString("name"));
            SPUtils.put(UIUtils.getContext(), "uub", userInfoJsonObj.optString("uub"));
            SPUtils.put(UIUtils.getContext(), "car_model", userInfoJsonObj.optString("car_model"));
            SPUtils.put(this, "car_model_id", userInfoJsonObj.optString("car_model_id"));
            // Maps the gender code to display text: "F" becomes 女 (female), "N" becomes 未设置 (not
            // set), and any other value, including empty, becomes 男 (male).
            if ("F".equals(userInfoJsonObj.optString("gender"))) {
                SPUtils.put(UIUtils.getContext(), "gender", "女");
            } else if ("N".equals(userInfoJsonObj.optString("gender"))) {
                SPUtils.put(UIUtils.getContext(), "gender", "未设置");
            } else {
                SPUtils.put(UIUtils.getContext(), "gender", "男");
            }
            SPUtils.put(UIUtils.getContext(), "buy_car_date", userInfoJsonObj.optString("buy_car_date"));
            SPUtils.put(UIUtils.getContext(), "invit_code", userInfoJsonObj.optString("invit_code"));
            // The server field "photo" is stored under the key "head_url".
            SPUtils.put(UIUtils.getContext(), "head_url", userInfoJsonObj.optString("photo"));
            SPUtils.put(UIUtils.getContext(), "mobile", userInfoJsonObj.optString("mobile"));
            SPUtils.put(UIUtils.getContext(), "money", userInfoJsonObj.optString("money"));
            SPUtils.put(UIUtils.getContext(), "coupans", userInfoJsonObj.optString("coupans"));
            SPUtils.put(UIUtils.getContext(), "save_money", userInfoJsonObj.optString("save_money"));
            SPUtils.put(UIUtils.getContext(), "car_brand", userInfoJsonObj.optString("car_brand"));
            SPUtils.put(UIUtils.getContext(), "car_pailiang", userInfoJsonObj.optString("car_pailiang"));
            SPUtils.put(UIUtils.getContext(), "num_id", userInfoJsonObj.optString("num_id"));
            SPUtils.put(UIUtils.getContext(), "num", userInfoJsonObj.optString("num"));
            // Saved last, from the field set in login; MainActivity checks this key to decide
            // whether a login is needed.
            SPUtils.put(UIUtils.getContext(), "token", userToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick from touching the button views after the activity is destroyed;
        // timer is null if no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 进入注册页面
     */
    private void goToRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * 获取验证码倒计时
     */
    private void getVerifyCode() {
        // Trimmed here and again in getVerifyCodeFromService, so the number checked is the number
        // sent.
        String phoneNumber = mPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showSafeTost(UIUtils.getContext(), "请输入手机号码");
        } else if (!PhoneNumberUtils.isValidePhoneNumber(phoneNumber)) {
            ToastUtils.showSafeTost(UIUtils.getContext(), "请输入正确的手机号码");

        } else {
            // Disabled at once so a second tap cannot start another timer and request before the
            // countdown begins.
            mGetVerifyCode.setEnabled(false);
            mGetVerifyCode.setBackgroundResource(R.drawable.get_check_code_pressed);
            // 61 seconds with one-second ticks; the extra second makes room for the "minus one" in
            // onTick, so the visible count runs from about 60 down to 1.
            timer = new CountDownTimer(61000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Resets the button on the tick where remaining time is 1000 to 1999 ms, since
                    // whole seconds minus one then equal 0. For example, 1500 ms gives 1 - 1 = 0,
                    // and 45300 ms shows "44s". onFinish is empty, so this tick alone re-enables
                    // the button.
                    if (millisUntilFinished / 1000 - 1 == 0) {
                        mGetVerifyCode.setEnabled(true);
                        mGetVerifyCode.setText("获取验证码");
                        mGetVerifyCode.setBackgroundResource(R.drawable.get_check_code_default);
                    } else {
                        mGetVerifyCode.setText(millisUntilFinished / 1000 - 1 + "s");
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            // The countdown starts before the request is sent and runs no matter how the server
            // answers.
            timer.start();
            // 从服务端获取验证码
            getVerifyCodeFromService();
        }
    }

    /**
     * 从服务端获取验证码
     */
    private void getVerifyCodeFromService() {
        JSONObject requestJsonBody = JsonUtils.makeJson("mobile", mPhoneNumber.getText().toString().trim(), "type", "2");
        HttpHelper.sendPost("sendSms", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                // Only status codes 206 and 207 are reported to the user; any other non-success
                // code, and any network failure, is ignored silently.
                if (headStatusCode != Config.RESPONSE_CODE_SUCCESS) {
                    if (headStatusCode == 206) {
                        ToastUtils.showSafeTost(UIUtils.getContext(), "一小时内不能发送超过3条短信");
                    } else if (headStatusCode == 207) {
                        ToastUtils.showSafeTost(UIUtils.getContext(), "24小时内不能发送超过5条短信");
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
