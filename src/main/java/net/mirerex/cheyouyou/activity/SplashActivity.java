/*
 * Shows the splash layout while an update check runs, saves any returned download address under
 * "new_app_url" in shared preferences, then opens MainActivity and finishes so Back does not
 * return here.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.utils.VersionUtils;

/**
 * 启动页：检查新版本（有则保存下载地址 new_app_url，由首页提示更新），然后进入主界面
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // 检查失败时也会回调（地址为空），不会卡在启动页
        VersionUtils.checkUpdate(new VersionUtils.OnSucess() {
            @Override
            public void onSucess(String sourcePath) {
                // An empty or null path writes nothing, so an address saved on an earlier launch
                // stays as it was.
                if (!TextUtils.isEmpty(sourcePath)) {
                    SPUtils.put(UIUtils.getContext(), "new_app_url", sourcePath);
                }
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
