/*
 * Shows a paged, pull-to-refresh list of conversations, or a blacklist when the "mode" extra is
 * "black". onCreate sets up the item listeners for the chosen mode and then calls getMessageList.
 * getMessageList posts to the server and passes the parsed rows to setAdapter. setAdapter creates
 * or updates the adapter and sets the swipe view's refreshing, loading and load-end state from
 * page. In black mode, tapping a row opens a confirm dialog that calls blackNameAction. In message
 * mode, tapping a row opens the user's credit page and sets refresh, so onResume later clears that
 * row's unread flag. The callbacks share msgListData, page, currentPosition and refresh.
 */
package com.telsalia.bull.activity.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.bank.CreditActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.bean.MsgListEntity;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class MsgListActivity extends AppCompatActivity {

    private ListView msgList;
    private SwipeRefreshView swipeRefresh;
    private MsgListAdapter msgListAdapter;
    /**
     * The same list object is handed to the adapter, so the appends and removals made here are
     * what the adapter draws after updateAdapter.
     */
    private List<MsgListEntity> msgListData;
    private String mode;
    /**
     * One-based page number. Load-more raises it before requesting, pull-to-refresh resets it to
     * 1, and setAdapter steps it back when a later page comes back empty.
     */
    private int page = 1;
    private AlertDialog confirmDialog;
    private View confirmView;
    /**
     * Index of the last tapped row. blackNameAction and onResume read it later, so it must still
     * point at the same row when their responses arrive.
     */
    private int currentPosition;
    /**
     * Set by a tap in message mode and cleared only when the onResume request succeeds, so a
     * failed request is retried on the next resume.
     */
    private boolean refresh = false;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        Function.setStatusBarColor(this,"FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true); // 沉浸式
        toolbar.setStyle("white", "");
        msgList = findViewById(R.id.msgList);

        // 判断是消息列表还是黑名单
        mode =  getIntent().getStringExtra("mode");
        // The constant is compared first, so a missing extra falls through to message mode.
        if (mode != null && mode.equals("black")) {
            toolbar.setTitle("黑 名 单");
            msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    currentPosition = position;
                    // isnew 为 1 时可拉入黑名单，否则可移出黑名单
                    if (msgListData.get(position).getIsnew().equals("1")) {
                        showConfirmDialog(msgListData.get(position).getTouid(), "1");
                    } else {
                        showConfirmDialog(msgListData.get(position).getTouid(), "0");
                    }
                }
            });
        } else {
            toolbar.setTitle("消息列表");
            msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 返回后会刷新当前点击的列表项
                    currentPosition = position;
                    // Makes onResume fetch this conversation once the user comes back from the
                    // credit page.
                    refresh = true;

                    Intent intent = new Intent(MsgListActivity.this, CreditActivity.class);
                    intent.putExtra("uid", msgListData.get(currentPosition).getTouid());

                    startActivity(intent);


                }
            });

            // 长按进入聊天页面
            msgList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    currentPosition = position;

                    UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();

                    // A member uid of "0" is treated as not logged in.
                    if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                        // 修改 msgListData，清楚未读标记
                        msgListData.get(currentPosition).setIsnew("0");
                        msgListAdapter.updateAdapter(msgListData, mode);

                        // 跳转到对应用户的聊天界面
                        Intent intent = new Intent(MsgListActivity.this, MsgUserActivity.class);
                        intent.putExtra("touid", msgListData.get(currentPosition).getTouid());
                        intent.putExtra("tousername", msgListData.get(currentPosition).getTousername());
                        intent.putExtra("subject", msgListData.get(currentPosition).getSubject());
                        startActivity(intent);
                    } else {
                        Jump.loginVerify(MsgListActivity.this); // 未登录提示登陆
                    }

                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });
        }

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes setAdapter replace the list instead of appending to it.
                page = 1; // 重置为第一页面
                getMessageList();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request; setAdapter lowers it again if the new
                // page is empty.
                ++page;
                getMessageList();
            }
        });

        // First load: msgListAdapter is still null, so setAdapter takes its creation branch.
        getMessageList();

    }

    /**
     * 获取消息列表
     */
    private void getMessageList() {
        String url;
        Map<String, String> param = new HashMap<>();
        // Black mode sends the blackUid extra exactly as received and does not send page.
        if (mode != null && mode.equals("black")) {
            url = "http://cat.example/plugin.php?id=yz_base:apiim&ac=black&mobile=2";
            String blackUid = getIntent().getStringExtra("blackUid");
            param.put("m", "list");
            param.put("blackUid", blackUid);
        } else {
            url = "http://cat.example/api/mobile/index.php?version=4&module=mypm&mobile=2&page=";
            param.put("page", String.valueOf(page));
        }
        NetUtils.post(url, param, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String request) {

            }

            @Override
            public void onSuccess(String response) {
                // The black endpoint answers with a bare JSON array of rows; the message endpoint
                // wraps its rows in variables.list.
                if (mode != null && mode.equals("black")) {
                    setAdapter(JSON.parseArray(response, MsgListEntity.class));
                } else {
                    UserProfileData userProfileData = JSON.parseObject(response, UserProfileData.class);
                    if (userProfileData != null) {
                        setAdapter(userProfileData.getVariables().getList());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(MsgListActivity.this, code);
                // Passing null still lets setAdapter stop the spinner, and on a later page it
                // steps page back and marks the end of loading.
                setAdapter(null);
            }
        });
    }

    /**
     * Has three cases. The first call creates the adapter. A page-1 response replaces the list. A
     * later page appends its rows, or, if it is empty, steps page back. For example, an empty page
     * 3 sets page back to 2 and sets load end.
     */
    private void setAdapter(List<MsgListEntity> list) {
        if (msgListAdapter == null) {
            msgListData = list;
            msgListAdapter = new MsgListAdapter(this, msgListData, mode);
            msgList.setAdapter(msgListAdapter);
            // The adapter falls back to its own empty list when given null, so an empty or null
            // first response only needs load-end set.
            if (msgListData == null || msgListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            if (page == 1) {
                msgListData = list;
                msgListAdapter.updateAdapter(msgListData, mode);
                if (msgListData != null && msgListData.size() > 0) {
                    // Re-enables load-more after a refresh, since an earlier empty page may have
                    // set load end.
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (list != null && list.size() > 0) {
                    // Appends into the list the adapter already holds, then notifies it.
                    msgListData.addAll(list);
                    msgListAdapter.updateAdapter(msgListData, mode);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // Undoes the increment from onLoadMore, so the next load-more asks for the
                    // same page again.
                    --page;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    // 显示TextView信息确认框
    private void showConfirmDialog(final String blackUid, final String value) {
        // The dialog and its view are built once and reused. Only the text and the positive button
        // are rebound on each call.
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }

        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
        // value "1" means adding to the blacklist and "0" means removing from it, matching the tap
        // handler.
        if ("1".equals(value)) {
            dialogContent.setText(Html.fromHtml("确认拉入黑名单？"));
        } else {
            dialogContent.setText("确认移出黑名单？");
        }

        TextView positiveButton = confirmView.findViewById(R.id.positiveButton);
        // The listener is replaced on every show so that it captures the current blackUid and
        // value.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blackNameAction(blackUid, value);
            }
        });
        confirmDialog.show();
    }

    /**
     * Posts blackUid and value. When the server reports "success", it updates the row at
     * currentPosition and closes the dialog.
     */
    private void blackNameAction(String blackUid, final String value) {
        String url = "http://cat.example/plugin.php?id=yz_base:apiim&ac=black&mobile=2";
        Map<String, String> param = new HashMap<>();
        param.put("blackUid", blackUid);
        param.put("value", value);
        NetUtils.post(url, param, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String request) {

            }

            @Override
            public void onSuccess(String response) {
                MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                if (messageEntity != null) {
                    if (messageEntity.getMessageval().equals("success")) {

                        // After adding, the row stays but gets isnew "0", so the adapter labels it
                        // with the remove action. After removing, the row is dropped.
                        if (value.equals("1")) {
                            msgListData.get(currentPosition).setIsnew("0");
                        } else {
                            msgListData.remove(currentPosition);
                        }
                        msgListAdapter.updateAdapter(msgListData, mode);

                        confirmDialog.dismiss();
                    }
                    // The server's message is shown whether or not the action succeeded, but the
                    // dialog closes only on success.
                    Toast toast = Toast.makeText(MsgListActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(MsgListActivity.this, code);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 返回后请求当前列表项的消息页面，并标记为已读
        if (refresh && msgListData != null) {
            Log.d("tag", "onResume: ");
            // Requests the conversation page for the tapped row's touid. Its body is not read; a
            // successful response is enough to clear the unread flag.
            String url = "http://cat.example/home.php?mod=space&do=pm&subop=view&mobile=2&touid=" + msgListData.get(currentPosition).getTouid();

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            NetUtils.onRequest(request, new NetUtils.OnCallBack() {
                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    refresh = false;
                    msgListData.get(currentPosition).setIsnew("0");
                    msgListAdapter.updateAdapter(msgListData, mode);
                }

                @Override
                public void onError(Call call, IOException e) {

                }
            });
        }
    }
}
