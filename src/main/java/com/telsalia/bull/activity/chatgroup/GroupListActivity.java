/*
 * Hosts the group screens in a ViewPager with a title indicator, plus back, search, top-group and
 * about buttons. A "share" extra reduces it to one "my groups" page built with that value and
 * hides the indicator, search and top controls. Without that extra, four pages are created in the
 * order all, official, mine, create, matching the title list. toPage lets fragments such as
 * GroupCreateFragment switch pages and reload the group list.
 */
package com.telsalia.bull.activity.chatgroup;

import com.telsalia.bull.activity.chat.GroupSearchActivity;
import com.telsalia.bull.activity.chat.GroupCreateFragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.AboutActivity;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.view.IconFontView;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 群列表
 */
public class GroupListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Pages in pager order; toPage indexes into this list, so its order must match mTitles.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private ViewPager storePager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        Function.setStatusBarColor(this, "#f1f1f1");

        ImageView goMore = (ImageView) findViewById(R.id.goMore);
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        TextView groupTop = (TextView) findViewById(R.id.groupTop);
        IconFontView arrowLeft = (IconFontView) findViewById(R.id.arrowLeft);
        LinearLayout searchGroup = (LinearLayout) findViewById(R.id.searchGroup);
        goMore.setOnClickListener(this);
        goBack.setOnClickListener(this);
        groupTop.setOnClickListener(this);
        arrowLeft.setOnClickListener(this);
        searchGroup.setOnClickListener(this);

        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        List<String> mTitles;
        String share = getIntent().getStringExtra("share");
        if (share != null) {
            ((TextView)findViewById(R.id.title)).setText("我的群");
            mTitles = Arrays.asList("我的群");
            groupTop.setVisibility(View.GONE);
            searchGroup.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            GroupMineFragment mineFragment = GroupMineFragment.newInstance(share);
            mFragments.add(mineFragment);
        } else {
            mTitles = Arrays.asList("全部群", "官方群", "我的群", "创建群");
            GroupListFragment allFragment = GroupListFragment.newInstance("false");
            GroupListFragment officialFragment = GroupListFragment.newInstance("true");
            GroupMineFragment mineFragment = new GroupMineFragment();
            GroupCreateFragment createFragment = new GroupCreateFragment();
            mFragments.add(allFragment);
            mFragments.add(officialFragment);
            mFragments.add(mineFragment);
            mFragments.add(createFragment);
        }

        storePager = (ViewPager) findViewById(R.id.storePager);
        storePager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));

        indicator.setTitles(mTitles);
        // An "order" extra of "gm" opens on index 1, the official groups page in the four-page
        // layout; any other value opens the first page.
        String page = getIntent().getStringExtra("order");
        if (page != null && page.equals("gm")) {
            indicator.setViewPager(storePager, 1);
        } else {
            indicator.setViewPager(storePager, 0);
        }
    }

    /**
     * Ignores any index at or past the fragment count, such as 2 in the one-page share layout.
     * With update set, the fragment at that index must be a GroupMineFragment, as the cast
     * requires; in the four-page layout that is index 2.
     */
    public void toPage(int page, boolean update) {
        if (mFragments.size() > page) {
            storePager.setCurrentItem(page);
            if (update) {
                Log.d("tips", "GroupListActivity: refresh");
                GroupMineFragment fragment = (GroupMineFragment) mFragments.get(page);
                fragment.getTeamList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrowLeft:
            case R.id.goBack:
                finish();
                break;
            case R.id.groupTop:
                // Jumps to the "mine" page without reloading; the top-group button is hidden in
                // share mode, where index 2 would not exist.
                Function.toast(this, "进入你的群，右上角点设置置顶！");
                toPage(2, false);
                break;
            case R.id.goMore:
                Function.toast(this, "商务合作？");
                // The about screen is opened with mode "about".
                Intent intent = new Intent(this, AboutActivity.class);
                intent.putExtra("mode", "about");
                startActivity(intent);
                break;
            case R.id.searchGroup:
                startActivity(new Intent(this, GroupSearchActivity.class));
                break;
        }
    }
}
