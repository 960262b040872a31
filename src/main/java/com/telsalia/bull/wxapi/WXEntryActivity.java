/*
 * Receives the WeChat SDK's callbacks after a share, login or mini program launch and turns each
 * into a log line, a toast or a hand-off to another screen. onCreate builds the IWXAPI and passes
 * the launching intent to handleIntent, and onNewIntent does the same for a reused instance, so
 * api must be set before onNewIntent runs. The SDK then calls back onReq or onResp on this
 * activity. onResp branches on the response type and ends with finish() whichever branch runs, so
 * the activity lives for one callback.
 */
package com.telsalia.bull.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.WeChatActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;

//微信分享
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private IWXAPI api;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls see the newest WeChat callback
        // rather than the one that created the activity.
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
        // The code marks type 2 as share; only ERR_OK shows the user anything, and every other
        // error code is only logged.
        if (baseResp.getType() == 2) {
            // 分享
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED :
                    Log.d("share", "WXEntryActivity: 认证被否决");
                    break;
                case BaseResp.ErrCode.ERR_COMM :
                    Log.d("share", "WXEntryActivity: 一般性错误");
                    break;
                case BaseResp.ErrCode.ERR_OK :
                    Dialog.toast(this, "分享完成");
                    Log.d("share", "WXEntryActivity: 分享成功");
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED :
                    Log.d("share", "WXEntryActivity: 发送失败");
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    Log.d("share", "WXEntryActivity: 不支持错误");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL :
                    Log.d("share", "WXEntryActivity: 用户取消");
                    break;
                default:
                    Log.d("share", "WXEntryActivity: 未知的情况");
                    break;
            }

        } else if (baseResp.getType() == 1) {
            // 登陆
            if (baseResp.errCode == 0) {
                // The cast holds only because type 1 is handled as a SendAuth response; the state
                // string is the value echoed back from the auth request.
                SendAuth.Resp response = (SendAuth.Resp) baseResp;
                String code = response.code;
                String state = response.state;
                Intent intent = new Intent(this, WeChatActivity.class);
                intent.putExtra("code", code);
                // The same state value is sent under both "type" and "ac", so the receiver can
                // read either key.
                intent.putExtra("type", state);
                intent.putExtra("ac", state); // WeChatActivity 读 ac（login / bind）
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                // Every nonzero errCode, including a user cancel, gets this same toast.
                Dialog.toast(this, "授权失败");
            }
        } else if (baseResp.getType() == 19) {
            // 启动小程序
            WXLaunchMiniProgram.Resp r = (WXLaunchMiniProgram.Resp) baseResp;
            // The cast assumes type 19 is a mini program launch response; extMsg is logged whether
            // or not the launch succeeded.
            Log.d("Api", "WXEntryActivity: " + r.extMsg);
            if (baseResp.errCode == 0) {
                Log.d("Api", "启动成功");
            } else {
                Log.d("Api", "启动失败 ");
            }
        }

        // Types other than 1, 2 and 19 fall straight through to here, so they also close the
        // activity without any other effect.
        finish();
    }
}
