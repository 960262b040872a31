/*
 * Supplies ViewPager pages straight from a caller-owned fragment list, mapping each position to
 * the same list index.
 */
package com.telsalia.bull.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 分页切换：ViewPager 的页面就是调用方给的 fragment 列表（按引用持有，顺序即页序）。
 * 标签文字由各页面的 ViewPagerIndicator 自己设置，这里不管标题。
 */
public class ChangeFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList;

    public ChangeFragmentAdapter(FragmentManager fm, List<Fragment> fList) {
        super(fm);
        fragmentList = fList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports zero pages instead of throwing, while getItem has no guard and
        // indexes the list directly.
        return fragmentList == null ? 0 : fragmentList.size();
    }
}
