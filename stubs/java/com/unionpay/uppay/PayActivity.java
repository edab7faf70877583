// Stand-in for the UnionPay PayActivity (billing): finishes at once with pay_result "cancel" unless a test's own call says paid.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static volatile boolean answerPaid;

    /** For tests only: makes the answer "success" or, with false, "cancel" again. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        // No payment screen appears, unlike the UnionPay activity.
        data.putExtra("pay_result", answerPaid ? "success" : "cancel");
        setResult(RESULT_OK, data);
        finish();
    }
}
