/*
 * Fetches the list of user groups from the server, parses it into UserGroupData and shows it in a
 * ListView through UserGroupAdapter. Before building the adapter, it sets the VIP flag if the
 * cached user profile's first space entry has an avatar status other than "0". The userGroupData
 * field is shared by the network callback, which fills it, and the toolbar menu listener, which
 * needs it to build the page address for the web browser screen.
 */
package com.telsalia.bull.activity.user;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.SpaceEntity;
import com.telsalia.bull.data.UserGroupData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

public class UserGroupActivity extends AppCompatActivity {
    private UserGroupData userGroupData;
    private ListView groupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#c0873b");
        toolbar.setTitle("信誉等级", 3);
        toolbar.setMenuText("升级说明");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int itemId) {
                // userGroupData is set only in onSuccess, so it stays null while the request is
                // pending or after it fails, and the menu then shows a loading toast instead.
                if(userGroupData != null) {
                    Intent intent = new Intent(UserGroupActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", "等级说明");
                    // The browser address is the fixed host prefix joined with the detail path
                    // taken from the parsed response.
                    intent.putExtra("browserAddress", "http://app.example/" + userGroupData.getDetailUrl());
                    startActivity(intent);
                }else{
                    Toast.makeText(UserGroupActivity.this, "数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        groupList = (ListView) findViewById(R.id.groupList);
        // The request starts only after groupList is assigned, because onSuccess sets the adapter
        // on it.
        getData();
    }

    private void getData() {
        NetUtils.get("http://app.example/plugin.php?id=yz_base:index&ac=group", null, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int errorCode) {
                NetError.showError(UserGroupActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String result) {
                userGroupData = JSON.parseObject(result, UserGroupData.class);
                UserProfileData userProfile = ((MyApplication)getApplication()).getUserProfile();
                if(userProfile != null){
                    // Only the first space entry of the profile is consulted.
                    SpaceEntity spaceData = userProfile.getVariables().getSpace().get(0);
                    if(spaceData != null){
                        // Any avatar status other than "0" forces isVip to 1; when the profile or
                        // entry is null, the value parsed from the response is kept.
                        if(!spaceData.getAvatarstatus().equals("0")){
                            userGroupData.setIsVip(1);
                        }
                    }
                }
                // The adapter reads the group list, the user's group and the VIP flag once when it
                // is built, so a new adapter is created on each successful load.
                groupList.setAdapter(new UserGroupAdapter(UserGroupActivity.this, userGroupData));
            }

            @Override
            public void onBefore(String source) {
            }
        });
    }
}
