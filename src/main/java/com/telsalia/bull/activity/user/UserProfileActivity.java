/*
 * Shows and edits the signed-in member's profile. initData reads the profile cached on the
 * application object, fills the avatar, uid, names, ID card, Alipay and phone fields, and calls
 * Jump.loginVerify when there is no profile or its uid is "0". Taps on the rows open child screens
 * or one shared dialog for Alipay or ID-card entry; attemptSave checks that dialog, saveData posts
 * it, and updateData then refetches the profile, stores it on the application and runs initData
 * again. Avatar and phone results come back through onActivityResult, and the userProfile field is
 * the state every handler reads.
 */
package com.telsalia.bull.activity.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.activity.app.SmsVerifyActivity;
import com.telsalia.bull.activity.app.WeChatActivity;
import com.telsalia.bull.base.Dialog;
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
import java.util.Map;

/**
 * 用户资料管理
 */

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView userAvatar, phoneArrow;
    private TextView uid, username, nickName, realName, cardNumber, phoneNumber, payNumber;
    /**
     * Current profile, replaced by initData from mApp and by updateData from the server; the
     * handlers read its first space entry for real name, ID card, Alipay and mobile.
     */
    private UserProfileData userProfile;
    /**
     * Built once on first use and reused for both modes, so each showAddDialog call must reset
     * whatever the previous mode changed.
     */
    private AlertDialog addDialog;
    private View dialogView;
    /**
     * Looked up again on every showAddDialog call and read later by attemptSave and saveData, so
     * those two only work after the dialog has been shown once.
     */
    private TextView dialogName, dialogNumber;
    private MyApplication mApp;
    /**
     * Set when the WeChat bind screen is opened; onResume uses it to reload the view once on
     * return.
     */
    private boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Function.setStatusBarColor(this, "FULLSCREEN");

        // 初始化工具栏
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("我的资料");

        // 初始化
        mApp = (MyApplication) getApplication();
        userAvatar = (ImageView) findViewById(R.id.userAvatar);
        phoneArrow = (ImageView) findViewById(R.id.phoneArrow);
        uid = (TextView) findViewById(R.id.uid);
        username = (TextView) findViewById(R.id.username);
        nickName = (TextView) findViewById(R.id.nickName);
        realName = (TextView) findViewById(R.id.realName);
        cardNumber = (TextView) findViewById(R.id.cardNumber);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        payNumber = (TextView) findViewById(R.id.payNumber);
        RelativeLayout avatarBox = (RelativeLayout) findViewById(R.id.avatarBox);
        LinearLayout realNameBox = (LinearLayout) findViewById(R.id.realNameBox);
        LinearLayout idCardBox = (LinearLayout) findViewById(R.id.idCardBox);
        LinearLayout weChatBox = (LinearLayout) findViewById(R.id.weChatBox);
        LinearLayout aliPayBox = (LinearLayout) findViewById(R.id.aliPayBox);
        LinearLayout phoneNumberBox = (LinearLayout) findViewById(R.id.phoneNumberBox);
        TextView btnProfile = (TextView) findViewById(R.id.btnProfile);

        // 事件绑定！
        realNameBox.setOnClickListener(this);
        avatarBox.setOnClickListener(this);
        idCardBox.setOnClickListener(this);
        weChatBox.setOnClickListener(this);
        aliPayBox.setOnClickListener(this);
        phoneNumberBox.setOnClickListener(this);
        btnProfile.setOnClickListener(this);

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.parseColor("#3895FF"));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once instead of waiting for the request; the new profile
                // arrives later through updateData's callback.
                swipeRefresh.setRefreshing(false);
                updateData();
            }
        });

        // 初始化数据
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refresh) {
            // Cleared before reloading so later resumes skip initData until the WeChat row is
            // tapped again.
            refresh = false;
            Log.d("tag", "onResume: UserProfileActivity");
            initData();
        }
    }

    private void initData() {
        // Before userProfile is replaced, the avatar URL for the uid it holds is dropped from
        // Picasso's cache so a changed avatar is downloaded again instead of served from memory.
        if (userProfile != null) {
            Log.d("tag", "UserProfileActivity: 清除之前的微信头像缓存！（更新头像绑定涉及）");
            Picasso.with(this).invalidate("http://api.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfile.getVariables().getMember_uid());
        }

        userProfile = mApp.getUserProfile();
        // A uid of "0" is handled the same as a missing profile.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            // 头像加载
            Picasso.with(this).load("http://api.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" +
                    userProfile.getVariables().getMember_uid()).placeholder(R.drawable.empty_avatar).into(userAvatar);
            uid.setText(userProfile.getVariables().getMember_uid());
            username.setText(userProfile.getVariables().getMember_username());

            // 昵称、真实姓名、身份证、支付宝、手机号码
            if (userProfile.getVariables().getNickName() != null) {
                nickName.setText(userProfile.getVariables().getNickName());
            }

            // An empty value leaves whatever text the view already shows instead of clearing it.
            if (!userProfile.getVariables().getSpace().get(0).getRealname().isEmpty()) {
                realName.setText(userProfile.getVariables().getSpace().get(0).getRealname());
            }

            if (!userProfile.getVariables().getSpace().get(0).getIdcard().isEmpty()) {
                cardNumber.setText(userProfile.getVariables().getSpace().get(0).getIdcard());
            }

            if (!userProfile.getVariables().getSpace().get(0).getAlipay().isEmpty()) {
                payNumber.setText(userProfile.getVariables().getSpace().get(0).getAlipay());
            }

            // An empty mobile shows a bind prompt with its arrow; a stored number hides the arrow,
            // matching onClick, which opens SMS binding only when no mobile is stored.
            if (userProfile.getVariables().getSpace().get(0).getMobile().isEmpty()) {
                phoneNumber.setText("绑定手机号码");
                phoneArrow.setVisibility(View.VISIBLE);
            } else {
                phoneNumber.setText(userProfile.getVariables().getSpace().get(0).getMobile());
                phoneArrow.setVisibility(View.GONE);
            }
        } else {
            Jump.loginVerify(this);
        }
    }

    /**
     * 保存数据
     *
     * @param mode 保存方式，alipay 为支付宝，card 为身份证
     */
    private void saveData(String mode) {
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Map<String, String> params = new HashMap<>();
            params.put("mode", mode);
            String url = "";
            // The two modes post to different endpoints with different keys: alipay sends realname
            // and alipay, card sends real_name and identity_card. Any other mode leaves url empty.
            if (mode.equals("alipay")) {
                // 保存支付宝
                params.put("realname", dialogName.getText().toString());
                params.put("alipay", dialogNumber.getText().toString());
                url = "http://api.example/plugin.php?id=yz_user:user&ac=profile&mobile=2";
            } else if (mode.equals("card")) {
                // 保存身份证
                params.put("real_name", dialogName.getText().toString());
                params.put("identity_card", dialogNumber.getText().toString());
                url = "http://api.example/plugin.php?id=yz_api:card";
            }
            // The profile's formhash and subsave are added in both modes.
            params.put("formhash", userProfile.getVariables().getFormhash());
            params.put("subsave", "true");

            NetUtils.post(url, params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String TAG) {

                }

                @Override
                public void onFailure(int type) {
                    NetError.showError(UserProfileActivity.this, type);
                }

                @Override
                public void onSuccess(String json) {
                    Log.d("tips", "UserProfileActivity: json" + json);
                    ResponseBean responseBean = JSON.parseObject(json, ResponseBean.class);
                    // Only a "success" code closes the dialog and refetches the profile; any other
                    // code keeps the dialog open so the input can be corrected, and the server
                    // message is toasted in both cases.
                    if (responseBean.getCode().equals("success")) {
                        addDialog.dismiss();
                        updateData();
                    }
                    Function.toast(UserProfileActivity.this, responseBean.getMsg());
                }
            });
        } else {
            Jump.loginVerify(this);
        }
    }

    /**
     * 数据更新
     */
    private void updateData() {
        // Takes no parameters; the whole response is parsed into UserProfileData and replaces the
        // profile held here.
        NetUtils.get("http://api.example/api/mobile/index.php?module=profile&mod=space&do=profile", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String TAG) {

            }

            @Override
            public void onFailure(int type) {
                NetError.showError(UserProfileActivity.this, type);
            }

            @Override
            public void onSuccess(String json) {
                userProfile = JSON.parseObject(json, UserProfileData.class);
                // Stored on the application before initData runs, because initData reads the
                // profile back from mApp rather than from this field.
                mApp.setUserProfile(userProfile);
                initData();
            }
        });
    }

    /**
     * 更新用户头像
     *
     * @param imageOss 即为 oss 图片地址
     */
    private void updateAvatar(String imageOss) {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "update");
        params.put("avatar", imageOss);
        // Posts the uploaded image address with ac=update; the reply is parsed as a MessageEntity,
        // not as a ResponseBean like the other posts.
        NetUtils.post("http://api.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String TAG) {

            }

            @Override
            public void onFailure(int type) {
                NetError.showError(UserProfileActivity.this, type);
            }

            @Override
            public void onSuccess(String json) {
                MessageEntity message = JSON.parseObject(json, MessageEntity.class);
                if (message != null) {
                    // A "login" value opens the login screen, "success" reloads the avatar and
                    // sets the result, and any other value only shows the toast below.
                    if (message.getMessageval().equals("login")) {
                        Jump.login(UserProfileActivity.this);
                    } else if (message.getMessageval().equals("success")) {
                        Log.d("tag", "UserProfileActivity: 清除微信头像缓存后，重新加载头像！");
                        if (userProfile != null) {
                            // The avatar URL stays the same after an update, so the cached copy
                            // must be invalidated before load or Picasso would show the old image.
                            Picasso.with(UserProfileActivity.this).invalidate("http://api.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfile.getVariables().getMember_uid());
                            Picasso.with(UserProfileActivity.this).load("http://api.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfile.getVariables().getMember_uid()).into(userAvatar);
                        }
                        // Gives the launching activity RESULT_OK when this one finishes, as
                        // opening the WeChat bind screen also does.
                        setResult(RESULT_OK);
                    }
                    Toast.makeText(UserProfileActivity.this, message.getMessagestr(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * 显示添加的弹窗
     */
    private void showAddDialog(final String mode) {
        if (addDialog == null) {
            dialogView = View.inflate(this, R.layout.dialog_add_account, null);
            addDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        }
        dialogName = (TextView) dialogView.findViewById(R.id.dialogName);
        dialogNumber = (TextView) dialogView.findViewById(R.id.dialogNumber);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView tips = (TextView) dialogView.findViewById(R.id.tips);
        // The view with id positive, held as btnCancel, is the submit button; its label and
        // enabled state change with the mode.
        TextView btnCancel = (TextView) dialogView.findViewById(R.id.positive);

        // Re-enabled on every show because the reused dialog may still be locked from an earlier
        // card view.
        dialogName.setEnabled(true);
        dialogNumber.setEnabled(true);
        btnCancel.setEnabled(true);

        if (mode.equals("alipay")) { // 支付宝界面
            title.setText("支付宝收款账户");
            // Html.fromHtml renders the font tag so part of the tip is shown in color.
            tips.setText(Html.fromHtml("务必填写<font color='#fd9527'>《通过了支付宝实名认证的真实姓名》</font>，以确保即时到账。"));
            btnCancel.setText("立即绑定");
            dialogNumber.setHint("支付宝号");
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname());
                dialogNumber.setText(userProfile.getVariables().getSpace().get(0).getAlipay());
                // In Alipay mode a stored ID card locks only the name, which is shown with a
                // verified note; the Alipay number stays editable.
                if (!userProfile.getVariables().getSpace().get(0).getIdcard().isEmpty()) {
                    dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname() + "（已实名，不可更改）");
                    dialogName.setEnabled(false);
                }
            }
        } else if (mode.equals("card")) { // 身份证验证界面
            title.setText("实名认证");
            tips.setText(Html.fromHtml("应监管要求，杜绝违法违规任务。信息发布者需实名认证！"));
            btnCancel.setText("立即认证");
            dialogNumber.setHint("身份证号");
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname());
                dialogNumber.setText(userProfile.getVariables().getSpace().get(0).getIdcard());
                // In card mode a stored ID card locks both fields and disables the button, so
                // verification is submitted only while no ID card is stored.
                if (!userProfile.getVariables().getSpace().get(0).getIdcard().isEmpty()) {
                    dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname() + "（已实名，不可更改）");
                    dialogName.setEnabled(false);
                    dialogNumber.setEnabled(false);
                    btnCancel.setText("已认证");
                    btnCancel.setEnabled(false);
                }
            }
        }
        // Set again on each show so the listener captures the current mode rather than the one
        // from the first show.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSave(mode);
            }
        });
        Dialog.dialogShowStyle(UserProfileActivity.this, addDialog);
    }

    /**
     * 尝试保存支付宝等账号数据
     *
     * @param mode 保存方式 alipay || card
     */
    private void attemptSave(String mode) {
        // Reset errors.
        dialogName.setError(null);
        // Errors from the previous attempt are cleared so only problems with the current input
        // stay marked.
        dialogNumber.setError(null);

        // Store values at the time of the save attempt.
        String _name = dialogName.getText().toString().trim();
        // Trimmed, so input made only of spaces counts as empty.
        String _number = dialogNumber.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid name
        if (TextUtils.isEmpty(_name)) {
            dialogName.setError("真实姓名不能为空");
            focusView = dialogName;
            cancel = true;
        }

        // Both fields are checked before returning. With both empty, both errors are set and
        // focusView ends on dialogNumber because it is assigned last.
        if (TextUtils.isEmpty(_number)) {
            if (mode.equals("alipay")) {
                dialogNumber.setError("支付宝号不能为空");
            } else if (mode.equals("card")) {
                dialogNumber.setError("身份证号码不能为空");
            }
            focusView = dialogNumber;
            cancel = true;
        }

        // cancel is set only together with focusView, so focusView is never null here.
        if (cancel) {
            // There was an error; don't attempt save and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // save.
            saveData(mode);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatarBox:
                // Choosing an avatar needs a logged-in profile; request code 1 matches the avatar
                // branch in onActivityResult.
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    Intent intent = new Intent(this, ImageSelectActivity.class);
                    intent.putExtra("mode", "avatar");
                    startActivityForResult(intent, 1);
                } else {
                    Jump.loginVerify(this);
                }
                break;
            case R.id.realNameBox:
            // The real-name row and the ID-card row both open the card dialog, since a name is
            // saved together with the ID card.
            case R.id.idCardBox:
                showAddDialog("card");
                break;
            case R.id.aliPayBox:
                showAddDialog("alipay");
                break;
            case R.id.phoneNumberBox:
                // Opens SMS binding with request code 0 only when no profile or no mobile is held;
                // with a bound number the tap does nothing.
                if (userProfile == null || userProfile.getVariables().getSpace().get(0).getMobile().isEmpty()) {
                    Intent phoneIntent = new Intent(this, SmsVerifyActivity.class);
                    phoneIntent.putExtra("mode", "bind");
                    startActivityForResult(phoneIntent, 0);
                }
                break;
            case R.id.weChatBox:
                Toast.makeText(mApp, "如果没有换绑成功，请重试一次！", Toast.LENGTH_LONG).show();
                // Set before the bind screen starts so onResume reloads the profile when the user
                // comes back.
                refresh = true;
                setResult(RESULT_OK);
                Intent intent = new Intent(this, WeChatActivity.class);
                intent.putExtra("ac", "bind");
                startActivity(intent);
                break;
            case R.id.btnProfile:
                // The toast appears at once, before the refetch finishes or fails.
                updateData();
                Function.toast(this, "已成功保存！");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the phone binding; the number comes back as the "phone" extra.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String isPhone = data.getStringExtra("phone");
            if (isPhone != null) {
                phoneNumber.setText(isPhone);
                phoneArrow.setVisibility(View.GONE);
                if (userProfile != null) {
                    // The held profile is changed in place and pushed to mApp, so the next
                    // initData shows the new number without a refetch.
                    userProfile.getVariables().getSpace().get(0).setMobile(isPhone);
                    mApp.setUserProfile(userProfile);
                }
            }
        }
        // Request code 1 is the avatar picker, which returns the uploaded address as the
        // "imageOss" extra.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("imageOss");
            // A missing or empty address is reported as a failed pick, and no update is sent.
            if (path != null && !path.isEmpty()) {
                updateAvatar(path);
            } else {
                Toast.makeText(this, "图片选取失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
