/*
 * Shows one tab of the app store as a paged ListView inside a SwipeRefreshView; the tab title,
 * held in mode, chooses the request parameters. onViewCreated wires up item clicks,
 * pull-to-refresh and load-more. It then fetches page 1, or reattaches the surviving adapters when
 * only the view was recreated. getStoreData sends its request to UnionApi.STORE_LIST. On success,
 * the "推荐" tab also feeds the header adapter, and setAdapter replaces the list on page 1 or
 * appends to it on later pages. The page field is shared by all of these: refresh resets it,
 * load-more raises it before the request, and an empty later page rolls it back.
 */
package com.telsalia.bull.activity.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.SettingActivity;
import com.telsalia.bull.activity.food.GoodsActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Game;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.base.UnionApi;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreFragment extends Fragment {

    private RecyclerView headerRecycle;
    private ListView appList;

    private Context mContext;

    /**
     * This is the 1-based page number sent with each request, and setAdapter uses it to choose
     * between replacing and appending.
     */
    private int page = 1;
    private int realPosition;

    private StoreAdapter storeAdapter;
    private StoreAdapterHeader storeAdapterHeader;

    private List<StoreData.DataBean> allData;
    private MemberData.MemberBean memberData;

    private SwipeRefreshView swipeRefresh;
    private String mode = "推荐";
    private String OAID = "";

    /**
     * The title is stored under "title", and onCreateView reads it back into mode.
     */
    public static StoreFragment newInstance(String title) {
        final StoreFragment fragment = new StoreFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mode = bundle.getString("title");
        }
        // The context is the host activity; getStoreData casts it to StoreActivity to read the
        // IMEI.
        mContext = getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_store, null);
        appList = (ListView) view.findViewById(R.id.appList);
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        OAID = Function.getDeviceId(mContext);
        Log.d("tips", "StoreFragment: OAID="+OAID);

        memberData = Function.getMemberData(mContext);
        // Only the "推荐" tab gets the header view. It is added as non-selectable, so it takes list
        // position 0 without reacting to clicks.
        if(mode.equals("推荐")){
            View headerView = View.inflate(mContext,R.layout.list_header_store, null);

            headerRecycle = (RecyclerView) headerView.findViewById(R.id.headerRecycle);
            // A one-column grid stacks the header rows vertically.
            headerRecycle.setLayoutManager(new GridLayoutManager(mContext, 1));
            appList.addHeaderView(headerView,null,false);
        }

        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mode.equals("推荐")){
                    // The header occupies list position 0, so a click at position 3 maps to
                    // allData index 2. Tabs without a header use the position directly.
                    realPosition = position - 1;
                }else{
                    realPosition = position;
                }
                // The action picks the destination. "bull" opens the task view with downUrl as
                // "tid", "alimama" opens GoodsActivity with no extras, and "xianwan" passes
                // downUrl to Game. Anything else opens AppActivity with the entry as JSON.
                switch (allData.get(realPosition).getAction()) {
                    case "bull":
                        Intent intent1 = new Intent(mContext, TaskViewActivity.class);
                        intent1.putExtra("tid",allData.get(realPosition).getDownUrl());
                        startActivity(intent1);
                        break;
                    case "alimama":
                        Intent intent2 = new Intent(mContext, GoodsActivity.class);
                        startActivity(intent2);
                        break;
                    case "xianwan":
                        Game.getInstance(mContext)
                                .xwGameView(mContext, allData.get(realPosition).getDownUrl());
                        break;
                    default:
                        Intent intent = new Intent(mContext, AppActivity.class);
                        intent.putExtra("appJson", JSON.toJSONString(allData.get(realPosition)));
                        startActivity(intent);
                }
            }
        });

        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes setAdapter replace the list rather than append to it.
                page = 1;
                getStoreData();
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request; setAdapter lowers it again if that page
                // comes back empty.
                page++;
                getStoreData();
            }
        });

        swipeRefresh.setOnFooterClickListener(new SwipeRefreshView.OnFooterClickListener() {
            @Override
            public void onFooterClick() {
                Intent intent = new Intent(mContext, SettingActivity.class);
                intent.putExtra("mode", "about");
                startActivity(intent);
            }
        });

        swipeRefresh.setFooterBackground("#f1f1f1");
        swipeRefresh.setFooterEmptyTips("—— 联系商务投放应用 ——");

        // The adapters outlive a recreated view, so they are reattached instead of refetched. The
        // load-end state is restored when the previous result was empty.
        if (storeAdapter == null) {
            getStoreData();
        } else {
            appList.setAdapter(storeAdapter);
            if (allData == null || allData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
            // headerRecycle now belongs to the newly inflated view, so the existing header adapter
            // has to be set on it again.
            if(mode.equals("推荐") && storeAdapterHeader != null){
                headerRecycle.setAdapter(storeAdapterHeader);
            }
        }
    }

    public void getStoreData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        // "推荐" and "游戏" also send device identifiers, SDK level and, when available, the uid. The
        // other known tabs send only their mode, and an unrecognised title sends only the page.
        switch (mode) {
            case "推荐":
            case "游戏":
                if(mode.equals("推荐")){
                    map.put("mode", "list");
                }else{
                    map.put("mode", "game");
                }
                Log.d("tips", "imei: 1");
                map.put("oaid", OAID);
                map.put("imei", ((StoreActivity)mContext).getIMEI());
                map.put("sdk", String.valueOf(Tools.getSystemSDK()));
                // The uid is sent only when the member data carries a token.
                if (memberData != null && memberData.getToken() != null) {
                    map.put("uid", memberData.getUid());
                }
                break;
            case "阅读":
                map.put("mode", "news");
                break;
            case "视频":
                map.put("mode", "video");
                break;
            case "购物":
                map.put("mode", "goods");
                break;
        }
        NetUtils.get(UnionApi.STORE_LIST, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String response) {
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
                // Passing null runs the empty-result path of setAdapter. On the first load it
                // creates an empty adapter and marks load end. On page 1 it ends refreshing and
                // marks load end. On a later page it rolls the page back.
                setAdapter(null);
            }

            @Override
            public void onSuccess(String response) {
                StoreData storeData = JSON.parseObject(response, StoreData.class);
                if(storeData != null){
                    if(mode.equals("推荐")){
                        setHeaderAdapter(storeData);
                    }
                    setAdapter(storeData.getList());
                }
            }
        });
    }

    /**
     * The header adapter is created once, with mode "store" so both rows show. After that only
     * page-1 responses update it, so load-more responses leave hots and logs unchanged.
     */
    private void setHeaderAdapter(StoreData storeData){
        if (storeAdapterHeader == null) {
            storeAdapterHeader = new StoreAdapterHeader(mContext, storeData, "store");
            headerRecycle.setAdapter(storeAdapterHeader);
        }else if(page == 1){
            storeAdapterHeader.updateRecycler(storeData);
        }
    }

    /**
     * The first response creates the adapter. A page-1 response replaces the data and resets load
     * end, and a later page appends. For example, if page 3 returns nothing, page drops back to 2,
     * so the next load-more asks for 3 again.
     */
    private void setAdapter(List<StoreData.DataBean> dataBean) {
        if (storeAdapter == null) {
            allData = dataBean;
            storeAdapter = new StoreAdapter(mContext, allData);
            appList.setAdapter(storeAdapter);

            if (allData == null || allData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if (page == 1) {
            allData = dataBean;
            storeAdapter.updateAdapter(allData);

            if (allData != null && allData.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            if (dataBean != null && dataBean.size() > 0) {
                // New entries are appended to allData, the list kept since the last page-1
                // response, and the whole list is passed back to the adapter.
                allData.addAll(dataBean);
                storeAdapter.updateAdapter(allData);
                swipeRefresh.setLoadEnd(false);
            } else {
                page --;
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setLoading(false);
        }
    }
}
