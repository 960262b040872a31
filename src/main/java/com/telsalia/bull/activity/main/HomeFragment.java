/*
 * Shows the home screen: a single-column list driven by HomeAdapter, a pull-to-refresh control, a
 * hidden tab indicator, a pulsing floating button and, on one platform, a two-step first-run tip.
 * The list starts from cached common data fetched through Function. getTaskBid and getTaskTop then
 * fill in what is missing. Each success writes into that same commonData object, redraws the
 * adapter and stores the object on the MyApplication instance. onCreateView must run before
 * onViewCreated, because the latter and every callback use the views it looks up.
 */
package com.telsalia.bull.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskBidData;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.activity.taskdisplay.TaskSearchActivity;
import com.telsalia.bull.activity.taskpost.PostTaskTypeActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.Platform;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomeFragment extends Fragment {

    /**
     * Kept after onCreateView because setTipsAction and the tip click listeners look up more views
     * from it later.
     */
    private View root;
    /**
     * The host activity. The network callbacks cast it to Activity to reach MyApplication, so it
     * must stay an Activity.
     */
    private Context mContext;

    /**
     * Shared with the adapter and the application. While it is null, fetched results are
     * discarded, because both success paths check it first.
     */
    private CommonData.DataBean commonData;

    private HomeAdapter homeAdapter;

    private ViewPagerIndicator indicator;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView mainRecycler;

    /**
     * Index into the indicator titles. It is pushed to the adapter's task holder only from a tab
     * click.
     */
    private int indicatorPosition = 0;
    private LinearLayout getPowerBox;
    private ImageView getPower;
    private LinearLayout powerTips;

    /**
     * Only records the index. The adapter sees it at the next tab click that forwards
     * indicatorPosition.
     */
    public void setFragmentIndicator(int position) {
        this.indicatorPosition = position;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so the views found below belong only to this
        // fragment's layout.
        root = View.inflate(getActivity(), R.layout.fragment_home, null);
        mContext = getActivity();

        indicator = root.findViewById(R.id.indicator);

        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        mainRecycler = root.findViewById(R.id.mainRecycle);
        getPowerBox = root.findViewById(R.id.getPowerBox);
        powerTips = root.findViewById(R.id.powerTips);
        getPower = root.findViewById(R.id.getPower);

        return root;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Platform.bull value picks the tip background. Only the "niubang" case installs the
        // first-run tip handlers.
        if ("niubang".equals(Platform.bull.getValue())) {
            powerTips.setBackgroundResource(R.drawable.button_admin_center_bull);
            setTipsAction();
        } else {
            powerTips.setBackgroundResource(R.drawable.button_admin_center);
        }


        // The five titles map to indicator positions 0 to 4. Position 4 ("更多>") opens a screen
        // instead of selecting a tab.
        List<String> titles = Arrays.asList("推荐", "首发新单", "极速审核", "红包任务", "更多>");

        indicator.setTitles(titles);
        // The indicator starts hidden, and onScrolled hides it again near the top. Nothing in this
        // class makes it visible.
        indicator.setVisibility(View.GONE);
        indicator.setOnItemClickListener(new ViewPagerIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (mainRecycler != null) {
                    // Every click, including "更多>", first moves the list to adapter position 2.
                    mainRecycler.scrollToPosition(2);
                    if (position == 4) {
                        mContext.startActivity(new Intent(mContext, TaskListActivity.class));
                    } else {
                        indicatorPosition = position;
                        // The task holder can be null until the adapter has bound it, so the
                        // selection is dropped in that case.
                        if (homeAdapter != null && homeAdapter.taskViewHolder != null) {
                            homeAdapter.taskViewHolder.setAdapterIndicator(indicatorPosition);
                        }
                    }
                }
            }
        });


        commonData = Function.getCommonData(mContext);
        homeAdapter = new HomeAdapter(mContext, commonData, this);
        // A span count of 1 gives a plain vertical list. GridLayoutManager extends
        // LinearLayoutManager, so the instanceof check in onScrolled passes.
        mainRecycler.setLayoutManager(new GridLayoutManager(mContext, 1));
        mainRecycler.setAdapter(homeAdapter);
        mainRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The floating box is visible only while the list is at rest. Both a finger drag
                // and a fling hide it.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:// 静止，没有滚动
                        Log.d("tag", "onScrollStateChanged: 禁止");
                        getPowerBox.setVisibility(View.VISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:// 正在被外部拖拽
                        Log.d("tag", "onScrollStateChanged: 拖动");
                        getPowerBox.setVisibility(View.GONE);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:// 正在被滚动
                        Log.d("tag", "onScrollStateChanged: 惯性？");
                        getPowerBox.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                    int firstVisible = llm.findFirstVisibleItemPosition();
                    int lastVisible = llm.findLastVisibleItemPosition();

                    Log.d("tag", "onScrolled: firstVisible" + firstVisible + "---" + indicatorPosition);
                    Log.d("tag", "onScrolled: lastVisible" + lastVisible + "---" + indicatorPosition);

                    // Applies when the first or second row is the top visible item, or when the
                    // result is -1 because no row is visible.
                    if (firstVisible <= 1) {
                        indicator.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Both requests start together, and each callback stops the spinner on its own. The
        // spinner therefore disappears when the first response arrives, even if the other is still
        // pending.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTaskBid();
                getTaskTop();
            }
        });
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.appStyleColor));
        // The spinner starts 100 px from the top and rests at 300 px, measured in pixels rather
        // than dp.
        swipeRefresh.setProgressViewOffset(false, 100, 300);

        // Scales between 95% and 115% around a pivot at 80% of the width and half the height. With
        // 600 ms per leg, reversed and repeated forever, one full pulse takes 1.2 s.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.95f, 1.15f, 0.95f, 1.15f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        getPower.startAnimation(scaleAnimation);

        getPowerBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the pulsing box opens the destination chosen by Jump.stock.
                Jump.stock(mContext);
            }
        });

        LinearLayout searchTask = root.findViewById(R.id.searchTask);
        LinearLayout postTask = root.findViewById(R.id.postTask);

        searchTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskSearchActivity.class);
                mContext.startActivity(intent);
            }
        });
        postTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PostTaskTypeActivity.class);
                mContext.startActivity(intent);
            }
        });

        // Only data absent from the cache is requested at startup. When commonData is null, both
        // requests run, but their results are never stored.
        if (commonData == null || commonData.getBidTask() == null) {
            Log.d("Api", "HomeFragment: bid task is null");
            getTaskBid();
        }
        if (commonData == null || commonData.getTopTask() == null) {
            Log.d("Api", "HomeFragment: top task is null");
            getTaskTop();
        }
    }

    public void getTaskBid() {
        // Always requests every placement; nothing varies this value.
        String seat = "all";

        // The request is sent only when the Platform.union value is "niubang". Otherwise the
        // method returns without any network call.
        if ("niubang".equals(Platform.union.getValue())) {
            String url = "https://task.platform.example/member/common/bid";
            Map<String, String> params = new HashMap<>();
            params.put("type", "show");
            params.put("seat", seat);

            // The parameter map is passed through Function.setTaskSign before posting, so the
            // signing step sees the final set of keys.
            NetUtils.post(url, Function.setTaskSign(params), new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onFailure(int statusCode) {
                    swipeRefresh.setRefreshing(false);
                    NetError.showError(mContext, statusCode);
                }

                @Override
                public void onSuccess(String response) {
                    swipeRefresh.setRefreshing(false);
                    // The parse happens before the code check, so a body that is not valid JSON
                    // fails here rather than reaching the error branch.
                    TaskBidData data = JSON.parseObject(response, TaskBidData.class);
                    // Only code 200 counts as success. Any other code, along with the server's
                    // message, is handed to NetError.
                    if (data.getCode() == 200) {
                        if (commonData != null) {
                            // The same commonData instance is updated, redrawn and stored on the
                            // application, so the adapter and other screens share one object.
                            commonData.setBidTask(data.getData());
                            homeAdapter.updateRecycler(commonData);
                            ((MyApplication) ((Activity) mContext).getApplication()).setCommonData(commonData);
                        }
                    } else {
                        NetError.showError(mContext, data.getCode(), data.getMsg());
                    }
                }
            });
        }
    }

    public void getTaskTop() {
        String url = "https://api.platform.example/api/task/pageList";
        Map<String, String> params = new HashMap<>();
        // Asks for at most 30 tasks sorted as "top", tagged with the fixed app code.
        params.put("limit", "30");
        params.put("sort", "top");
        params.put("by_app_code", "niubang");

        MemberData.MemberBean memberData = Function.getMemberData(mContext);
        // The uid is added only when a member exists and has a token; otherwise the request goes
        // without it.
        if (memberData != null && memberData.getToken() != null) {
            params.put("uid", memberData.getUid());
        }

        NetUtils.post(url, Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int statusCode) {
                swipeRefresh.setRefreshing(false);
                NetError.showError(mContext, statusCode);
            }

            @Override
            public void onSuccess(String response) {
                swipeRefresh.setRefreshing(false);
                TaskListData data = JSON.parseObject(response, TaskListData.class);
                if (data.getCode() == 200) {
                    if (commonData != null) {
                        commonData.setTopTask(data.getData());
                        // Redraws with the whole updated object, so the bid data loaded earlier
                        // stays in place.
                        homeAdapter.updateRecycler(commonData);
                        ((MyApplication) ((Activity) mContext).getApplication()).setCommonData(commonData);
                    }
                } else {
                    NetError.showError(mContext, data.getCode(), data.getMsg());
                }
            }
        });
    }


    private void setTipsAction() {
        RelativeLayout tipsBox = root.findViewById(R.id.tipsBox);
        // The tip state lives in private preferences under the key "newUserReward".
        final SharedPreferences sp = mContext.getSharedPreferences("NewUserTips_Prefs", Context.MODE_PRIVATE);
        String never = sp.getString("newUserReward", null);
        // Only the exact value "yes" hides the tip. A missing value or any other value shows it
        // again.
        if (never != null && never.equals("yes")) {
            tipsBox.setVisibility(View.GONE);
        } else {
            tipsBox.setVisibility(View.VISIBLE);
            final LinearLayout tipsView1 = root.findViewById(R.id.tipsView1);
            final LinearLayout tipsView2 = root.findViewById(R.id.tipsView2);
            // The first tap swaps view 1 and image 1 for view 2 and image 2. This is the first of
            // two steps.
            tipsView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsView1.setVisibility(View.GONE);
                    tipsView2.setVisibility(View.VISIBLE);

                    ImageView tipsImage1 = root.findViewById(R.id.tipsImage1);
                    ImageView tipsImage2 = root.findViewById(R.id.tipsImage2);

                    tipsImage1.setVisibility(View.GONE);
                    tipsImage2.setVisibility(View.VISIBLE);
                }
            });
            tipsView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second tap hides the whole tip and saves "yes", so the tip stays hidden
                    // on later launches. apply() writes in the background.
                    tipsBox.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("newUserReward", "yes");
                    editor.apply();
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Resets the floating image each time the fragment returns to the foreground.
        getPower.setImageResource(R.drawable.bonus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("slider", "HomeFragment: onDestroy");
        // Stops the adapter's slider with start(false) when the fragment is destroyed. The null
        // checks cover an adapter never created or a slider never bound.
        if (homeAdapter != null && homeAdapter.sliderViewPager != null) {
            homeAdapter.sliderViewPager.start(false);
        }
    }
}
