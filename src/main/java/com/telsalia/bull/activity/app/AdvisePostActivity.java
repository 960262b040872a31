package com.telsalia.bull.activity.app;

import android.os.Bundle;

/**
 * 意见反馈（应用市场“我的” → 意见反馈）。
 * 与“我的 → 问题反馈”是同一个页面：PostForumActivity 的 advise 模式
 * （文字 + 最多 3 张截图，提交到 api/report/add，report_type_id=3）。
 */
public class AdvisePostActivity extends PostForumActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // PostForumActivity 按 mode 决定页面，这里固定为反馈模式
        if (getIntent().getStringExtra("mode") == null) {
            getIntent().putExtra("mode", "advise");
        }
        super.onCreate(savedInstanceState);
    }
}
