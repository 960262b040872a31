/*
 * Shows a paged list of review records for the task whose id comes from the host activity's
 * intent, fetched by a POST whose type field depends on this tab's mode. getData fetches one page
 * and passes the parsed list to setAdapter, which builds the adapter and empty view the first time
 * and afterwards refreshes rows and ends the list's refresh or load-more state. In the "完成列表" mode
 * with a nonzero deposit, row taps and the finish button open a payout dialog whose confirm button
 * posts through payForAction. realPosition is the shared index into taskData that the dialog, the
 * payout result and returned review results all read.
 */
package com.telsalia.bull.activity.taskmanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.adapter.TaskAuditLogAdapter;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.MyListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 审核记录列表 Fragment
 */
public class TaskAuditLogFragment extends Fragment {

    private Context mContext;

    /**
     * Tab title taken from the arguments; "未通过", "已通过" and "完成列表" pick specific request types, and
     * this default or any other value falls through to the ING type.
     */
    private String mode = "进行中";
    /**
     * One-based page number appended to the request URL; load-more increments it first and rolls
     * it back if the request fails.
     */
    private int page = 1;
    private View payForView;
    private AlertDialog payForDialog;
    /**
     * Changed only through setHasPayFor; it picks the wording of the closing message after the
     * finish payout succeeds.
     */
    private Boolean hasPayFor = false;

    private MyListView auditLogList;
    private TextView btnFinish;
    private TaskAuditLogAdapter auditLogAdapter;

    /**
     * Null until the first successful response; a refresh replaces it and load-more appends to it.
     */
    private List<TaskRewardData> taskData;
    private UserProfileData userProfile;
    /**
     * tid is re-read from the activity intent on every fetch; a null deposit or "0" turns off all
     * payout handling.
     */
    private String tid, deposit;
    /**
     * Index into taskData for the row last acted on, written by click handlers and
     * setRealPosition.
     */
    private int realPosition;

    /**
     * The title stored here becomes mode when the view is created.
     */
    public static TaskAuditLogFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        TaskAuditLogFragment f = new TaskAuditLogFragment();
        f.setArguments(bundle);
        return f;
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is kept as the context; later code casts it to Activity and
        // TaskAuditLogActivity, so the fragment must live in that activity.
        mContext = getActivity();
        Bundle args = getArguments();
        if (args != null)
            mode = args.getString("title");
        View view = View.inflate(mContext, R.layout.fragment_task_audit_log, null);
        auditLogList = view.findViewById(R.id.auditLogList);
        btnFinish = view.findViewById(R.id.btnFinish);
        return view;
    }

    /**
     * Listeners are wired here, after the activity exists, because the deposit and user profile
     * come from the activity and application.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null)
            userProfile = ((MyApplication)getActivity().getApplication()).getUserProfile();
        deposit = ((TaskAuditLogActivity)mContext).getDeposit();
        if (mode.equals("完成列表") && deposit != null && !deposit.equals("0")) {
            // The finish button is shown only to users whose group id is "1".
            if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                btnFinish.setVisibility(View.VISIBLE);
                btnFinish.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        showPayForDialog("bull");
                    }
                });
            }

            auditLogList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list position is shifted down by one, so list position 1 maps to
                    // taskData index 0.
                    realPosition = position - 1;
                    String taskDataJson = JSON.toJSONString(taskData.get(realPosition));
                    Intent intent = new Intent(mContext, TaskAuditActivity.class);
                    intent.putExtra("taskDataJson", taskDataJson);
                    // Request code 0 is the code onActivityResult checks for.
                    startActivityForResult(intent, 0);
                    return true;
                }
            });
        }
        auditLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position - 1;
                if (mode.equals("完成列表") && deposit != null && !deposit.equals("0")) {
                    // A row deposit of "0" means the payout is already done, so only a toast is
                    // shown; otherwise the per-user payout dialog opens.
                    if (taskData.get(realPosition).getDeposit().equals("0"))
                        Toast.makeText(mContext, "已经赔付", Toast.LENGTH_SHORT).show();
                    else
                        showPayForDialog("user");
                } else {
                    // Rows with status "4" or "2" only get a toast; any other status opens the
                    // review screen with the row serialized to JSON.
                    if (taskData.get(realPosition).getStatus().equals("4") || taskData.get(realPosition).getStatus().equals("2")) {
                        Toast.makeText(mContext, "未提交内容！", Toast.LENGTH_SHORT).show();
                    } else {
                        String taskDataJson = JSON.toJSONString(taskData.get(realPosition));
                        Intent intent = new Intent(mContext, TaskAuditActivity.class);
                        intent.putExtra("taskDataJson", taskDataJson);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });
        auditLogList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            public void setRefreshing() {
                // Pull-to-refresh restarts from page 1 and replaces the data.
                page = 1;
                getData(false);
            }
            public void setLoading() {
                page++;
                getData(true);
            }
        });

        // When the view is rebuilt but the fragment kept its adapter, the adapter is reattached
        // instead of fetching again.
        if (auditLogAdapter == null)
            getData(false);
        else
            auditLogList.setAdapter(auditLogAdapter);
    }

    private void getData(final boolean loadMore) {
        // Without a tid no request is sent and the list spinners are left as they are.
        tid = ((Activity)mContext).getIntent().getStringExtra("tid");
        if (tid != null) {
            FormBody body;
            switch (mode) {
                case "未通过":
                    body = new FormBody.Builder().add("type", "FAIL").add("tid", tid).build();
                    break;
                case "已通过":
                case "完成列表":
                    String action = ((Activity)mContext).getIntent().getStringExtra("action");
                    if (action == null) {
                        // With no action extra, the passed and completed tabs ask for "pass".
                        action = "pass";
                    }
                    body = new FormBody.Builder().add("type", "PASS").add("tid", tid).add("action", action).build();
                    break;
                default:
                    body = new FormBody.Builder().add("type", "ING").add("tid", tid).build();
                    break;
            }
            NetUtils.onRequest(new Request.Builder().url("http://api.example/plugin.php?id=yz_task:index&ac=logs&mobile=2&page=" + page).post(body).build(), new NetUtils.OnCallBack() {
                public void onError(Call call, IOException e) {
                    // Undoes the increment from setLoading, so the next load-more asks for the
                    // same page again.
                    if (loadMore)
                        page--;
                    Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
                    // setAdapter still runs on failure so the list leaves its refresh or load-more
                    // state.
                    setAdapter(loadMore);
                }

                public void onSuccess(Call call, String response) throws IOException {
                    if (loadMore)
                        taskData.addAll(JSON.parseArray(response, TaskRewardData.class));
                    else
                        taskData = JSON.parseArray(response, TaskRewardData.class);
                    setAdapter(loadMore);
                }
            });
        } else {
            Toast.makeText(mContext, "任务ID不存在！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first call creates the adapter whether or not data arrived; later calls only push the
     * current taskData and finish whichever loading state is active.
     */
    private void setAdapter(final boolean loadMore) {
        if (auditLogAdapter == null) {
            View emptyView = View.inflate(mContext, R.layout.common_empty, null);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) auditLogList.getParent()).addView(emptyView);
            auditLogList.setEmptyView(emptyView);
            auditLogAdapter = new TaskAuditLogAdapter(mContext, this, taskData, deposit);
            auditLogList.setAdapter(auditLogAdapter);
        } else {
            auditLogAdapter.updateAdapter(taskData);
            if (loadMore)
                auditLogList.setLoadComplete();
            else
                auditLogList.setRefreshComplete();
        }
    }

    /**
     * The dialog and its cancel button are built once and reused; title, hint, tips and the
     * confirm listener are reset on every call so each opening reflects the current who and row.
     */
    private void showPayForDialog(final String who)  {
        if (payForDialog == null) {
            payForView = View.inflate(mContext, R.layout.dialog_task_manage, null);
            ((TextView)payForView.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    payForDialog.dismiss();
                }
            });
            payForDialog = new AlertDialog.Builder(mContext).setView(payForView).setCancelable(false).create();
        }
        TextView title = payForView.findViewById(R.id.dialogTitle), auditTips = payForView.findViewById(R.id.auditTips);
        final EditText auditReason = payForView.findViewById(R.id.auditReason);
        title.setText("赔付确认");
        auditReason.setHint("请输入赔付金额");
        // Limits the amount field to a numeric keyboard.
        auditReason.setInputType(InputType.TYPE_CLASS_NUMBER);
        // "user" pays one row's participant and shows that row's deposit; any other value, such as
        // "bull", closes the task with no amount field.
        if (who.equals("user")) {
            auditReason.setVisibility(View.VISIBLE);
            auditTips.setGravity(Gravity.LEFT);
            auditTips.setText(Html.fromHtml("担保金额：" + taskData.get(realPosition).getDeposit() + "元"));
        } else {
            auditReason.setVisibility(View.GONE);
            auditTips.setGravity(Gravity.CENTER);
            auditTips.setText(Html.fromHtml("确认赔付结束，关闭任务？"));
        }
        ((TextView)payForView.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (who.equals("user")) {
                    auditReason.setError(null);
                    // An empty amount keeps the dialog open with an error on the field instead of
                    // sending a request.
                    if (auditReason.getText().toString().isEmpty()) {
                        auditReason.setError("赔付金额不能为空");
                        auditReason.requestFocus();
                    } else {
                        payForAction(who, auditReason.getText().toString());
                    }
                } else {
                    // Closing the task sends "0" as the amount, and payForAction ignores it for
                    // this case.
                    payForAction(who, "0");
                }
            }
        });
        payForDialog.show();
    }


    private void payForAction(final String who, String money) {
        Map<String, String> map = new HashMap<>();
        // Both payout kinds send tid; only the per-user kind adds the row's uid and the amount.
        map.put("tid", tid);

        if (who.equals("user")) {
            map.put("uid", taskData.get(realPosition).getUid());
            map.put("money", money);
        }

        NetUtils.post("http://api.example/plugin.php?id=yz_task:admin&ac=deposit&mobile=2&tid=", map, new NetUtils.onDisposeListener() {
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }

            public void onBefore(String method) {

            }

            public void onSuccess(String response) {
                MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                if (messageEntity != null) {
                    // A "login" message value sends the user to the login screen and skips the
                    // toast and local updates.
                    if (messageEntity.getMessageval().equals("login")) {
                        Jump.login(mContext);
                    } else {
                        Toast toast =  Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // Only a "success" value closes the dialog and changes local state; other
                        // values just show the server's message.
                        if (messageEntity.getMessageval().equals("success")) {
                            payForDialog.dismiss();
                            if (who.equals("user")) {
                                // The local deposit is lowered by the paid amount, for example
                                // "50" minus "20" is stored as "30", so tapping the row again
                                // shows the new balance.
                                Integer nDeposit = Integer.valueOf(taskData.get(realPosition).getDeposit()) - Integer.valueOf(money);
                                taskData.get(realPosition).setDeposit(String.valueOf(nDeposit));
                                auditLogAdapter.updateAdapter(taskData);
                            } else {
                                btnFinish.setText("已关闭");
                            }

                            // The text covers a user payout, then an empty list gives null, then
                            // hasPayFor chooses between the paid-and-refunded and the
                            // refunded-only wording.
                            String message;
                            if (who.equals("user")) {
                                message = "担保任务：" + taskData.get(realPosition).getTitle() +
                                        "（ID：" + taskData.get(realPosition).getTid() + "）赔付金额已到账，请查收！";
                            } else if (taskData == null || taskData.isEmpty()) {
                                message = null;
                            } else if (hasPayFor) {
                                message = "担保任务：" + taskData.get(realPosition).getTitle() +
                                        "（ID：" + taskData.get(realPosition).getTid() + "）已赔付，剩余保证金已返还，请查收！";
                            } else {
                                message = "担保任务：" + taskData.get(realPosition).getTitle() +
                                        "（ID：" + taskData.get(realPosition).getTid() + "）保证金已退还，请查收！";
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Lets other code record whether a payout has happened, which changes the closing message.
     */
    public void setHasPayFor(Boolean hasPayFor) {
        this.hasPayFor = hasPayFor;
    }

    /**
     * Lets other code choose the row that the dialog and payout act on.
     */
    public void setRealPosition(int realPosition) {
        this.realPosition = realPosition;
    }

    /**
     * A result from the review screen copies the returned status into the row at realPosition and
     * redraws the list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String status = data.getStringExtra("status");
            if (status != null && taskData != null)
                taskData.get(realPosition).setStatus(status);
            auditLogAdapter.updateAdapter(taskData);
        }
    }

}
