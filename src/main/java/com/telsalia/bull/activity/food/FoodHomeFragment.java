/*
 * Home tab with a guide-image viewer and four entry boxes in two pairs. Each pair requests a
 * referral link for a fixed rebate id and passes the returned link to ShareSDK with a
 * pair-specific id. The boxes need a tokened member from Tools.getMemberData; without one they
 * switch the host FoodActivity to its user tab. getFoodActivity posts once each time the view is
 * created.
 */
package com.telsalia.bull.activity.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.ImageEnlargeActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.ShareSDK;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.MemberData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodHomeFragment extends Fragment implements View.OnClickListener {

    /**
     * This is the hosting activity, and onClick casts it to FoodActivity, so the fragment only
     * works inside FoodActivity.
     */
    private Context mContext;
    private View root;
    private MemberData.MemberBean memberData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        root = View.inflate(getActivity(), R.layout.fragment_food_home, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        ImageView help = root.findViewById(R.id.help);
        help.setOnClickListener(this);

        LinearLayout mtBox = root.findViewById(R.id.mtBox);
        LinearLayout elmBox = root.findViewById(R.id.elmBox);
        LinearLayout mtShopBox = root.findViewById(R.id.mtShopBox);
        LinearLayout elmShopBox = root.findViewById(R.id.elmShopBox);
        mtBox.setOnClickListener(this);
        elmBox.setOnClickListener(this);
        mtShopBox.setOnClickListener(this);
        elmShopBox.setOnClickListener(this);

        getFoodActivity();
    }

    private void getFoodActivity(){
        NetUtils.post("http://task.app-backend.example/member/rebate/getTakeawayAll", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int error_code) {
                NetError.showError(mContext,error_code);
            }

            @Override
            public void onSuccess(String response) {

            }
        });
    }

    /**
     * Sends channel "2" and the given rebate id. On a 200 reply, mode chooses the target id for
     * the returned link; for example mtBox calls ("mt","1") and elmBox calls ("elm","4"). Other
     * modes do nothing on success.
     */
    private void getActivityUrl(final String mode, String rebateId){
        Map<String, String> params = new HashMap<>();
        params.put("channel", "2");
        params.put("rebate_id", rebateId);
        NetUtils.post("http://task.app-backend.example/member/rebate/getReferralLink", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // The toast appears before the request is sent, as progress feedback.
                Dialog.toast(mContext,"正在获取活动链接...");
            }

            @Override
            public void onFailure(int error_code) {
                NetError.showError(mContext,error_code);
            }

            @Override
            public void onSuccess(String response) {
                DataFoodUser user = JSON.parseObject(response,DataFoodUser.class);
                if (user.getCode() == 200) {
                    switch (mode) {
                        case "mt":
                            ShareSDK.weChatMinApp(mContext,"YOUR_MT_MINIPROGRAM_ID",user.getData().getGenerate_link_four());
                            break;
                        case "elm":
                            ShareSDK.weChatMinApp(mContext,"YOUR_ELM_MINIPROGRAM_ID",user.getData().getGenerate_link_four());
                            break;
                    }
                }else {
                    NetError.showError(mContext,user.getCode(),user.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help:
                // The eight guide images are passed as one JSON array string under the extra
                // "imgList".
                List<String> urls = new ArrayList<>();
                urls.add("http://assets.app-backend.example/app/guide/guide1.png");
                urls.add("http://assets.app-backend.example/app/guide/guide2.png");
                urls.add("http://assets.app-backend.example/app/guide/guide3.png");
                urls.add("http://assets.app-backend.example/app/guide/guide4.png");
                urls.add("http://assets.app-backend.example/app/guide/guide5.png");
                urls.add("http://assets.app-backend.example/app/guide/guide6.png");
                urls.add("http://assets.app-backend.example/app/guide/guide7.png");
                urls.add("http://assets.app-backend.example/app/guide/guide8.png");
                Intent intent = new Intent(mContext, ImageEnlargeActivity.class);
                intent.putExtra("imgList", JSON.toJSONString(urls));
                mContext.startActivity(intent);
                break;
            // Both boxes of a pair share one action.
            case R.id.mtBox:
            case R.id.mtShopBox:
                // Read on each tap, so a login made in the user tab applies without recreating
                // this fragment.
                memberData = Tools.getMemberData(mContext);
                if (memberData != null && memberData.getToken() != null) {
                    getActivityUrl("mt","1");
                }else {
                    ((FoodActivity) mContext).startFragmentUser();
                }
                break;
            case R.id.elmBox:
            case R.id.elmShopBox:
                memberData = Tools.getMemberData(mContext);
                if (memberData != null && memberData.getToken() != null) {
                    getActivityUrl("elm","4");
                }else {
                    ((FoodActivity) mContext).startFragmentUser();
                }
                break;
        }
    }
}
