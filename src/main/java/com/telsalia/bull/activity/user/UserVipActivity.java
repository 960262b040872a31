/*
 * Shows the VIP membership screen. A titled indicator drives a ViewPager of membership levels, and
 * the page chosen in the indicator sets the header background. On creation the screen loads the
 * avatar when a logged-in member is cached, then fetches all levels. The level response fills the
 * pager through setAdapter and sets the current level name and expiry by matching the user's
 * level_sort against each level's sort.
 */
package com.telsalia.bull.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.Arrays;
import java.util.List;

/**
 * VIP信息
 */
public class UserVipActivity extends AppCompatActivity {

    private UserVipAdapter userVipAdapter;
    private ViewPager userVipPager;
    private ViewPagerIndicator indicator;
    private TextView vipName;
    private TextView vipTime;
    private View levelBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vip);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("black", "#00ffffff");
        toolbar.setTitle("开通会员");

        // The three indicator titles correspond by position to the backgrounds chosen in
        // onPageSelected.
        List<String> titles = Arrays.asList("年费会员", "月费会员", "体验会员");
        vipName = findViewById(R.id.vipName);
        vipTime = findViewById(R.id.vipTime);
        levelBackground = findViewById(R.id.levelBackground);
        userVipPager = findViewById(R.id.userVipPager);
        indicator = findViewById(R.id.indicator);
        indicator.setTitles(titles);

        indicator.setOnPageChangeListener(new ViewPagerIndicator.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Positions outside 0 to 2 leave the current background unchanged.
                switch (position) {
                    case 0:
                        levelBackground.setBackgroundResource(R.drawable.background_vip_year);
                        break;
                    case 1:
                        levelBackground.setBackgroundResource(R.drawable.background_vip_month);
                        break;
                    case 2:
                        levelBackground.setBackgroundResource(R.drawable.background_vip_normal);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        ImageView avatar = findViewById(R.id.avatar);
        // Tapping the avatar opens the profile screen and closes this one.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserVipActivity.this, UserProfileActivity.class);
                startActivity(intent);
                finish();
            }
        });

        MemberData.MemberBean memberData = Function.getMemberData(this);
        // The avatar is requested only when cached member data has a token; otherwise the
        // ImageView keeps its layout image.
        if(memberData != null && memberData.getToken() != null){
            Picasso.with(this)
                    .load("https://task.app.example/member/common/getFace&uid=" + memberData.getUid())
                    .placeholder(R.drawable.logo)
                    .into(avatar);
        }

        getVipData();
    }


    /**
     * 获取 VIP 数据
     */
    public void getVipData() {
        // Posts with no parameters; the level list is the same for every user, and the current
        // user's level comes back in the same response.
        NetUtils.post("https://task.app.example/member/level/all", null, new NetUtils.onDisposeListener() {

            @Override
            public void onSuccess(String result) {
                UserVipData data = JSON.parseObject(result, UserVipData.class);
                if (data.getCode() == 200) {
                    // With no user in the response, sort stays "0", so only a level with sort "0"
                    // can match.
                    String sort = "0";
                    if(data.getData().getUser() != null){
                        sort = data.getData().getUser().getLevel_sort();
                    }
                    setAdapter(data.getData().getList(), sort);

                    // These defaults stay in place when no level matches the user's sort.
                    vipName.setText("普通会员");
                    vipTime.setText("到期时间：无");
                    // The loop does not stop early, so if several levels share the sort, the last
                    // one's name wins. For example, level_sort "2" and a level with sort "2" named
                    // Gold show Gold and the user's expiry time.
                    for(UserVipData.ListBean bean : data.getData().getList()){
                        if(bean.getSort().equals(sort)){
                            vipName.setText(bean.getName());
                            if(data.getData().getUser() != null){
                                vipTime.setText("到期时间：" + data.getData().getUser().getLevel_expire_time());
                            }
                        }
                    }
                } else {
                    NetError.showError(UserVipActivity.this, data.getCode(), data.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(UserVipActivity.this, errorCode);
            }

            @Override
            public void onBefore(String body){}

        });
    }


    /**
     * The first call creates the adapter and attaches the indicator at page 0. Later calls only
     * update the data, so the indicator is bound once.
     */
    private void setAdapter(List<UserVipData.ListBean> list, String sort){
        if(userVipAdapter == null) {
            userVipAdapter = new UserVipAdapter(this, list, sort);
            userVipPager.setAdapter(userVipAdapter);
            indicator.setViewPager(userVipPager, 0);
        }else{
            userVipAdapter.updateAdapter(list, sort);
        }
    }


}
