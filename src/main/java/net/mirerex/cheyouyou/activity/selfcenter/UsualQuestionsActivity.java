/*
 * Shows a help page in a WebView under a black title bar whose back arrow closes the screen.
 * initView builds the views and starts the load, and MyWebViewClient then swaps the progress bar
 * for the page when loading finishes, or for a retry panel on error, where the retry button
 * reloads the address that failed. The activity's resume, pause and destroy callbacks are passed
 * on to the WebView so it pauses while the screen is hidden and is released at the end.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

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
import net.mirerex.cheyouyou.activity.BaseActivity;

public class UsualQuestionsActivity extends BaseActivity {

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
		// The keyboard starts hidden, and the window resizes when it appears so that page inputs
		// are not covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Reuses this layout, which must contain title_text, title_left_btn, web_view,
		// progress_bar, request_info and retry, or the calls on the looked-up views below throw.
		setContentView(R.layout.activity_ping_an_insurance);
		mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setText("常见问题");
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
		// Turned on before the first load so the page's scripts run from the start.
		mWebSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.loadUrl("http://api.service.example/api/help.html");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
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
			// Returning false lets the WebView follow links with this prefix. Every other link
			// returns true, and since this client opens nothing itself, such a link does nothing.
			if (url.startsWith("http://ceshi.api.service.example")) {
				return false;
			} else {
				return true;
			}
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
			// Blanks the WebView so the failed page is not left showing behind the retry panel.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mProgressBar.setVisibility(View.GONE);
			mRequestInfo.setVisibility(View.VISIBLE);
			// failingUrl is captured so retry reloads the address that actually failed. Each error
			// replaces the previous retry listener.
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
