// Stand-in for the Alipay SDK PayTask (billing): answers unpaid (user cancelled) unless a test's own call says paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes pay answer paid (resultStatus 9000) or, with false, unpaid again. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Answers in the SDK's own form: resultStatus={..};memo={..};result={..}. */
    public String pay(String payInfo) {
        // Ignores payInfo and shows nothing; the SDK's pay opens a payment page.
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
