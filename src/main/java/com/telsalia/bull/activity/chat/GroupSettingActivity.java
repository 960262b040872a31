/*
 * Shows and edits the settings of one chat group, identified by the "teamID" intent extra.
 * onCreate binds the views and starts two independent requests, getTeamInfo and getTeamMemberList.
 * The info response drives setTeamData, which decides whether the main button joins, exits or
 * dissolves, and sets the three switch icons. Clicks go through onClick either into teamAction or
 * into the dissolve dialog. A successful teamAction calls updateTeamData to read both info and
 * members again, so the switch state on screen changes only after the server answers.
 */
package com.telsalia.bull.activity.chat;

import com.telsalia.bull.activity.chatuser.ChatData;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.PostForumActivity;
import com.telsalia.bull.activity.shop.UserShopActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSettingActivity extends AppCompatActivity implements View.OnClickListener {

  private CommonToolbar toolbar;
  /**
   * Group id taken from the intent; every request sends it as tid, except pinning, which sends it
   * as fid.
   */
  private String teamId;
  private UserProfileData userProfile;
  /**
   * Null until getTeamInfo succeeds; several click handlers check it so they ignore input until
   * the info has loaded.
   */
  private ChatData.MessageBean groupInfo;

  private ImageView groupAvatar;
  private TextView groupTitle;
  private TextView groupIntro;
  private TextView groupID;
  private TextView groupAction;
  /**
   * Set to remove, exit or join in setTeamData; it is null until then, so the main button does
   * nothing before the info arrives.
   */
  private String action;
  private TextView memberCount;
  private RecyclerView memberRecycler;
  private AlertDialog removeDialog;
  private View removeView;
  private AlertDialog topDialog;
  /**
   * Owner uid from the group info. It decides the dissolve action, opens the owner's shop, and is
   * sent as a parameter when removing the group.
   */
  private String creatorUid;
  private GroupMemberHAdapter memberAdapter;
  private List<ChatData.MessageBean> teamMemberData;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting_group);
    Function.setStatusBarColor(this, "#0092e5");

    toolbar = findViewById(R.id.toolbar);
    toolbar.setStyle("white", "#0092e5");
    toolbar.setTitle("群聊设置");

    teamId = getIntent().getStringExtra("teamID");
    // Without an id, setup stops here: no listeners are bound and no requests are made, so only
    // the toolbar is configured.
    if (teamId == null) {
      return;
    }

    // setTeamData null-checks this and treats a null profile as a non-owner.
    userProfile = ((MyApplication) getApplication()).getUserProfile();

    groupAvatar = findViewById(R.id.groupAvatar);
    groupTitle = findViewById(R.id.groupTitle);
    groupIntro = findViewById(R.id.groupIntro);
    groupID = findViewById(R.id.groupID);
    groupAction = findViewById(R.id.groupAction);
    memberCount = findViewById(R.id.memberCount);

    groupAvatar.setOnClickListener(this);
    groupAction.setOnClickListener(this);
    findViewById(R.id.introBox).setOnClickListener(this);
    findViewById(R.id.groupRemove).setOnClickListener(this);
    findViewById(R.id.memberCountBox).setOnClickListener(this);

    muteSwitch = findViewById(R.id.muteSwitch);
    adSwitch = findViewById(R.id.adSwitch);
    joinSwitch = findViewById(R.id.joinSwitch);
    muteSwitch.setOnClickListener(this);
    adSwitch.setOnClickListener(this);
    joinSwitch.setOnClickListener(this);

    memberRecycler = findViewById(R.id.memberRecycler);
    // Horizontal layout, so members show as a single scrolling row.
    memberRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

    // 获取群信息
    getTeamInfo();

    // 获取群成员
    getTeamMemberList();

  }

  /**
   * 设置群组信息
   */
  private void setTeamData() {
    // creatorUid must be set before the owner comparison below.
    creatorUid = groupInfo.getOwner();
    groupTitle.setText(groupInfo.getTname());
    groupIntro.setText(groupInfo.getIntro());
    groupID.setText("群ID：" + teamId);

    // 群主可解散，成员可退出，其他人可加入
    if (userProfile != null && userProfile.getVariables().getMember_uid().equals(creatorUid)) {
      action = "remove";
      groupAction.setText("解散群聊");
    } else if ("1".equals(groupInfo.getMember())) {
      // Reached only when the user is not the owner, so an owner is never offered exit even if
      // also marked as a member.
      action = "exit";
      groupAction.setText("退出群聊");
    } else {
      action = "join";
      groupAction.setText("加入群聊");
    }

    // Each flag is true only for the string "1"; null or any other value counts as off. These
    // flags decide the value the next switch click sends.
    mute = "1".equals(groupInfo.getMute());
    adLimit = "1".equals(groupInfo.getAd_limit());
    verify = "1".equals(groupInfo.getVerify());
    muteSwitch.setImageResource(mute ? R.drawable.bbs_block_open : R.drawable.bbs_block_close);
    adSwitch.setImageResource(adLimit ? R.drawable.bbs_block_open : R.drawable.bbs_block_close);
    joinSwitch.setImageResource(verify ? R.drawable.bbs_block_open : R.drawable.bbs_block_close);
  }

  /**
   * 获取群组成员列表
   */
  private void getTeamMemberList() {
    final Map<String, String> postMap = new HashMap<>();
    postMap.put("ac", "member");
    postMap.put("tid", teamId);

    NetUtils.post("http://api.example/plugin.php?id=yz_base:apigroup&mobile=2", postMap, new NetUtils.onDisposeListener() {
      @Override
      public void onBefore(String httpUrl) {
      }

      @Override
      public void onFailure(int code) {
        NetError.showError(GroupSettingActivity.this, code);
      }

      @Override
      public void onSuccess(String response) {
        teamMemberData = JSON.parseArray(response, ChatData.MessageBean.class);
        if (teamMemberData != null) {
          // The count shown is the size of the returned list. A null parse leaves the previous
          // count and adapter as they were.
          memberCount.setText(teamMemberData.size() + "人");
          if (memberAdapter == null) {
            memberAdapter = new GroupMemberHAdapter(GroupSettingActivity.this, teamMemberData);
            memberRecycler.setAdapter(memberAdapter);
          } else {
            memberAdapter.updateAdapter(teamMemberData);
          }
        }
      }
    });
  }



  /**
   * 退群弹框
   */
  private void showRemoveDialog(final String operator) {
    // The dialog and its view are built once and then reused; the negative button only dismisses
    // the dialog.
    if (removeDialog == null) {
      removeView = View.inflate(this, R.layout.common_dialog_confirm, null);

      TextView negativeButton = removeView.findViewById(R.id.negativeButton);
      negativeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          removeDialog.dismiss();
        }
      });

      removeDialog = new AlertDialog.Builder(this)
          .setView(removeView)
          .setCancelable(false)
          .create();
    }

    // The positive listener is rebound on every call so it captures the current operator: remove
    // from the main button, or removeByAdmin from the separate remove entry. Both operators show
    // the same prompt text.
    TextView positiveButton = removeView.findViewById(R.id.positiveButton);
    positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        removeGroupAction(operator);
      }
    });

    TextView dialogContent = removeView.findViewById(R.id.dialogContent);
    dialogContent.setText(Html.fromHtml("确认解散群聊？"));

    removeDialog.show();
  }

  /**
   * 退群功能
   */
  private void removeGroupAction(String operation) {
    Log.d("tips", "GroupSettingActivity: operator " + operation);
    Log.d("tips", "GroupSettingActivity: creatorUid " + creatorUid);
    Log.d("tips", "GroupSettingActivity: tid=" + teamId);
    // Sends the operator as ac, together with tid and the owner uid.
    final Map<String, String> postMap = new HashMap<>();
    postMap.put("ac", operation);
    postMap.put("tid", teamId);
    postMap.put("creatorUid", creatorUid);

    NetUtils.post("http://api.example/plugin.php?id=yz_base:apigroup&mobile=2", postMap, new NetUtils.onDisposeListener() {
      @Override
      public void onBefore(String httpUrl) {
      }

      @Override
      public void onFailure(int code) {
        NetError.showError(GroupSettingActivity.this, code);
      }

      @Override
      public void onSuccess(String response) {
        MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
        if (messageEntity != null) {
          // A messageval of login sends the user to sign in, and success closes both the dialog
          // and the activity. The server message is toasted for any non-null response, including
          // other values that leave the dialog open.
          if (messageEntity.getMessageval().equals("login")) {
            Jump.login(GroupSettingActivity.this);
          } else if (messageEntity.getMessageval().equals("success")) {
            removeDialog.dismiss();
            finish();
          }

          Function.toast(GroupSettingActivity.this, messageEntity.getMessagestr());
        }
      }
    });
  }

  /**
   * 加群前判断
   */
  private void joinGroupCheck() {
    // The check is a GET that sends only ac=check, with no group id. A success code goes on to
    // joinGroupAction; any other code is shown through NetError.showMsg.
    final Map<String, String> postMap = new HashMap<>();
    postMap.put("ac", "check");

    NetUtils.get("http://api.example/plugin.php?id=yz_base:apigroup&mobile=2", postMap, new NetUtils.onDisposeListener() {
      @Override
      public void onBefore(String httpUrl) {
      }

      @Override
      public void onFailure(int code) {
        NetError.showError(GroupSettingActivity.this, code);
      }

      @Override
      public void onSuccess(String response) {
        ResponseBean responseBean = JSON.parseObject(response, ResponseBean.class);
        if (responseBean != null) {
          if (responseBean.getCode().equals("success")) {
            joinGroupAction();
          } else {
            NetError.showMsg(GroupSettingActivity.this, responseBean.getCode(), responseBean.getMsg());
          }
        }
      }
    });
  }

  /**
   * 加群功能
   */
  private void joinGroupAction() {
    // Joining is sent with value 1 through the shared teamAction path.
    teamAction("join", true);
  }

  /**
   * 退群功能
   */
  private void exitGroupAction() {
    // Exiting is sent with value 0 through teamAction.
    teamAction("exit", false);
  }

  /**
   * 获取群信息
   */
  private void getTeamInfo() {
    final Map<String, String> postMap = new HashMap<>();
    postMap.put("ac", "info");
    postMap.put("tid", teamId);

    NetUtils.post("http://api.example/plugin.php?id=yz_base:apigroup&mobile=2", postMap, new NetUtils.onDisposeListener() {
      @Override
      public void onBefore(String httpUrl) {
      }

      @Override
      public void onFailure(int code) {
        NetError.showError(GroupSettingActivity.this, code);
      }

      @Override
      public void onSuccess(String response) {
        // A successful parse refreshes every field that setTeamData sets. This runs at startup,
        // after each successful teamAction, and when the intro editor returns OK.
        groupInfo = JSON.parseObject(response, ChatData.MessageBean.class);
        if (groupInfo != null) {
          setTeamData();
        }
      }
    });
  }

  /**
   * 广告权限设置
   */
  private void setAdAction(boolean ad) {
    teamAction("ad", ad);
  }

  /**
   * 加群验证设置
   */
  private void setJoinVerify(boolean verify) {
    teamAction("verify", verify);
  }

  /**
   * 免打扰功能
   */
  private void setMuteAction(boolean mute) {
    teamAction("mute", mute);
  }

  /**
   * 群操作（加群、退群、三个开关），成功后重新取群信息和成员
   */
  private void teamAction(String operation, boolean value) {
    // value is 1 for true and 0 for false. Example: with mute currently off, a mute click sends
    // ac=mute and value=1; on success the info is fetched again and the flag becomes whatever the
    // server now reports.
    final Map<String, String> postMap = new HashMap<>();
    postMap.put("ac", operation);
    postMap.put("tid", teamId);
    postMap.put("value", value ? "1" : "0");

    NetUtils.post("http://api.example/plugin.php?id=yz_base:apigroup&mobile=2", postMap, new NetUtils.onDisposeListener() {
      @Override
      public void onBefore(String httpUrl) {
      }

      @Override
      public void onFailure(int code) {
        NetError.showError(GroupSettingActivity.this, code);
      }

      @Override
      public void onSuccess(String response) {
        MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
        if (messageEntity != null) {
          // Handles the response the same way as removeGroupAction, except that success refreshes
          // the data instead of closing the activity.
          if (messageEntity.getMessageval().equals("login")) {
            Jump.login(GroupSettingActivity.this);
          } else if (messageEntity.getMessageval().equals("success")) {
            updateTeamData();
          }

          Function.toast(GroupSettingActivity.this, messageEntity.getMessagestr());
        }
      }
    });
  }

  /**
   * The two requests run independently, so the info and the member list may update in either
   * order.
   */
  private void updateTeamData() {
    getTeamInfo();
    getTeamMemberList();
  }

  /**
   * 群置顶
   */
  private void toTopAction() {
    // Pinning uses GET and identifies the group as fid rather than tid.
    final Map<String, String> getMap = new HashMap<>();
    getMap.put("ac", "top");
    getMap.put("fid", teamId);

    NetUtils.get("http://api.example/plugin.php?id=yz_base:apigroup&mobile=2", getMap, new NetUtils.onDisposeListener() {
      @Override
      public void onBefore(String httpUrl) {
      }

      @Override
      public void onFailure(int code) {
        NetError.showError(GroupSettingActivity.this, code);
      }

      @Override
      public void onSuccess(String response) {
        ResponseBean responseBean = JSON.parseObject(response, ResponseBean.class);
        // Success toasts the server message and closes the pin dialog; only that dialog's positive
        // button calls this method, so the dialog already exists.
        if (responseBean.getCode().equals("success")) {
          Function.toast(GroupSettingActivity.this, responseBean.getMsg());
          topDialog.dismiss();
        } else {
          NetError.showMsg(GroupSettingActivity.this, responseBean.getCode(), responseBean.getMsg());
        }
      }
    });
  }

  /**
   * 群置顶弹框
   */
  private void showTopDialog() {
    // Built once from the task-manage dialog layout: the reason input is hidden, the title is
    // restyled and centred, and fixed pinning text is shown. Later calls only show it again.
    if (topDialog == null) {
      View dialogView = View.inflate(this, R.layout.dialog_task_manage, null);

      TextView negativeButton = dialogView.findViewById(R.id.negativeButton);
      TextView positiveButton = dialogView.findViewById(R.id.positiveButton);

      negativeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          topDialog.dismiss();
        }
      });

      positiveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          toTopAction();
        }
      });

      // 关闭审核原因输入框
      EditText auditReason = dialogView.findViewById(R.id.auditReason);
      auditReason.setVisibility(View.GONE);

      // 修改对话框标题
      TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
      dialogTitle.setBackgroundResource(R.drawable.app_style_border2);
      dialogTitle.setGravity(Gravity.CENTER);
      dialogTitle.setTextColor(Color.parseColor("#13334d"));
      dialogTitle.setText("群置顶");

      // 置顶描述
      TextView auditTips = dialogView.findViewById(R.id.auditTips);
      auditTips.setText("置顶位置：悬赏群大厅，下拉刷新可查看。\n\n置顶时间：无时间概念，后来居上。\n\n置顶价格：10元 / 1次。");

      // 按钮居中
      LinearLayout actionBox = dialogView.findViewById(R.id.actionBox);
      actionBox.setGravity(Gravity.CENTER);

      topDialog = new AlertDialog.Builder(this)
          .setView(dialogView)
          .setCancelable(false)
          .create();
    }
    topDialog.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // Request code 0 matches the intro editor started from introBox; only an OK result reloads the
    // group info.
    if (requestCode == 0 && resultCode == RESULT_OK) {
      getTeamInfo();
    }
  }

  /**
   * Switch states as last reported by the server; clicks send the opposite value, and these flags
   * change only when getTeamInfo returns.
   */
  private boolean adLimit;
  private boolean mute;
  private boolean verify;

  private ImageView muteSwitch;
  private ImageView adSwitch;
  private ImageView joinSwitch;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.groupAvatar:
        // The owner uid is known only after the info loads, so the shop link does nothing before
        // then.
        if (creatorUid != null) {
          // 跳转店铺
          Intent intent = new Intent(this, UserShopActivity.class);
          intent.putExtra("touid", creatorUid);
          startActivity(intent);
        }
        break;
      case R.id.introBox:
        if (groupInfo != null) {
          Intent intent = new Intent(this, PostForumActivity.class);
          intent.putExtra("mode", "group");
          // Started for result with code 0 so onActivityResult can reload the intro after editing.
          startActivityForResult(intent, 0);
        }
        break;
      case R.id.groupAction:
        if (action == null) {
          return;
        }
        switch (action) {
          case "exit":
            exitGroupAction();
            break;
          case "join":
            // When the info has loaded, the server check runs first; otherwise the join request is
            // sent directly.
            if (groupInfo != null) {
              joinGroupCheck();
            } else {
              joinGroupAction();
            }
            break;
          case "remove":
            showRemoveDialog("remove");
            break;
        }
        break;
      case R.id.groupRemove:
        // Uses the admin operator, which the request sends as ac=removeByAdmin.
        showRemoveDialog("removeByAdmin");
        break;
      case R.id.muteSwitch:
        if (groupInfo != null) {
          // The value sent is the opposite of the current flag. The flag itself is not flipped
          // here, so two quick clicks send the same value twice.
          if (mute) {
            setMuteAction(false);
          } else {
            setMuteAction(true);
          }
        }
        break;
      case R.id.adSwitch:
        // Same toggle pattern as mute, applied to the ad limit flag.
        if (groupInfo != null) {
          if (adLimit) {
            setAdAction(false);
          } else {
            setAdAction(true);
          }
        }
        break;
      case R.id.joinSwitch:
        if (groupInfo != null) {
          if (verify) {
            setJoinVerify(false);
          } else {
            setJoinVerify(true);
          }
        }
        break;
      case R.id.memberCountBox:
        // 跳转群成员查看和管理
        Intent intent1 = new Intent(this, GroupMemberActivity.class);
        intent1.putExtra("teamID", teamId);
        startActivity(intent1);
        break;
    }
  }
}
