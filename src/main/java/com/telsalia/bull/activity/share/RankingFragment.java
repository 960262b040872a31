/*
 * Shows the promotion ranking, running a fresh member/user/rank request when the view is created
 * and on every pull-to-refresh. On a 200 reply it fills a RankingAdapter built in "ranking" mode
 * and, when hosted by RankingActivity, passes the whole raw reply to that activity's
 * updateFissionData; under any other host nothing is forwarded. Unlike FissionFragment it keeps no
 * copy of the reply, so nothing is shown until a request returns.
 */
package com.telsalia.bull.activity.share;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.List;

/**
 * 推广排行（share/RankingActivity、ShareRankingActivity 的第一页）
 * member/user/rank 同时返回推广排行和裂变奖励排行：这里显示推广排行，
 * 宿主是 RankingActivity 时把应答交给它的裂变页。
 */
public class RankingFragment extends Fragment {

    private Context mContext;
    private ListView rankList;
    private SwipeRefreshView swipeRefresh;
    /**
     * Created on the first setAdapter call and then reused; it is not cleared when the view goes
     * away.
     */
    private RankingAdapter rankingAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_ranking, null);
        rankList = view.findViewById(R.id.rankList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRankData();
            }
        });
        getRankData();
    }

    /**
     * 获取排行
     */
    private void getRankData() {
        NetUtils.post("http://task.sample-app.example/member/user/rank", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                // Ignores replies that arrive after the fragment has left its activity, so no list
                // or error message is updated for a page that is gone.
                if (!isAdded()) return;
                RankingData rankingData = JSON.parseObject(response, RankingData.class);
                if (rankingData != null && rankingData.getCode() != null && rankingData.getCode() == 200) {
                    // Fills the promotion list first. The raw response string is then forwarded,
                    // not the parsed RankingData, and only after a 200 code, so an error reply
                    // never reaches updateFissionData.
                    setAdapter(rankingData.getData() != null ? rankingData.getData().getRanking() : null);
                    // 裂变奖励在同一个应答里
                    if (getActivity() instanceof RankingActivity) {
                        ((RankingActivity) getActivity()).updateFissionData(response);
                    }
                } else {
                    setAdapter(null);
                    if (rankingData != null) {
                        // A missing code is reported as 0 with the server's msg; a reply that does
                        // not parse at all just clears the list, with no message.
                        NetError.showError(mContext, rankingData.getCode() == null ? 0 : rankingData.getCode(), rankingData.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                if (!isAdded()) return;
                setAdapter(null);
                NetError.showError(mContext, code);
            }
        });
    }

    private void setAdapter(List<RankingData.UserBean> listData) {
        swipeRefresh.setRefreshing(false);
        if (rankingAdapter == null) {
            // The "ranking" tag is what separates this adapter from the "fission" one that
            // FissionFragment builds over the same UserBean type.
            rankingAdapter = new RankingAdapter(mContext, listData, "ranking");
            rankList.setAdapter(rankingAdapter);
        } else {
            rankingAdapter.updateAdapter(listData);
        }
        swipeRefresh.setEmpty(listData == null || listData.size() == 0);
    }
}
