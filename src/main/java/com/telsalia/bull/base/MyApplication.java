package com.telsalia.bull.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.telsalia.bull.R;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.ChatUtils;

public class MyApplication extends Application {

    private MemberData.MemberBean memberData;
    private String deviceId;
    private CommonData.DataBean commonData;

    @Override
    public void onCreate() {
        super.onCreate();
        NetUtils.getInstance(this);
        ChatUtils.getInstance(this);
        SharedPreferences preferences = getSharedPreferences("agreed_Prefs", Context.MODE_PRIVATE);
        String prefs_str = preferences.getString("privacy", null);
        if (prefs_str != null && prefs_str.equals("yes")) {
            initAfterAgreed();
        } else {
            Log.d("myLogs", "MyApplication: not agree privacy");
        }
    }

    public void initAfterAgreed() {
        DeviceIdentifier.register(this);
        DeviceID.getOAID(this, new IGetter() {
            @Override
            public void onOAIDGetComplete(String s) {
                deviceId = s;
                Log.d("myLogs", "MyApplication: deviceId=" + deviceId);
            }

            @Override
            public void onOAIDGetError(Exception e) {
                Log.d("myLogs", "MyApplication 设备ID获取失败: " + e.toString());
            }
        });
        Game.getInstance(this);
        TTAdSdk.init(this, new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .useTextureView(true)
                .appName(getString(R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUsePhoneState() { return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q; }
                })
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() { Log.d("myLogs", "MyApplication: TTAdSDK init success"); }
            @Override
            public void fail(int i, String s) { Log.d("myLogs", "MyApplication: TTAdSDK init fail"); }
        });
    }

    public String getDeviceId_2() {
        if (deviceId == null) {
            DeviceID.getOAID(this, new IGetter() {
                @Override
                public void onOAIDGetComplete(String s) {
                    deviceId = s;
                }
                @Override
                public void onOAIDGetError(Exception e) {
                    Log.d("myLogs", "设备ID获取失败: " + e.toString());
                }
            });
        }
        return deviceId;
    }

    public MemberData.MemberBean getMemberData() { return memberData; }

    public void setMemberData(MemberData.MemberBean memberData) { this.memberData = memberData; }

    public void clearMemberData() { memberData = null; }

    public CommonData.DataBean getCommonData() { return commonData; }

    public void setCommonData(CommonData.DataBean commonData) { this.commonData = commonData; }

}
