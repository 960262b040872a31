/*
 * Lists games from the store list endpoint in mode game, pages them with pull-to-refresh and
 * load-more, and opens a game according to its action field. The page field is shared state: the
 * refresh and load-more callbacks set it before getGameData reads it, and setAdapter reads it
 * again to choose between replacing and appending. setAdapter also steps page back when a later
 * page comes back empty. The adapter reads gameData directly, so each replacement of the list
 * shows up after notifyDataSetChanged. Tapping a row routes xianwan games to a toast, bull games
 * to Jump.taskView with downUrl, and any other game to AppActivity with the whole item as JSON.
 */
package com.telsalia.bull.activity.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.store.AppActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.UnionApi;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏列表（赚钱小游戏）：应用商店的游戏分类（yz_task:store ac=list mode=game）。
 * 本应用不带闲玩游戏 SDK：闲玩（action=xianwan）的游戏提示暂不可用，其它游戏打开应用详情下载。
 */
public class GameListActivity extends AppCompatActivity {

    /**
     * Page number to request, starting at 1; only setAdapter steps it back, after an empty later
     * page.
     */
    private int page = 1;
    /**
     * Rows shown by the list; replaced on page 1 and appended to on later pages, and never set to
     * null.
     */
    private List<JSONObject> gameData = new ArrayList<>();
    private GameAdapter gameAdapter;
    private SwipeRefreshView swipeRefresh;
    private TextView emptyTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.appBackground)
                .navigationBarColor(R.color.appBackground)
                .init();

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setDarkFont(true);
        toolbar.setBackground(R.color.appBackground);
        toolbar.setTitleBold();
        toolbar.setTitle("游戏赚钱");

        emptyTips = findViewById(R.id.emptyTips);
        ListView gameList = findViewById(R.id.gameList);
        gameAdapter = new GameAdapter(this);
        gameList.setAdapter(gameAdapter);
        gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside gameData, so a click never indexes past the current
                // list.
                if (position < 0 || position >= gameData.size()) return;
                openGame(gameData.get(position));
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, which makes setAdapter replace the list instead of
                // appending.
                page = 1;
                getGameData();
            }

            @Override
            public void onLoadMore() {
                // Advances before the request; if that page comes back empty, setAdapter undoes
                // the increment.
                page++;
                getGameData();
            }
        });

        getGameData();
    }

    private void getGameData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("mode", "game");
        // uid is sent only when a stored member has one; without it the list is still requested.
        MemberData.MemberBean memberData = Function.getMemberData(this);
        if (memberData != null && memberData.getUid() != null) {
            map.put("uid", memberData.getUid());
        }
        NetUtils.get(UnionApi.STORE_LIST, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                List<JSONObject> list = new ArrayList<>();
                // A parse error shows a toast but still falls through with whatever items were
                // collected, so the page is handled like a short or empty one.
                try {
                    JSONObject root = JSON.parseObject(response);
                    JSONArray array = root != null ? root.getJSONArray("list") : null;
                    if (array != null) {
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            if (item != null) list.add(item);
                        }
                    }
                } catch (Exception e) {
                    Dialog.toast(GameListActivity.this, "游戏数据解析失败！");
                }
                setAdapter(list);
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(GameListActivity.this, code);
                // A failed request passes null, which setAdapter treats the same as an empty page.
                setAdapter(null);
            }
        });
    }

    private void setAdapter(List<JSONObject> list) {
        // Example: a refresh that returns 0 items shows an empty list, ends loading through
        // setLoadEnd(true) and shows the empty tip.
        if (page == 1) {
            swipeRefresh.setRefreshing(false);
            gameData = list != null ? list : new ArrayList<JSONObject>();
            swipeRefresh.setLoadEnd(gameData.isEmpty());
        } else {
            swipeRefresh.setLoading(false);
            if (list != null && list.size() > 0) {
                gameData.addAll(list);
            } else {
                // Example: page 3 returns nothing, so loading is marked ended and page goes back
                // to 2; any later load-more asks for page 3 again.
                swipeRefresh.setLoadEnd();
                page--;
            }
        }
        gameAdapter.notifyDataSetChanged();
        // 没有游戏时告诉用户
        emptyTips.setVisibility(gameData.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Routing depends only on the action string; a missing action takes the default branch and
     * opens the app detail page with the full item serialized as appJson.
     */
    private void openGame(JSONObject game) {
        String action = game.getString("action");
        if ("xianwan".equals(action)) {
            Dialog.toast(this, "该游戏暂不可用，请试试其它游戏！");
        } else if ("bull".equals(action)) {
            Jump.taskView(this, game.getString("downUrl"));
        } else {
            Intent intent = new Intent(this, AppActivity.class);
            intent.putExtra("appJson", game.toJSONString());
            startActivity(intent);
        }
    }

    private class GameAdapter extends BaseAdapter {
        private final Context mContext;

        GameAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Reads the activity's current gameData each time, so a list replaced in setAdapter is
            // seen after notifyDataSetChanged.
            return gameData.size();
        }

        @Override
        public Object getItem(int position) {
            return gameData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: child views are looked up once on inflate and cached in the tag,
            // then reused from the holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_game, parent, false);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.icon);
                holder.name = convertView.findViewById(R.id.name);
                holder.text = convertView.findViewById(R.id.text);
                holder.money = convertView.findViewById(R.id.money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject game = gameData.get(position);
            String icon = game.getString("icon");
            // A recycled row keeps its old bitmap, so an empty icon must be reset to the
            // placeholder explicitly.
            if (icon != null && !icon.isEmpty()) {
                Picasso.with(mContext).load(icon).placeholder(R.drawable.empty_avatar).into(holder.icon);
            } else {
                holder.icon.setImageResource(R.drawable.empty_avatar);
            }
            holder.name.setText(game.getString("name"));
            String text = game.getString("text");
            // Falls back to classify when text is null or empty.
            holder.text.setText(text != null && !text.isEmpty() ? text : game.getString("classify"));
            String money = game.getString("money");
            // Example: money "5" shows 赚5元起; an empty value hides the label, which also clears the
            // visibility left by a recycled row.
            if (money != null && !money.isEmpty()) {
                holder.money.setVisibility(View.VISIBLE);
                holder.money.setText("赚" + money + "元起");
            } else {
                holder.money.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's four child views so getView skips findViewById on reused rows.
     */
    private static class ViewHolder {
        private ImageView icon;
        private TextView name, text, money;
    }
}
