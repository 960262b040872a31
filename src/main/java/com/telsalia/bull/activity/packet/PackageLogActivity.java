/*
 * Shows the details of one red packet. On create it builds the toolbar, adds a non-selectable
 * header to the ListView and attaches an empty PackageLogAdapter, then posts the page number and
 * the intent's pid to the logs endpoint. A successful response is parsed with fastjson into
 * PackageLogData, which either replaces logData or has its log entries appended. It then fills the
 * header and refreshes the adapter; a failed request only refreshes the list and shows a toast.
 * When the activity finishes with a "tid" extra present, it opens TaskViewActivity for that task
 * first.
 */
package com.telsalia.bull.activity.packet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 红包详情
 */
public class PackageLogActivity extends AppCompatActivity {

    /**
     * Inflated once in onCreate; setHeaderData looks up its child views again on every refresh.
     */
    private View headerView;
    private PackageLogAdapter logAdapter;
    /**
     * Stays null until the first successful parse, and while it is null setHeaderData and
     * setAdapter do nothing.
     */
    private PackageLogData logData;//红包领取记录数据
    private int page = 1;//页码
    private ListView logList;

    /**
     * Every call to finish passes through here. A "tid" extra starts the task view before this
     * screen closes; without one, the screen just closes.
     */
    @Override
    public void finish() {
        String tid = getIntent().getStringExtra("tid");
        if (tid != null) {
            Intent intent = new Intent(this, TaskViewActivity.class);
            intent.putExtra("tid", tid);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_log);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00d85940");
        toolbar.setTitle("红包详情");

        headerView = View.inflate(this, R.layout.list_header_package, null);
        logList = findViewById(R.id.logList);
        // Passing false makes the header non-selectable. The header is added before setAdapter, so
        // it sits above all log rows.
        logList.addHeaderView(headerView, null, false);
        // Starts with no data and a surplus of 0. Because logAdapter is set here, setAdapter later
        // takes its update branch.
        logAdapter = new PackageLogAdapter(this, null, 0);
        logList.setAdapter(logAdapter);

        getData(false);
    }

    /**
     * loadMore decides whether the response replaces logData or is appended to it. On failure the
     * page number is wound back only in append mode.
     */
    private void getData(final boolean loadMore) {
        final String pid = getIntent().getStringExtra("pid");
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pid", pid);

        NetUtils.post("http://app.example/plugin.php?id=yz_clock:package&ac=logs&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String response) {

            }

            @Override
            public void onFailure(int code) {
                if (loadMore) page--;//加载失败，恢复页码
                setAdapter(loadMore);
                Toast.makeText(PackageLogActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                PackageLogData packageLogData = JSON.parseObject(response, PackageLogData.class);
                // If parsing yields null, logData keeps its previous value, but the header and
                // list are still refreshed from it.
                if (packageLogData != null) {
                    Log.d("tag", "onSuccess: 1");
                    if (loadMore) {
                        // Appending needs a previous successful load, because it adds into the
                        // existing logData's list.
                        logData.getLog().addAll(packageLogData.getLog());
                    } else {
                        Log.d("tag", "onSuccess: 2");
                        logData = packageLogData;
                    }
                }
                // The header is rebuilt on every success, including appends, so it reflects the
                // latest response.
                setHeaderData();
                setAdapter(loadMore);
            }
        });
    }

    /**
     * 结果数据放入ListView的头
     */
    private void setHeaderData() {
        if (logData != null) {
            ImageView userAvatar = headerView.findViewById(R.id.userAvatar);
            TextView username = headerView.findViewById(R.id.username);
            LinearLayout incomeBox = headerView.findViewById(R.id.incomeBox);
            TextView myIncome = headerView.findViewById(R.id.myIncome);
            TextView saveMoney = headerView.findViewById(R.id.saveMoney);
            TextView robbedNum = headerView.findViewById(R.id.robbedNum);

            Picasso.with(this).load("http://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + logData.getUid()).into(userAvatar);
            username.setText(logData.getUsername());

            incomeBox.setVisibility(View.VISIBLE);
            // A myIncome of "0" shows the packet's total money and hides the deposit note; any
            // other value shows that income and names the coinCashName account. equals needs
            // myIncome to be non-null.
            if (logData.getMyIncome().equals("0")) {
                myIncome.setText(logData.getMoney());
                saveMoney.setVisibility(View.GONE);
            } else {
                saveMoney.setVisibility(View.VISIBLE);
                myIncome.setText(logData.getMyIncome());
                saveMoney.setText("已存入" + logData.getCoinCashName() + "，可直接提现");
            }
            if (logData.getMode() != null && logData.getMode().equals("GM")) {
                robbedNum.setPadding(Function.dpToPx(this, 26), 0, 0, Function.dpToPx(this, 8));
                robbedNum.setText("红包领取步骤：");
                LinearLayout stepBox = headerView.findViewById(R.id.stepBox);
                // The step box is emptied first so that repeated header refreshes do not stack
                // duplicate steps.
                stepBox.removeAllViews();
                for (int i = 0; i < logData.getStep().size(); i++) {
                    View view = View.inflate(this, R.layout.item_activity_packet_step, null);
                    TextView step = view.findViewById(R.id.step);
                    TextView title = view.findViewById(R.id.title);
                    ImageView image = view.findViewById(R.id.image);
                    // Step labels count from 1, so i = 0 shows "第 1 步".
                    step.setText("第 " + (i + 1) + " 步");
                    title.setText(logData.getStep().get(i).getTitle());
                    Picasso.with(this).load("http://app.example/" + logData.getStep().get(i).getImage()).into(image);
                    // finalI gives the listener a fixed index. The step is read from logData when
                    // the image is tapped, and its URL is opened with ACTION_VIEW.
                    final int finalI = i;
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse(logData.getStep().get(finalI).getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                    stepBox.addView(view);
                }
            } else {
                // Total = robbed + surplus. For example, 3 robbed with 2 left shows "领取3/5个", and
                // 5 robbed with 0 left shows "5个红包 已被抢光".
                int allNum = logData.getRobbedNum() + logData.getSurplusNum();
                if (logData.getSurplusNum() == 0) {
                    robbedNum.setText(allNum + "个红包 已被抢光");
                } else {
                    robbedNum.setText("领取" + logData.getRobbedNum() + "/" + allNum + "个");
                }
            }
        }
    }

    /**
     * The adapter receives logData's own list, so entries appended in onSuccess show up when
     * updateAdapter triggers the redraw.
     */
    private void setAdapter(boolean loadMore) {
        if (logData != null) {
            if (logAdapter == null) {
                logAdapter = new PackageLogAdapter(this, logData.getLog(), logData.getSurplusNum());
                logList.setAdapter(logAdapter);
            } else {
                Log.d("tag", "onSuccess: 3");
                logAdapter.updateAdapter(logData.getLog(), logData.getSurplusNum());
            }
        }
    }
}
