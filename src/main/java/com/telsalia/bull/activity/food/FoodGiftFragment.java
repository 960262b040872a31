/*
 * Shows the sign-in panel: a points total, today's sign state and a rules tip. onResume fetches
 * sign info when nothing has loaded yet or the last reply had is_login "2". A 200 reply stores the
 * user bean, and setData then fills the views. Tapping the action button posts a sign request; on
 * 200 it toasts the message and refetches, so the button reflects the new state.
 */
package com.telsalia.bull.activity.food;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;

public class FoodGiftFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View root;
    /**
     * Latest user bean from the sign-info reply; null until the first successful load.
     */
    private DataFoodUser.UserBean userData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated without a parent; root is kept for later lookups in onViewCreated and setData.
        root = View.inflate(getActivity(), R.layout.fragment_food_gift, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        ImageView ruleBox = root.findViewById(R.id.ruleBox);
        ruleBox.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, is_login "1" with data loaded skips the request on resume, while "2" or no
        // data triggers it again.
        if (userData == null || userData.getIs_login().equals("2")) {
            getSignData();
        }
    }

    private void getSignData(){
        NetUtils.foodPost("http://food.service-host.example/common/getSignActivityInfo", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int error_code) {
                NetError.showError(mContext,error_code);
            }

            @Override
            public void onSuccess(String response) {
                DataFoodUser user = JSON.parseObject(response, DataFoodUser.class);
                // Non-200 codes show the server message, and userData keeps its previous value.
                if (user.getCode() == 200) {
                    userData = user.getData().getUser();
                    setData();
                }else {
                    NetError.showError(mContext,user.getCode(),user.getMsg());
                }
            }
        });
    }

    private void doSignAction(){
        NetUtils.foodPost("http://food.service-host.example/userSign/activitySign", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int error_code) {
                NetError.showError(mContext,error_code);
            }

            @Override
            public void onSuccess(String response) {
                DataFoodUser user = JSON.parseObject(response,DataFoodUser.class);
                if (user.getCode() == 200) {
                    Dialog.toast(mContext,user.getMsg());
                    // Refetching redraws the star and the button from the server's new state
                    // instead of toggling them locally.
                    getSignData();
                }else {
                    NetError.showError(mContext,user.getCode(),user.getMsg());
                }
            }
        });
    }

    private void setData(){
        if (userData != null) {
            TextView integral = root.findViewById(R.id.integral);
            // The points value is set as text as it comes from the reply.
            integral.setText(userData.getIntegral());
            // 签到
            ImageView signStar = root.findViewById(R.id.signStar);
            TextView signAction = root.findViewById(R.id.signAction);
            // Only is_login "1" counts as logged in. For sign status, any value other than "1"
            // shows the signed state and removes the listener, so a second sign cannot be sent
            // from this view.
            if (userData.getIs_login().equals("1")) {
                if (userData.getIs_sign_status().equals("1")) { // 今天未签到
                    signStar.setImageResource(R.drawable.food_gift_star);
                    signAction.setBackgroundResource(R.drawable.red_radius20);
                    signAction.setText("立即签到");
                    signAction.setOnClickListener(this);
                } else {
                    signStar.setImageResource(R.drawable.food_gift_yes);
                    signAction.setBackgroundResource(R.drawable.grayer_radius20);
                    signAction.setText("已签到");
                    signAction.setOnClickListener(null);
                }
            }else {
                // When not logged in, the star image is left as it is; the button keeps its
                // listener, so a tap still sends doSignAction.
                signAction.setBackgroundResource(R.drawable.red_radius20);
                signAction.setText("未登录");
                signAction.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ruleBox:
                Dialog.showTipsDialog(mContext,"签到规则","1，连续签到不可间断，间断则从第一天开始签到；<br>2，积分越多，等级越高，返现比例也越高；<br>3，任务每天更新。",Gravity.START);
                break;
            case R.id.signAction:
                doSignAction();
                break;
        }
    }
}
