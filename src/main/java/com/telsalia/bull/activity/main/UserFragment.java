/*
 * Shows the user tab: the app name and version, an overlay with a login button for logged-out
 * users, and a ViewPager whose first child page is UserFragmentCenter. Each onResume reads the
 * member again, so a login or logout made elsewhere shows on return. When the member's phone
 * matches one of two fixed values, it shows the adminCenter button and appends UserFragmentAdmin
 * once as page 1. The button then toggles between pages 0 and 1, and its label follows the
 * selected page.
 */
package com.telsalia.bull.activity.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.bull.R;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.Platform;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends Fragment {

    private Context mContext;
    private MemberData.MemberBean memberData;

    private View root;
    private AddFragmentAdapter changeFragment;

    private LinearLayout overView;
    private TextView overTips, overVersion;
    private TextView loginOrRegister;
    private LinearLayout adminCenter;
    private TextView adminTips;
    private ViewPager mineViewPager;
    /**
     * Index of the selected pager page, starting at 0; the adminCenter button uses it to pick
     * which page to go to.
     */
    private int currentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        root = View.inflate(getActivity(), R.layout.fragment_user, null);
        overView = root.findViewById(R.id.overView);
        overTips = root.findViewById(R.id.overTips);
        overVersion = root.findViewById(R.id.overVersion);
        loginOrRegister = root.findViewById(R.id.loginOrRegister);
        adminTips = root.findViewById(R.id.adminTips);
        adminCenter = root.findViewById(R.id.adminCenter);
        // The admin button stays hidden until onResume finds an admin member.
        adminCenter.setVisibility(View.GONE);
        mineViewPager = root.findViewById(R.id.mineViewPager);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        overTips.setText(getResources().getString(R.string.app_name_simple));
        overVersion.setText("Version " + Tools.getAppVersionName(mContext));

        loginOrRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jump.login(mContext);
            }
        });

        List<Fragment> fragmentList = new ArrayList<Fragment>();
        // The center page is the only page at first; the admin page is appended later in onResume.
        fragmentList.add(new UserFragmentCenter());

        changeFragment = new AddFragmentAdapter(getChildFragmentManager(), fragmentList);
        mineViewPager.setAdapter(changeFragment);
        mineViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //当滑动状态改变时调用
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            //当前页面被滑动时调用
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            //当新的页面被选中时调用
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // The label names the page the button leads to: on page 0 it names the admin page
                // that the click opens, and on page 1 it names the personal page.
                if (position == 0) {
                    adminTips.setText("管理中心");
                } else if (position == 1) {
                    adminTips.setText("个人中心");
                }
            }
        });

        adminCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPosition == 0) {
                    // Page 1 exists only after the admin fragment was appended, so the count is
                    // checked before switching.
                    if (changeFragment != null && changeFragment.getCount() >= 2) {
                        mineViewPager.setCurrentItem(1);
                    }
                } else {
                    mineViewPager.setCurrentItem(0);
                }
            }
        });

        if ("niubang".equals(Platform.bull.getValue())) {
            adminCenter.setBackgroundResource(R.drawable.button_admin_center_bull);
        } else {
            adminCenter.setBackgroundResource(R.drawable.button_admin_center);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        memberData = Function.getMemberData(mContext);
        if (memberData != null && memberData.getToken() != null) {
            overView.setVisibility(View.GONE); // 对所有用户开放
            if (memberData.getPhone().equals("10000000001") || memberData.getPhone().equals("10000000002")) {
                adminCenter.setVisibility(View.VISIBLE); // 对管理员开放

                if (changeFragment != null) {
                    // A count of 2 or more means the admin page is already there, so repeated
                    // resumes don't append it again.
                    if (changeFragment.getCount() >= 2) {
                        Log.d("tag", "UserFragment:UserFragmentAdmin 已经载入！ ");
                    } else {
                        changeFragment.addFragment(new UserFragmentAdmin());
                    }
                }
            }
            // The tip setup runs only for logged-in members.
            setTipsAction();
        } else {
            overView.setVisibility(View.VISIBLE); // 对未登录用户开放
            adminCenter.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the "biddingTask" flag from the NewUserTips_Prefs store. The tip box is hidden either
     * way, and the click listener on tipsView1 is attached only while the flag is not "yes".
     */
    private void setTipsAction() {
        LinearLayout tipsBox = root.findViewById(R.id.tipsBox);
        SharedPreferences tipsOption = mContext.getSharedPreferences("NewUserTips_Prefs", Context.MODE_PRIVATE);
        String biddingTask = tipsOption.getString("biddingTask", null);
        if (biddingTask != null && biddingTask.equals("yes")) {
            tipsBox.setVisibility(View.GONE);
        } else {
            tipsBox.setVisibility(View.GONE);
            LinearLayout tipsView1 = root.findViewById(R.id.tipsView1);
            tipsView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsBox.setVisibility(View.GONE);
                    // Tapping the tip stores "yes", so later resumes skip attaching the listener;
                    // apply writes the value asynchronously.
                    SharedPreferences.Editor editor = tipsOption.edit();
                    editor.putString("biddingTask", "yes");
                    editor.apply();
                }
            });
        }
    }

}
