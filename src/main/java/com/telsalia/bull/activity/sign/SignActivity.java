/*
 * Shows the user's daily sign-in state and lets them sign in once per day. onCreate sends
 * logged-out users to login and closes; otherwise it wires the button and calls getSignData. Its
 * reply fills signData, and setSignView then draws the streak, reward text, button style and month
 * grid. The button checks signData before acting, and a successful doSign calls getSignData again
 * so the screen is redrawn from the server's new state. DayAdapter builds the calendar from the
 * current date: seven weekday headers, blanks before the 1st, then each day, with signed days
 * filled and today's number tinted.
 */
package com.telsalia.bull.activity.sign;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 每日签到：本月签到日历、连续签到天数，今天未签到时可签到。
 * member/user/getSignDay 取签到信息，member/user/signDay 签到。
 */
public class SignActivity extends AppCompatActivity {

    private TextView signDays, signTips, signAction;
    private GridView signGrid;
    /**
     * Null until the first successful fetch; the click handler reads null as still loading.
     */
    private SignData.DataBean signData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("每日签到");

        MemberData.MemberBean memberData = Function.getMemberData(this);
        // A member without a token counts as logged out. The return stops setup, so no views are
        // bound and no request is sent.
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(this);
            finish();
            return;
        }

        signDays = findViewById(R.id.signDays);
        signTips = findViewById(R.id.signTips);
        signGrid = findViewById(R.id.signGrid);
        signAction = findViewById(R.id.signAction);
        signAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signData == null) {
                    Dialog.toast(SignActivity.this, "数据请求中...");
                } else if ("1".equals(signData.getIs_sign())) {
                    Dialog.toast(SignActivity.this, "今日已签到！");
                } else {
                    doSign();
                }
            }
        });

        getSignData();
    }

    // 签到信息
    private void getSignData() {
        NetUtils.post("http://api.service.example/member/user/getSignDay", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int status) {
                // A failure leaves signData unchanged, so a screen that never loaded keeps
                // answering taps with the loading toast.
                NetError.showError(SignActivity.this, status);
            }

            @Override
            public void onSuccess(String result) {
                SignData data = JSON.parseObject(result, SignData.class);
                // A reply with code 200 but no data is dropped without a message.
                if (data != null && data.getCode() == 200 && data.getData() != null) {
                    signData = data.getData();
                    setSignView();
                } else if (data != null) {
                    NetError.showError(SignActivity.this, data.getCode(), data.getMsg());
                }
            }
        });
    }

    private void setSignView() {
        // continuity_day is an int, so an absent value prints as 0.
        signDays.setText("已连续签到 " + signData.getContinuity_day() + " 天");
        signTips.setText(signData.getReward() == null ? "" : signData.getReward());
        if ("1".equals(signData.getIs_sign())) {
            signAction.setText("今日已签到");
            signAction.setBackgroundResource(R.drawable.grayer_radius20);
        } else {
            signAction.setText("立即签到");
            signAction.setBackgroundResource(R.drawable.red_radius20);
        }
        // A new adapter each time rebuilds the grid from the current date and the latest sign
        // list.
        signGrid.setAdapter(new DayAdapter(this, signData.getSign_list()));
    }

    // 签到
    private void doSign() {
        NetUtils.post("http://api.service.example/member/user/signDay", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int status) {
                NetError.showError(SignActivity.this, status);
            }

            @Override
            public void onSuccess(String result) {
                MsgResult msg = JSON.parseObject(result, MsgResult.class);
                // getCode is boxed here, so null is ruled out before the comparison with 200 to
                // avoid unboxing a null.
                if (msg != null && msg.getCode() != null && msg.getCode() == 200) {
                    Dialog.toast(SignActivity.this, msg.getMsg());
                    // Instead of flipping fields locally, the page refetches to get the server's
                    // is_sign and streak.
                    getSignData();
                } else if (msg != null) {
                    // A null code is passed on as 0.
                    NetError.showError(SignActivity.this, msg.getCode() == null ? 0 : msg.getCode(), msg.getMsg());
                }
            }
        });
    }

    /**
     * 本月日历：前面空出一号之前的星期，签过的日子标红
     */
    private static class DayAdapter extends BaseAdapter {

        private final Context mContext;
        /**
         * Grid content in order: weekday headers in the first seven cells, then blanks, then day
         * numbers as text.
         */
        private final List<String> cells = new ArrayList<>();
        /**
         * Day numbers as unpadded decimal strings, the same form as the day cells, so contains can
         * match them.
         */
        private final Set<String> signed = new HashSet<>();
        /**
         * The day of month when the adapter was built; it does not change if the date rolls over
         * while the screen is open.
         */
        private final int today;

        DayAdapter(Context context, List<String> signList) {
            mContext = context;
            if (signList != null) {
                for (String day : signList) {
                    // 既可以是 "5" 也可以是 "2024-05-05"
                    String d = day == null ? "" : day.trim();
                    // Keeps only the part after the last '-', and parseInt then drops leading
                    // zeros: a value ending in "-05" becomes "5", and " 7 " trims to "7". Null
                    // becomes "", which, like any non-number, fails parsing and is skipped.
                    if (d.contains("-")) d = d.substring(d.lastIndexOf('-') + 1);
                    try {
                        signed.add(String.valueOf(Integer.parseInt(d)));
                    } catch (NumberFormatException e) {
                        // 无法解析的日期不标记
                    }
                }
            }
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            // Read before the calendar moves to the 1st; reading it afterwards would always give
            // 1.
            today = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so this counts the weekdays before
            // the 1st in a Sunday-first row. Example: if the 1st is a Wednesday (4), blank is 3
            // and three empty cells follow the headers.
            int blank = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            for (String week : new String[]{"日", "一", "二", "三", "四", "五", "六"}) cells.add(week);
            for (int i = 0; i < blank; i++) cells.add("");
            // Length of the current month, 28 to 31, read from the calendar already set to the
            // 1st.
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 1; i <= days; i++) cells.add(String.valueOf(i));
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            return cells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a recycled TextView is reused. Every style attribute is reset below because a
            // recycled cell may still carry an earlier cell's highlight.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            int pad = Function.dpToPx(mContext, 8);
            cell.setPadding(0, pad, 0, pad);
            cell.setGravity(Gravity.CENTER);
            String text = cells.get(position);
            cell.setText(text);
            cell.setBackgroundColor(Color.TRANSPARENT);
            cell.setTextColor(Color.parseColor("#616161"));
            // Skips the seven header cells and the blanks, so only day numbers can be highlighted.
            if (position >= 7 && !text.isEmpty()) {
                // Signed takes priority: a signed today gets the filled style, and only an
                // unsigned today gets the tinted text.
                if (signed.contains(text)) {
                    cell.setBackgroundColor(Color.parseColor("#FF5722"));
                    cell.setTextColor(Color.WHITE);
                } else if (text.equals(String.valueOf(today))) {
                    cell.setTextColor(Color.parseColor("#FF5722"));
                }
            }
            return cell;
        }
    }

    /**
     * member/user/getSignDay 的答复 {code, msg, data:{is_sign, continuity_day, reward, sign_list}}
     */
    public static class SignData {
        /**
         * A primitive int, so a missing code reads as 0 and is reported through the error path.
         */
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
            private String is_sign; // "1" 今日已签到
            private int continuity_day; // 连续签到天数
            private String reward; // 签到奖励说明
            private List<String> sign_list; // 本月已签到的日期

            public String getIs_sign() {
                return is_sign;
            }

            public void setIs_sign(String is_sign) {
                this.is_sign = is_sign;
            }

            public int getContinuity_day() {
                return continuity_day;
            }

            public void setContinuity_day(int continuity_day) {
                this.continuity_day = continuity_day;
            }

            public String getReward() {
                return reward;
            }

            public void setReward(String reward) {
                this.reward = reward;
            }

            public List<String> getSign_list() {
                return sign_list;
            }

            public void setSign_list(List<String> sign_list) {
                this.sign_list = sign_list;
            }
        }
    }
}
