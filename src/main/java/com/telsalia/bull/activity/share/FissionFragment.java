/*
 * Shows the fission ranking list from the member/user/rank reply. The reply arrives in one of two
 * ways: it is pushed in through getRankData, or loadRankData fetches it on first view or on
 * pull-to-refresh and then routes the result through getRankData too. rankContent is the shared
 * state; it outlives the view, so a reply that arrives while no view exists is kept and then shown
 * by onViewCreated. showRankData parses it, and setAdapter fills one RankingAdapter built in
 * "fission" mode.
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
 * 裂变奖励排行（share/RankingActivity、ShareRankingActivity 的第二页）
 * 排行数据来自 member/user/rank 的 fission 列表：可以由 RankingFragment 把应答转过来（getRankData），
 * 没有收到时自己请求。
 */
public class FissionFragment extends Fragment {

    private Context mContext;
    private ListView rankList;
    private SwipeRefreshView swipeRefresh;
    private RankingAdapter rankingAdapter;
    /**
     * Kept across view recreation: it is only ever overwritten, never cleared, so a new view shows
     * the last reply without a new request.
     */
    private String rankContent; // member/user/rank 的应答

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
                loadRankData();
            }
        });
        // A reply delivered before the view existed is shown at once instead of triggering a
        // second request.
        if (rankContent != null) {
            showRankData();
        } else {
            loadRankData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the views and the adapter marks the fragment as viewless; getRankData and
        // onFailure test rankList for exactly this, and setAdapter builds a fresh adapter for the
        // next view.
        rankList = null;
        swipeRefresh = null;
        rankingAdapter = null;
    }

    /**
     * 设置排行数据（member/user/rank 的应答）；页面还没有创建时先保存，创建后显示
     */
    public void getRankData(String content) {
        rankContent = content;
        if (rankList != null) {
            showRankData();
        }
    }

    private void loadRankData() {
        NetUtils.post("http://task.sample-app.example/member/user/rank", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                getRankData(response);
            }

            @Override
            public void onFailure(int code) {
                // A failure that arrives after the view is gone is ignored, since setAdapter would
                // touch the nulled swipeRefresh.
                if (rankList == null) return;
                setAdapter(null);
                NetError.showError(mContext, code);
            }
        });
    }

    private void showRankData() {
        RankingData rankingData = JSON.parseObject(rankContent, RankingData.class);
        // code is an Integer, so it is null-checked before the comparison to avoid unboxing a
        // missing code.
        if (rankingData != null && rankingData.getCode() != null && rankingData.getCode() == 200) {
            setAdapter(rankingData.getData() != null ? rankingData.getData().getFission() : null);
        } else {
            setAdapter(null);
            if (rankingData != null) {
                // A missing code is reported as 0, together with the server's msg.
                NetError.showError(mContext, rankingData.getCode() == null ? 0 : rankingData.getCode(), rankingData.getMsg());
            }
        }
    }

    private void setAdapter(List<RankingData.UserBean> listData) {
        swipeRefresh.setRefreshing(false);
        if (rankingAdapter == null) {
            rankingAdapter = new RankingAdapter(mContext, listData, "fission");
            rankList.setAdapter(rankingAdapter);
        } else {
            rankingAdapter.updateAdapter(listData);
        }
        // The empty state shows for both a null list and a list with no entries.
        swipeRefresh.setEmpty(listData == null || listData.size() == 0);
    }
}
