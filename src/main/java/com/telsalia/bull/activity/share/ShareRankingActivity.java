/*
 * Hosts two tabs, a ranking fragment and a fission fragment, in a pager driven by a
 * ViewPagerIndicator. The "mode" intent extra picks the starting tab. Tab changes then rewrite
 * mode and the toolbar menu text. When the menu item is tapped, mode decides which rule URL from
 * CommonData opens in WebBrowserActivity.
 */
package com.telsalia.bull.activity.share;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareRankingActivity extends AppCompatActivity {
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Holds "fission" or something else. It starts from the intent extra and is replaced on each
     * tab selection, and any value other than "fission" leads to the ranking rules.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_ranking);

        Intent intent = getIntent();
        mode = intent.getStringExtra("mode");

        final CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("排行奖励", Gravity.START);
        toolbar.setMenuText("排行说明");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                // If common data is unavailable, tapping the menu does nothing.
                CommonData data = Function.getCommonData(ShareRankingActivity.this);
                if (data != null) {
                    Intent webIntent = new Intent(ShareRankingActivity.this, WebBrowserActivity.class);
                    webIntent.putExtra("browserType", "default");
                    if (mode != null && mode.equals("fission")) {
                        webIntent.putExtra("browserTitle", "裂变说明");
                        webIntent.putExtra("browserAddress", data.getRuleUrl().getRuleFission());
                    } else {
                        webIntent.putExtra("browserTitle", "排行说明");
                        webIntent.putExtra("browserAddress", data.getRuleUrl().getRuleRanking());
                    }
                    startActivity(webIntent);
                }
            }
        });

        // The fragment order must match the titles list and the indices 0 and 1 used by
        // onPageSelected and setViewPager below.
        mFragments.add(new RankingFragment());
        mFragments.add(new FissionFragment());

        ViewPager sharePager = findViewById(R.id.sharePager);
        sharePager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));

        List<String> titles = Arrays.asList("推广排行", "裂变奖励");
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(titles);
        indicator.setOnPageChangeListener(new ViewPagerIndicator.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Index 0 is the ranking tab, and any other index is treated as fission.
                if (position == 0) {
                    mode = "ranking";
                    toolbar.setMenuText("排行说明");
                } else {
                    mode = "fission";
                    toolbar.setMenuText("裂变说明");
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // A missing or unrecognised mode opens the ranking tab, index 0.
        if (mode != null && mode.equals("fission")) {
            indicator.setViewPager(sharePager, 1);
        } else {
            indicator.setViewPager(sharePager, 0);
        }
    }
}
