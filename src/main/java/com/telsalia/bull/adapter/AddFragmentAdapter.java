/*
 * Serves a caller-supplied list of fragments to a view pager, with page titles kept in a separate
 * list that starts with two entries. Adding appends to the shared list and refreshes. Removal
 * looks up a title and drops the entry at that same index from both lists, so titles and fragments
 * must stay aligned by position.
 */
package com.telsalia.bull.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddFragmentAdapter extends FragmentPagerAdapter {
    /**
     * The caller's list is stored by reference, so the caller and the pager see the same additions
     * and removals.
     */
    private List<Fragment> fragmentList;
    private List<String> titles = new ArrayList<>();

    public AddFragmentAdapter(FragmentManager fm, List<Fragment> fList) {
        super(fm);
        fragmentList = fList;
        titles.add("page1");
        titles.add("page2");
    }

    public void addFragment(Fragment fragment) {
        fragmentList.add(fragment);
        notifyDataSetChanged();
    }
    public void removeFragment(String name) {
        if (titles != null) {
            int index = titles.indexOf(name);
            titles.remove(index);
            fragmentList.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Ids come from the fragment object rather than its position, so each fragment keeps its
        // id when a removal shifts the pages after it.
        return fragmentList.get(position).hashCode();
    }
}
