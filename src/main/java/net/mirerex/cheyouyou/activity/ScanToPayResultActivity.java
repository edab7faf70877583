/*
 * Shows the outcome of a scan payment from the ScanPayInfo passed as the "params" extra. Both the
 * title arrow and the confirm button simply close the screen. The paid amount and the remaining
 * balance get the 优优币 unit appended.
 */
package net.mirerex.cheyouyou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.ScanPayInfo;

/**
 * 扫码支付结果：显示 ScanToPayActivity 传来的 params
 */
public class ScanToPayResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_result);
        ((TextView) findViewById(R.id.title_text)).setText("支付结果");
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.title_left_btn).setOnClickListener(back);
        findViewById(R.id.sure).setOnClickListener(back);

        // The extra is read without a null check, so this screen must always be started with
        // "params" set.
        ScanPayInfo info = (ScanPayInfo) getIntent().getSerializableExtra("params");
        ((TextView) findViewById(R.id.order_number)).setText(info.getOrder_sn());
        ((TextView) findViewById(R.id.pay_date)).setText(info.getPay_time());
        ((TextView) findViewById(R.id.pay_way)).setText(info.getPayment());
        ((TextView) findViewById(R.id.pay_count)).setText(info.getPrice() + "优优币");
        ((TextView) findViewById(R.id.consume_project)).setText(info.getProject());
        ((TextView) findViewById(R.id.shop_name)).setText(info.getMerchant());
        ((TextView) findViewById(R.id.left_coin)).setText(info.getUub() + "优优币");
    }
}
