// Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK): Alipay is not there, so every payment
// comes back unpaid (result status 4000, "order payment failed").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "未安装支付宝");
        result.put("result", "");
        return result;
    }
}
