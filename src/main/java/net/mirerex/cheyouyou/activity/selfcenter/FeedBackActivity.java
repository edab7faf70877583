/*
 * Sends trimmed feedback text with the saved token to the "feedBack" endpoint and shows the
 * outcome. One click listener serves both the back button and submit: back finishes at once, and
 * any other click is handled as a submit. A progress dialog covers the request, and both callbacks
 * dismiss it before showing a result.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TextView) findViewById(R.id.title_text)).setText("意见反馈");
        findViewById(R.id.title_left_btn).setOnClickListener(this);
        mContent = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button and submit have this listener, so every click past this check is a
        // submit.
        if (v.getId() == R.id.title_left_btn) {
            finish();
            return;
        }
        // Trimming makes text of spaces only count as empty, so it is never sent.
        String content = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showSafeTost(this, "请输入反馈内容");
            return;
        }
        DialogUtils.showProcessDialog(this, "正在提交...");
        HttpHelper.sendPost("feedBack", JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""),
                "content", content), new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                if (200 == statusCode) {
                    // Closing the thank-you closes the screen.
                    DialogUtils.showConfrimDialog(FeedBackActivity.this, "感谢您的反馈，我们会尽快处理！");
                } else if (417 == statusCode) {
                    // 417 shows the parameterless confirm dialog, as the other screens do; other
                    // codes show the message the server returned.
                    DialogUtils.showConfrimDialog(FeedBackActivity.this);
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                DialogUtils.dismissProcessDialog();
                // A failed request keeps the typed text in the box, so the user can submit again.
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
            }
        });
    }
}
