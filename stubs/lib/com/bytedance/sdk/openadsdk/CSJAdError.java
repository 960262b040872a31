// Stand-in for the Pangle (CSJ) ad SDK, which no registry here serves: the error a failed splash
// load or render reports.
package com.bytedance.sdk.openadsdk;

public final class CSJAdError {

    private final int code;
    private final String msg;

    CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "CSJAdError{code=" + code + ", msg=" + msg + "}";
    }
}
