package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.utils.VersionUtils;

/**
 * 启动页：检查新版本（有则保存下载地址 new_app_url，由首页提示更新），然后进入主界面
 */
public class SplashActivity extends BaseActivity {

    private static final long SPLASH_TIME = 1000; // 启动页至少显示的时间
    private static final long MAX_WAIT_TIME = 3000; // 检查版本最多等待的时间
    private Handler mHandler = new Handler();
    private boolean mChecked = false;
    private boolean mTimeUp = false;
    private boolean mStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        VersionUtils.checkUpdate(new VersionUtils.OnSucess() {
            @Override
            public void onSucess(String sourcePath) {
                if (!TextUtils.isEmpty(sourcePath)) {
                    SPUtils.put(UIUtils.getContext(), "new_app_url", sourcePath);
                }
                mChecked = true;
                if (mTimeUp) {
                    startMain();
                }
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTimeUp = true;
                if (mChecked) {
                    startMain();
                }
            }
        }, SPLASH_TIME);
        // 服务器无应答时不再等待
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMain();
            }
        }, MAX_WAIT_TIME);
    }

    private void startMain() {
        if (mStarted || isFinishing()) {
            return;
        }
        mStarted = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
