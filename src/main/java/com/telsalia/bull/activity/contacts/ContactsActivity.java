/*
 * Shows the user's contacts on two pages, one ContactsFragment per level "1" and "2", switched
 * through a ViewPager and a title indicator. The indicator's page callback keeps pagerPosition
 * current, and both the keyboard search action and the search button pass the typed text to the
 * fragment at that position through getSearchData. An empty query only shows a toast and starts no
 * search.
 */
package com.telsalia.bull.activity.contacts;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalia.bull.R;
import com.telsalia.bull.adapter.ChangeFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的好友
 */
public class ContactsActivity extends AppCompatActivity{
    /**
     * Indexed by pagerPosition, so its order must match the titles list given to the indicator.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Starts at 0 to match the first page the indicator is bound to below.
     */
    private int pagerPosition = 0;
    private EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("我的好友");

        // Each page gets its own Bundle holding the "level" value its fragment reads in
        // onCreateView.
        Bundle argWeChat = new Bundle();
        Bundle argAlis = new Bundle();
        argWeChat.putString("level", "1");
        argAlis.putString("level", "2");
        mFragments.add(Fragment.instantiate(this, ContactsFragment.class.getName(), argWeChat));
        mFragments.add(Fragment.instantiate(this, ContactsFragment.class.getName(), argAlis));

        ViewPager pager =  findViewById(R.id.contactsPager);
        pager.setAdapter(new ChangeFragmentAdapter(getSupportFragmentManager(), mFragments));
        List<String> titles = Arrays.asList("一级好友", "二级好友");
        ViewPagerIndicator indicator =  findViewById(R.id.indicator);
        indicator.setTitles(titles);
        indicator.setViewPager(pager, 0);
        indicator.setOnPageChangeListener(new ViewPagerIndicator.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        // 搜索栏
        searchText = findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action, marking it handled even when the query
                // is empty; other actions return false and keep their default handling.
                boolean actionOk = false;
                // 判断是否点击了搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = searchText.getText().toString();
                    if (content.isEmpty()) {
                        Toast.makeText(ContactsActivity.this, "搜索UID不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        Function.toast(ContactsActivity.this, "搜索中...");
                        // The cast holds because every entry added to mFragments is a
                        // ContactsFragment.
                        ContactsFragment fragment = (ContactsFragment) mFragments.get(pagerPosition);
                        fragment.getSearchData(searchText.getText().toString());
                    }
                    actionOk = true;
                }
                return actionOk;
            }
        });
        TextView searchBtn = (TextView)findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same empty check and hand-off as the keyboard search action, without the
                // action-id test.
                if (searchText.getText().toString().isEmpty()) {
                    Toast.makeText(ContactsActivity.this, "搜索UID不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Function.toast(ContactsActivity.this, "搜索中...");
                    ContactsFragment fragment = (ContactsFragment) mFragments.get(pagerPosition);
                    fragment.getSearchData(searchText.getText().toString());
                }
            }
        });
    }
}
