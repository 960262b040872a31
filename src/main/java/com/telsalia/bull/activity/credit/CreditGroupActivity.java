/*
 * Shows the signed-in member's credit score and level, above a list of every credit level fetched
 * from the server. onCreate sets up the toolbar, whose menu opens DetailActivity with order
 * "credit", and then sends the level request. onResume refills the score and level from locally
 * stored member data every time the screen comes back, without a new request. On a 200 reply,
 * GroupAdapter gets the level list and the member's group id, and marks the row with the matching
 * id. Non-200 replies and network failures go to NetError.
 */
package com.telsalia.bull.activity.credit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的信用：当前信用分与等级，以及全部信用等级（member/common/userGroupAll）。
 */
public class CreditGroupActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before getData runs. onResume writes creditScore and groupTitle, and it
     * always comes after onCreate, so both views exist by then.
     */
    private ListView groupList;
    private TextView groupTitle, creditScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_group);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("我的信用");
        toolbar.setMenuText("积分记录");
        // The toolbar has a single menu text, so the position argument is ignored.
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                Intent intent = new Intent(CreditGroupActivity.this, DetailActivity.class);
                intent.putExtra("order", "credit");
                startActivity(intent);
            }
        });

        // These lookups must come before getData, because the reply callback uses groupList.
        groupTitle = findViewById(R.id.groupTitle);
        creditScore = findViewById(R.id.creditScore);
        groupList = findViewById(R.id.groupList);

        // The level list is fetched only once per creation. Coming back to the screen refreshes
        // the score but not the list.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 当前用户的信用分与等级
        MemberData.MemberBean memberData = Function.getMemberData(this);
        // A member counts as signed in only when both the bean and its token are non-null. A null
        // score shows "0" and a null title shows nothing. Otherwise the placeholders "--" and a
        // sign-in prompt are shown.
        if (memberData != null && memberData.getToken() != null) {
            creditScore.setText(memberData.getCredit_score() == null ? "0" : memberData.getCredit_score());
            groupTitle.setText(memberData.getGroup_title() == null ? "" : memberData.getGroup_title());
        } else {
            creditScore.setText("--");
            groupTitle.setText("登录后查看");
        }
    }

    private void getData() {
        // Posts with no parameters. onBefore does nothing, so no loading state is shown.
        NetUtils.post("http://api.service.example/member/common/userGroupAll", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(CreditGroupActivity.this, code);
            }

            @Override
            public void onSuccess(String result) {
                GroupData data = JSON.parseObject(result, GroupData.class);
                // Only code 200 fills the list. A null parse result shows nothing and leaves the
                // list as it was.
                if (data != null && data.getCode() == 200) {
                    MemberData.MemberBean memberData = Function.getMemberData(CreditGroupActivity.this);
                    // The group id is read when the reply arrives, not in onResume. Without member
                    // data, myGroup is null and no row is marked.
                    String myGroup = memberData == null ? null : memberData.getGroup_id();
                    groupList.setAdapter(new GroupAdapter(CreditGroupActivity.this, data.getData(), myGroup));
                } else if (data != null) {
                    NetError.showError(CreditGroupActivity.this, data.getCode(), data.getMsg());
                }
            }
        });
    }

    /**
     * 等级列表：名称、所需信用分、说明，当前等级标出
     */
    private static class GroupAdapter extends BaseAdapter {

        private final Context mContext;
        private final List<GroupData.GroupBean> groups;
        private final String myGroup;

        GroupAdapter(Context context, List<GroupData.GroupBean> data, String myGroup) {
            mContext = context;
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            groups = data == null ? new ArrayList<GroupData.GroupBean>() : data;
            this.myGroup = myGroup;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Row views are reused through convertView. Every field below is rewritten on each
                // call, so a recycled row keeps none of its old text or marker.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_credit_group, null);
            }
            TextView title = convertView.findViewById(R.id.groupTitle);
            TextView credit = convertView.findViewById(R.id.groupCredit);
            TextView desc = convertView.findViewById(R.id.groupDesc);
            TextView mine = convertView.findViewById(R.id.groupUp);

            GroupData.GroupBean group = groups.get(position);
            title.setText(group.getGroup_title());
            // For example, a credit_score of "500" shows as "（信用分 ≥ 500）".
            credit.setText("（信用分 ≥ " + group.getCredit_score() + "）");
            desc.setText(group.getDesc() == null ? "" : group.getDesc());
            // The marker shows only when group_id is non-null and equals myGroup. For example, "3"
            // against "3" is visible; any group against a null myGroup is hidden.
            mine.setVisibility(group.getGroup_id() != null && group.getGroup_id().equals(myGroup)
                    ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * member/common/userGroupAll 的答复 {code, msg, data:[{group_id, group_title, credit_score, desc}]}
     */
    public static class GroupData {
        /**
         * An int code defaults to 0 when the reply lacks it. getData treats that as a failure and
         * passes 0 to NetError.
         */
        private int code;
        private String msg;
        private List<GroupBean> data;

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

        public List<GroupBean> getData() {
            return data;
        }

        public void setData(List<GroupBean> data) {
            this.data = data;
        }

        public static class GroupBean {
            private String group_id;
            private String group_title;
            private String credit_score; // 达到该等级所需的信用分
            private String desc;

            public String getGroup_id() {
                return group_id;
            }

            public void setGroup_id(String group_id) {
                this.group_id = group_id;
            }

            public String getGroup_title() {
                return group_title;
            }

            public void setGroup_title(String group_title) {
                this.group_title = group_title;
            }

            public String getCredit_score() {
                return credit_score;
            }

            public void setCredit_score(String credit_score) {
                this.credit_score = credit_score;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }
    }
}
