package net.mirerex.cheyouyou.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;

/**
 * 平安车险：在 WebView 中显示保险页面，加载失败时显示重试
 */
public class PingAnInsuranceActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private ProgressBar mProgressBar;
    private LinearLayout mRequestInfo;
    private ImageButton mRetry;
    private WebView mWebView;
    private WebSettings mWebSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_ping_an_insurance);
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("平安车险");
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
        mRetry = (ImageButton) findViewById(R.id.retry);
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.loadUrl("http://api.carapp.example/api/insurance.html");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links on the insurance host open inside the WebView; any other link is not followed.
            return !url.startsWith("http://api.carapp.example");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mProgressBar.setVisibility(View.GONE);
            mRequestInfo.setVisibility(View.VISIBLE);
            mRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRequestInfo.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mWebView.loadUrl(failingUrl);
                }
            });
        }
    }
}
