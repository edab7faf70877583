/*
 * Shows the about screen: a back arrow that closes the activity, the app version, and a
 * check-update row. Tapping the row shows a progress dialog and calls VersionUtils.checkUpdate. A
 * non-empty path from the callback is stored in mNewAppUrl before showNewVersionDialog runs. That
 * dialog downloads the file into the cache directory and installs it once the download succeeds.
 * An empty path only shows a toast saying the app is already up to date.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.FileUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.utils.VersionUtils;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private RelativeLayout mCheckUpdate;
    /**
     * Written only in the update callback, just before the dialog is shown, so the dialog's update
     * button always reads the path found by the latest check.
     */
    private String mNewAppUrl;
    private TextView mVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("关于车油优");
        mTitle.setTextColor(Color.BLACK);

        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mVersion = (TextView) findViewById(R.id.version_info);
        // The version number is appended after two spaces to the fixed app-name label.
        mVersion.setText("车油优  "+VersionUtils.getVersionNum());

        mCheckUpdate = (RelativeLayout) findViewById(R.id.rl_check_update);
        mCheckUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.showProcessDialog(AboutActivity.this, "正在检查新版本...");
                VersionUtils.checkUpdate(new VersionUtils.OnSucess() {

                    @Override
                    public void onSucess(String sourcePath) {
                        // An empty or null path means the check found no newer version.
                        if (!TextUtils.isEmpty(sourcePath)) {
                            mNewAppUrl = sourcePath;
                            showNewVersionDialog();
                        } else {
                            ToastUtils.showSafeTost(AboutActivity.this, "已是最新版本");
                        }
                    }
                });
            }
        });


    }

    protected void showNewVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view =  View.inflate(this,R.layout.dialog_new_app_detected,null);

        builder.setView(view);

        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download target and the install path in onSuccess must be the same string,
                // or the install would look for a file that was never written.
                FileUtils.downLoadFile(mNewAppUrl, getCacheDir() + "/CheYouYou.apk", new FileUtils.OnDownSuccess() {
                    @Override
                    public void onSuccess() {
                        FileUtils.installApp(UIUtils.getContext(), getCacheDir() + "/CheYouYou.apk");
                    }
                });
            }
        });
        // A null listener means "以后再说" only closes the dialog and downloads nothing.
        builder.setNegativeButton("以后再说", null);
        builder.create().show();

    }

}
