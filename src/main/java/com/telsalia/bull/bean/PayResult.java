/*
 * Copies the three string values out of the raw result map once, in the constructor, into final
 * fields. Later changes to the map do not reach this object.
 */
package com.telsalia.bull.bean;

import java.util.Map;

/**
 * 支付宝支付结果: 由 PayTask.payV2 返回的 Map 构造.
 * resultStatus 为 "9000" 表示支付成功, 否则 memo 是给用户看的说明.
 */
public class PayResult {
    private final String resultStatus;
    private final String memo;
    private final String result;

    /**
     * A null map leaves all three fields null instead of throwing. A missing key also gives null,
     * because Map.get returns null for an absent key.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            resultStatus = null;
            memo = null;
            result = null;
        } else {
            resultStatus = rawResult.get("resultStatus");
            memo = rawResult.get("memo");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // result has no getter, so toString is the only place it is exposed.
        return "PayResult{resultStatus=" + resultStatus + ", memo=" + memo + ", result=" + result + "}";
    }
}
