/*
 * Receives WeChat Pay results, tells the user the outcome and records a success for other code to
 * read. Setup matches the login entry screen: onCreate creates the IWXAPI and hands the intent to
 * handleIntent, onNewIntent repeats that for a reused instance, and the SDK then calls onReq or
 * onResp. onResp acts only on pay responses and then closes the activity.
 */
package com.telsalia.bull.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ShareSDK;

//微信支付回执
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls see the newest pay callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);
        //设置状态栏颜色
        Function.setStatusBarColor(this, "full");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("share", "onReq: " + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("share", "onResp: " + baseResp.getType());
        Log.d("share", "errCode: " + baseResp.errCode);
        // Responses of any other type skip the toasts and are only logged before finishing.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 支付回调
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED :
                    Dialog.toast(this, "支付被拒绝");
                    break;
                case BaseResp.ErrCode.ERR_COMM :
                    // ERR_COMM, ERR_SENT_FAILED and the default case share this message, so the
                    // user cannot tell those failures apart.
                    Dialog.toast(this, "支付返回");
                    break;
                case BaseResp.ErrCode.ERR_OK :
                    Dialog.toast(this, "支付成功");
                    // Only ERR_OK sets this static flag, and nothing here resets it, so it stays
                    // true until other code clears it.
                    ShareSDK.isPay=true;
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED :
                    Dialog.toast(this, "支付返回");
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    Dialog.toast(this, "不支持错误");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL :
                    Dialog.toast(this, "支付取消");
                    break;
                default:
                    Dialog.toast(this, "支付返回");
                    break;
            }

        }

        // Runs for pay and non-pay responses alike, so one callback always ends this screen.
        finish();
    }
}
