/*
 * Lets a signed-in user send a red packet: it loads the minimum total and the fee from the server,
 * checks the amount, count and greeting the user types, and posts them. onCreate first sends users
 * without a token to login, then wires the views and starts getSetting; attemptPost refuses to run
 * until that request has filled setting. On a successful post the activity closes with RESULT_OK,
 * returning the new packet id under "pid" and the greeting under "slogan". The mode and sessionId
 * extras it was opened with are passed through to the post unchanged.
 */
package com.telsalia.bull.activity.packet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 发红包：从账户余额里塞钱发一个拼手气红包。
 * 群聊里打开时带 mode=group 与 sessionId；发出后返回 pid（红包 ID）和 slogan（祝福语），由聊天页发出红包消息。
 * 先取 member/red/handOutSetting 的最低金额与手续费，提交到 member/red/handOut。
 */
public class PacketPostActivity extends AppCompatActivity {

    /**
     * Used both as the hint and as the greeting sent when the field is left blank, so the two
     * always match.
     */
    private static final String DEFAULT_SLOGAN = "恭喜发财，大吉大利";

    private EditText packetMoney, packetNum, packetSlogan;
    private TextView settingTips, btnPost;
    /**
     * Null until getSetting succeeds; attemptPost checks it to tell whether the limits are known.
     */
    private SettingData.DataBean setting;
    /**
     * Both come from the launching Intent and may be null; postPacket only sends the ones that are
     * set.
     */
    private String mode, sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packet_post);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("发红包");

        MemberData.MemberBean memberData = Function.getMemberData(this);
        // Without a token the page cannot post, so it opens login and finishes before any view or
        // request is set up; the return stops the rest of onCreate from running on a finishing
        // activity.
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(this);
            finish();
            return;
        }

        mode = getIntent().getStringExtra("mode");
        sessionId = getIntent().getStringExtra("sessionId");

        packetMoney = findViewById(R.id.packetMoney);
        packetNum = findViewById(R.id.packetNum);
        packetSlogan = findViewById(R.id.packetSlogan);
        packetSlogan.setHint(DEFAULT_SLOGAN);
        settingTips = findViewById(R.id.settingTips);

        btnPost = findViewById(R.id.btnPost);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptPost();
            }
        });

        // Starts the settings request last, once settingTips exists for onSuccess to write into.
        getSetting();
    }

    // 发红包的设置：最低金额、手续费
    private void getSetting() {
        NetUtils.post("http://api.service.example/member/red/handOutSetting", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int status) {
                NetError.showError(PacketPostActivity.this, status);
            }

            @Override
            public void onSuccess(String result) {
                SettingData data = JSON.parseObject(result, SettingData.class);
                // Only a 200 code with data fills setting; any other reply leaves it null, so
                // attemptPost keeps showing the loading toast.
                if (data != null && data.getCode() == 200 && data.getData() != null) {
                    setting = data.getData();
                    settingTips.setText("红包总额最低 " + setting.getLeast_money() + " 元，手续费 "
                            + setting.getTax() + "%，从账户余额中扣除");
                } else if (data != null) {
                    NetError.showError(PacketPostActivity.this, data.getCode(), data.getMsg());
                }
            }
        });
    }

    private void attemptPost() {
        // Clears old errors first, so only the check that fails this time shows a message.
        packetMoney.setError(null);
        packetNum.setError(null);
        if (setting == null) {
            Dialog.toast(this, "数据请求中...");
            return;
        }

        double money = 0;
        int num = 0;
        try {
            // Blank or non-numeric input becomes 0, which the total check below then rejects.
            money = Double.parseDouble(packetMoney.getText().toString().trim());
        } catch (NumberFormatException e) {
            money = 0;
        }
        try {
            num = Integer.parseInt(packetNum.getText().toString().trim());
        } catch (NumberFormatException e) {
            num = 0;
        }

        double least = 0;
        try {
            // A missing or unparsable minimum falls back to 0, leaving only the positive-total
            // rule in force.
            least = Double.parseDouble(setting.getLeast_money());
        } catch (Exception e) {
            least = 0;
        }

        if (money <= 0 || money < least) {
            packetMoney.setError("红包总额最低" + setting.getLeast_money() + "元");
            packetMoney.requestFocus();
        } else if (num < 1) {
            packetNum.setError("红包个数至少1个");
            packetNum.requestFocus();
        } else if (money / num < 0.01) {
            packetNum.setError("每个红包至少0.01元");
            packetNum.requestFocus();
        } else {
            String slogan = packetSlogan.getText().toString().trim();
            if (slogan.isEmpty()) slogan = DEFAULT_SLOGAN;
            // Sends the trimmed text the user typed rather than the parsed double, so the server
            // receives the amount exactly as entered; the count is sent as the parsed int.
            postPacket(packetMoney.getText().toString().trim(), String.valueOf(num), slogan);
        }
    }

    // 发出红包
    private void postPacket(String money, String num, final String slogan) {
        Map<String, String> params = new HashMap<>();
        params.put("total_money", money);
        params.put("num", num);
        params.put("title", slogan);
        if (mode != null) params.put("mode", mode);
        if (sessionId != null) params.put("session_id", sessionId);
        NetUtils.post("http://api.service.example/member/red/handOut", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // Disabled for the whole request so a second tap cannot send the same packet
                // twice; it is re-enabled on a network failure or a non-200 reply.
                btnPost.setEnabled(false);
            }

            @Override
            public void onFailure(int status) {
                btnPost.setEnabled(true);
                NetError.showError(PacketPostActivity.this, status);
            }

            @Override
            public void onSuccess(String result) {
                PostData data = JSON.parseObject(result, PostData.class);
                if (data != null && data.getCode() == 200 && data.getData() != null) {
                    Dialog.toast(PacketPostActivity.this, data.getMsg());
                    Intent intent = new Intent();
                    // The caller receives the server's red_id under the key "pid", plus the
                    // greeting as actually sent, including the default when the field was blank.
                    intent.putExtra("pid", data.getData().getRed_id());
                    intent.putExtra("slogan", slogan);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (data != null) {
                    btnPost.setEnabled(true);
                    NetError.showError(PacketPostActivity.this, data.getCode(), data.getMsg());
                }
            }
        });
    }

    /**
     * member/red/handOutSetting 的答复 {code, msg, data:{least_money, tax}}
     */
    public static class SettingData {
        private int code;
        private String msg;
        private DataBean data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public static class DataBean {
            private String least_money; // 红包总额下限（元）
            private String tax; // 手续费百分比

            public String getLeast_money() {
                return least_money;
            }

            public void setLeast_money(String least_money) {
                this.least_money = least_money;
            }

            public String getTax() {
                return tax;
            }

            public void setTax(String tax) {
                this.tax = tax;
            }
        }
    }

    /**
     * member/red/handOut 的答复 {code, msg, data:{red_id}}
     */
    public static class PostData {
        private int code;
        private String msg;
        private DataBean data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public static class DataBean {
            private String red_id;

            public String getRed_id() {
                return red_id;
            }

            public void setRed_id(String red_id) {
                this.red_id = red_id;
            }
        }
    }
}
