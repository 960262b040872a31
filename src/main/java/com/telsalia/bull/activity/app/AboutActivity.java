/*
 * Serves as one screen in three modes chosen by the "mode" intent extra. "about" shows app
 * information plus business and company text from the service endpoint. "setting" builds a fixed
 * local list of account rows. Any other value shows FAQ and contact rows from the same endpoint,
 * and a missing mode shows a toast and closes. In the two network modes, getServiceData parses the
 * response into the shared serviceData field, which the view builders, row click handlers and the
 * reused contact dialog all read afterwards. Logging out clears cookies, the stored profile, the
 * WeChat authorisation and the chat token before finishing with RESULT_OK.
 */
package com.telsalia.bull.activity.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.shop.UserShopActivity;
import com.telsalia.bull.activity.user.UserGroupActivity;
import com.telsalia.bull.activity.user.UserProfileActivity;
import com.telsalia.bull.adapter.QuestionAdapter;
import com.telsalia.bull.union.ChatUtils;
import com.telsalia.bull.base.CookieStore;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.ServiceData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.MyGridView;

import java.util.HashMap;
import java.util.Map;

/**
 * The click listener interface is used only for the company label, which setServiceData wires to
 * this class.
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Gets a QuestionAdapter only in contact mode, and only when the response carries a question
     * list; otherwise it stays as laid out.
     */
    private MyGridView questionGrid;
    /**
     * Shared container for both the setting rows and the contact rows; each builder empties it
     * first so rows never pile up.
     */
    private LinearLayout serviceBox;
    /**
     * Read once in onCreate and compared again inside the network callback, so it must still hold
     * the same non-null value when the response arrives.
     */
    private String mode;

    /**
     * Null until the service response is parsed; setQuestionData, setServiceData, showMasterDialog
     * and the contact row handlers all dereference it, so they must only run after a successful
     * parse.
     */
    private ServiceData serviceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        // Default title; each mode branch below sets its own title.
        toolbar.setTitle("账户设置");

        LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.aboutBox);
        questionGrid = (MyGridView) findViewById(R.id.questionGrid); // 常见问题
        serviceBox = (LinearLayout) findViewById(R.id.serviceBox);

        // Only "about" and "setting" are matched exactly; every other non-null value falls through
        // to the contact layout.
        mode = getIntent().getStringExtra("mode");
        if (mode != null) {
            if (mode.equals("about")) {
                // 关于
                toolbar.setTitle("关于" + getResources().getString(R.string.app_name));

                // The about layout gets 50dp of top padding and keeps its block visible, then
                // waits for the service data to fill in the business text.
                aboutLayout.setPadding(0, Function.dpToPx(this, 50), 0, 0);
                getServiceData();
            } else if (mode.equals("setting")) {
                // 账号设置
                toolbar.setTitle("账户设置");

                // The setting layout uses 16dp padding above and below and never calls the
                // network, so serviceData stays null in this mode.
                aboutLayout.setPadding(0, Function.dpToPx(this, 16), 0, Function.dpToPx(this, 16));

                TextView appNameView = (TextView) findViewById(R.id.appName);
                appNameView.setText(getResources().getString(R.string.app_name_simple));
                appNameView.setTextColor(Color.parseColor("#13334d"));
                appNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                setSettingData();
            } else {
                // 联系我们
                toolbar.setTitle("联系我们");

                // The contact layout hides the app-info block entirely and leaves the screen to
                // the FAQ grid and the contact rows.
                aboutLayout.setVisibility(View.GONE);
                getServiceData();
            }
        } else {
            // 获取数据模式失败
            Function.toast(this, "模式错误！");
            // Without a mode nothing else is built, so the activity closes straight after the
            // toast.
            finish();
        }
    }

    /**
     * Builds five rows by index: 0 edit profile, 1 credit level (built but hidden), 2 version
     * check, 3 about, and the default case log out. Each click handler switches on the same
     * captured index, so the two switches must stay in step if rows are reordered.
     */
    private void setSettingData() {
        // 设置设置项目
        serviceBox.removeAllViews();

        // The count of five matches the cases below; a larger count would add extra log-out rows
        // through the default branch.
        for (int i=0; i<5; i++) {
            View itemView = View.inflate(this, R.layout.item_about, null);
            LinearLayout itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
            ImageView arrowView = (ImageView) itemView.findViewById(R.id.arrow);
            TextView nameView = (TextView) itemView.findViewById(R.id.name);
            TextView textView = (TextView) itemView.findViewById(R.id.text);
            TextView btnView = (TextView) itemView.findViewById(R.id.btn);

            // Setting rows show only the arrow; the text and button slots are used by the contact
            // rows.
            arrowView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            btnView.setVisibility(View.GONE);

            switch (i) {
                case 0:
                    // 修改信息
                    iconView.setImageResource(R.drawable.about_edit);
                    nameView.setText("修改信息");
                    break;
                case 1:
                    // 信誉等级
                    iconView.setImageResource(R.drawable.about_vip);
                    nameView.setText("信誉等级");
                    itemLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    iconView.setImageResource(R.drawable.about_version);
                    nameView.setText("版本检测");
                    break;
                case 3:
                    // 关于我们
                    iconView.setImageResource(R.drawable.about_us);
                    nameView.setText("关于" + getResources().getString(R.string.app_name));
                    break;
                default:
                    // 最后一个 退出登录
                    iconView.setImageResource(R.drawable.about_exit);
                    nameView.setText("退出账号");
                    break;
            }

            // The profile is read when the list is built, not when a row is clicked, so every
            // handler sees the login state as it was at that moment.
            final UserProfileData userInfo = ((MyApplication)getApplication()).getUserProfile();

            // The loop index is copied into a final local so the anonymous listener can capture
            // it.
            final int finalI = i;
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (finalI) {
                        case 0:
                            // A member uid of "0" is treated the same as having no profile at all,
                            // so the user is sent to the login check.
                            if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
                                // 未登录
                                Jump.loginVerify(AboutActivity.this);
                            } else {
                                // 跳转到修改资料
                                Intent intent = new Intent(AboutActivity.this, UserProfileActivity.class);
                                startActivity(intent);
                            }
                            break;
                        case 1:
                            Intent intent = new Intent(AboutActivity.this, UserGroupActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            // 版本检测
                            CommonData commonData = ((MyApplication)getApplication()).getCommonData();

                            if (commonData != null) {
                                // Compares the server version code with the installed one. For
                                // example, server 321 against installed 320 shows the update toast
                                // and opens the download URL; 320 against 320 shows the "already
                                // latest" toast. A null commonData makes the click do nothing.
                                long appVersionCode = Tools.getAppVersion(AboutActivity.this);

                                if (commonData.getVersion() != null &&
                                        commonData.getVersion().getCode() > appVersionCode) {
                                    Function.toast(AboutActivity.this, "发现新版本V" +
                                            commonData.getVersion().getCode() + "，请更新！");
                                    Uri uri = Uri.parse(commonData.getVersion().getUrl());
                                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(downloadIntent);
                                } else {
                                    Function.toast(AboutActivity.this, "当前版本V" + appVersionCode + "，已是最新！");
                                }
                            }
                            break;
                        case 3:
                            // 关于
                            Intent aboutIntent = new Intent(AboutActivity.this, AboutActivity.class);
                            // Opens a fresh instance of this same activity in about mode on top of
                            // the current one.
                            aboutIntent.putExtra("mode", "about");
                            startActivity(aboutIntent);
                            break;
                        default:
                            // Log-out order: cookies, stored profile, WeChat authorisation, then
                            // the chat token, and only then the result and finish.
                            CookieStore.getInstance(AboutActivity.this).getCookieStore().removeAll();
                            ((MyApplication)getApplication()).clearUserProfile();

                            // 微信
                            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                            if (wechat.isAuthValid()) {
                                wechat.removeAccount(true); // 移除授权状态和本地缓存
                                // The cache key is rebuilt from the uid and has to match the URL
                                // the avatar was loaded from, or invalidate clears nothing.
                                if (userInfo != null) {
                                    // 清除Picasso头像缓存
                                    String wechatAvatarOld = "http://server.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                                            + userInfo.getVariables().getMember_uid();
                                    Picasso.with(AboutActivity.this).invalidate(wechatAvatarOld);
                                    Log.d("tag", "MainActivity: 清除微信头像缓存");
                                }
                            }

                            removeChatToken();

                            Toast.makeText(AboutActivity.this, "退出成功！", Toast.LENGTH_SHORT).show();

                            // RESULT_OK lets the calling screen know the account was logged out.
                            setResult(RESULT_OK);
                            finish();
                            break;
                    }
                }
            });

            serviceBox.addView(itemView);
        }
    }

    /**
     * Closes the chat socket, drops the in-memory chat token, and wipes every entry in the
     * "token_Prefs" store; apply writes the cleared store asynchronously.
     */
    public void removeChatToken() {
        // 断开socket连接 清除token 清除共享参数
        ChatUtils.getInstance(this).closeConnect();
        NetUtils.setChatToken(null);
        SharedPreferences share = getSharedPreferences("token_Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Sends a GET with a fixed version parameter. On success it parses the body into serviceData
     * and fills either the about block or the FAQ grid and contact rows. On failure it hands the
     * code to NetError. onBefore does nothing.
     */
    private void getServiceData() {
        Map<String, String> params = new HashMap<>();
        params.put("version", "320");
        NetUtils.get("http://server.example/plugin.php?id=yz_base:index&ac=service", params, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String string) {
                serviceData = JSON.parseObject(string, ServiceData.class);

                // If parsing yields null, the screen keeps its initial layout.
                if (serviceData != null) {
                    // Only the about and contact modes reach this point, because setting mode
                    // never requests service data.
                    if (mode.equals("about")) {
                        LinearLayout aboutBusinessBox = (LinearLayout) findViewById(R.id.aboutBusiness);
                        TextView wechatView = (TextView) findViewById(R.id.aboutWeChat);
                        aboutBusinessBox.setVisibility(View.VISIBLE);
                        // The business text is put into the WeChat label.
                        wechatView.setText(serviceData.getBusiness());

                        // The company label stays hidden unless the company text is non-empty.
                        if (serviceData.getCompany() != null && !serviceData.getCompany().isEmpty()) {
                            TextView companyView = (TextView) findViewById(R.id.company);
                            companyView.setVisibility(View.VISIBLE);
                            companyView.setText(serviceData.getCompany());
                        }
                    } else {
                        // The FAQ grid is filled first, then the contact rows; both read the
                        // serviceData field just assigned.
                        setQuestionData();
                        setServiceData();
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(AboutActivity.this, code);
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }

    /**
     * When the question list is null, the grid keeps its initial visibility.
     */
    private void setQuestionData() {
        // 设置常见问题
        if (serviceData.getQuestion() != null) {
            questionGrid.setVisibility(View.VISIBLE);
            QuestionAdapter adapter = new QuestionAdapter(this, serviceData.getQuestion());
            questionGrid.setAdapter(adapter);
        }
    }

    /**
     * Builds one row per contact by position: 0 is the group row, 1 is consultation, 2 and 3 are
     * audit, and anything later is report. When work is not "1" (off duty), the button text and
     * colours change. The company label is shown and made clickable even when the contact list is
     * null.
     */
    private void setServiceData() {
        // 设置联系客服项目
        if (serviceData.getContact() != null) {
            serviceBox.removeAllViews();

            for (int i=0; i<serviceData.getContact().size(); i++) {
                View itemView = View.inflate(this, R.layout.item_about, null);
                LinearLayout itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
                ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
                TextView nameView = (TextView) itemView.findViewById(R.id.name);
                TextView textView = (TextView) itemView.findViewById(R.id.text);
                TextView btnView = (TextView) itemView.findViewById(R.id.btn);

                // Sets the default button label, which the branches below may overwrite for rows 1
                // and up.
                btnView.setText(serviceData.getContact().get(i).getAction());
                textView.setText(serviceData.getContact().get(i).getText());
                // Contact rows show the extra text line that setting rows hide.
                textView.setVisibility(View.VISIBLE);

                switch (i) {
                    case 0:
                        iconView.setImageResource(R.drawable.about_group);
                        nameView.setText(serviceData.getContact().get(i).getTitle());
                        break;
                    case 1:
                        iconView.setImageResource(R.drawable.about_question);
                        nameView.setText(serviceData.getContact().get(i).getTitle() +
                                "（工号:" + getFormatUid(serviceData.getContact().get(i).getNumber()) + "）");
                        // Off duty, row 1 keeps the white button but says leave a message,
                        // matching its click, which opens the tips dialog.
                        if (serviceData.getWork().equals("1")) {
                            // 上班
                            btnView.setBackgroundResource(R.drawable.button_new_user);
                            btnView.setTextColor(Color.parseColor("#ffffff"));
                            btnView.setText(serviceData.getContact().get(i).getAction());
                        } else {
                            // 下班
                            btnView.setBackgroundResource(R.drawable.button_new_user);
                            btnView.setTextColor(Color.parseColor("#ffffff"));
                            btnView.setText("点击留言");
                        }
                        break;
                    case 2:
                    case 3:
                        iconView.setImageResource(R.drawable.about_audit);
                        nameView.setText(serviceData.getContact().get(i).getTitle() +
                                "（工号:" + getFormatUid(serviceData.getContact().get(i).getNumber()) + "）");
                        // Off duty, rows 2 and up switch to a grey "already off duty" button;
                        // their click only shows a toast.
                        if (serviceData.getWork().equals("1")) {
                            // 上班
                            btnView.setBackgroundResource(R.drawable.button_new_user);
                            btnView.setTextColor(Color.parseColor("#ffffff"));
                            btnView.setText(serviceData.getContact().get(i).getAction());
                        } else {
                            // 下班
                            btnView.setBackgroundResource(R.drawable.gray_radius_gradient20);
                            btnView.setTextColor(Color.parseColor("#666666"));
                            btnView.setText("已经下班");
                        }
                        break;
                    default:
                        iconView.setImageResource(R.drawable.about_report);
                        nameView.setText(serviceData.getContact().get(i).getTitle() +
                                "（工号:" + getFormatUid(serviceData.getContact().get(i).getNumber()) + "）");
                        if (serviceData.getWork().equals("1")) {
                            // 上班
                            btnView.setBackgroundResource(R.drawable.button_new_user);
                            btnView.setTextColor(Color.parseColor("#ffffff"));
                            btnView.setText(serviceData.getContact().get(i).getAction());
                        } else {
                            // 下班
                            btnView.setBackgroundResource(R.drawable.gray_radius_gradient20);
                            btnView.setTextColor(Color.parseColor("#666666"));
                            btnView.setText("已经下班");
                        }
                        break;
                }

                final int finalI = i;
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are routed by position: row 0 goes to the login check or the QQ
                        // group, the last row opens the complaint dialog, and the rest depend on
                        // work status. Row 0 is checked first, so a single-entry list never
                        // reaches the complaint branch, and if row 1 is the last row it gets the
                        // complaint dialog.
                        if (finalI == 0) {
                            UserProfileData userInfo = ((MyApplication)getApplication()).getUserProfile();
                            if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
                                // 未登录
                                Jump.loginVerify(AboutActivity.this);
                            } else {
                                // 已经登录 加入QQ群
                                Tools.joinQQGroup(AboutActivity.this, serviceData.getContact().get(0).getNumber());
                            }
                        } else if (finalI == serviceData.getContact().size() - 1) {
                            // 举报
                            showMasterDialog("complaint", finalI);
                        } else {
                            // 管理员及审核员
                            if (serviceData.getWork().equals("1")) {
                                // 上班 转APP内部留言
                                Toast toast = Toast.makeText(AboutActivity.this, "右上角，点击联系我", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                Intent mIntent = new Intent(AboutActivity.this, UserShopActivity.class);
                                mIntent.putExtra("mode", "service");
                                // The contact's number is passed as the chat target uid.
                                mIntent.putExtra("touid", serviceData.getContact().get(finalI).getNumber());
                                startActivity(mIntent);
                            } else {
                                // Off duty, only row 1 offers the message dialog; other rows get a
                                // toast pointing to the consultation row.
                                if (finalI == 1) {
                                    // 问题咨询 下班提示
                                    showMasterDialog("tips", finalI);
                                } else {
                                    // 提示下班
                                    Function.toast(AboutActivity.this, "非上班时间，请给问题咨询客服留言！");
                                }
                            }
                        }
                    }
                });

                serviceBox.addView(itemView);
            }
        }

        // Runs whether or not contacts exist, so in contact mode the company label is always
        // tappable and opens about mode.
        TextView companyView = (TextView) findViewById(R.id.company);
        companyView.setVisibility(View.VISIBLE);
        companyView.setOnClickListener(this);
    }

    /**
     * The dialog view and the dialog itself are created on first use and reused for every later
     * call.
     */
    private View masterView;
    private AlertDialog masterDialog;
    /**
     * Shows the contact dialog for one row. "tips" gives an off-duty notice with a single confirm
     * button that opens in-app chat; any other type shows the UID and QQ with both the QQ and
     * in-app buttons.
     */
    private void showMasterDialog(String type, final int position) {
        // These are captured per call, and the button listeners are set again on each call, so the
        // reused dialog always acts on the current row.
        final String serviceID = serviceData.getContact().get(position).getNumber();
        final String serviceQQ = serviceData.getContact().get(position).getQq();

        // On first use, builds the dialog as non-cancelable, so only the close, QQ or app buttons
        // dismiss it.
        if (masterDialog == null) {
            masterView = View.inflate(this, R.layout.dialog_master, null);
            ((ImageView) masterView.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    masterDialog.dismiss();
                }
            });
            masterDialog = new AlertDialog.Builder(AboutActivity.this)
                    .setView(masterView).setCancelable(false).create();
        }

        TextView qqBtn = (TextView) masterView.findViewById(R.id.qqBtn);
        TextView appBtn = (TextView) masterView.findViewById(R.id.appBtn);
        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either the full QQ app or the lite package counts as installed.
                if (Tools.getAppByPackageName(AboutActivity.this, "com.tencent.mobileqq") != null ||
                        Tools.getAppByPackageName(AboutActivity.this, "com.tencent.qqlite") != null) {
                    if (serviceQQ != null && !serviceQQ.isEmpty()) {
                        // 拉起QQ客户端
                        String qqUri = "mqqwpa://im/chat?chat_type=wpa&uin=" + serviceQQ;
                        Intent qqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUri));

                        // Launches only if some app resolves the chat URI; the dialog is dismissed
                        // in every case.
                        if (Tools.isValidIntent(AboutActivity.this, qqIntent))
                            startActivity(qqIntent);
                    } else {
                        Toast.makeText(AboutActivity.this, "对方没有完善QQ信息！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AboutActivity.this, "没有安装手机QQ!", Toast.LENGTH_SHORT).show();
                }

                masterDialog.dismiss();
            }
        });
        appBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(AboutActivity.this, "右上角，点击联系我", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                Intent intent = new Intent(AboutActivity.this, UserShopActivity.class);
                intent.putExtra("mode", "service");
                intent.putExtra("touid", serviceID);
                startActivity(intent);

                masterDialog.dismiss();
            }
        });

        ImageView avatarView = (ImageView) masterView.findViewById(R.id.avatar);
        TextView usernameView = (TextView) masterView.findViewById(R.id.username);
        TextView qqNumberView = (TextView) masterView.findViewById(R.id.qqNumber);

        // The avatar is requested even in tips mode, where the view is hidden just below.
        String masterAvatarURL = "http://server.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + serviceID;
        Picasso.with(AboutActivity.this).load(masterAvatarURL).placeholder(R.drawable.empty_avatar).into(avatarView);

        if (type.equals("tips")) {
            // 非工作时间
            avatarView.setVisibility(View.GONE);
            qqBtn.setVisibility(View.GONE);
            appBtn.setText("确 认");

            usernameView.setText("现在是非工作时间，有事儿请留言，等待客服上线后回复！");
            // The service time text is rendered as HTML.
            qqNumberView.setText(Html.fromHtml(serviceData.getTime()));
        } else {
            // Visibility and labels are reset on each call, because a tips call earlier may have
            // hidden them on the shared view.
            avatarView.setVisibility(View.VISIBLE);
            qqBtn.setVisibility(View.VISIBLE);
            appBtn.setText("APP内联系");

            usernameView.setText("UID：" + serviceID);
            if (serviceQQ != null && !serviceQQ.isEmpty()) {
                qqNumberView.setText("Q Q：" + serviceQQ);
            } else {
                qqNumberView.setText("Q Q：未提供");
            }
        }

        Dialog.dialogShowStyle(this, masterDialog);
    }

    /**
     * Left-pads the parsed number with zeros to five digits: "7" becomes "00007", "123" becomes
     * "00123", and five or more digits are returned unchanged. Leading zeros in the input are
     * dropped by parsing first, so "007" also becomes "00007". Non-numeric or null input throws
     * NumberFormatException.
     */
    private String getFormatUid(String touid) {
        int uid = Integer.valueOf(touid);
        if (uid < 10) {
            return "0000" + uid;
        } else if (uid < 100) {
            return "000" + uid;
        } else if (uid < 1000) {
            return "00" + uid;
        } else if (uid < 10000) {
            return "0" + uid;
        }
        return String.valueOf(uid);
    }

    @Override
    public void onClick(View v) {
        // Only the company label is handled; it opens a new instance of this activity in about
        // mode.
        switch (v.getId()) {
            case R.id.company:
                // 关于我们
                Intent intent = new Intent(this, AboutActivity.class);
                intent.putExtra("mode", "about");
                startActivity(intent);
                break;
        }
    }
}
