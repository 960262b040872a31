/*
 * Builds a three-page swipe screen for follow relations. It reads the signed-in member's uid from
 * the application and gives it to two FollowFragment pages, the first in "follow" mode and the
 * second in "fans" mode. A ShopListFragment is added as the third page, and the pager is bound to
 * an indicator whose titles line up with the page order.
 */
package com.telsalia.bull.activity.shop;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.bull.R;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FollowActivity extends AppCompatActivity {

    private final List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);

        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("我的关注");

        MemberData.MemberBean memberBean = ((MyApplication) getApplication()).getMemberData();
        // The uid stays "0" unless there is a member whose token is non-null, so the lists below
        // are requested for uid "0" when nobody is logged in.
        String uid = "0";
        if (memberBean != null && memberBean.getToken() != null) {
            uid = memberBean.getUid();
        }
        // The first page gets "follow" mode and the second gets "fans" mode, whatever the variable
        // names say, and the titles below follow that same order.
        FollowFragment fansFragment = FollowFragment.newInstance("follow",uid);
        FollowFragment followFragment = FollowFragment.newInstance("fans", uid);
        mFragments.add(fansFragment);
        mFragments.add(followFragment);

        ShopListFragment shopListFragment = new ShopListFragment();
        mFragments.add(shopListFragment);

        ViewPager mViewPager = findViewById(R.id.shopListPager);
        AddFragmentAdapter adapter = new AddFragmentAdapter(getSupportFragmentManager(),mFragments);
        mViewPager.setAdapter(adapter);

        // Titles are matched to pages by index, so this list must keep the same order as
        // mFragments: follow, fans, then the shop list.
        final List<String> titles = Arrays.asList("我的关注", "我的粉丝", "推荐关注");

        ViewPagerIndicator mViewPagerIndicator = findViewById(R.id.indicator);
        mViewPagerIndicator.setTitles(titles);
        mViewPagerIndicator.setViewPager(mViewPager, 0);
    }
}
