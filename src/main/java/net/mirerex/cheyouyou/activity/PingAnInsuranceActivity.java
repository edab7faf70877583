/*
 * Reuses the web-page screen of UsualQuestionsActivity, including its retry-on-failure handling,
 * and after the parent's setup replaces the title and loads the insurance page.
 */
package net.mirerex.cheyouyou.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.selfcenter.UsualQuestionsActivity;

/**
 * 平安车险：与常见问题同一个网页界面（加载失败时显示重试），载入车险页面
 */
public class PingAnInsuranceActivity extends UsualQuestionsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_text)).setText("平安车险");
        ((WebView) findViewById(R.id.web_view)).loadUrl("http://api.carapp.example/api/insurance.html");
    }
}
