/*
 * Shows the signed-in user's master and a paged list of apprentices, all loaded from one endpoint.
 * getData requests the page in `page`, fastjson parses the reply into MasterData, on page 1 the
 * list header is rebuilt to show either the master's card or a bind form, and setAdapter then
 * replaces or extends the rows. Pull-to-refresh resets `page` to 1 and load-more increments it
 * first, while a failed or empty later page steps it back. Header and toolbar clicks go through
 * onClick, and each of those actions needs a loaded masterData.
 */
package com.telsalia.bull.activity.master;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.share.SharePosterActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.data.UserInfoData;
import com.telsalia.bull.view.IconFontView;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的师傅
 */
public class MasterActivity extends AppCompatActivity implements View.OnClickListener {
    private MasterAdapter masterAdapter;
    /**
     * Last parsed response; onClick reads it, so menu actions only work after the first successful
     * load.
     */
    private MasterData masterData;
    private View copyView;
    private AlertDialog copyDialog;
    private SwipeRefreshView swipeRefresh;
    private ListView masterList;
    private View masterHeaderView;
    /**
     * The same list object the adapter holds, so addAll here also changes the adapter's rows.
     */
    private List<UserInfoData> listData;
    private TextView count;
    /**
     * One-based number of the most recently requested page.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);

        Function.setStatusBarColor(this, "FULLSCREEN");

        count = findViewById(R.id.count);
        count.setVisibility(View.GONE);

        // Inflated once and attached to the list on the first setAdapter call; getData looks up
        // its child views again on every page-1 reply.
        masterHeaderView = View.inflate(this, R.layout.list_header_master, null);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        masterList = findViewById(R.id.masterList);
        masterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header sits at position 0, so the first apprentice row (position 1) maps to
                // listData index 0; the header is added as not selectable, so it never reaches
                // this listener.
                Jump.shop(MasterActivity.this, listData.get(position - 1).getUid());
            }
        });

        //刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }
        });

        //加载
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request; onFailure and an empty reply undo it, so the
                // same page is asked for again next time.
                page++;
                getData();
            }
        });

        swipeRefresh.setFooterBackground("#00ffffff");

        IconFontView goBack = findViewById(R.id.goBack);
        TextView textMenu = findViewById(R.id.textMenu);
        LinearLayout iconMenu = findViewById(R.id.iconMenu);
        TextView rule = findViewById(R.id.rule);

        goBack.setOnClickListener(this);
        textMenu.setOnClickListener(this);
        iconMenu.setOnClickListener(this);
        rule.setOnClickListener(this);

        // Initial load with page still at 1.
        getData();
    }

    /**
     * 获取数据
     */
    public void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));

        NetUtils.get("http://api.example/plugin.php?id=yz_user:user&ac=master&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String result) {
                // A null parse result skips all UI updates.
                masterData = JSON.parseObject(result, MasterData.class);
                if (masterData != null) {
                    count.setVisibility(View.VISIBLE);
                    // The count label is updated on every page, not only the first.
                    count.setText(masterData.getCount() + "人");

                    // Later pages only append rows, so the header is filled in only from the first
                    // page.
                    if (page == 1) {
                        FrameLayout listBox = masterHeaderView.findViewById(R.id.listBox);
                        // count arrives as a string: "3" shows the list box, "0" or a null count
                        // hides it.
                        if (masterData.getCount() != null && Integer.valueOf(masterData.getCount()) > 0) {
                            listBox.setVisibility(View.VISIBLE);
                        } else {
                            listBox.setVisibility(View.GONE);
                        }

                        LinearLayout buyBox = masterHeaderView.findViewById(R.id.buyBox);
                        FrameLayout masterBox = masterHeaderView.findViewById(R.id.masterBox);
                        // A non-null master shows the master card; otherwise the bind form with a
                        // code field is shown.
                        if (masterData.getMaster() != null) {
                            buyBox.setVisibility(View.GONE);
                            masterBox.setVisibility(View.VISIBLE);

                            ImageView avatar = masterHeaderView.findViewById(R.id.avatar);
                            TextView username = masterHeaderView.findViewById(R.id.username);
                            TextView uid = masterHeaderView.findViewById(R.id.uid);
                            TextView time = masterHeaderView.findViewById(R.id.time);

                            username.setText("师傅 - " + masterData.getMaster().getUsername());
                            uid.setText("UID: " + masterData.getMaster().getUid());

                            Picasso.with(MasterActivity.this).load("http://api.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + masterData.getMaster().getUid()).placeholder(R.drawable.empty_avatar).into(avatar);
                            time.setText("拜师时间: " + Function.timeFormat("yyyy-MM-dd HH:mm:ss", masterData.getMaster().getBuyTime()));

                            // Clicking the card goes through onClick, which opens the master's
                            // shop.
                            masterBox.setOnClickListener(MasterActivity.this);
                        } else {
                            buyBox.setVisibility(View.VISIBLE);
                            masterBox.setVisibility(View.GONE);

                            TextView btnBuy = masterHeaderView.findViewById(R.id.btnBuy);
                            // Declared final so the click listener can read it; the code text is
                            // taken at click time, not now.
                            final EditText code = masterHeaderView.findViewById(R.id.code);

                            btnBuy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    buyAction(code.getText().toString());
                                }
                            });
                        }
                    }

                    setAdapter(masterData.getList());
                }
            }

            @Override
            public void onFailure(int error) {
                // On a failed load-more, page 3 falls back to 2 so the next load-more asks for 3
                // again; a failed page 1 only stops the refresh spinner.
                if (page > 1) {
                    page--;
                    swipeRefresh.setLoading(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
                NetError.showError(MasterActivity.this, error);
            }
        });
    }

    /**
     * 加载适配器
     * @param list
     */
    private void setAdapter(List<UserInfoData> list) {
        // First call: the header is added before setAdapter, the order older ListView versions
        // require.
        if (masterAdapter == null) {
            // The adapter keeps this reference when it is non-null, so listData and the adapter
            // share one list.
            listData = list;
            masterAdapter = new MasterAdapter(MasterActivity.this, list);
            masterList.addHeaderView(masterHeaderView, null, false);
            masterList.setAdapter(masterAdapter);

            // An empty first page marks the end so load-more is not triggered.
            if (list == null || list.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // A refreshed page 1 replaces all rows and re-enables load-more when it has rows.
            if (page == 1) {
                listData = list;
                masterAdapter.updateAdapter(listData);

                if (list != null && list.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }

                swipeRefresh.setRefreshing(false);
            } else {
                // A non-empty later page is appended to the shared list; an empty one steps page
                // back (3 becomes 2) and marks the end.
                if (list != null && list.size() > 0) {
                    listData.addAll(list);
                    masterAdapter.updateAdapter(listData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                // Runs in both branches so the load-more footer always stops.
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * 拜师
     * @param code
     */
    public void buyAction(String code) {
        Map<String, String> params = new HashMap<>();
        // Same endpoint as getData, switched to the bind action by "m" with the entered code.
        params.put("m", "buy");
        params.put("code", code);

        NetUtils.get("http://api.example/plugin.php?id=yz_user:user&ac=master&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String result) {
                ResponseBean responseBean = JSON.parseObject(result, ResponseBean.class);
                // Only the string "success" counts as success; the screen then reloads from page
                // 1.
                if (responseBean.getCode().equals("success")) {
                    Function.toast(MasterActivity.this, responseBean.getMsg());
                    // Reloads from page 1 so the header can show the newly bound master.
                    page = 1;
                    getData();
                } else {
                    // Any other code is passed with its message to NetError.showMsg.
                    NetError.showMsg(MasterActivity.this, responseBean.getCode(), responseBean.getMsg());
                }
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(MasterActivity.this, error);
            }
        });
    }

    /**
     * 显示复制对话框
     *
     * @param text
     */
    private void showCopyDialog(final String text) {
        // The dialog and its view are built once and reused on later calls.
        if (copyDialog == null) {
            copyView = View.inflate(this, R.layout.dialog_share, null);

            ImageView shareClose = copyView.findViewById(R.id.shareClose);
            shareClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // copyDialog is assigned below before the dialog can be shown, so it is set by
                    // the time this runs.
                    copyDialog.dismiss();
                }
            });

            TextView shareExplain = copyView.findViewById(R.id.shareExplain);
            shareExplain.setVisibility(View.GONE);

            TextView copyTips = copyView.findViewById(R.id.copyTips);
            copyTips.setText("复制范文");

            // Not cancelable, so only the close icon or a copy dismisses it.
            copyDialog = new AlertDialog.Builder(this).setView(copyView).setCancelable(false).create();
        }

        // Text and the copy listener are set on every call because the text can differ from the
        // last show.
        TextView shareLink = copyView.findViewById(R.id.shareLink);
        shareLink.setText(Html.fromHtml(text));

        LinearLayout shareCopy = copyView.findViewById(R.id.shareCopy);
        shareCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The copied text is the HTML-rendered string, not the raw markup.
                cmb.setPrimaryClip(ClipData.newPlainText("tag", Html.fromHtml(text)));
                Toast.makeText(MasterActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
                copyDialog.dismiss();
            }
        });

        copyDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each action except goBack needs masterData; before the first load they show a loading
        // toast.
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.textMenu:
                if (masterData != null) {
                    showCopyDialog(masterData.getText());
                } else {
                    Function.toast(MasterActivity.this, "数据加载中...");
                }
                break;
            case R.id.iconMenu:
                if (masterData != null) {
                    Intent intent = new Intent(this, SharePosterActivity.class);
                    // The down value is passed to the poster screen under the key "shareUrl".
                    intent.putExtra("shareUrl", masterData.getDown());
                    startActivity(intent);
                } else {
                    Function.toast(MasterActivity.this, "数据加载中...");
                }
                break;
            case R.id.masterBox:
                if (masterData != null) {
                    if (masterData.getMaster() != null) {
                        Jump.shop(MasterActivity.this, masterData.getMaster().getUid());
                    } else {
                        Function.toast(MasterActivity.this, "您没有拜师！");
                    }
                } else {
                    Function.toast(MasterActivity.this, "数据加载中...");
                }
                break;
            case R.id.rule:
                if (masterData != null) {
                    // Opens the rule value in the in-app browser with a fixed title.
                    Jump.browser(MasterActivity.this, "收徒规则", masterData.getRule(), null);
                } else {
                    Function.toast(MasterActivity.this, "数据加载中...");
                }
                break;
        }
    }
}
