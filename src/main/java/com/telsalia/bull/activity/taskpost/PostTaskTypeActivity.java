/*
 * Shows a grid of task categories and sends the user on to the right posting screen once they have
 * accepted the posting rules. On create, the activity binds twelve clickable category rows and
 * starts getTypeData, which fetches the category list, the rule text and the settlement prices
 * into taskTypeData. A category click passes the rule-checkbox gate in onClick, which maps the row
 * to a type id string for nextStep. nextStep looks that id up in the cached taskTypeData, sets the
 * price on the matching entry and starts PostTaskBaseActivity with JSON extras. The extract row is
 * the one exception: it skips the lookup and opens PostOrderActivity directly.
 */
package com.telsalia.bull.activity.taskpost;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.editor.PostOrderActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.union.TaskTypeData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostTaskTypeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Category rows, each registered with this activity as its click listener so that onClick
     * handles all of them by view id.
     */
    private LinearLayout download, verify, game, business, register, follow, share, vote, deposit, competitor, other, extract;
    private TextView postRule;
    private CheckBox checkRule;
    /**
     * Null until getTypeData returns code 200 with a non-null data block; nextStep reads this
     * cache and refetches while it is still null.
     */
    private TaskTypeData.DataBean taskTypeData; // 分类数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_type);
        // 设置状态栏和导航栏着色
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("选择发布类型");

        // Menu positions 0, 1 and 2 are the indices the click handler below switches on, and the
        // same list gives the browser page title.
        final List<String> menuList = Arrays.asList("发布规则", "接单规则", "信誉规则"); // 菜单名称
        toolbar.setMenuIcon(0, menuList);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int postion) {
                // The rule URLs come from app-wide common data loaded elsewhere; while it is null,
                // the user only gets a loading toast and no page opens.
                CommonData.DataBean commonData = ((MyApplication) getApplication()).getCommonData();
                if (commonData != null) {
                    // Starts empty, so any position outside 0 to 2 would open the browser with an
                    // empty URL.
                    String url = "";
                    switch (postion) {
                        case 0:
                            url = commonData.getRuleUrl().getRulePost();
                            break;
                        case 1:
                            url = commonData.getRuleUrl().getRuleJoin();
                            break;
                        case 2:
                            url = commonData.getRuleUrl().getRuleGroup();
                            break;
                    }
                    Jump.browser(PostTaskTypeActivity.this, menuList.get(postion), url, null);

                } else {
                    Toast.makeText(PostTaskTypeActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }

            }
        });

        download = findViewById(R.id.download);
        verify = findViewById(R.id.verify);
        game = findViewById(R.id.game);
        business = findViewById(R.id.business);
        register = findViewById(R.id.register);
        follow = findViewById(R.id.follow);
        share = findViewById(R.id.share);
        vote = findViewById(R.id.vote);
        deposit = findViewById(R.id.deposit);
        competitor = findViewById(R.id.competitor);
        other = findViewById(R.id.other);
        extract = findViewById(R.id.extract);

        download.setOnClickListener(this);
        verify.setOnClickListener(this);
        game.setOnClickListener(this);
        business.setOnClickListener(this);
        register.setOnClickListener(this);
        follow.setOnClickListener(this);
        share.setOnClickListener(this);
        vote.setOnClickListener(this);
        deposit.setOnClickListener(this);
        competitor.setOnClickListener(this);
        other.setOnClickListener(this);
        extract.setOnClickListener(this);

        postRule = findViewById(R.id.postRule);
        checkRule = findViewById(R.id.checkRule);

        // Runs once on create; if it fails, nextStep triggers it again on the next category tap.
        getTypeData();

    }


    /**
     * 获取分类数据
     */
    private void getTypeData() {
        String url = "https://api.tasksite.example/api/common/getTypeAll";
        Map<String, String> params = new HashMap<>();
        // The request sends an empty parameter map passed through Function.setTaskSign, which adds
        // whatever signing fields the server expects.
        NetUtils.post(url, Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                TaskTypeData taskTypeJson = JSON.parseObject(response, TaskTypeData.class);
                // Only code 200 fills the cache; other codes show the server message and leave
                // taskTypeData unchanged, which may still be null.
                if (taskTypeJson.getCode() == 200) {
                    if (taskTypeJson.getData() != null) {
                        String rule = taskTypeJson.getData().getRule();
                        postRule.setText(Tools.htmlText(rule)); // 赋予发布规则内容
                        // The rule text is shown before the cache is set, so the rules appear even
                        // though nothing else on screen depends on the cache.
                        taskTypeData = taskTypeJson.getData();
                    }
                } else {
                    NetError.showError(PostTaskTypeActivity.this, taskTypeJson.getCode(), taskTypeJson.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(PostTaskTypeActivity.this, code);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // 勾选同意发布规则后才能继续
        if (!checkRule.isChecked()) {
            Dialog.toast(this, "请阅读发布规则，并勾选同意！");
            return;
        }
        // 页面跳转
        if (v.getId() == R.id.competitor) {
            // The competitor category needs a second confirmation because of its higher fee, and
            // the type lookup only runs from the dialog's confirm button.
            Dialog.showConfirmDialog(this, "同类试玩服务费高，确认发布？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 隐藏对话框
                    Dialog.hideConfirmDialog();
                    // 下一步
                    nextStep("10"); // 10 为同类试玩类型
                }
            });

        }else if (v.getId() == R.id.extract) {
            // The extract row needs neither the cached categories nor a type id, so it works even
            // before getTypeData has returned.
            Intent intent = new Intent(this, PostOrderActivity.class);
            startActivity(intent);

        } else {
            // Maps each row to the server's task_type_id string; the ids are not in layout order,
            // for example game sends "2" and verify sends "3".
            switch (v.getId()) {
                case R.id.download:
                    nextStep("1");
                    break;
                case R.id.verify:
                    nextStep("3");
                    break;
                case R.id.game:
                    nextStep("2");
                    break;
                case R.id.business:
                    nextStep("4");
                    break;
                case R.id.register:
                    nextStep("5");
                    break;
                case R.id.follow:
                    nextStep("8");
                    break;
                case R.id.share:
                    nextStep("7");
                    break;
                case R.id.vote:
                    nextStep("6");
                    break;
                case R.id.deposit:
                    nextStep("9");
                    break;
                case R.id.other:
                    nextStep("11");
                    break;
            }
        }
    }


    /**
     * 下一步
     */
    private void nextStep(String taskTypeId) {
        // A missing cache or a null type list falls through to the else branch, which refetches.
        if (taskTypeData != null && taskTypeData.getType() != null) {
            boolean checkTypeId = false;
            // Matches by string equality on task_type_id; entries with a null id are skipped
            // instead of compared.
            for (TaskTypeData.TypeBean type : taskTypeData.getType()) {
                if (type.getTask_type_id() != null && type.getTask_type_id().equals(taskTypeId)) {
                    checkTypeId = true;

                    // 将当前分类的结算价格赋予type中传递到下个页面
                    if (type.getIs_com().equals("1")) {
                        // An entry with is_com equal to "1" gets union_com_profit and any other
                        // value gets union_profit. The price is written onto the cached bean
                        // itself, so the serialized extra below carries it.
                        type.setProfit(taskTypeData.getUnion_com_profit());
                    } else {
                        type.setProfit(taskTypeData.getUnion_profit());
                    }

                    Intent intent = new Intent(this, PostTaskBaseActivity.class);
                    // The next screen receives the chosen type and the VIP list as JSON strings
                    // under the keys typeJson and vipsJson.
                    intent.putExtra("typeJson", JSON.toJSONString(type));
                    intent.putExtra("vipsJson", JSON.toJSONString(taskTypeData.getVip()));
                    startActivity(intent);
                }
            }

            // No match means the server no longer offers this id, for example "11" missing from
            // the list.
            if (!checkTypeId) {
                Dialog.toast(this, "该类型已不存在，请选择其它类型发布！");
            }

        } else {
            Dialog.toast(this, "正在获取任务分类信息，请稍后！");
            // Only refetches, so the user has to tap the category again once the data arrives.
            this.getTypeData();
        }
    }
}
