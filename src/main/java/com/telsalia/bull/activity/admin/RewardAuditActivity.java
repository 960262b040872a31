/*
 * Shows a reward review screen with a styled status bar and a white-style toolbar titled 奖励审核; it
 * loads no data and does nothing else.
 */
package com.telsalia.bull.activity.admin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.view.CommonToolbar;

/*
 * 奖励审核：功能暂未开通，只显示提示
 * */
public class RewardAuditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_audit);
        // The status bar takes the app style color and the navigation bar is white, and
        // fitsSystemWindows keeps the layout clear of the system bars.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.appStyleColor)
                .navigationBarColor(R.color.whiteColor)
                .init();

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("奖励审核");
    }
}
