// Stand-in for the UnionPay UPPayAssistEx (billing): starts the pay activity, which answers unpaid.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    /** The request code the pay activity is started with; its answer comes back to onActivityResult. */
    public static final int REQUEST_CODE = 10;

    public static void startPayByJAR(Activity activity, Class<?> payActivityClass, String spId,
                                     String sysProvider, String orderInfo, String mode) {
        // spId, sysProvider, orderInfo and mode are not passed on, unlike the SDK.
        Intent intent = new Intent(activity, payActivityClass);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
