/*
 * Runs the parent's setup first so the title view and web_view exist, then overwrites the title
 * and loads Config.USER_PROTOCAL_URL into the inherited web view.
 */
package net.mirerex.cheyouyou.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.selfcenter.UsualQuestionsActivity;

/**
 * 用户注册协议：与常见问题同一个网页界面（加载失败时显示重试），载入协议页面
 */
public class UserProtocolActivity extends UsualQuestionsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_text)).setText("用户协议");
        ((WebView) findViewById(R.id.web_view)).loadUrl(Config.USER_PROTOCAL_URL);
    }
}
