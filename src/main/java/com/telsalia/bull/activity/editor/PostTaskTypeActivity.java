/*
 * Shows a screen where the user picks which kind of task to publish, after ticking a
 * rule-agreement box. onCreate sets up the toolbar with a three-item rule menu, registers this
 * activity as click listener on each type tile, and fills the rule text from the application's
 * shared CommonData when it is already loaded. onClick checks the agreement box first; when it is
 * ticked, the tapped tile's id selects a taskType string passed to PostTaskBaseActivity, and this
 * screen then closes. The rule menu and the rule text both read the CommonData held by
 * MyApplication, and either may find it null.
 */
package com.telsalia.bull.activity.editor;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.browse.BrowsePostActivity;
import com.telsalia.bull.activity.tool.WebBrowserActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.Arrays;
import java.util.List;

public class PostTaskTypeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tiles for the task types; each is registered in onCreate with this activity as its click
     * listener and is told apart in onClick by its view id.
     */
    private LinearLayout download;
    private LinearLayout verify;
    private LinearLayout game;
    private LinearLayout business;
    private LinearLayout register;
    private LinearLayout follow;
    private LinearLayout share;
    private LinearLayout vote;
    private LinearLayout deposit;
    private LinearLayout other;

    /**
     * Agreement box; while unchecked, onClick starts no screen and shows a reminder toast instead.
     */
    private CheckBox checkRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_type);

        Function.setStatusBarColor(PostTaskTypeActivity.this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("选择发布类型");

        // Read once here only for the rule text at the bottom; it is null if the shared data has
        // not been loaded yet, and then the text keeps whatever the layout defines.
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        // Menu titles in the order the click listener's switch expects: positions 0, 1 and 2 map
        // to the post, join and credit rule addresses, and the same title is reused as the browser
        // title.
        final List<String> menuList = Arrays.asList("发布规则", "接单规则", "信誉规则");

        toolbar.setMenuIcon(0, menuList);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                // Re-read at click time instead of using the copy captured in onCreate, so data
                // that finished loading after the screen opened is picked up.
                CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                if (commonData != null) {
                    // Stays empty for any position outside 0 to 2, in which case the browser opens
                    // the bare base address.
                    String address = "";
                    switch (position) {
                        case 0:
                            address = commonData.getRuleUrl().getRulePost();
                            break;
                        case 1:
                            address = commonData.getRuleUrl().getRuleJoin();
                            break;
                        case 2:
                            address = commonData.getRuleUrl().getRuleCredit();
                            break;
                    }
                    Intent intent = new Intent(PostTaskTypeActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", menuList.get(position));
                    // The rule value is appended to a fixed base; for example, position 1 opens
                    // the base followed by the value of getRuleJoin(), titled with the second menu
                    // entry.
                    intent.putExtra("browserAddress", "http://bull.example/" + address);
                    startActivity(intent);
                } else {
                    Toast.makeText(PostTaskTypeActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        download = (LinearLayout) findViewById(R.id.download);
        verify = (LinearLayout) findViewById(R.id.verify);
        game = (LinearLayout) findViewById(R.id.game);
        business = (LinearLayout) findViewById(R.id.business);
        register = (LinearLayout) findViewById(R.id.register);
        follow = (LinearLayout) findViewById(R.id.follow);
        share = (LinearLayout) findViewById(R.id.share);
        vote = (LinearLayout) findViewById(R.id.vote);
        deposit = (LinearLayout) findViewById(R.id.deposit);
        other = (LinearLayout) findViewById(R.id.other);

        // Every tile routes to onClick below, where the view id picks the task type.
        download.setOnClickListener(this);
        verify.setOnClickListener(this);
        game.setOnClickListener(this);
        business.setOnClickListener(this);
        register.setOnClickListener(this);
        follow.setOnClickListener(this);
        share.setOnClickListener(this);
        vote.setOnClickListener(this);
        deposit.setOnClickListener(this);
        other.setOnClickListener(this);

        checkRule = (CheckBox) findViewById(R.id.checkRule);

        // Both the shared data and its post-rule list are checked, since either may be missing;
        // when either is missing the rule TextView is left untouched.
        if (commonData != null) {
            if (commonData.getRulePost() != null) {
                TextView postRule = (TextView) findViewById(R.id.postRule);
                // Each reason is followed by two HTML line breaks, so reasons A and B become
                // "A<br><br>B<br><br>" and render as separate paragraphs after Html.fromHtml.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < commonData.getRulePost().size(); i++) {
                    sb.append(commonData.getRulePost().get(i).getReason());
                    sb.append("<br><br>");
                }
                postRule.setText(Html.fromHtml(sb.toString()));
            }
        }
    }

    @Override
    public void onClick(View view) {

        // This check gates every branch: with the box unchecked no activity is started and this
        // screen stays open.
        if (checkRule.isChecked()) {
            switch (view.getId()) {
                case R.id.browse:
                    Intent intentBrowse = new Intent(PostTaskTypeActivity.this, BrowsePostActivity.class);
                    intentBrowse.putExtra("mode", "browse");
                    intentBrowse.putExtra("toActivity", "browse");
                    startActivity(intentBrowse);
                    break;
                case R.id.download:
                    // Each type tile opens the same editor, differing only in the taskType extra,
                    // which carries the label of the chosen type.
                    Intent intentDownload = new Intent(PostTaskTypeActivity.this, PostTaskBaseActivity.class);
                    intentDownload.putExtra("taskType", "下载注册");
                    startActivity(intentDownload);
                    break;
                case R.id.verify:
                    Intent intentVerify = new Intent(PostTaskTypeActivity.this, PostTaskBaseActivity.class);
                    intentVerify.putExtra("taskType", "认证绑卡");
                    startActivity(intentVerify);
                    break;
                case R.id.game:
                    Intent intentGame = new Intent(PostTaskTypeActivity.this, PostTaskBaseActivity.class);
                    intentGame.putExtra("taskType", "游戏试玩");
                    startActivity(intentGame);
                    break;
                case R.id.business:
                    Intent intentBusiness = new Intent(PostTaskTypeActivity.this, PostTaskBaseActivity.class);
                    intentBusiness.putExtra("taskType", "电商相关");
                    startActivity(intentBusiness);
                    break;
                case R.id.register:
                    Intent intentRegister = new Intent(PostTaskTypeActivity.this, PostTaskBaseActivity.class);
                    intentRegister.putExtra("taskType", "简单注册");
                    startActivity(intentRegister);
                    break;
                case R.id.follow:
                    Intent intentFollow = new Intent(PostTaskTypeActivity.this, PostTaskBaseActivity.class);
                    intentFollow.putExtra("taskType", "粉丝关注");
                    startActivity(intentFollow);
                    break;
                case R.id.share:
                    Intent intentShare = new Intent(PostTaskTypeActivity.this, PostTaskBaseActivity.class);
                    intentShare.putExtra("taskType", "转发分享");
                    startActivity(intentShare);
                    break;
                case R.id.vote:
                    Intent intentVote = new Intent(PostTaskTypeActivity.this, PostTaskBaseActivity.class);
                    intentVote.putExtra("taskType", "投票采集");
                    startActivity(intentVote);
                    break;
                case R.id.deposit:
                    Intent intentDeposit = new Intent(PostTaskTypeActivity.this, PostTaskBaseActivity.class);
                    intentDeposit.putExtra("taskType", "担保任务");
                    startActivity(intentDeposit);
                    break;
                case R.id.weChat:
                    // This branch shows a cost warning toast before opening the editor.
                    Function.toast(PostTaskTypeActivity.this, "引流服务费较高，请慎重发布！");
                    Intent intentWeChat = new Intent(PostTaskTypeActivity.this, PostTaskBaseActivity.class);
                    intentWeChat.putExtra("taskType", "推广引流");
                    startActivity(intentWeChat);
                    break;
                case R.id.other:
                    Intent intentOther = new Intent(PostTaskTypeActivity.this, PostTaskBaseActivity.class);
                    intentOther.putExtra("taskType", "其它任务");
                    startActivity(intentOther);
                    break;
            }
            // Closes the chooser once the editor has been started, so pressing back from the
            // editor does not return to this screen.
            finish();
        } else {
            Function.toast(PostTaskTypeActivity.this, "请阅读发布规则，并勾选同意！");
        }

    }
}
