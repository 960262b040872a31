// Stand-in for the Alipay SDK's PayTask (billing), used in place of the Alipay AAR. No Alipay
// client or payment service is reachable here, so no order is ever paid: payV2 always answers
// resultStatus "6001" (user cancelled) with a memo saying so, and an empty result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays the signed order string. Keys of the answer: resultStatus, memo, result.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "未安装支付宝客户端，支付未完成");
        result.put("result", "");
        return result;
    }
}
