/*
 * Hosts two tabs in a ViewPager, RankingFragment then fissionFragment, bound to a
 * ViewPagerIndicator. The indicator's selection rewrites mode and the toolbar menu text. The
 * intent extra "mode" picks the starting tab: "fission" opens index 1, and anything else opens
 * index 0. The menu click opens the rule page for the current mode through Jump.browser, using
 * URLs from Function.getCommonData. updateFissionData forwards content to the fission tab.
 */
package com.telsalia.bull.activity.share;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能：推广奖励排行榜
 */
public class RankingActivity extends AppCompatActivity {

    /**
     * Seeded from the intent, then overwritten on each tab selection; null behaves like "ranking"
     * in every check.
     */
    private String mode; // 模式：ranking | fission

    private final List<Fragment> mFragments = new ArrayList<>();
    /**
     * Kept as a field, not only inside mFragments, so updateFissionData reaches the same instance
     * the pager shows.
     */
    private final FissionFragment fissionFragment = new FissionFragment();

    /**
     * Passes content straight to the fission fragment's getRankData.
     */
    public void updateFissionData(String content) {
        if (fissionFragment != null) {
            fissionFragment.getRankData(content);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        // mode = ranking（推广排行[默认]） | fission（裂变奖励）
        mode = getIntent().getStringExtra("mode");
        ImmersionBar.with(this)
                .navigationBarColor(R.color.whiteColor)
                .init();
        // Toolbar
        final CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setBackground(R.color.transparent);
        toolbar.setTitle("排行奖励", Gravity.START);
        toolbar.setMenuText("规 则");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                // Without common data the menu click does nothing.
                CommonData.DataBean commonData = Function.getCommonData(RankingActivity.this);
                if (commonData != null) {
                    if (mode != null && mode.equals("fission")) {
                        Jump.browser(RankingActivity.this, "裂变说明", commonData.getRuleUrl().getRuleFission(), null);
                    } else {
                        Jump.browser(RankingActivity.this, "排行说明", commonData.getRuleUrl().getRuleRanking(), null);
                    }
                }
            }
        });

        // The order fixes the indexes: 0 is ranking and 1 is fission. This matches the titles
        // list, the position test in onPageSelected, and the index given to setViewPager.
        mFragments.add(new RankingFragment());
        mFragments.add(fissionFragment);
        final ViewPager viewPager = findViewById(R.id.sharePager);
        viewPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));

        List<String> titles = Arrays.asList("推广排行", "裂变奖励"); // 所有标题
        final ViewPagerIndicator indicator = findViewById(R.id.indicator);
        // Hidden from view, but it still gets its titles and is bound to the pager below, and its
        // listener is what updates mode.
        indicator.setVisibility(View.GONE);
        indicator.setTitles(titles);
        indicator.setOnPageChangeListener(new ViewPagerIndicator.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 动态改变toolbar
                if (position == 0) {
                    mode = "ranking";
                    toolbar.setMenuText("排行说明");
                } else {
                    mode = "fission";
                    toolbar.setMenuText("裂变说明");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Example: mode "fission" starts on index 1; null or "ranking" starts on index 0.
        if (mode != null && mode.equals("fission")) {
            indicator.setViewPager(viewPager, 1);
        } else {
            indicator.setViewPager(viewPager, 0);
        }
    }
}
