/*
 * Lets the user create a chat group from a name and an introduction, as a page inside
 * GroupListActivity. getRuleData fetches the creation rule when the activity is created and after
 * each successful creation; until a rule is stored, the create button only refetches.
 * attemptCreateGroup validates both fields, and showConfirmDialog states whether this group is
 * free or what it costs. The dialog's confirm button calls createGroupAction, which on success
 * refreshes the rule and switches the host to its "my groups" page.
 */
package com.telsalia.bull.activity.chat;

import com.telsalia.bull.activity.chatgroup.GroupListActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.bean.ResponseBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建群
 */
public class GroupCreateFragment extends Fragment {
    private Context mContext;
    private EditText title;
    private EditText text;
    private TextView createTips;
    private TextView btnCreate;
    private View confirmView;
    private AlertDialog confirmDialog;

    /**
     * Parsed rule reply. Code "0" selects the free-group wording; any other code selects the paid
     * wording, with msg as the amount.
     */
    private ResponseBean rule;

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_group_create, null);

        title = (EditText) view.findViewById(R.id.title);
        text = (EditText) view.findViewById(R.id.text);
        createTips = (TextView) view.findViewById(R.id.createTips);
        btnCreate = (TextView) view.findViewById(R.id.btnCreate);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until getRuleData has stored a rule, a tap only toasts and retries the fetch, so
                // the dialog never reads a null rule.
                if (rule != null) {
                    attemptCreateGroup();
                } else {
                    Function.toast(mContext, "正在获取创群资格，请稍后...");
                    getRuleData();
                }
            }
        });

        getRuleData();
    }

    private void setAdLimit(String str) {
    }

    private void getRuleData() {
        final Map<String, String> params = new HashMap<>();
        params.put("ac", "rule");
        NetUtils.post("http://web.host.example/plugin.php?id=yz_base:apigroup&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int state) {
                NetError.showError(mContext, state);
            }

            @Override
            public void onSuccess(String response) {
                // Any parsed reply is kept whatever its code, and a failed request leaves the
                // previous value, which is null on first load. Flag HTML from the server replaces
                // the tips text, with a built-in HTML default when it is absent.
                rule = JSON.parseObject(response, ResponseBean.class);
                if (rule != null) {
                    if (rule.getCode().equals("0")) {
                        Function.toast(mContext, "您可以免费创建一个群！");
                    }
                    if (rule.getData().getFlag() != null) {
                        createTips.setText(Html.fromHtml(rule.getData().getFlag()));
                    } else {
                        createTips.setText(Html.fromHtml("1，建群价格，100元每群<br><br>2，每人可以免费创建一个群"));
                    }
                }
            }
        });
    }

    private void showConfirmDialog() {
        // The dialog and its view are built once and reused, and only the negative listener is set
        // here. The message and positive listener are refreshed on every show so they follow the
        // latest rule.
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negativeButton = (TextView) confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }

        TextView content = (TextView) confirmView.findViewById(R.id.dialogContent);
        TextView positiveButton = (TextView) confirmView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroupAction();
            }
        });

        // For example, code "0" shows the free wording, while code "1" with msg "100" shows the
        // paid wording ending in 100元.
        if (rule.getCode().equals("0")) {
            content.setText(Html.fromHtml("您有一个免费建群名额<br><br>本次建群免费"));
        } else {
            content.setText(Html.fromHtml("您的免费建群名额已用完<br><br>本次建群需支付" + rule.getMsg() + "元"));
        }

        Dialog.dialogShowStyle(mContext, confirmDialog);
    }

    private void attemptCreateGroup() {
        title.setError(null);
        text.setError(null);

        boolean cancel = false;
        View focusView = null;

        // The text field is checked before the title, so when both are empty both get errors but
        // focus lands on the title, the later assignment.
        if (TextUtils.isEmpty(text.getText().toString())) {
            text.setError("群介绍不能为空");
            focusView = text;
            cancel = true;
        }

        if (TextUtils.isEmpty(title.getText().toString())) {
            title.setError("群名称不能为空");
            focusView = title;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            showConfirmDialog();
        }
    }

    /**
     * Sends ac=create, with the title as tname and the introduction as intro, to the same endpoint
     * that getRuleData uses.
     */
    private void createGroupAction() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "create");
        params.put("tname", title.getText().toString());
        params.put("intro", text.getText().toString());

        NetUtils.post("http://web.host.example/plugin.php?id=yz_base:apigroup&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int state) {
                NetError.showError(mContext, state);
            }

            @Override
            public void onSuccess(String response) {
                MessageEntity data = JSON.parseObject(response, MessageEntity.class);
                if (data != null) {
                    // A messageval of "login" opens the login screen and keeps the dialog open,
                    // and unrecognised values go to NetError.showMsg. On success, the rule refetch
                    // updates the price for the next group; the cast requires the host to be a
                    // GroupListActivity, whose page 2 is then refreshed.
                    if (data.getMessageval().equals("login")) {
                        Jump.login(mContext);
                    } else if (data.getMessageval().equals("success")) {
                        Function.toast(mContext, "创建成功！");
                        getRuleData(); // 下一次建群的收费
                        if (data.getMessagestr() != null && !data.getMessagestr().isEmpty()) {
                            setAdLimit(data.getMessagestr());
                        }

                        ((GroupListActivity)mContext).toPage(2, true);
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    } else {
                        NetError.showMsg(mContext, data.getMessageval(), data.getMessagestr());
                    }
                }
            }
        });
    }
}
