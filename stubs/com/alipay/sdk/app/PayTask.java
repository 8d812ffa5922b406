// Stand-in for the Alipay SDK's pay task. Alipay can't be had here, so a payment is answered as
// cancelled by the user (resultStatus 6001, unpaid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Only tests set this: a payment is then answered as paid (resultStatus 9000). */
    public static boolean paid;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        return result;
    }
}
