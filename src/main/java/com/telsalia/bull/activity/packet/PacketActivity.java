/*
 * Sets up the red-packet hall screen. It styles the toolbar, builds one PacketFragment per title
 * and pages the fragments through a ViewPager using AddFragmentAdapter. The indicator gets the
 * same title list as the pager, so tab positions match, and is then hidden because the list holds
 * a single title.
 */
package com.telsalia.bull.activity.packet;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.bull.R;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PacketActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packet);
        Function.setStatusBarColor(this, "");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#d85940");
        toolbar.setTitle("红包大厅");
        ViewPager viewPager = findViewById(R.id.packetPager);
        ViewPagerIndicator viewIndicator = findViewById(R.id.indicator);

        // Each title is also the fragment's mode argument; PacketFragment maps this one to the
        // "complete" request mode.
        List<String> titles = Arrays.asList("悬赏红包");
        List<Fragment> fragments = new ArrayList<>();
        for (String title : titles) {
            fragments.add(PacketFragment.newInstance(title));
        }
        AddFragmentAdapter addFragmentAdapter = new AddFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(addFragmentAdapter);
        viewIndicator.setTitles(titles);
        // Selects page index 0 before the indicator is hidden.
        viewIndicator.setViewPager(viewPager, 0);
        viewIndicator.setVisibility(View.GONE);
    }

}
