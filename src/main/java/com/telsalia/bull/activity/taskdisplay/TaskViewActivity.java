/*
 * Shows one bounty task's details and lets a logged-in member enroll in it, share it, or, when
 * opened for a browse reward, earn that reward after a countdown. onCreate builds the adapter from
 * a task JSON extra or from a bare id, then getTaskData fetches the server copy, which refreshes
 * the adapter and drives the status snackbar and the warning and repeat dialogs. Enrolling runs
 * from onClick, through an optional delay confirmation, into taskJoin, which opens the submit
 * screen or the joined-task list and then finishes. When a "bid" extra is present, addBrowseLogs
 * gets a secret key and starts browseRunnable on mHandler; when the countdown ends, adsCheckTask
 * sends the id and key back to claim the reward. finish and onDestroy both clear mHandler, so the
 * countdown cannot fire after the screen is gone.
 */
package com.telsalia.bull.activity.taskdisplay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.snackbar.Snackbar;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.ShareToolActivity;
import com.telsalia.bull.activity.browse.BrowseData;
import com.telsalia.bull.activity.browse.BrowseListActivity;
import com.telsalia.bull.activity.chatgroup.GroupListActivity;
import com.telsalia.bull.activity.taskjoin.JoinTaskActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.PermissionTools;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.union.ViewListData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Besides its menu, the toolbar shows the browse countdown in its title, and its background
     * alpha fades in as the list scrolls.
     */
    private CommonToolbar toolbar;
    private TaskViewAdapter mTaskViewAdapter;
    /**
     * Null until it comes from the intent JSON or a successful fetch, and then replaced by the
     * server copy. onClick, taskJoin, the menu and the share text all check it for null, but
     * showSnackBar and the "repeat" dialog assume it is set.
     */
    private TaskListData.ListBean taskData;
    /**
     * Comes from the parsed JSON's task_id or from the "tid" extra. The value "0" is treated like
     * a demo: nothing is fetched and the join button is hidden.
     */
    private String taskID;

    /**
     * Taken from the "bid" extra. A non-null value switches on the browse-reward flow in onCreate.
     */
    private String browseID;
    /**
     * Returned by the addLog request and sent back unchanged with the reward request. It stays
     * null until addLog succeeds.
     */
    private String secretKey;

    /**
     * Inflated once, on the first showConfirmDialog call, and shared by every mode, so each call
     * must rebind the title, content and positive button.
     */
    private View confirmView;
    private AlertDialog confirmDialog;

    /**
     * Built lazily, like the confirm dialog, and reused on later fetches.
     */
    private View warningView;
    private AlertDialog warningDialog;

    private ImageView btnJoin;

    /**
     * The order must match the index switch in onMenuItemClick. Items 2 and 3 also serve as the
     * titles of the browser pages they open.
     */
    private final List<String> menuList = Arrays.asList("转悬赏群", "转朋友圈", "接单规则", "信誉规则");
    /**
     * Seconds left in the browse countdown. It defaults to 10, can be overridden by the "time"
     * extra and drops by one on each tick.
     */
    private int browseTime = 10;
    /**
     * A no-argument Handler binds to the looper of the thread creating the activity, so every tick
     * runs on the UI thread and may touch the toolbar.
     */
    private final Handler mHandler = new Handler();
    /**
     * Trace with browseTime 3: addBrowseLogs posts the first run after 1 s and the title shows 3,
     * then 2 and 1 one second apart. The fourth run finds 0 and calls adsCheckTask, so the claim
     * goes out about browseTime + 1 seconds after addLog succeeds.
     */
    private final Runnable browseRunnable = new Runnable() {
        @Override
        public void run() {
            if (browseTime > 0) {
                Log.d("Api", "browseTime=" + browseTime);
                toolbar.setTitle("任务详情：浏览 " + browseTime + " S");
                // The run re-posts itself before decrementing, so the title always shows the value
                // from before this tick.
                mHandler.postDelayed(this, 1000);
                browseTime -= 1;
            } else {
                // Nothing is re-posted on this branch, so the reward check fires once per started
                // countdown.
                adsCheckTask();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_view);

        /* 透明状态栏 */
        Function.setStatusBarColor(this, "full");

        /* 工具栏 */
        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("任务详情");
        toolbar.setMenuIcon(R.drawable.task_manage_share_icon, menuList);
        // Menu taps are forwarded by position to onMenuItemClick.
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                onMenuItemClick(position);
            }
        });

        /* 任务数据 */
        String taskJson = getIntent().getStringExtra("taskJson");
        // With a JSON extra the adapter has data to draw at once. Otherwise it starts empty and
        // waits for getTaskData to call updateRecycler.
        if (taskJson != null) {
            taskData = JSON.parseObject(taskJson, TaskListData.ListBean.class);
            taskID = taskData.getTask_id();
            mTaskViewAdapter = new TaskViewAdapter(this, taskData, "view");
        } else {
            taskID = getIntent().getStringExtra("tid");
            mTaskViewAdapter = new TaskViewAdapter(this, null, "view");
        }

        /* 任务展示 */
        RecyclerView recyclerView = findViewById(R.id.taskRecycle);
        // Fades the toolbar background in as the list scrolls. totalDy adds up the signed dy
        // values, so scrolling back up fades it out again. mutate() keeps the alpha change off
        // other users of the same drawable state.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // getDimension returns pixels, and the cast truncates any fraction.
            private final int toolBarHeight = (int) getResources().getDimension(R.dimen.actionBarSize);
            private int totalDy = 0;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalDy += dy;

                // The background is fully transparent until the list has scrolled one toolbar
                // height.
                if (totalDy < toolBarHeight) {
                    toolbar.getBackground().mutate().setAlpha(0);
                } else if (totalDy > (toolBarHeight + 510)) {
                    toolbar.getBackground().mutate().setAlpha(255);
                } else {
                    // Between toolBarHeight and toolBarHeight + 510 the alpha rises from 0 to 255.
                    // For example, with a height of 168 px and totalDy 368, alpha = (368 − 168) /
                    // 2 = 100.
                    toolbar.getBackground().mutate().setAlpha((totalDy - toolBarHeight) / 2);
                }
            }
        });
        // A one-column grid lays the items out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(mTaskViewAdapter);

        /* 按钮 */
        btnJoin = findViewById(R.id.btnJoin);
        // The activity's own onClick handles the tap, and only btnJoin is registered.
        btnJoin.setOnClickListener(this);

        /* 获取数据 */
        getTaskData();

        /* 广告任务 */
        browseID = getIntent().getStringExtra("bid");
        // The browse flow runs alongside the task fetch, and neither waits for the other.
        if (browseID != null) {
            String timeLength = getIntent().getStringExtra("time");
            if (timeLength != null) {
                // "time" must be a decimal integer string, because Integer.parseInt throws on
                // anything else.
                browseTime = Integer.parseInt(timeLength);
            }
            addBrowseLogs();
        }
    }

    /**
     * 网络获取任务数据
     */
    private void getTaskData() {
        // Without an id nothing can be fetched, so the page keeps whatever the adapter was built
        // with.
        if (taskID == null) {
            Dialog.toast(this, "任务ID传递丢失，请返回重试！");
            return;
        }

        String taskDemo = getIntent().getStringExtra("taskDemo");
        // In demo mode the network is skipped and enrolling is blocked, so only the
        // intent-supplied data is shown.
        if (taskDemo != null || taskID.equals("0")) {
            btnJoin.setVisibility(View.GONE);
            return;
        }

        Map<String, String> config = new HashMap<>();

        MemberData.MemberBean member = Function.getMemberData(this);
        // Anonymous viewers get the task info without a uid. A member is counted as logged in only
        // when their token is non-null.
        if (member != null && member.getToken() != null) {
            config.put("uid", member.getUid());
        }
        config.put("task_id", taskID);

        NetUtils.post("https://api.bounty.example/api/task/info", Function.setTaskSign(config), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String tag) {}

            @Override
            public void onSuccess(String response) {
                ViewListData viewObj = JSON.parseObject(response, ViewListData.class);
                // 200 is the only success code. Every other code goes to NetError with the
                // server's message.
                if (viewObj.getCode() == 200) {
                    taskData = viewObj.getData();
                    // A response with code 200 but a null task_id is treated as "task not found".
                    if (taskData.getTask_id() != null) {
                        mTaskViewAdapter.updateRecycler(taskData);
                        showSnackBar();
                        // For this task type the warning is shown first, and the repeat
                        // confirmation is chained from the warning's close button so the two
                        // dialogs never stack.
                        if (taskData.getTask_type_name().equals("推广引流")) {
                            showWarningDialog();
                        } else if (taskData.getIs_repeat_platform() != null && !taskData.getIs_repeat_platform().equals("0")) {
                            showConfirmDialog("repeat");
                        }
                    } else {
                        Toast.makeText(TaskViewActivity.this, "任务查询不存在！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    NetError.showError(TaskViewActivity.this, viewObj.getCode(), viewObj.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(TaskViewActivity.this, code);
            }
        });
    }

    /**
     * 报名任务
     */
    private void taskJoin() {
        MemberData.MemberBean member = Function.getMemberData(this);
        // Enrolling requires a logged-in member, otherwise the user is sent to login.
        if (member == null || member.getToken() == null) {
            Jump.login(this);
            return;
        }

        if (taskData == null) {
            Toast.makeText(TaskViewActivity.this, "任务ID获取失败！", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> config = new HashMap<>();

        // The key here is "u_uid", unlike the "uid" used by the info request.
        config.put("u_uid", member.getUid());
        config.put("task_id", taskData.getTask_id());

        NetUtils.post("https://api.bounty.example/api/task/enroll", Function.setTaskSign(config), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String tag) {}

            @Override
            public void onSuccess(String response) {
                MsgResult joinObj = JSON.parseObject(response, MsgResult.class);
                // On success the user goes to the submit screen for the new log id, or to the
                // joined-task list if no id came back. finish() then removes this screen, so Back
                // does not return to an already-joined task.
                if (joinObj.getCode() == 200) {
                    Dialog.toast(TaskViewActivity.this, "报名成功，请按时提交！");
                    if (joinObj.getData().getTask_log_id() != null) {
                        Intent intent = new Intent(TaskViewActivity.this, TaskSubmitActivity.class);
                        intent.putExtra("logID", joinObj.getData().getTask_log_id());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TaskViewActivity.this, JoinTaskActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    NetError.showError(TaskViewActivity.this, joinObj.getCode(), joinObj.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(TaskViewActivity.this, code);
            }
        });
    }

    /**
     * 确认提示对话框
     * @param mode ["repeat","failLog"]
     */
    private void showConfirmDialog(final String mode) {
        // setCancelable(false) means only the two buttons can close this dialog.
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView cancelButton = confirmView.findViewById(R.id.negativeButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(this).setView(confirmView).setCancelable(false).create();
        }
        // These views belong to the shared confirmView, and the positive listener is replaced on
        // every call, so the last mode shown decides what OK does.
        TextView title = confirmView.findViewById(R.id.dialogTitle);
        TextView content = confirmView.findViewById(R.id.dialogContent);
        TextView okButton = confirmView.findViewById(R.id.positiveButton);
        // In "failLog" mode, OK sends the user to the joined-task list to deal with the failed
        // task.
        if (mode.equals("failLog")) {
            title.setText("确认操作");
            content.setText(Html.fromHtml("<font color='#fc7946'>您有任务失败中，处理后才能报名任务！</font>"));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TaskViewActivity.this, JoinTaskActivity.class);
                    startActivity(intent);
                    confirmDialog.dismiss();
                }
            });
        } else if (mode.equals("repeat")) {
            title.setText("同类任务");
            // The platform name comes from taskData, so this mode needs the task already loaded.
            String tips = "<font color='#FF3838'>系统检测您做过类似任务[" + taskData.getTask_platform_name() + "]<br><br>提交同类任务将被系统记录！<br>恶意重复提交将被封号处理！</font>";
            content.setText(Html.fromHtml(tips));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        }
        Dialog.dialogShowStyle(this, confirmDialog);
    }

    /**
     * 警告对话框
     */
    private void showWarningDialog() {
        // This dialog stays cancelable. Closing it with Back skips the repeat check, which only
        // btnClose runs.
        if (warningDialog == null) {
            warningView = View.inflate(this, R.layout.dialog_warning, null);
            TextView okButton = warningView.findViewById(R.id.btnClose);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.dismiss();
                    if (taskData != null) {
                        if (taskData.getIs_repeat_platform() != null && !taskData.getIs_repeat_platform().equals("0")) {
                            showConfirmDialog("repeat");
                        }
                    }
                }
            });
            warningDialog = new AlertDialog.Builder(this).setView(warningView).create();
        }
        Dialog.dialogShowStyle(this, warningDialog);
    }

    /**
     * 悬赏状态提示
     */
    private void showSnackBar() {
        Snackbar snackbar = null;

        // The button is hidden first, and only an active task ("1") with places left shows it
        // again.
        btnJoin.setVisibility(View.GONE);

        // Status codes: "-1" under review, "-2" rejected, "1" active, "2" paused, and any other
        // value is treated as ended.
        switch (taskData.getStatus()) {
            case "-1":
                snackbar = Snackbar.make(btnJoin, "悬赏审核中！", Snackbar.LENGTH_LONG).setAction("等待审核", null);
                break;
            case "-2":
                snackbar = Snackbar.make(btnJoin, "悬赏审核失败！", Snackbar.LENGTH_LONG).setAction("不能报名", null);
                break;
            case "1":
                // For example, a surplus of 0 on an active task gives the "places full" message
                // and keeps the button hidden.
                if (taskData.getSurplus_number() > 0) {
                    btnJoin.setVisibility(View.VISIBLE);
                    snackbar = Snackbar.make(btnJoin, "请先报名再做任务，否则无赏金。", Snackbar.LENGTH_LONG).setAction("立即申请", null);
                } else {
                    snackbar = Snackbar.make(btnJoin, "悬赏名额已满！", Snackbar.LENGTH_LONG).setAction("您来晚了", null);
                }
                break;
            case "2":
                snackbar = Snackbar.make(btnJoin, "悬赏暂停中！", Snackbar.LENGTH_LONG).setAction("等待开启", null);
                break;
            default:
                snackbar = Snackbar.make(btnJoin, "悬赏已结束！", Snackbar.LENGTH_LONG).setAction("悬赏结束", null);
                break;
        }

        // Each snackbar gets the app style color as its background and white text.
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.appStyleColor));
        TextView mainText = snackbar.getView().findViewById(R.id.snackbar_text);
        mainText.setTextColor(0xFFFFFFFF);

        snackbar.show();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnJoin:
                // delay_hour must be numeric for parseInt. Whole days come from integer division:
                // 36 h gives 1 day, and 12 h gives 0 days but still asks for confirmation because
                // the hour count is above 0.
                if (taskData != null && Integer.parseInt(taskData.getDelay_hour()) > 0) {
                    int days = Integer.parseInt(taskData.getDelay_hour()) / 24;
                    Dialog.showConfirmDialog(
                            TaskViewActivity.this,
                            "完成该任务，" + days + "天后发放奖励<br><br>确认接单？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The confirmation is closed before taskJoin runs, which may
                                    // navigate away.
                                    Dialog.hideConfirmDialog();
                                    taskJoin();
                                }
                            }
                    );
                } else {
                    taskJoin();
                }
                break;
        }
    }

    /**
     * 添加浏览日志
     */
    private void addBrowseLogs() {
        MemberData.MemberBean member = Function.getMemberData(this);
        // Browse logging runs only for logged-in members. Otherwise no secret key is fetched and
        // the countdown never starts.
        if (member == null || member.getToken() == null) {
            return;
        }

        Map<String, String> config = new HashMap<>();
        config.put("browse_id", browseID);
        NetUtils.post("https://www.bounty.example/member/browse/addLog", config, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String tag) {}

            @Override
            public void onSuccess(String response) {
                BrowseData adsObj = JSON.parseObject(response, BrowseData.class);
                if (adsObj.getCode() == 200) {
                    secretKey = adsObj.getData().getSecret_key();
                    // Pending callbacks are cleared before posting, so a repeated success restarts
                    // the countdown rather than running two at once.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(browseRunnable, 1000);
                }
            }

            // A failure is ignored, so no countdown runs and no reward is claimed.
            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * 广告检测
     */
    private void adsCheckTask() {
        MemberData.MemberBean member = Function.getMemberData(this);
        // The member is checked again because they may have logged out during the countdown.
        if (member == null || member.getToken() == null) {
            Jump.login(this);
            return;
        }

        Map<String, String> config = new HashMap<>();
        config.put("browse_id", browseID);
        config.put("secret_key", secretKey);
        NetUtils.post("https://www.bounty.example/member/browse/reward", config, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String tag) {}

            @Override
            public void onSuccess(String response) {
                BrowseData obj = JSON.parseObject(response, BrowseData.class);
                // The title reads "browse complete" whatever code the server returns.
                toolbar.setTitle("浏览完成");
                if (obj.getCode() == 200) {
                    Dialog.toast(TaskViewActivity.this, "浏览奖励已发放");
                    // The result intent tells the calling list the reward was granted. The
                    // activity stays open until the user leaves.
                    Intent intent = new Intent(TaskViewActivity.this, BrowseListActivity.class);
                    intent.putExtra("result", "success");
                    setResult(RESULT_OK, intent);
                } else {
                    NetError.showError(TaskViewActivity.this, obj.getCode(), obj.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(TaskViewActivity.this, code);
            }
        });
    }

    /**
     * 顶部菜单点击事件
     */
    private void onMenuItemClick(int index) {
        CommonData.DataBean commonData = ((MyApplication) getApplication()).getCommonData();
        // Every menu action needs the application's common data. Until it has loaded, a toast says
        // the menu is still loading and the tap does nothing.
        if (commonData != null) {
            switch (index) {
                case 0:
                    Intent intent = new Intent(TaskViewActivity.this, GroupListActivity.class);
                    // The group list opens in "select" mode. The task summary is attached as JSON
                    // only once taskData is known.
                    intent.putExtra("mode", "select");
                    if (taskData != null) {
                        TaskRewardData data = new TaskRewardData();
                        data.setTid(taskData.getTask_id());
                        data.setUid(taskData.getUid());
                        data.setTitle(taskData.getTitle());
                        data.setReward(taskData.getMember_reward());
                        intent.putExtra("share", JSON.toJSONString(data));
                    }
                    startActivity(intent);
                    break;
                case 1:
                    showShareDialog();
                    break;
                case 2:
                    Jump.browser(TaskViewActivity.this, menuList.get(index), commonData.getRuleUrl().getRuleJoin(), null);
                    break;
                case 3:
                    Jump.browser(TaskViewActivity.this, menuList.get(index), commonData.getRuleUrl().getRuleGroup(), null);
                    break;
            }
        } else {
            Toast.makeText(this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享
     */
    private void showShareDialog() {
        String shareTitle = "";
        String shareDesc = "";
        // Without task data, the share uses generic text with no reward amount or task ID.
        if (taskData != null) {
            shareTitle = "悬赏" + taskData.getMember_reward() + "元求帮忙，下载App领赏金！";
            shareDesc = "帮我完成任务即可获得，赏金提现秒到账！下载" + getResources().getString(R.string.app_name) + "APP，搜索任务ID：" + taskData.getTask_id();
        } else {
            shareTitle = "悬赏任务，帮人忙，得赏金！";
            shareDesc = "下载" + getResources().getString(R.string.app_name) + "APP，做任务，兼职赚钱！";
        }
        Intent intent = new Intent(TaskViewActivity.this, ShareToolActivity.class);
        intent.putExtra("title", shareTitle);
        intent.putExtra("desc", shareDesc);
        intent.putExtra("url", "http://www.bounty.example/");
        intent.putExtra("QQSchemeUrl", "http://www.bounty.example/");
        startActivity(intent);
        // A zero exit animation leaves the outgoing screen without its own transition.
        overridePendingTransition(R.anim.fade_in_faster, 0);
    }

    /**
     * Android 运行时权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 101 is handled. A refusal shows a storage-permission toast, and "don't
        // ask again" offers to open the permission settings.
        switch (requestCode) {
            case 101:
                PermissionTools.verifyPermission(
                        TaskViewActivity.this,
                        permissions,
                        grantResults,
                        new PermissionTools.onVerifyListener() {
                            @Override
                            public void onSuccess(String permission) {}

                            @Override
                            public void onRefuse(String permission) {
                                Dialog.toast(TaskViewActivity.this, "需要开启存储权限才能保存图片！");
                            }

                            @Override
                            public void onDoNotAsk(String permission) {
                                Dialog.showConfirmDialog(
                                        TaskViewActivity.this,
                                        "需要开启存储权限",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Dialog.hideConfirmDialog();
                                                PermissionTools.openPermissionSetting(TaskViewActivity.this, "default");
                                            }
                                        }
                                );
                            }
                        }
                );
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing here stops the countdown and any pending reward check as soon as the screen is
        // leaving, not only once it is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        // This covers destruction that does not go through finish(). If the activity is recreated,
        // onCreate restarts the browse flow with a fresh countdown.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
