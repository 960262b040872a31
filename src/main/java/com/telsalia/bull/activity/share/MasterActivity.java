/*
 * Shows the master and apprentice page: a header with either the master's card or a code entry box
 * for taking a master, followed by a paged list of apprentices fetched from the server. getData
 * posts the current page number and hands the parsed MasterData to setAdapter, which either
 * creates the adapter or replaces or appends rows. Pull-to-refresh resets page to 1 and load-more
 * increments it before fetching. The page field is shared by all these callbacks and is rolled
 * back when a later page fails or comes back empty. The menu buttons, rule link and master card
 * all go through onClick and read the last loaded masterData.
 */
package com.telsalia.bull.activity.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.UserInfoData;
import com.telsalia.bull.view.IconFontView;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MasterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One-based page number sent with each list request; it is reset to 1 on refresh or after a
     * successful code entry, incremented on load-more, and decremented again when that page fails
     * or is empty.
     */
    private int page = 1;
    /**
     * Rows currently shown; after the first load the adapter holds this same list, so appending to
     * it and calling updateAdapter shows the new rows.
     */
    private List<UserInfoData> listData;
    private MasterAdapter masterAdapter;
    /**
     * Last successful response; it is null until the first load succeeds, which is why the click
     * handlers check it before use.
     */
    private MasterData masterData;
    private SwipeRefreshView swipeRefresh;
    private ListView masterList;
    /**
     * The header is inflated once in onCreate, attached to the list on the first setAdapter call,
     * and refilled only by page 1 responses.
     */
    private View copyView, masterHeaderView;
    private TextView count;
    /**
     * Built on first use and reused by later calls.
     */
    private AlertDialog copyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        Function.setStatusBarColor(this, "FULLSCREEN");

        count = (TextView) findViewById(R.id.count);
        // Hidden until a response arrives, then shows the total count.
        count.setVisibility(View.GONE);

        masterHeaderView = View.inflate(this, R.layout.list_header_master, null);

        // 徒弟列表
        swipeRefresh = (SwipeRefreshView)findViewById(R.id.swipeRefresh);
        masterList = (ListView)findViewById(R.id.masterList);
        masterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header added in setAdapter takes list position 0, so position 1 maps to
                // listData index 0.
                Jump.shop(MasterActivity.this, listData.get(position - 1).getUid(), null);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is advanced before the request; getData and setAdapter undo this if that
                // page fails or returns nothing.
                page++;
                getData();
            }
        });
        swipeRefresh.setFooterBackground("#00ffffff");

        IconFontView goBack = (IconFontView) findViewById(R.id.goBack);
        TextView textMenu = (TextView) findViewById(R.id.textMenu);
        LinearLayout iconMenu = (LinearLayout) findViewById(R.id.iconMenu);
        TextView rule = (TextView) findViewById(R.id.rule);

        goBack.setOnClickListener(this);
        textMenu.setOnClickListener(this);
        iconMenu.setOnClickListener(this);
        rule.setOnClickListener(this);

        // First load for page 1; the header and adapter are attached when it succeeds.
        getData();
    }

    /**
     * Posts the current page number, then on success updates the count and, for page 1 only, the
     * header, before passing the rows to setAdapter. On failure it shows the error, rolls page
     * back and stops both spinners.
     */
    public void getData() {
        Map<String, String> args = new HashMap<>();
        args.put("page", String.valueOf(page));
        NetUtils.post("http://www.demo-site.example/plugin.php?id=yz_user:user&ac=master&mobile=2", args, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String content) {

            }

            @Override
            public void onFailure(int errno) {
                NetError.showError(MasterActivity.this, errno);
                // A failed load-more of page 3 goes back to page 2, so the next load-more asks for
                // page 3 again; page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setLoading(false);
            }

            @Override
            public void onSuccess(String content) {
                masterData = JSON.parseObject(content, MasterData.class);
                if (masterData != null) {
                    count.setVisibility(View.VISIBLE);
                    count.setText(masterData.getCount() + "人");
                    // The header depends only on the first page, so responses for later pages
                    // leave it untouched.
                    if (page == 1) {
                        FrameLayout listBox = (FrameLayout) masterHeaderView.findViewById(R.id.listBox);
                        // count arrives as a string; the list box is shown only when it parses to
                        // a number above zero, and is hidden when it is null or "0".
                        if (masterData.getCount() != null && Integer.valueOf(masterData.getCount()) > 0) {
                            listBox.setVisibility(View.VISIBLE);
                        } else {
                            listBox.setVisibility(View.GONE);
                        }
                        LinearLayout buyBox = (LinearLayout) masterHeaderView.findViewById(R.id.buyBox);
                        FrameLayout masterBox = (FrameLayout) masterHeaderView.findViewById(R.id.masterBox);
                        // With a master on record the header shows that master's card and hides
                        // the entry box; otherwise it shows the code box and its submit button.
                        if (masterData.getMaster() != null) {
                            buyBox.setVisibility(View.GONE);
                            masterBox.setVisibility(View.VISIBLE);
                            ImageView avatar = (ImageView) masterHeaderView.findViewById(R.id.avatar);
                            TextView username = (TextView) masterHeaderView.findViewById(R.id.username);
                            TextView uid = (TextView) masterHeaderView.findViewById(R.id.uid);
                            TextView time = (TextView) masterHeaderView.findViewById(R.id.time);
                            username.setText("师傅 - " + masterData.getMaster().getUsername());
                            uid.setText("UID: " + masterData.getMaster().getUid());
                            Picasso.with(MasterActivity.this)
                                    .load("http://www.demo-site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                                            + masterData.getMaster().getUid()).placeholder(R.drawable.empty_avatar).into(avatar);
                            time.setText("拜师时间: " + Function.timeFormat("yyyy-MM-dd HH:mm:ss", masterData.getMaster().getBuyTime()));
                            // Clicking the card goes through onClick, which opens that master's
                            // shop.
                            masterBox.setOnClickListener(MasterActivity.this);
                        } else {
                            buyBox.setVisibility(View.VISIBLE);
                            masterBox.setVisibility(View.GONE);
                            TextView btnBuy = (TextView) masterHeaderView.findViewById(R.id.btnBuy);
                            final EditText code = (EditText) masterHeaderView.findViewById(R.id.code);
                            // The code is read when the button is pressed, not when the header is
                            // built.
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
        });
    }

    // 设置列表
    private void setAdapter(List<UserInfoData> result) {
        // On the first call this builds the adapter, adds the header and marks loading ended when
        // there are no rows. Later page 1 responses replace the rows and reset the load-end flag;
        // later pages append, and an empty one steps page back.
        if (masterAdapter == null) {
            listData = result;
            masterAdapter = new MasterAdapter(this, listData);
            // On older Android versions a header can only be added before setAdapter is called, so
            // this order matters; passing false makes the header not selectable.
            masterList.addHeaderView(masterHeaderView, null, false);
            masterList.setAdapter(masterAdapter);
            if (result == null || result.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // A refresh replaces all rows; an empty first page marks loading as ended through
            // setLoadEnd.
            if (page == 1) {
                listData = result;
                masterAdapter.updateAdapter(listData);
                if (listData != null && listData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (result != null && result.size() > 0) {
                    // Appends in place to the list the adapter already holds, so 10 rows plus 10
                    // from page 2 gives 20.
                    listData.addAll(result);
                    masterAdapter.updateAdapter(listData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // An empty page 4 steps back to 3, so a later load-more asks for page 4 again.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * Submits the entered code with m=buy to the same endpoint as the list. On code 200 it shows
     * the server message and reloads from page 1, so the header is rebuilt from fresh data; any
     * other code is shown as an error with the server message.
     */
    public void buyAction(String code) {
        // 请求
        Map<String, String> args = new HashMap<>();
        args.put("m", "buy");
        args.put("code", code);
        NetUtils.post("http://www.demo-site.example/plugin.php?id=yz_user:user&ac=master&mobile=2", args, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String content) {

            }

            @Override
            public void onFailure(int errno) {
                NetError.showError(MasterActivity.this, errno);
            }

            @Override
            public void onSuccess(String content) {
                MsgResult result = JSON.parseObject(content, MsgResult.class);
                if (result.getCode() == 200) {
                    Dialog.toast(MasterActivity.this, result.getMsg());
                    page = 1;
                    getData();
                } else {
                    NetError.showError(MasterActivity.this, result.getCode(), result.getMsg());
                }
            }
        });
    }

    /**
     * Creates the dialog and its view once and reuses them; the link text and copy listener are
     * set on every call, so the latest text is both shown and copied.
     */
    private void showCopyDialog (final String text) {
        if (copyDialog == null) {
            copyView = View.inflate(this, R.layout.dialog_share, null);
            ImageView shareClose = (ImageView) copyView.findViewById(R.id.shareClose);
            shareClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built with setCancelable(false), so it closes through this
                    // icon or after a copy.
                    copyDialog.dismiss();
                }
            });
            copyDialog = new AlertDialog.Builder(this).setView(copyView).setCancelable(false).create();
        }
        TextView shareLink = (TextView) copyView.findViewById(R.id.shareLink);
        // The text is rendered as HTML, and the copy step copies this same rendered text rather
        // than the raw markup.
        shareLink.setText(Html.fromHtml(text));
        LinearLayout shareCopy = (LinearLayout) copyView.findViewById(R.id.shareCopy);
        shareCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 复制文字
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("tag", Html.fromHtml(text));
                cm.setPrimaryClip(clip);
                Toast.makeText(MasterActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
                copyDialog.dismiss();
            }
        });
        copyDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Every action except goBack needs masterData, so before the first successful load each of
        // them shows a loading toast instead.
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.textMenu:
                if (masterData != null) {
                    showCopyDialog(masterData.getText());
                } else {
                    Dialog.toast(this, "数据加载中...");
                }
                break;
            case R.id.iconMenu:
                if (masterData != null) {
                    // The poster screen receives the response's down value as the shareDown extra.
                    Intent intent = new Intent(this, PosterActivity.class);
                    intent.putExtra("shareDown", masterData.getDown());
                    startActivity(intent);
                } else {
                    Dialog.toast(this, "数据加载中...");
                }
                break;
            case R.id.rule:
                if (masterData != null) {
                    Jump.browser(this, "收徒规则", masterData.getRule(), null);
                } else {
                    Dialog.toast(this, "数据加载中...");
                }
                break;
            // This listener is set only when the header shows a master, but masterData may have
            // been reloaded since then, so the master is checked again.
            case R.id.masterBox:
                if (masterData != null) {
                    if (masterData.getMaster() != null) {
                        Jump.shop(this, masterData.getMaster().getUid(), null);
                    } else {
                        Dialog.toast(this, "您没有拜师！");
                    }
                } else {
                    Dialog.toast(this, "数据加载中...");
                }
                break;
        }
    }

}
