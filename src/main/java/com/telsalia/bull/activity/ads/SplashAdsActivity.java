/*
 * Displays the splash ad layout under a dark status bar and looks up the frame container in that
 * layout that is meant to hold the ad.
 */
package com.telsalia.bull.activity.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;

public class SplashAdsActivity extends Activity {
    private static final String TAG = "SplashADAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ads);
        Function.setStatusBarColor(this, "#222222");

        FrameLayout adContainer = (FrameLayout) findViewById(R.id.adContainer);
    }
}
