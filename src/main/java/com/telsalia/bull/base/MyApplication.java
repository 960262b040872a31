/*
 * Process-wide startup and shared state for the app. onCreate sets up the network client, the
 * image loader built on it and chat. It runs the rest of the setup only when the stored privacy
 * consent equals "yes". That deferred part, initAfterAgreed, asks for the device OAID through a
 * callback and starts the game and ad SDKs. The instance also holds the signed-in member, the
 * common home data and a legacy profile derived from the member, which screens read and replace
 * through the getters and setters.
 */
package com.telsalia.bull.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.bean.SpaceEntity;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.union.ChatUtils;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Picasso.setSingletonInstance throws if it is called a second time, and this static field
     * with its null check keeps it to one call per process.
     */
    private static Picasso picasso; // 图片与 NetUtils 同一个 client（同样的服务器设置），一个进程只设一次

    private MemberData.MemberBean memberData;
    private String deviceId;
    private CommonData.DataBean commonData;
    private UserProfileData userProfile;

    @Override
    public void onCreate() {
        super.onCreate();
        // NetUtils is initialised first because the image loader below reuses its client.
        NetUtils.getInstance(this);
        if (picasso == null) Picasso.setSingletonInstance(picasso = new Picasso.Builder(this).downloader(new OkHttp3Downloader(NetUtils.client)).build());
        ChatUtils.getInstance(this);
        SharedPreferences preferences = getSharedPreferences("agreed_Prefs", Context.MODE_PRIVATE);
        String prefs_str = preferences.getString("privacy", null);
        // Any other stored value, or no value, leaves the device ID, game and ad setup undone
        // until initAfterAgreed is called.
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
                // Set from a callback, so deviceId stays null until the lookup completes, and
                // getOaid can be reached before then.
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
                    // Phone-state access is allowed only below Android 10 (Q).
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

    public String getOaid() {
        // When the ID is still unknown, a new lookup is started, and the method then returns
        // whatever deviceId holds. That value is null if the callback has not run yet, and the
        // result fills the field for later calls.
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

    /**
     * Drops only the member; the cached legacy profile and the NetUtils app token stay, unlike
     * with clearUserProfile.
     */
    public void clearMemberData() { memberData = null; }

    // 旧页面的用户资料：与 memberData 同一份登录状态（换了账号时按新的 memberData 重建）
    public UserProfileData getUserProfile() {
        // A cached profile whose member_uid differs from the current member's uid belongs to
        // another account, so it is discarded and rebuilt below.
        if (userProfile != null && memberData != null && userProfile.getVariables() != null
                && !String.valueOf(memberData.getUid()).equals(userProfile.getVariables().getMember_uid())) userProfile = null;
        // A cached profile is returned first. Without a member or token there is nothing to build
        // from, so the cached value, possibly null, comes back. A profile built below is returned
        // but not stored, so each call rebuilds it until setUserProfile caches one.
        if (userProfile != null || memberData == null || memberData.getToken() == null) return userProfile;
        // 旧用户组：1 为管理员（已登录后台），信誉等级 n 对应旧用户组 8+n
        String groupId = NetUtils.getAdminToken() != null ? "1" : String.valueOf(8 + Math.max(1, parseInt(memberData.getGroup_id())));
        // Worked example for the group id just computed: with an admin token it is "1". Otherwise
        // a group_id of "2" gives 8 + 2 = "10", and a missing, zero or unreadable group_id counts
        // as 1 and gives "9".
        UserProfileData.VariablesEntity variables = new UserProfileData.VariablesEntity();
        variables.setMember_uid(memberData.getUid());
        // Falls back to the phone number when the member has no nickname.
        variables.setMember_username(memberData.getNickname() != null ? memberData.getNickname() : memberData.getPhone());
        variables.setNickName(memberData.getNickname());
        variables.setAvatar(memberData.getFace());
        variables.setMember_avatar(memberData.getFace());
        variables.setGroupid(groupId);
        variables.setFormhash(memberData.getToken());
        SpaceEntity space = new SpaceEntity();
        space.setGroupid(groupId);
        space.setMobile(memberData.getPhone() != null ? memberData.getPhone() : "");
        space.setCredits(memberData.getCredit_score());
        // Legacy fields that have no source in the member data are filled with empty strings, not
        // null.
        space.setRealname("");
        space.setIdcard("");
        space.setAlipay("");
        space.setAvatarstatus(parseInt(memberData.getVip_sort()) > 0 ? "1" : "0"); // 旧页面以此为会员标记
        SpaceEntity.GroupBean group = new SpaceEntity.GroupBean();
        group.setGrouptitle(memberData.getGroup_title());
        space.setGroup(group);
        List<SpaceEntity> spaces = new ArrayList<>();
        spaces.add(space);
        variables.setSpace(spaces);
        UserProfileData profile = new UserProfileData();
        profile.setUid(memberData.getUid());
        profile.setVariables(variables);
        return profile;
    }

    /**
     * Returns 0 for null, non-numeric or out-of-range text, since Integer.parseInt throws
     * NumberFormatException for each of these.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setUserProfile(UserProfileData userProfile) { this.userProfile = userProfile; }

    // 退出登录：新旧页面一起清除
    public void clearUserProfile() {
        userProfile = null;
        memberData = null;
        // The app token held by NetUtils is reset here too, so member, profile and token are
        // cleared together.
        NetUtils.getInstance(this).setAppToken(null);
    }

    public CommonData.DataBean getCommonData() { return commonData; }

    public void setCommonData(CommonData.DataBean commonData) { this.commonData = commonData; }

    // 旧页面传入整个 CommonData（旧接口的字段在顶层，没有首页的快捷功能和轮播，已有首页数据时保留它）
    public void setCommonData(CommonData commonData) {
        // null clears the stored data, and a wrapper that carries nested data replaces it.
        if (commonData == null || commonData.getData() != null) {
            this.commonData = commonData == null ? null : commonData.getData();
        } else if (this.commonData == null) {
            // A legacy flat wrapper is converted by a fastjson round trip, where fields whose
            // names match DataBean's are carried over. This runs only while nothing is stored, so
            // existing home data is never replaced by the legacy payload.
            this.commonData = JSON.parseObject(JSON.toJSONString(commonData), CommonData.DataBean.class);
        }
    }

}
