/*
 * Shows a task card built from the JSON in the "taskJson" intent extra, then opens MainActivity
 * after 2.5 seconds through a delayed handler message. Tapping the task box or the bidding button
 * starts a child activity instead and clears goActivity, so the timed message no longer opens
 * MainActivity. When either child returns, onActivityResult sets the flag back and moves on to
 * MainActivity. If the extra is missing, the card is skipped and MainActivity opens at once.
 */
package com.telsalia.bull.activity.ads;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.taskdisplay.TaskBiddingActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.bean.CommonBean;
import com.telsalia.bull.view.SlantBackground;

import java.lang.ref.WeakReference;

public class SplashTaskActivity extends AppCompatActivity {
    private CommonBean task;
    /**
     * The handler holds this activity only weakly, so a pending delayed message does not keep a
     * destroyed activity reachable.
     */
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * True while the jump to MainActivity is still allowed; cleared by either button and by
     * openMainActivity, and set back in onActivityResult.
     */
    private boolean goActivity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_task);
        Function.setStatusBarColor(this, "#0cc286");
        View slantBackground = findViewById(R.id.slantBackground);
        slantBackground.setBackground(SlantBackground.builder()
                .left(61)
                .right(25)
                .topColor(ContextCompat.getColor(this, R.color.appStyleColor))
                .bottomColor(Color.parseColor("#ffffff"))
                .build());

        //任务
        LinearLayout taskBox = (LinearLayout) findViewById(R.id.taskBox);
        taskBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag before leaving turns the pending 2500 ms message into a no-op
                // while the task view is open.
                goActivity = false;
                Intent intent = new Intent(SplashTaskActivity.this, TaskViewActivity.class);
                // Without a parsed task, the task view is opened with no "tid" extra.
                if (task != null) {
                    intent.putExtra("tid", task.getTid());
                }
                // Request code 101 is matched in onActivityResult to continue to MainActivity once
                // the task view closes.
                startActivityForResult(intent, 101);
            }
        });
        //竞价
        ImageView biddingButton = (ImageView) findViewById(R.id.bidding);
        biddingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goActivity = false;
                Intent intent = new Intent(SplashTaskActivity.this, TaskBiddingActivity.class);
                // Request code 102 is handled the same way as 101 when the bidding screen closes.
                startActivityForResult(intent, 102);
            }
        });

        String taskJson = getIntent().getStringExtra("taskJson");
        if (taskJson != null) {
            task = JSON.parseObject(taskJson, CommonBean.class);
            // If parsing yields no bean, the card keeps its layout defaults but the timer below
            // still starts.
            if (task != null) {
                ImageView avatarView = (ImageView) findViewById(R.id.avatar);
                ImageView vipFlagView = (ImageView) findViewById(R.id.vipFlag);

                TextView titleView = (TextView) findViewById(R.id.title);
                TextView rewardView = (TextView) findViewById(R.id.reward);
                TextView numView = (TextView) findViewById(R.id.num);
                TextView typeView = (TextView) findViewById(R.id.type);
                TextView classNameView = (TextView) findViewById(R.id.className);

                titleView.setText(task.getTitle());
                rewardView.setText(task.getReward() + "元");
                // For example, pass 12 and num 8 render "12人已赚，剩余8个".
                numView.setText(task.getPass() + "人已赚，剩余" + task.getNum() + "个");
                typeView.setText(task.getType());
                classNameView.setText(task.getClassName());

                // A viper of null or "0" hides the flag, "1" shows vip_flag and "2" shows
                // vips_flag; any other value shows the view with the image the layout gave it.
                if (task.getViper() == null || task.getViper().equals("0")) {
                    vipFlagView.setVisibility(View.GONE);
                } else {
                    vipFlagView.setVisibility(View.VISIBLE);
                    if (task.getViper().equals("1")) {
                        vipFlagView.setImageResource(R.drawable.vip_flag);
                    } else if (task.getViper().equals("2")) {
                        vipFlagView.setImageResource(R.drawable.vips_flag);
                    }
                }
            }

            // MyHandler handles message 0 by calling openMainActivity after 2500 ms, unless a
            // button has cleared the flag by then.
            mHandler.sendEmptyMessageDelayed(0, 2500);
        } else {
            Log.d("myLogs", "SplashTaskActivity: taskJson is null!");
            openMainActivity();
        }
    }

    /**
     * The flag check and reset keep the timer and the result callback from both starting
     * MainActivity; finish removes this screen so Back does not return to it.
     */
    private void openMainActivity() {
        if (goActivity) {
            goActivity = false;
            startActivity(new Intent(SplashTaskActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored, so any return from either child continues to
        // MainActivity.
        if (requestCode == 101 || requestCode == 102) {
            // The button click cleared the flag, so without this reset openMainActivity would do
            // nothing and the user would stay here.
            goActivity = true;
            openMainActivity();
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<SplashTaskActivity> mActivity;

        private MyHandler(SplashTaskActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashTaskActivity activity = mActivity.get();
            // If the activity has already been collected, the message is dropped.
            if (activity != null) {
                if (msg.what == 0) {
                    activity.openMainActivity();
                }
            }
        }
    }
}
