/*
 * Shows the membership screen. It sets up a transparent toolbar, a three-title tab indicator and
 * the user's avatar, then requests membership info and feeds the parsed UserVipData to a
 * UserVipAdapter on the pager. getVipData is the path that loads data: onCreate calls it once, and
 * UserVipAdapter calls it again after a successful purchase. setAdapter therefore builds the
 * adapter on the first result and only swaps data on later ones. Page-change callbacks from the
 * indicator switch the header background, and the status labels come from the same response as the
 * pages.
 */
package com.telsalia.bull.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.user.UserProfileActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class UserVipActivity extends AppCompatActivity {

    private ViewPagerIndicator indicator;
    private View levelBackground;
    private TextView vipName;
    private TextView vipTime;
    private ViewPager userVipPager;
    /**
     * Created by setAdapter on the first successful load and reused afterwards.
     */
    private UserVipAdapter userVipAdapter;
    /**
     * Last parsed response, replaced on each successful load and handed to the adapter by
     * reference.
     */
    private UserVipData userVipData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vip);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("black", "#00ffffff");
        toolbar.setTitle("开通会员");
        // Fixed tab titles in this order, set once before any data arrives.
        final List<String> titles = Arrays.asList("年费会员", "月费会员", "普通会员");
        vipName = findViewById(R.id.vipName);
        vipTime = findViewById(R.id.vipTime);
        levelBackground = findViewById(R.id.levelBackground);
        userVipPager = findViewById(R.id.userVipPager);
        indicator = findViewById(R.id.indicator);
        indicator.setTitles(titles);

        indicator.setOnPageChangeListener(new ViewPagerIndicator.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each of the first three positions sets its own header drawable; any other
                // position leaves the current background in place.
                switch (position) {
                    case 0:
                        levelBackground.setBackgroundResource(R.drawable.background_vip_month);
                        break;
                    case 1:
                        levelBackground.setBackgroundResource(R.drawable.background_vip_year);
                        break;
                    case 2:
                        levelBackground.setBackgroundResource(R.drawable.background_vip_normal);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ImageView avatar = findViewById(R.id.avatar);
        // Tapping the avatar opens the profile screen and finishes this one, so going back does
        // not return here.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserVipActivity.this, UserProfileActivity.class);
                UserVipActivity.this.startActivity(intent);
                UserVipActivity.this.finish();
            }
        });
        UserProfileData userProfileData = Function.getUserProfile(this);
        // Skips the avatar load when no profile is stored or member_uid is "0", keeping the
        // layout's default image; getVariables() must not be null once a profile exists.
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            // Builds the avatar URL from the uid and shows the logo while it loads.
            Picasso.with(this).load("http://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" +
                    userProfileData.getVariables().getMember_uid())
                    .placeholder(R.drawable.logo)
                    .into(avatar);
        }
        // Loading starts after every view is bound, since the callback writes to vipName, vipTime
        // and the pager.
        getVipData();
    }

    /**
     * Public because UserVipAdapter calls it after a successful purchase to refresh the screen;
     * each call issues a fresh GET.
     */
    public void getVipData() {
        Request request = new Request.Builder()
                .url("http://app.example/plugin.php?id=yz_user:user&ac=info")
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Only a toast: views keep whatever the previous load showed.
                Toast.makeText(UserVipActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                // A null parse result leaves the screen untouched.
                userVipData = JSON.parseObject(result, UserVipData.class);
                if (userVipData != null) {
                    // The pager refreshes before the labels. It refreshes even when isVip is null,
                    // and then the labels keep their layout text.
                    setAdapter();
                    if (userVipData.getIsVip() != null) {
                        // E.g. "2" shows the yearly label with the formatted vipTime, while "0" or
                        // any unknown value shows the ordinary label and no expiry.
                        switch (userVipData.getIsVip()) {
                            case "1":
                                vipName.setText("月费会员");
                                vipTime.setText("到期时间：" + Function.timeFormat("yyyy-MM-dd HH:mm", userVipData.getVipTime()));
                                break;
                            case "2":
                                vipName.setText("年费会员");
                                vipTime.setText("到期时间：" + Function.timeFormat("yyyy-MM-dd HH:mm", userVipData.getVipTime()));
                                break;
                            default:
                                vipName.setText("普通会员");
                                vipTime.setText("到期时间：无");
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * The first call creates the adapter, attaches it and binds the indicator at page 0. Later
     * calls pass the new data to updateAdapter, whose POSITION_NONE answer makes the pager rebuild
     * every page.
     */
    private void setAdapter() {
        if (userVipAdapter == null) {
            userVipAdapter = new UserVipAdapter(this, userVipData);
            userVipPager.setAdapter(userVipAdapter);
            indicator.setViewPager(userVipPager, 0);
        } else {
            userVipAdapter.updateAdapter(userVipData);
        }
    }
}
