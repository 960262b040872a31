/*
 * Hosts three pager tabs for the signed-in member: shops they follow, their fans, and recommended
 * shops. The first two tabs are ShopFollowFragment instances in different modes. The toolbar menu
 * opens a dialog that offers paid promotion of the member's shop, and confirming it calls the
 * promotion endpoint through toTopAction. A success reply reloads the recommended-shops tab and
 * closes the dialog; a login reply sends the user to sign in.
 */
package com.telsalia.bull.activity.shop;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopListActivity extends AppCompatActivity {
    /**
     * The order of pages here must match the order of the titles list given to the indicator.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    /**
     * Kept as a field so that a successful promotion can ask this tab to reload its shops.
     */
    private ShopListFragment shopListFragment;
    private AlertDialog topDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);

        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("我的关注");
        toolbar.setMenuText("推 荐");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int itemId) {
                showTopDialog();
            }
        });

        UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfile();
        // Without a stored profile, both follow tabs query uid "0".
        String uid = "0";
        if(userProfileData != null){
            uid = userProfileData.getVariables().getMember_uid();
        }
        shopListFragment = new ShopListFragment();
        ShopFollowFragment followFragment = ShopFollowFragment.newInstance("follow", uid);
        ShopTaskFragment.newInstance("all");
        ShopFollowFragment fansFragment = ShopFollowFragment.newInstance("fans", uid);

        mFragments.add(followFragment);//我的关注
        mFragments.add(fansFragment);//我的粉丝
        mFragments.add(shopListFragment);//推荐商家

        ViewPager viewPager = findViewById(R.id.shopListPager);
        AddFragmentAdapter fragmentAdapter = new AddFragmentAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(fragmentAdapter);

        List<String> titles = Arrays.asList("关注商家", "我的粉丝", "推荐商家");
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(titles);
        // Starts on the first tab, the followed-shops list.
        indicator.setViewPager(viewPager, 0);
    }

    private void showTopDialog(){
        // The dialog is built once and then reused; the button listeners reach it through the
        // field, which is assigned before either button can be clicked.
        if(topDialog == null){
            View view = View.inflate(this, R.layout.dialog_task_manage, null);

            TextView negativeButton = view.findViewById(R.id.negativeButton);
            TextView positiveButton = view.findViewById(R.id.positiveButton);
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

            EditText auditReason = view.findViewById(R.id.auditReason);
            // The shared layout has a reason field that this dialog does not use, so it is hidden.
            auditReason.setVisibility(View.GONE);

            TextView dialogTitle = view.findViewById(R.id.dialogTitle);
            dialogTitle.setGravity(Gravity.CENTER);
            dialogTitle.setTextColor(Color.parseColor("#13334d"));
            dialogTitle.setText("店铺推荐");

            TextView auditTips = view.findViewById(R.id.auditTips);
            auditTips.setText("推荐价格：10元 / 1次。\n\n推荐之后，显示在推荐商家大厅。\n\n引起用户关注，从而获得粉丝。粉丝越多，发布的任务曝光率越大。");

            LinearLayout actionBox = view.findViewById(R.id.actionBox);
            actionBox.setGravity(Gravity.CENTER);

            // Not cancelable, so only the negative button or a successful promotion closes it.
            topDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        Dialog.dialogShowStyle(this, topDialog);
    }

    private void toTopAction() {
        String url = "http://api.example/plugin.php?id=yz_user:user&ac=top&mobile=2";
        NetUtils.get(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int errorCode) {
                NetError.showError(ShopListActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String messageinfo) {
                MessageEntity message = JSON.parseObject(messageinfo, MessageEntity.class);
                // messageval decides the outcome: "login" routes to sign-in, "success" reloads the
                // recommended list and closes the dialog.
                if (message.getMessageval().equals("login")) {
                    Jump.login(ShopListActivity.this);

                } else {
                    if(message.getMessageval().equals("success")) {
                        shopListFragment.getShopData();
                        topDialog.dismiss();
                    }
                    // Shown for success and for every other non-login reply, so any other reply
                    // leaves the dialog open behind the server's message.
                    Function.toast(ShopListActivity.this, message.getMessagestr());
                }
            }

            @Override
            public void onBefore(String messageinfo) {}
        });
    }
}
