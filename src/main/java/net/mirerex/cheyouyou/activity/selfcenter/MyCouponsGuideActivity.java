/*
 * Shows coupon usage notes before the coupon list. Pressing i_see stores false under
 * "coupons_guide" when the box is checked, then opens MyCouponsActivity. Both the back button and
 * i_see finish this screen, so Back from the list does not return to it.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

/**
 * 优惠券使用说明，第一次进入优惠券时显示
 */
public class MyCouponsGuideActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox mGuideCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_guide);
        ((TextView) findViewById(R.id.title_text)).setText("优惠券说明");
        findViewById(R.id.title_left_btn).setOnClickListener(this);
        mGuideCheck = (CheckBox) findViewById(R.id.coupons_guide_check);
        findViewById(R.id.i_see).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.i_see) {
            // A checked box ("不再提示") skips this guide from now on.
            if (mGuideCheck.isChecked()) {
                // Nothing is written when the box is unchecked, so a value stored earlier is kept.
                SPUtils.put(this, "coupons_guide", false);
            }
            startActivity(new Intent(this, MyCouponsActivity.class));
        }
        finish();
    }
}
