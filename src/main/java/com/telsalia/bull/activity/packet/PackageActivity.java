/*
 * Builds the red-packet hall screen. It styles the status bar and toolbar, then creates one
 * PacketFragment for each title in a fixed two-item list and gives them to a ViewPager through
 * AddFragmentAdapter. A ViewPagerIndicator is bound to the same titles, starting on page 0.
 */
package com.telsalia.bull.activity.packet;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.bull.R;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 红包大厅
 */
public class PackageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);
        Function.setStatusBarColor(this, "");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#d85940");
        toolbar.setTitle("红包大厅");

        ViewPager packetPager = findViewById(R.id.packetPager);
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        // The order of this list sets both the order of the fragments and the indicator labels, so
        // tab text and page content stay matched by index.
        List<String> titles = Arrays.asList("悬赏红包","分享红包");
        List<Fragment> fragments = new ArrayList<>();
        for(String title:titles){
            fragments.add(PacketFragment.newInstance(title));
        }
        packetPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(),fragments));
        // The indicator gets its titles and the pager only after the adapter is attached, so it is
        // bound to a pager that already has both pages.
        indicator.setTitles(titles);
        indicator.setViewPager(packetPager,0);
    }
}
