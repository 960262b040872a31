/*
 * Redeem-code screen: a text field and confirm button send a code to the redeem endpoint, and a
 * paged, refreshable list below shows the member's own codes. Without a logged-in member holding a
 * token, the screen opens login and finishes before any view is wired. A successful redemption
 * clears the field and reloads page 1, so the list is fetched again with the server's current
 * statuses. Refresh, load-more and redemption all share page and cardData through getCardData and
 * setAdapter.
 */
package com.telsalia.bull.activity.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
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
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VIP 卡：输入兑换码兑换会员（member/redeemCode/use），下方是我的兑换码（member/redeemCode/userPageList）。
 * 点一张未使用的兑换码把它填入输入框。
 */
public class VipCardActivity extends AppCompatActivity {

    private EditText code;
    private ListView cardList;
    private SwipeRefreshView swipeRefresh;
    private CardAdapter cardAdapter;
    private List<CardData.CardBean> cardData;
    /**
     * The page for the code list starts at 1. It is reset to 1 on refresh and after a redemption,
     * and moved back by one when a later page is empty.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_card);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("VIP卡兑换");

        MemberData.MemberBean memberData = Function.getMemberData(this);
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(this);
            // The screen finishes right after starting login so it does not stay open without a
            // member, and the return skips all view setup.
            finish();
            return;
        }

        code = findViewById(R.id.code);
        TextView btnUse = findViewById(R.id.btnConfirm);
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A previous error is cleared first so a stale message does not linger once a code
                // is entered.
                code.setError(null);
                String text = code.getText().toString().trim();
                if (text.isEmpty()) {
                    code.setError("兑换码不能为空");
                    code.requestFocus();
                } else {
                    useCode(text);
                }
            }
        });

        cardList = findViewById(R.id.cardList);
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CardData.CardBean card = cardData.get(position);
                // Only status "1" codes are copied into the field; tapping any other status just
                // shows a toast.
                if ("1".equals(card.getStatus())) {
                    code.setText(card.getRedeem_code());
                } else {
                    Dialog.toast(VipCardActivity.this, "该兑换码已使用");
                }
            }
        });
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getCardData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getCardData();
            }
        });

        getCardData();
    }

    // 兑换
    private void useCode(String redeemCode) {
        Map<String, String> params = new HashMap<>();
        params.put("redeem_code", redeemCode);
        NetUtils.post("http://api.service.example/member/redeemCode/use", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int status) {
                NetError.showError(VipCardActivity.this, status);
            }

            @Override
            public void onSuccess(String result) {
                MsgResult msg = JSON.parseObject(result, MsgResult.class);
                // The MsgResult code is a boxed value here, so it is checked for null before being
                // compared with 200. A null code is passed to the error display as 0.
                if (msg != null && msg.getCode() != null && msg.getCode() == 200) {
                    Dialog.toast(VipCardActivity.this, msg.getMsg());
                    code.setText("");
                    // Reloading from page 1 makes setAdapter replace the rows rather than append,
                    // so the updated statuses show.
                    page = 1;
                    getCardData();
                } else if (msg != null) {
                    NetError.showError(VipCardActivity.this, msg.getCode() == null ? 0 : msg.getCode(), msg.getMsg());
                }
            }
        });
    }

    // 我的兑换码
    private void getCardData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        NetUtils.post("http://api.service.example/member/redeemCode/userPageList", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int status) {
                NetError.showError(VipCardActivity.this, status);
                // setAdapter(null) on failure stops the indicator and, on page 1, empties the
                // list.
                setAdapter(null);
            }

            @Override
            public void onSuccess(String result) {
                CardData data = JSON.parseObject(result, CardData.class);
                // The CardData code is a plain int, so a response without a code leaves it at 0
                // and counts as failure.
                if (data != null && data.getCode() == 200) {
                    setAdapter(data.getData());
                } else {
                    if (data != null) {
                        NetError.showError(VipCardActivity.this, data.getCode(), data.getMsg());
                    }
                    setAdapter(null);
                }
            }
        });
    }

    /**
     * The first response builds the adapter, page-1 responses replace the rows, and later pages
     * append. An empty or failed later page marks the end and moves page back by one, so if page 4
     * is empty, page returns to 3.
     */
    private void setAdapter(List<CardData.CardBean> list) {
        if (cardAdapter == null) {
            cardData = list;
            cardAdapter = new CardAdapter(this, cardData);
            cardList.setAdapter(cardAdapter);
        } else if (page == 1) {
            swipeRefresh.setRefreshing(false);
            cardData = list;
            cardAdapter.updateAdapter(cardData);
        } else {
            swipeRefresh.setLoading(false);
            if (list != null && list.size() > 0) {
                cardData.addAll(list);
                cardAdapter.updateAdapter(cardData);
            } else {
                swipeRefresh.setLoadEnd();
                page--;
            }
        }
        // The empty state is recomputed after every response, including failures.
        swipeRefresh.setEmpty(cardData == null || cardData.size() == 0);
    }

    /**
     * Adapter over the member's codes. It looks up the four text views on every bind instead of
     * caching them.
     */
    private static class CardAdapter extends BaseAdapter {

        private final Context mContext;
        private List<CardData.CardBean> cards = new ArrayList<>();

        CardAdapter(Context context, List<CardData.CardBean> data) {
            mContext = context;
            if (data != null) cards = data;
        }

        void updateAdapter(List<CardData.CardBean> data) {
            // A null list is swapped for a new empty one rather than clearing the old list, so the
            // caller's list is left as it was.
            cards = data == null ? new ArrayList<CardData.CardBean>() : data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            // Items come straight from the list by position, and the id is the position itself.
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The row is inflated with no parent, so the inflater does not apply the row
                // root's layout params.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vip_card, null);
            }
            TextView title = convertView.findViewById(R.id.title);
            TextView cardCode = convertView.findViewById(R.id.code);
            TextView status = convertView.findViewById(R.id.status);
            TextView time = convertView.findViewById(R.id.time);

            CardData.CardBean card = cards.get(position);
            title.setText(card.getTitle());
            cardCode.setText(card.getRedeem_code());
            // Any status other than "1", including null, is shown as used.
            status.setText("1".equals(card.getStatus()) ? "未使用" : "已使用");
            // A null time is shown as empty text.
            time.setText(card.getCreate_time() == null ? "" : card.getCreate_time());
            return convertView;
        }
    }

    /**
     * member/redeemCode/userPageList 的答复 {code, msg, data:[{redeem_code, title, status, create_time}]}
     */
    public static class CardData {
        private int code;
        private String msg;
        private List<CardBean> data;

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

        public List<CardBean> getData() {
            return data;
        }

        public void setData(List<CardBean> data) {
            this.data = data;
        }

        public static class CardBean {
            /**
             * This is the value copied into the input field on tap when unused, and then sent as
             * redeem_code.
             */
            private String redeem_code;
            private String title; // 卡名，如 "月卡VIP"
            private String status; // 1 未使用，2 已使用
            private String create_time;

            public String getRedeem_code() {
                return redeem_code;
            }

            public void setRedeem_code(String redeem_code) {
                this.redeem_code = redeem_code;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }
        }
    }
}
