/*
 * Shows the new-user reward task list together with the user's referrer box, and reacts to taps on
 * tasks and on the bind button. onCreate picks one of two layouts from Platform.bull, registers
 * two result launchers, and starts getNewUserData and getMasterData. A task with status "1" opens
 * a screen chosen by its activity type; the default type launches the reward video, whose OK
 * result opens the share tool, whose OK result claims the reward for the remembered
 * currentPosition. A task with status "3" claims its reward directly. The page counter is shared
 * by the swipe listener, getNewUserData and setAdapter. The bind button either contacts the
 * existing referrer or binds the typed code and reloads the referrer data.
 */
package com.telsalia.bull.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.AssetsActivity;
import com.telsalia.bull.activity.app.GameListActivity;
import com.telsalia.bull.activity.app.ShareToolActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.activity.welcome.RewardVideoActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.Platform;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserNewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * A 1-based page number. It is raised before a load-more request and lowered again in
     * setAdapter when that page comes back empty.
     */
    private int page = 1;
    /**
     * The list behind the adapter; positions from item clicks and from currentPosition index into
     * it.
     */
    private List<UserNewData.DataBean> newTaskData;
    private UserNewAdapter newTaskAdapter;
    private ListView newTaskList;
    private SwipeRefreshView swipeRefresh;
    private LinearLayout masterInfo;
    /**
     * The last referrer data returned by the server; it stays null until getMasterData succeeds,
     * and onClick ignores the bind button while it is null.
     */
    private UserFromData.DataBean masterData;
    private TextView masterText;
    private TextView bindButton;
    private EditText code;
    /**
     * Set on every item click and read later by the share callback, since the launcher result
     * carries no task position.
     */
    private int currentPosition;

    // 分享页面回调
    private ActivityResultLauncher<Intent> shareLauncher;
    // 激励视频页面回调
    private ActivityResultLauncher<Intent> videoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonToolbar toolbar;
        if("niubang".equals(Platform.bull.getValue())){
            setContentView(R.layout.activity_user_new_bull);

            ImmersionBar.with(this)
                    .navigationBarColor(R.color.appStyleColor)
                    .init();

            toolbar = (CommonToolbar)findViewById(R.id.toolbar);
            toolbar.setFitsWindows(true);
            // The colour "#00ffffff" has alpha 00, so the toolbar background is fully transparent
            // over this layout.
            toolbar.setStyle("white", "#00ffffff");
        } else {
            setContentView(R.layout.activity_user_new);
            toolbar = (CommonToolbar)findViewById(R.id.toolbar);
            toolbar.setStyle("white", "");
        }

        toolbar.setTitle("新人奖励");

        masterInfo = (LinearLayout) findViewById(R.id.masterInfo);
        masterText = (TextView) findViewById(R.id.masterText);
        bindButton = (TextView) findViewById(R.id.bindButton);
        bindButton.setOnClickListener(this);
        code = (EditText) findViewById(R.id.code);

        // 分享工具的回调
        shareLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        int resultCode = result.getResultCode();
                        Intent data = result.getData();
                        if (resultCode == Activity.RESULT_OK) {
                            // A successful share claims the reward for the task tapped last,
                            // through currentPosition.
                            newUserAction(currentPosition);
                        } else {
                            Dialog.toast(UserNewActivity.this, "未分享？");
                        }
                    }
                }
        );

        // 激励视频回调
        videoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        int resultCode = result.getResultCode();
                        Intent data = result.getData();
                        if (resultCode == Activity.RESULT_OK) {
                            // The reward video only leads to the share step; the reward itself is
                            // claimed after sharing succeeds.
                            showShareDialog();
                        } else {
                            Dialog.toast(UserNewActivity.this, "无视频？");
                        }
                    }
                }
        );

        // 任务列表
        newTaskList = (ListView)findViewById(R.id.newTaskList);
        newTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentPosition = position;
                // 判断任务状态
                if(newTaskData.get(position).getUser_task_status().equals("1")){
                    switch (newTaskData.get(position).getActivity_type()){
                        case "1":
                            // 资产页面
                            MemberData.MemberBean data = ((MyApplication)getApplication()).getMemberData();
                            // The assets screen needs a logged-in member with a token; otherwise
                            // the user is sent to login.
                            if(data != null && data.getToken() != null){
                                Intent i = new Intent(UserNewActivity.this, AssetsActivity.class);
                                startActivity(i);
                            } else {
                                Jump.login(UserNewActivity.this);
                            }
                            break;
                        case "2":
                            //  任务大厅
                            Intent i = new Intent(UserNewActivity.this, TaskListActivity.class);
                            startActivity(i);
                            break;
                        case "3":
                            // 游戏列表
                            Intent intent = new Intent(UserNewActivity.this, GameListActivity.class);
                            startActivity(intent);
                            break;
                        // Any activity type other than "1", "2" or "3" falls here and runs the
                        // video, then share, then claim chain.
                        default:
                            // 激励视频
                            Intent intent1 = new Intent(UserNewActivity.this, RewardVideoActivity.class);
                            intent1.putExtra("mode", "user");
                            videoLauncher.launch(intent1);
                    }
                } else if(newTaskData.get(position).getUser_task_status().equals("3")){
                    // 领取奖励
                    newUserAction(position);
                }
            }
        });

        // 下拉刷新
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1; setAdapter sees page 1 and replaces the list
                // instead of appending to it.
                page = 1;
                getNewUserData();
            }

            @Override
            public void onLoadMore() {
                page ++;
                getNewUserData();
            }
        });

        getNewUserData();
        getMasterData();
    }

    private void getNewUserData(){
        Map<String, String> map = new HashMap<>();
        // Sends the fixed value cycle=1 and the current page number.
        map.put("cycle", "1");
        map.put("page", String.valueOf(page));
        NetUtils.post("https://task.service.example/member/activity/list", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String result) {

            }

            @Override
            public void onFailure(int status) {
                NetError.showError(UserNewActivity.this, status);
                // Failure is routed through setAdapter with null, so a pending refresh or
                // load-more indicator is still cleared, and a failed load-more rolls the page
                // back.
                setAdapter(null);
            }

            @Override
            public void onSuccess(String result) {
                UserNewData item = JSON.parseObject(result, UserNewData.class);
                if(item.getCode() == 200){
                    setAdapter(item.getData());
                } else {
                    NetError.showError(UserNewActivity.this, item.getCode(), item.getMsg());
                }
            }
        });
    }

    /**
     * The first call creates the adapter whatever the page. Later calls replace the list when page
     * is 1 and append to it otherwise. For example, if page 3 comes back empty, setLoadEnd is
     * shown and page drops back to 2, so the next load-more asks for page 3 again.
     */
    private void setAdapter(List<UserNewData.DataBean> data){
        // 更新适配器
        if (newTaskAdapter == null) {
            // 新建适配器
            newTaskData = data;
            newTaskAdapter = new UserNewAdapter(this, newTaskData);
            newTaskList.setAdapter(newTaskAdapter);
        } else if(page == 1){
            // 刷新适配器
            swipeRefresh.setRefreshing(false);
            newTaskData = data;
            newTaskAdapter.updateAdapter(newTaskData);
        } else {
            swipeRefresh.setLoading(false);
            // 加载更多
            if(data != null && data.size() > 0){
                newTaskData.addAll(data);
                newTaskAdapter.updateAdapter(newTaskData);
            } else {
                swipeRefresh.setLoadEnd();
                page --;
            }
        }
        // The empty view shows whenever the list is null or has no rows, including after a failed
        // first load.
        swipeRefresh.setEmpty(newTaskData == null || newTaskData.size() == 0);
    }

    private void getMasterData(){
        // No parameters are sent; the referrer is looked up for the member the request belongs to.
        NetUtils.post("https://task.service.example/member/share/referrer", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String result) {

            }

            @Override
            public void onFailure(int status) {
                NetError.showError(UserNewActivity.this, status);
            }

            @Override
            public void onSuccess(String result) {
                SearchFromData response = JSON.parseObject(result, SearchFromData.class);
                if(response.getCode() == 200){
                    LinearLayout box = findViewById(R.id.masterBox);
                    box.setVisibility(View.VISIBLE);
                    masterData = response.getData();
                    if (masterData != null) {
                        // A system-assigned referrer ("1") hides the bind button, so no contact or
                        // bind action is offered.
                        if (masterData.getSystem().equals("1")) {
                            masterText.setText("（系统推荐）");
                            bindButton.setVisibility(View.GONE);
                            bindButton.setText("已绑定");
                        } else {
                            // A non-empty uid means a referrer is already bound, so the button
                            // becomes a contact action; otherwise the code field is shown for
                            // binding.
                            if (masterData.getUid() != null && !masterData.getUid().isEmpty()) {
                                code.setVisibility(View.GONE);
                                masterInfo.setVisibility(View.VISIBLE);
                                masterText.setText("（ID: " + masterData.getUid() + "）");
                                bindButton.setVisibility(View.VISIBLE);
                                bindButton.setText("联系TA");
                            } else {
                                code.setVisibility(View.VISIBLE);
                                masterInfo.setVisibility(View.GONE);
                                bindButton.setVisibility(View.VISIBLE);
                                bindButton.setText("请确认");
                            }
                        }
                    }
                }
            }
        });
    }

    private void showShareDialog(){
        String title = getString(R.string.app_name);
        // 打开分享工具
        Intent i = new Intent(UserNewActivity.this, ShareToolActivity.class);
        i.putExtra("title", title);
        i.putExtra("desc", "新人赠送68元，每天免费分红！");
        // The extras title, desc, url and mode "new" are handed to ShareToolActivity; its OK
        // result is handled by shareLauncher.
        i.putExtra("url", "http://task.service.example/");
        i.putExtra("mode", "new");
        shareLauncher.launch(i);
        // Applied right after launching, so the share tool fades in.
        overridePendingTransition(R.anim.fade_in_faster, 0);
    }

    // 任务奖励
    private void newUserAction(int position){
        // 判断是否登录
        MemberData.MemberBean data = ((MyApplication)getApplication()).getMemberData();
        // Claiming needs a logged-in member with a token; without one the user goes to login and
        // no request is sent.
        if(data == null || data.getToken() == null){
            Jump.login(UserNewActivity.this);
            return;
        }

        Map<String, String> map = new HashMap<>();
        // The reward is claimed by the activity_id of the task at this position in newTaskData.
        map.put("activity_id", newTaskData.get(position).getActivity_id());
        NetUtils.post("https://task.service.example/member/activity/drawReward", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String result) {

            }

            @Override
            public void onFailure(int status) {
                NetError.showError(UserNewActivity.this, status);
            }

            @Override
            public void onSuccess(String result) {
                MsgResult msg = JSON.parseObject(result, MsgResult.class);
                if(msg.getCode() == 200){
                    // 刷新任务列表
                    getNewUserData();
                    Dialog.toast(UserNewActivity.this, msg.getMsg());
                } else {
                    NetError.showError(UserNewActivity.this, msg.getCode(), msg.getMsg());
                }
            }
        });
    }

    private void masterBindAction(){
        // 判断是否登录
        MemberData.MemberBean data = ((MyApplication)getApplication()).getMemberData();
        if(data == null || data.getToken() == null){
            Jump.login(UserNewActivity.this);
            return;
        }

        Map<String, String> map = new HashMap<>();
        // The typed invitation code is sent under the key "uid".
        map.put("uid", code.getText().toString());
        NetUtils.post("https://task.service.example/member/share/bind", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String result) {

            }

            @Override
            public void onFailure(int status) {
                NetError.showError(UserNewActivity.this, status);
            }

            @Override
            public void onSuccess(String result) {
                MsgResult msg = JSON.parseObject(result, MsgResult.class);
                if(msg.getCode() == 200){
                    Dialog.toast(UserNewActivity.this, "绑定成功");
                    // 刷新上级信息
                    getMasterData();
                } else {
                    NetError.showError(UserNewActivity.this, msg.getCode(), msg.getMsg());
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.closeBtn){
            finish();
        } else if(id == R.id.bindButton){
            // Nothing happens before the referrer data has loaded, or when the referrer is
            // system-assigned.
            if(masterData != null && !masterData.getSystem().equals("1")){
                if(masterData.getUid() != null && !masterData.getUid().isEmpty()){
                    // With a bound referrer, the button opens the referrer's shop page by uid.
                    Jump.shop(UserNewActivity.this, masterData.getUid(), null);
                } else {
                    // 绑定上级
                    code.setError(null);
                    // Clears the previous error first, then refuses an empty code; any non-empty
                    // text is sent to the server unchecked.
                    if(code.getText().toString().isEmpty()){
                        code.setError("邀请码不能为空");
                        code.requestFocus();
                    } else {
                        masterBindAction();
                    }
                }
            }
        }
    }
}
