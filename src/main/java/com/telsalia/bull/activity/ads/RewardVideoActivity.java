/*
 * Shows the reward video layout under a dark status bar and does nothing else once created.
 */
package com.telsalia.bull.activity.ads;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;

public class RewardVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        Function.setStatusBarColor(this, "#222222");
    }
}
