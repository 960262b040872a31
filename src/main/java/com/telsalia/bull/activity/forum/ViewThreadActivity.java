/*
 * Shows one forum thread: the author, title, first post and view/reply counts go in a list header,
 * and the replies fill a paged list below it. getData posts the thread id and the current page,
 * then passes the parsed replies to setAdapter, which either replaces or extends the list. The
 * page, pid and viewThreadData fields are shared across callbacks. pid and viewThreadData only
 * hold values after the first successful load, and the edit menu, report, reward and reply actions
 * read them. A separate request fills the reward list. Dialogs handle reward payment and
 * reporting, and the toolbar menu offers edit, delete and a rules page.
 */
package com.telsalia.bull.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.AssetsActivity;
import com.telsalia.bull.activity.app.PostForumActivity;
import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.RichTextView;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for the header's avatar, follow, reward, report and reply
 * views, which are dispatched by id in onClick.
 */
public class ViewThreadActivity extends AppCompatActivity implements View.OnClickListener {

    private SwipeRefreshView swipeRefresh;

    private ListView postList;
    private ViewThreadAdapter viewThreadAdapter;
    /**
     * The page number of the last requested batch of replies. Load more increments it before the
     * request, and a failure or an empty page rolls it back.
     */
    private int page = 1;
    /**
     * Set when the edit page is opened from the menu, so that onResume reloads page 1 once the
     * user comes back.
     */
    private boolean refresh = false;
    private RichTextView text;

    private TextView report, reply;
    private TextView reward;
    private TextView title;
    private TextView allReply;
    private ViewThreadData viewThreadData;
    private List<ViewThreadData.VariablesBean.PostlistBean> postListData;
    private String fid;      // 帖子版块fid
    private String tid;      // 帖子tid
    /**
     * Stays null until a loaded page contains a post whose first flag is "1". The edit URL and the
     * report dialog both use it.
     */
    private String pid;      // 帖子第一个pid
    /**
     * Holds either the label of the chosen report reason or the marker "define", which the submit
     * handler swaps for the typed text.
     */
    private String reason;

    private ImageView avatar;
    private TextView uid, views;

    private LinearLayout rewardListBox;

    /**
     * The pay dialog and the report dialog are each built on first use and then reused. Their
     * views are kept so later shows can look up the inputs again.
     */
    private AlertDialog payDialog;
    private View payDialogView;

    private ForumRewardData forumRewardData;
    private AlertDialog reportDialog;
    private View reportDialogView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_thread);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        
        // Without a blockName extra the toolbar falls back to a fixed title.
        String blockName = getIntent().getStringExtra("blockName");
        if (blockName != null) {
            toolbar.setTitle(blockName);
        } else {
            toolbar.setTitle("帖子内容");
        }
        fid = getIntent().getStringExtra("fid");
        tid = getIntent().getStringExtra("tid");
        
        // If either id is missing, only a toast appears. No header, list, listener or request is
        // set up, so every view field stays null.
        if (fid == null || tid == null) {
            Toast.makeText(this, "线报ID不存在", Toast.LENGTH_SHORT).show();
        } else {
            // Captured once here and only used to decide whether the rules item opens a page or
            // shows a toast.
            final CommonData.DataBean commonData = ((MyApplication) getApplication()).getCommonData();
            // The menu index maps to this list's position: 0 edits, 1 deletes, and any other index
            // opens the rules page. The chosen entry also becomes the browser title.
            final List<String> menuList = Arrays.asList("修改线报", "删除线报", "线报规则");
            toolbar.setMenuIcon(0, menuList);
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int index) {
                    switch (index) {
                        case 0:
                            // Set before leaving so that onResume reloads the first page, which
                            // picks up changes made on the edit page.
                            refresh = true;
                            Intent absPostIntent = new Intent(ViewThreadActivity.this, WebBrowserActivity.class);
                            absPostIntent.putExtra("browserType", "default");
                            absPostIntent.putExtra("browserTitle", menuList.get(index));
                            // The edit URL carries the thread's fid and tid plus the pid of the
                            // first post found by the last load.
                            absPostIntent.putExtra("browserAddress", "http://www.app-host.example/forum.php?mod=post&action=edit&fid="
                                    + fid + "&tid=" + tid + "&pid=" + pid + "&page=1&api=1&mobile=2");
                            startActivity(absPostIntent);
                            break;
                        case 1:
                            forumDelete();
                            break;
                        default:
                            if (commonData != null) {
                                Intent contactUsIntent = new Intent(ViewThreadActivity.this, WebBrowserActivity.class);
                                contactUsIntent.putExtra("browserType", "default");
                                contactUsIntent.putExtra("browserTitle", menuList.get(index));
                                contactUsIntent.putExtra("browserAddress", "http://www.app-host.example/");
                                startActivity(contactUsIntent);
                            } else {
                                Toast.makeText(ViewThreadActivity.this, "暂无数据...", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            });
            
            // The header holds the author, title, first post body, reward and reply controls and
            // the reward list. It is added before setAdapter and is not selectable, so list clicks
            // never land on it.
            View headerView = View.inflate(this, R.layout.list_header_view_thread, null);
            avatar = headerView.findViewById(R.id.avatar);
            uid = headerView.findViewById(R.id.uid);
            views = headerView.findViewById(R.id.views);
            title = headerView.findViewById(R.id.title);
            text = headerView.findViewById(R.id.text);
            reward = headerView.findViewById(R.id.reward);
            allReply = headerView.findViewById(R.id.allReply);
            rewardListBox = headerView.findViewById(R.id.rewardListBox);
            postList = findViewById(R.id.postList);
            postList.addHeaderView(headerView, null, false);
            // The adapter starts with no data so the header shows before any response arrives.
            // Because it is created here, setAdapter always takes its page-based branches.
            viewThreadAdapter = new ViewThreadAdapter(this, "0", null);
            postList.setAdapter(viewThreadAdapter);
            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setFooterBackground("#ffffff");
            swipeRefresh.setFooterEmptyTips("- - 暂无评论内容 - -");
            swipeRefresh.setItemCount(5);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh always restarts from the first page, and setAdapter then
                    // replaces the list instead of appending.
                    page = 1;
                    getData(tid);
                }
            });
            swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The page is incremented before the request. For example, going from page 2
                    // to page 3 asks for page 3, and a failure or an empty result sets it back to
                    // 2.
                    page++;
                    getData(tid);
                }
            });
            report = headerView.findViewById(R.id.report);
            reply = headerView.findViewById(R.id.reply);
            report.setOnClickListener(this);
            reply.setOnClickListener(this);
            avatar.setOnClickListener(this);
            reward.setOnClickListener(this);
            headerView.findViewById(R.id.follow).setOnClickListener(this);
            // The thread and the reward list are fetched independently, so either can arrive
            // first.
            getData(tid);
            getForumReward(tid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so only the first resume after opening the edit
        // page triggers a refresh.
        if (refresh) {
            refresh = false;
            page = 1;
            getData(tid);
        }
    }

    /**
     * Sends tid and page to the viewthread module and parses the reply into ViewThreadData. It
     * fills the header from the thread, shows the first post's body on page 1, and strips that
     * post from the list before handing the replies to setAdapter.
     */
    private void getData(String tid) {
        Map<String, String> data = new HashMap<>();
        data.put("tid", tid);
        data.put("page", String.valueOf(page));
        NetUtils.post("https://www.app-host.example/api/mobile/index.php?version=4&module=viewthread&mobile=2", data,
                new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int errorCode) {
                // Both the refresh and the load-more spinners are stopped, because the failed
                // request could have been either one.
                NetError.showError(ViewThreadActivity.this, errorCode);
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setLoading(false);
                // Undoes the increment made by load more, so the next attempt asks for the same
                // page again. Page 1 is never decremented.
                if (page > 1) page--;
            }
    
            @Override
            public void onBefore(String requestUrl) {
    
            }
            
            @Override
            public void onSuccess(String response) {
                // Overwritten by every response, including later pages. onClick therefore reads
                // the author and tid from the most recent load.
                viewThreadData = JSON.parseObject(response, ViewThreadData.class);
                if (viewThreadData != null) {
                    Picasso.with(ViewThreadActivity.this)
                            .load("http://www.app-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                                    + viewThreadData.getVariables().getThread().getAuthorid())
                            .placeholder(R.drawable.empty_avatar)
                            .into(avatar);
                    uid.setText("线报员ID: " + viewThreadData.getVariables().getThread().getAuthorid());
                    // Passed through Html.fromHtml so that the &nbsp; entities render as spaces
                    // between the two counts.
                    views.setText(Html.fromHtml("查看 " + viewThreadData.getVariables().getThread().getViews()
                            + "&nbsp; &nbsp; 回复 " + viewThreadData.getVariables().getThread().getReplies()));
                    title.setText(viewThreadData.getVariables().getThread().getSubject());
                    // The reward, report and reply controls only become visible after a response
                    // parses, so they cannot be tapped before then.
                    reward.setVisibility(View.VISIBLE);
                    report.setVisibility(View.VISIBLE);
                    reply.setVisibility(View.VISIBLE);
                    // Counted before the first post is removed. A page holding the first post plus
                    // 3 replies gives 4 here.
                    int total = viewThreadData.getVariables().getPostlist() != null
                            ? viewThreadData.getVariables().getPostlist().size() : 0;
                    if (viewThreadData.getVariables().getPostlist() != null && total > 0) {
                        // The body is only set from page 1. Later pages leave the text already
                        // shown in place.
                        if (page == 1) {
                            text.setVisibility(View.VISIBLE);
                            text.setRichText(viewThreadData.getVariables().getPostlist().get(0).getMessage());
                        }

                        // Shown when the response held more than one post. If only the first post
                        // came back (total 1), the label stays hidden.
                        if (total > 1) {
                            allReply.setVisibility(View.VISIBLE);
                        }
                        // Records the index of the matching post and removes it after the loop, so
                        // the indices used inside the loop never shift. If several posts match,
                        // the last one wins for both pid and removal.
                        int delItem = -1;
                        for (int i = 0; i < total; i++) {
                            if (viewThreadData.getVariables().getPostlist().get(i).getFirst().equals("1")) {
                                pid = viewThreadData.getVariables().getPostlist().get(i).getPid();
                                delItem = i;
                            }
                        }

                        if (delItem >= 0) {
                            viewThreadData.getVariables().getPostlist().remove(delItem);
                        }
                        setAdapter(viewThreadData.getVariables().getPostlist());
                    } else {
                        // Here the list is null or empty, and setAdapter marks the end of loading
                        // for that case.
                        setAdapter(viewThreadData.getVariables().getPostlist());
                    }
                }
            }
        });
    }


    /**
     * Page 1 replaces postListData, sets the load end flag by emptiness and stops the refresh
     * spinner. Later pages append non-empty results, or roll page back and mark the end, and then
     * stop the load-more spinner.
     */
    private void setAdapter(List<ViewThreadData.VariablesBean.PostlistBean> data) {
        if (viewThreadAdapter == null) {
            postListData = data;
            viewThreadAdapter = new ViewThreadAdapter(this, viewThreadData.getVariables().getFid(), data);
            postList.setAdapter(viewThreadAdapter);

            if (postListData == null || postListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if (page == 1) {
            postListData = data;
            viewThreadAdapter.updateAdapter(data);
            if (data != null && data.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            if (data != null && data.size() > 0) {
                // postListData is the list object taken from the page 1 response, so later pages
                // are appended into it and the whole list is passed to the adapter again.
                postListData.addAll(data);
                viewThreadAdapter.updateAdapter(postListData);
                swipeRefresh.setLoadEnd(false);
            } else {
                // An empty later page means no more replies. For example, if page 3 returns
                // nothing, page goes back to 2 and loading is marked finished.
                page--;
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setLoading(false);
        }
    }

    /** 获取线报打赏列表 **/
    private void getForumReward(String tid) {
        // Fetches the reward list by GET with the tid in the query and builds one row per entry.
        // When the list is empty the box is left untouched.
        NetUtils.get("https://www.app-host.example/plugin.php?id=yz_task:index&ac=rewardList&mobile=2&tid=" + tid, null,
                new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int errorCode) {
                NetError.showError(ViewThreadActivity.this, errorCode);
            }
    
            @Override
            public void onBefore(String requestUrl) {
        
            }
            
            @Override
            public void onSuccess(String response) {
                forumRewardData = JSON.parseObject(response, ForumRewardData.class);
                if (forumRewardData != null && forumRewardData.getList() != null && forumRewardData.getList().size() > 0) {
                    rewardListBox.setVisibility(View.VISIBLE);
                    // Clears the old rows first, so calling this again after a successful reward
                    // rebuilds the list instead of duplicating it.
                    rewardListBox.removeAllViews();
                    for (int i = 0; i < forumRewardData.getList().size(); i++) {
                        View itemView = View.inflate(ViewThreadActivity.this, R.layout.item_forum_reward, null);
                        // Kept in final locals so that each row's click listeners capture that
                        // row's user and task.
                        final String uidStr = forumRewardData.getList().get(i).getUid();
                        ImageView avatarView = itemView.findViewById(R.id.avatar);
                        TextView uidView = itemView.findViewById(R.id.uid);
                        TextView rewardView = itemView.findViewById(R.id.reward);
                        TextView taskView = itemView.findViewById(R.id.task);
                        Picasso.with(ViewThreadActivity.this)
                                .load("http://www.app-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uidStr)
                                .into(avatarView);
                        uidView.setText("店铺ID: " + uidStr);
                        rewardView.setText("打赏 " + forumRewardData.getList().get(i).getReward() + "元");
                        taskView.setText(forumRewardData.getList().get(i).getUnionTaskTitle());
                        final String taskId = forumRewardData.getList().get(i).getUnionTaskId();
                        
                        taskView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A task id of "0" sends the tap to the rewarder's shop instead of
                                // a task page.
                                if (taskId.equals("0")) {
                                    Jump.shop(ViewThreadActivity.this, uidStr, null);
                                } else {
                                    Jump.taskView(ViewThreadActivity.this, taskId);
                                }
                            }
                        });
    
                        avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Jump.shop(ViewThreadActivity.this, uidStr, null);
                            }
                        });
    
                        // The divider is hidden on the last row only.
                        if (i == forumRewardData.getList().size() -1) {
                            itemView.findViewById(R.id.line).setVisibility(View.GONE);
                        }
    
                        rewardListBox.addView(itemView);
                    }
                }
            }
        });
    }

    /** 线报打赏表单弹窗 **/
    private void showPayDialog(final String tid1) {
        // The dialog and its cancel button are set up once. Because cancelable is false, only the
        // cancel button or a successful reward closes it.
        if (payDialog == null) {
            payDialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView cancel = payDialogView.findViewById(R.id.negativeButton);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payDialog.dismiss();
                }
            });
            TextView dialogTitle = payDialogView.findViewById(R.id.dialogTitle);
            TextView cancelTips = payDialogView.findViewById(R.id.auditTips);
            dialogTitle.setText("线报打赏");
            cancelTips.setText("打赏可获得商铺展示");
            payDialog = new AlertDialog.Builder(this).setView(payDialogView).setCancelable(false).create();
        }

        // The input and submit listener are configured on every show. The new listener replaces
        // the old one, so it always submits the current tid1. Text typed earlier stays in the
        // field.
        final EditText amountInput = payDialogView.findViewById(R.id.auditReason);
        amountInput.setVisibility(View.VISIBLE);
        amountInput.setHint("请输入打赏金额（0.1元起）");
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextView submit = payDialogView.findViewById(R.id.positiveButton);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setError(null);
                // Only emptiness is checked here. Any non-empty text, including a value below the
                // hinted minimum, goes to rewardAction as typed.
                if (amountInput.getText().toString().isEmpty()) {
                    amountInput.setError("打赏金额不能为空");
                    amountInput.requestFocus();
                } else {
                    rewardAction(tid1, amountInput.getText().toString());
                }
            }
        });
        payDialog.show();
    }

    /** 线报打赏表单提交 **/
    private void rewardAction(final String tid1, String reward) {
        // Posts the amount with coinType "coin" for the given thread and branches on the
        // response's messageval.
        Map<String, String> data = new HashMap<>();
        data.put("coinType", "coin");
        data.put("reward", reward);
        NetUtils.post("https://www.app-host.example/plugin.php?id=yz_task:index&ac=reward&mobile=2&tid=" + tid1, data,
                new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int errorCode) {
                NetError.showError(ViewThreadActivity.this, errorCode);
            }
    
            @Override
            public void onBefore(String requestUrl) {
        
            }
            
            @Override
            public void onSuccess(String response) {
                MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                if (messageEntity != null) {
                    // A "login" reply opens the login screen and shows no toast.
                    if (messageEntity.getMessageval().equals("login")) {
                        Jump.login(ViewThreadActivity.this);
                    } else {
                        switch (messageEntity.getMessageval()) {
                            // On success the dialog closes and the reward list is fetched again,
                            // so the new reward appears.
                            case "success":
                                payDialog.dismiss();
                                getForumReward(tid1);
                                break;
                            // A "credit" reply opens the assets screen. The dialog stays open
                            // underneath.
                            case "credit":
                                Intent intent = new Intent(ViewThreadActivity.this, AssetsActivity.class);
                                startActivity(intent);
                                break;
                        }
                        // Every reply other than "login" ends with the server's message text as a
                        // toast, whether or not it matched a case.
                        Dialog.toast(ViewThreadActivity.this, messageEntity.getMessagestr());
                    }
                }
            }
        });
    }

    /** 显示举报弹窗 **/
    public void showReportDialog(final String pid) {
        // Built once and not cancelable, so only the negative button or a successful report closes
        // it.
        if (reportDialog == null) {
            reportDialogView = View.inflate(this, R.layout.dialog_forum_report, null);
            Button negativeButton = reportDialogView.findViewById(R.id.negative);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportDialog.dismiss();
                }
            });
            reportDialog = new AlertDialog.Builder(this).setView(reportDialogView).setCancelable(false).create();
        }

        final EditText message = reportDialogView.findViewById(R.id.message);
        RadioGroup reportGroup = reportDialogView.findViewById(R.id.reportGroup);
        // The radio listener is installed before reason1 is checked, so a real change of selection
        // sets reason and hides the text box. The third option sets the "define" marker and shows
        // the text box.
        reportGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.reason1:
                        message.setVisibility(View.GONE);
                        reason = "广告垃圾";
                        break;
                    case R.id.reason2:
                        message.setVisibility(View.GONE);
                        reason = "违法违规";
                        break;
                    default:
                        reason = "define";
                        message.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        RadioButton checkReport = reportDialogView.findViewById(R.id.reason1);
        // setChecked(true) only notifies the listener if reason1 was not already checked.
        checkReport.setChecked(true);
        Button positiveButton = reportDialogView.findViewById(R.id.positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a custom reason, the typed text replaces the marker, so the server receives
                // the user's words rather than "define".
                if (reason.equals("define")) {
                    reason = message.getText().toString();
                }

                reportAction(pid, reason);
            }
        });

        reportDialog.show();
    }

    /** 提交举报表单 **/
    private void reportAction(String pid, String reason) {
        // Requires a member with a token; otherwise it opens login without sending anything. The
        // post id goes as rid together with the thread's fid and the chosen reason.
        MemberData.MemberBean memberData = ((MyApplication) getApplication()).getMemberData();
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(this);
        } else {
            Map<String, String> data = new HashMap<>();
            data.put("rtype", "post");
            data.put("rid", pid);
            data.put("fid", fid);
            data.put("message", reason);
            data.put("inajax", "1");
            NetUtils.post("https://www.app-host.example/api/mobile/index.php?version=4&module=forummisc&mobile=2", data,
                    new NetUtils.onDisposeListener() {
                @Override
                public void onFailure(int errorCode) {
                    NetError.showError(ViewThreadActivity.this, errorCode);
                }
    
                @Override
                public void onBefore(String requestUrl) {
        
                }
                
                @Override
                public void onSuccess(String response) {
                    // The response is read through ViewThreadData just to reach its message. The
                    // dialog closes only on "report_succeed", while the message text is toasted
                    // for any reply.
                    ViewThreadData data1 = JSON.parseObject(response, ViewThreadData.class);
                    if (data1 != null && data1.getMessage() != null) {
                        if (data1.getMessage().getMessageval().equals("report_succeed")) {
                            reportDialog.dismiss();
                        }
                        Dialog.toast(ViewThreadActivity.this, data1.getMessage().getMessagestr());
                    }
                }
            });
        }
    }

    /** 删除线报 **/
    private void forumDelete() {
        // Requires a member token, as reportAction does. Deleting sends no confirmation prompt
        // before the request.
        MemberData.MemberBean memberData = ((MyApplication) getApplication()).getMemberData();
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(this);
        } else {
            Map<String, String> data = new HashMap<>();
            data.put("fid", fid);
            // The moderate[] and operations[] keys carry the thread id and the delete operation as
            // array-style form fields.
            data.put("moderate[]", tid);
            data.put("operations[]", "delete");
            NetUtils.post("https://www.app-host.example/api/mobile/index.php?version=4&module=topicadmin&action=moderate&mobile=2",
                    data, new NetUtils.onDisposeListener() {
                @Override
                public void onFailure(int errorCode) {
                    NetError.showError(ViewThreadActivity.this, errorCode);
                }
    
                @Override
                public void onBefore(String requestUrl) {
        
                }
                
                @Override
                public void onSuccess(String response) {
                    ViewThreadData data = JSON.parseObject(response, ViewThreadData.class);
                    if (data != null && data.getMessage() != null) {
                        // Either success value shows a fixed toast and finishes with RESULT_OK,
                        // which the starting activity receives if it launched this one for a
                        // result. Any other value shows the server's message, and the activity
                        // stays open.
                        if (data.getMessage().getMessageval().equals("admin_succeed") ||
                                data.getMessage().getMessageval().equals("post_newthread_succeed")) {
                            Dialog.toast(ViewThreadActivity.this, "操作成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Dialog.toast(ViewThreadActivity.this, data.getMessage().getMessagestr());
                        }
                    }
                }
            });
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The avatar and follow views share one case. Both open the author's shop, but only
            // once thread data has loaded.
            case R.id.avatar:
            case R.id.follow:
                if (viewThreadData != null) {
                    Jump.shop(this, viewThreadData.getVariables().getThread().getAuthorid(), null);
                }
                break;
            case R.id.reward:
                if (viewThreadData != null) {
                    // Uses the tid from the loaded thread rather than the intent extra.
                    showPayDialog(viewThreadData.getVariables().getThread().getTid());
                }
                break;
            case R.id.report:
                // Unlike the other cases there is no load check, so pid is still null if no page
                // has loaded.
                showReportDialog(pid);
                break;
            case R.id.reply:
                if (viewThreadData != null) {
                    Intent intent = new Intent(this, PostForumActivity.class);
                    intent.putExtra("mode", "rePost");
                    intent.putExtra("fid", viewThreadData.getVariables().getFid());
                    intent.putExtra("tid", viewThreadData.getVariables().getThread().getTid());
                    intent.putExtra("title", viewThreadData.getVariables().getThread().getSubject());
                    // Request code 0 pairs with onActivityResult, which reloads the thread after a
                    // successful reply.
                    startActivityForResult(intent, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the reply screen (request 0) reloads, and it resets to
        // page 1 so the new reply appears in a fresh list.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            page = 1;
            getData(tid);
        }
    }
}
