/*
 * Shows the short-video layout and requests one draw-feed express ad for it. Both load callbacks
 * only write to the log, so neither success nor failure changes what is on screen.
 */
package com.telsalia.bull.activity.welcome;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.browse.BrowseAdapterTxt;
import com.telsalia.bull.activity.browse.BrowseData;
import com.telsalia.bull.data.ShareTaskData;
import com.telsalia.bull.view.MyListView;

import java.util.List;

public class ShortVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private String aid;
    private TextView emptyView;
    private int page;
    private AlertDialog shareDialog;

    private ShareTaskData shareData;

    private List<BrowseData.DataBean> shareLogsData;
    private BrowseAdapterTxt shareLogsAdapter;
    private MyListView logList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad request below is asynchronous and reports only through the listener passed to
        // loadExpressDrawFeedAd.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video);

        //创建TTAdNative对象
        final TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);

        //构造广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("DRAW_FEED_CODE_ID") //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(600.0F, 810.0F) //期望模板广告view的size,单位dp
                .setAdLoadType(TTAdLoadType.LOAD) //加载广告的类型，是用于预加载还是实时加载的控制
                .build();

        //请求广告
        mTTAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failure is logged with the SDK's code and message and nothing else, leaving
                // the activity open on its layout.
                Log.d("myLogs", "ShortVideoActivity: onError code=" + code + "; msg=" + message);
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // The ad list is not read here; only the arrival of a load is logged.
                Log.d("myLogs", "ShortVideoActivity: onNativeExpressAdLoad");
            }
        });
    }

    @Override
    public void onClick(View v) { }
}
