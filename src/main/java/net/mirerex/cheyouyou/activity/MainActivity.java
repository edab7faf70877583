/*
 * Hosts the app's three tab pages (service, home, personal center) in a pager and keeps the bottom
 * buttons in step with the page shown. Button clicks and page swipes both go through
 * clearButtonStatus and setButtonStatus, so one button is selected at a time. The selected button
 * is also made unclickable so it cannot be tapped again. The personal-center tab sends the user to
 * LoginActivity when no token is stored. On start it offers a pending app update, and Back must be
 * pressed twice within two seconds to exit.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.MainPageAdapter;
import net.mirerex.cheyouyou.utils.FileUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.NoScrollViewPager;

public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private Button mHomeButton;
    private Button mServiceButton;
    private Button mSelfCenterButton;
    private ImageView mHomeButtonDot;
    private NoScrollViewPager mViewPager;
    /**
     * Time of the last Back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;
    /**
     * Download address of a pending update, read from SPUtils and used later by the dialog's
     * download button.
     */
    private String mNewAppUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        mNewAppUrl = (String) SPUtils.get(this, "new_app_url", "");
        if (!TextUtils.isEmpty(mNewAppUrl)) {
            // The stored value is removed before the dialog opens, so each update prompt shows
            // only once.
            SPUtils.remove(this,"new_app_url");
            showNewVersionDialog();
        }
        mViewPager.setAdapter(new MainPageAdapter(getSupportFragmentManager()));
        // Pages are indexed 0 for service, 1 for home and 2 for personal center; the app opens on
        // home with no animation.
        mViewPager.setCurrentItem(1, false);
        mViewPager.setOnPageChangeListener(this);
    }

    private void initView() {
        setContentView(R.layout.activity_main);
        mViewPager = (NoScrollViewPager) findViewById(R.id.main_container);
        mHomeButton = (Button) findViewById(R.id.home);
        mServiceButton = (Button) findViewById(R.id.service);
        mSelfCenterButton = (Button) findViewById(R.id.self_center);
        mHomeButtonDot = (ImageView) findViewById(R.id.iv_home_dot);
        // 默认选中首页
        mHomeButton.setSelected(true);
        mHomeButtonDot.setSelected(true);
        mHomeButton.setOnClickListener(this);
        mServiceButton.setOnClickListener(this);
        mSelfCenterButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.service: // 服务

                clearButtonStatus();
                mViewPager.setCurrentItem(0, false);
                // The active tab's button is made unclickable until clearButtonStatus runs again.
                mServiceButton.setClickable(false);
                break;
            case R.id.home: // 首页

                clearButtonStatus();
                mViewPager.setCurrentItem(1, false);
                mHomeButton.setClickable(false);
                break;
            case R.id.self_center: // 个人中心
                String token = (String) SPUtils.get(this, "token", "");
                if (TextUtils.isEmpty(token)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    // LoginActivity reopens this activity through that extra once login succeeds.
                    intent.putExtra("intent_activity", MainActivity.class.getName());
                    startActivity(intent);
                    // Returning here skips setButtonStatus, so the current tab stays selected
                    // while the login screen is open.
                    return;
                }
                clearButtonStatus();
                mViewPager.setCurrentItem(2, false);
                mSelfCenterButton.setClickable(false);
                break;

            default:
                break;
        }
        setButtonStatus(id);
    }

    /**
     * 设置按钮状态
     */
    public void setButtonStatus(int btnId) {
        switch (btnId) {
            case R.id.service:
                mServiceButton.setSelected(true);
                break;
            case R.id.home:
                mHomeButton.setSelected(true);
                mHomeButtonDot.setSelected(true);
                break;
            case R.id.self_center:
                mSelfCenterButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    private void clearButtonStatus() {
        mHomeButtonDot.setSelected(false);
        mHomeButton.setSelected(false);
        mHomeButton.setClickable(true);
        mServiceButton.setClickable(true);
        mSelfCenterButton.setClickable(true);
        mServiceButton.setSelected(false);
        mSelfCenterButton.setSelected(false);

    }

    /**
     * Animated, unlike the button switches, and it selects the home button directly.
     */
    public void swtichToHomePage() {
        mViewPager.setCurrentItem(1, true);
        setButtonStatus(R.id.home);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back pressed 1500 ms after the toast gives 1500 ≤ 2000, so the app finishes and
            // exits the process; after 2500 ms the toast shows again and the timer restarts.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true consumes Back, so the default action of finishing the activity never
            // runs.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the buttons in step when the page changes by swipe or by code, using the same
        // index-to-tab mapping as onClick.
        clearButtonStatus();
        switch (position) {
            case 0:
                setButtonStatus(R.id.service);
                break;
            case 1:
                setButtonStatus(R.id.home);
                break;
            case 2:
                setButtonStatus(R.id.self_center);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    protected void showNewVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(View.inflate(this, R.layout.dialog_new_app_detected, null));
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Downloads into the cache directory and installs from the same path when the
                // download succeeds; a failed download gives no callback here.
                FileUtils.downLoadFile(mNewAppUrl, getCacheDir() + "/CheYouYou.apk", new FileUtils.OnDownSuccess() {

                    @Override
                    public void onSuccess() {
                        FileUtils.installApp(UIUtils.getContext(), getCacheDir() + "/CheYouYou.apk");
                    }

                });
            }
        });
        // A null listener means this button only closes the dialog.
        builder.setNegativeButton("以后再说", null);
        builder.create().show();
    }
}
