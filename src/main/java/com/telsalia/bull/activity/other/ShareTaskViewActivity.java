/*
 * Shows one shared task, chosen by the "aid" intent extra, as a header above a paged list of share
 * logs; the header holds the task's icon, title, remaining amount, reward and numbered detail
 * steps. getShareLog fetches a page, stores the parsed task in shareData and calls setAdapter,
 * which builds the header and adapter on its first call and afterwards only refreshes the list.
 * Both buttons need shareData to be loaded and a logged-in user. Viewing records a view in
 * addViews and opens the task, while sharing opens a dialog whose WeChat choices call showShare. A
 * completed share is reported by shareCallBack, which sets an OK result and reloads the log list.
 */
package com.telsalia.bull.activity.other;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.browse.BrowseAdapterTxt;
import com.telsalia.bull.activity.browse.BrowseData;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.ShareTaskData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.MyListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ShareTaskViewActivity extends AppCompatActivity implements View.OnClickListener {

    private MyListView logList;
    private TextView emptyView;

    private List<BrowseData.DataBean> shareLogsData;
    private BrowseAdapterTxt shareLogsAdapter;

    /**
     * Task id taken from the intent and appended to every request URL; when it is null no request
     * is made and logList is never set up.
     */
    private String aid;
    /**
     * Not assigned before the first request, so that request sends the int default of 0; refresh
     * sets it to 1, load-more increments it, and a failed load-more rolls it back.
     */
    private int page;

    /**
     * Last successfully parsed response; it stays null until the first success, and the header,
     * both buttons and every share URL read from it.
     */
    private ShareTaskData shareData;

    /**
     * Built lazily on the first share click and reused afterwards; the share listener dismisses it
     * once a share completes.
     */
    private AlertDialog shareDialog;
    /**
     * Re-read from the application on each button click, so addViews and showShare, which read its
     * member uid, depend on onClick having set it first.
     */
    private UserProfileData userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_task_view);

        TextView mTitle = (TextView) findViewById(R.id.titleName);
        mTitle.setText("任务详情");

        findViewById(R.id.goBack).setOnClickListener(this);

        TextView viewsBtn = (TextView) findViewById(R.id.viewsBtn);
        TextView shareBtn = (TextView) findViewById(R.id.shareBtn);

        viewsBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);

        Intent intent = getIntent();
        aid = intent.getStringExtra("aid");
        // The list and its refresh listener are only wired when an aid is present; otherwise only
        // a toast is shown.
        if (aid != null) {
            logList = (MyListView) findViewById(R.id.logList);
            logList.setOnRefreshListener(new MyListView.OnRefreshListener() {
                @Override
                public void setRefreshing() {
                    // Pull-to-refresh restarts at page 1, and the list is replaced rather than
                    // appended to.
                    page = 1;
                    getShareLog(false);
                }

                @Override
                public void setLoading() {
                    // Load-more asks for the next page and appends it; for example, page 2 becomes
                    // 3 before the request.
                    page++;
                    getShareLog(true);
                }
            });

            // 获取转任务信息
            getShareLog(false);
        } else {
            Toast.makeText(this, "转发任务不存在！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取转任务信息
     */
    private void getShareLog(final boolean isLoad) {
        NetUtils.onRequest(new Request.Builder().url("http://service.example/plugin.php?id=yz_share:index&ac=logs&mobile=2&aid=" + aid + "&page=" + page).build(), new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if (isLoad) {
                    // Undo the increment from setLoading so the next load-more asks for the same
                    // page again; for example, a failed request for page 3 leaves page at 2.
                    page--;
                }
                // 任务信息尚未加载时无法构建列表头
                if (shareData != null) {
                    // setAdapter still runs on error so the list's refresh or loading indicator
                    // gets closed.
                    setAdapter(isLoad);
                }
                Toast.makeText(ShareTaskViewActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String string) throws IOException {
                ShareTaskData data = JSON.parseObject(string, ShareTaskData.class);
                if (data != null) {
                    shareData = data;
                    // Logs are appended only for a load-more when both lists exist; any other
                    // case, including a load-more whose response has no log list, replaces
                    // shareLogsData with data.getLogs().
                    if (isLoad && shareLogsData != null && data.getLogs() != null) {
                        shareLogsData.addAll(data.getLogs());
                    } else {
                        shareLogsData = data.getLogs();
                    }
                    setAdapter(isLoad);
                } else {
                    // A response that fastjson parses to null is handled like a network error: the
                    // page is rolled back and the indicator is closed.
                    if (isLoad) {
                        page--;
                    }
                    if (shareData != null) {
                        setAdapter(isLoad);
                    }
                }
            }
        });
    }

    /**
     * 设置网络数据适配器
     *
     * @param isLoad 是否为加载更多
     */
    private void setAdapter(boolean isLoad) {
        // The first call builds the header from shareData, so it may only run after a successful
        // parse; the header is added as non-selectable, and this branch does not close any refresh
        // indicator.
        if (shareLogsAdapter == null) {
            View headerView = View.inflate(this, R.layout.list_header_share, null);
            logList.addHeaderView(headerView, null, false);

            emptyView = (TextView) headerView.findViewById(R.id.emptyView);

            ImageView pic = (ImageView) headerView.findViewById(R.id.sharePic);
            TextView title = (TextView) headerView.findViewById(R.id.shareTitle);

            TextView reward = (TextView) headerView.findViewById(R.id.shareReward);
            TextView price = (TextView) headerView.findViewById(R.id.sharePrice);

            LinearLayout detailLayout = (LinearLayout) headerView.findViewById(R.id.shareDetail);

            // The icon path from the server is joined to the service base URL, and a placeholder
            // shows until it loads.
            Picasso.with(this).load("http://service.example/" + shareData.getIcon())
                    .placeholder(R.drawable.empty_avatar)
                    .into(pic);
            title.setText(shareData.getTitle());
            reward.setText("剩余" + shareData.getPrice() + "元");
            // Mode "bull" prices the reward per completion and every other mode per view; getMode
            // must not return null here.
            if (shareData.getMode().equals("bull")) {
                price.setText(Html.fromHtml("转发奖励：<font color='#fc7946'>" + shareData.getReward() + "</font>元 / 完成"));
            } else {
                price.setText(Html.fromHtml("转发奖励：<font color='#fc7946'>" + shareData.getReward() + "</font>元 / 浏览"));
            }

            // Each detail entry becomes one row numbered from 1; for example, three entries give
            // rows labelled "1", "2" and "3".
            for (int position = 0; position < shareData.getDetail().size(); position++) {
                View view = View.inflate(this, R.layout.item_share_task_view, null);

                TextView iconText = (TextView) view.findViewById(R.id.detailIcon);
                iconText.setText(("" + (position + 1)));

                TextView contentText = (TextView) view.findViewById(R.id.detailText);
                contentText.setText((CharSequence) shareData.getDetail().get(position));

                detailLayout.addView(view);
            }

            shareLogsAdapter = new BrowseAdapterTxt(this, shareLogsData, "logs");
            logList.setAdapter(shareLogsAdapter);
        } else {
            // Later calls push the current list into the existing adapter and close whichever
            // indicator the request came from.
            shareLogsAdapter.updateAdapter(shareLogsData);
            if (isLoad) {
                logList.setLoadComplete();
            } else {
                logList.setRefreshComplete();
            }
        }

        // The empty notice sits inside the header, so it appears under the task info when the log
        // list is null or has no entries.
        if (shareLogsData != null && shareLogsData.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加转发阅读量
     */
    private void addViews() {
        // Records a view for this task; the response and any error are ignored, and navigation
        // below happens at once without waiting for it.
        NetUtils.onRequest(new Request.Builder().url("http://service.example/plugin.php?id=yz_share:index&ac=view&mobile=2&aid=" + aid).build(), new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {

            }

            @Override
            public void onSuccess(Call call, String string) throws IOException {

            }
        });

        // "bull" tasks open the in-app task screen with the task's url passed as the tid; other
        // modes open the web browser screen.
        if (shareData.getMode().equals("bull")) {
            Intent intent = new Intent(this, TaskViewActivity.class);
            intent.putExtra("tid", shareData.getUrl());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, WebBrowserActivity.class);
            intent.putExtra("browserType", "default");
            intent.putExtra("browserTitle", "查看任务");

            // Without a picture the raw task url is opened; otherwise the view url is opened with
            // aid and the member uid appended, which needs userInfo to have been set by onClick.
            if (shareData.getPic() == null || shareData.getPic().isEmpty()) {
                intent.putExtra("browserAddress", shareData.getUrl());
            } else {
                intent.putExtra("browserAddress", shareData.getViewUrl() + "&aid=" + aid + "&uid=" + userInfo.getVariables().getMember_uid());
            }

            startActivity(intent);
        }
    }

    /**
     * 弹出微信分享列表
     */
    private void showTaskDialog() {
        // The dialog is created once; later calls only show the same instance again.
        if (shareDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_share_task, null);

            LinearLayout weChatFriends = (LinearLayout) dialogView.findViewById(R.id.weChatFriends);
            LinearLayout weChatMoments = (LinearLayout) dialogView.findViewById(R.id.weChatMoments);
            LinearLayout QQZone = (LinearLayout) dialogView.findViewById(R.id.QQZone);
            TextView cancelLayout = (TextView) dialogView.findViewById(R.id.btnCancel);

            // The QQ zone entry is hidden, leaving the two WeChat choices and cancel.
            weChatFriends.setVisibility(View.VISIBLE);
            QQZone.setVisibility(View.GONE);

            weChatFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShare(ShareSDK.getPlatform(Wechat.NAME));
                }
            });

            weChatMoments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(WechatMoments.NAME));
                }
            });

            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                }
            });

            // The dialog is not cancelable, so it closes only through the cancel button or a
            // completed share.
            shareDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }

        Dialog.dialogShowBottom(this, shareDialog);
    }

    /**
     * 分享方法
     */
    private void showShare(Platform platName) {
        String url;
        String title;

        // For "bull" tasks the link is the view url plus aid, the task url as tid, and platform=1,
        // and the title quotes the remaining price.
        if (shareData.getMode().equals("bull")) {
            url = shareData.getViewUrl() + "&aid=" + aid + "&tid=" + shareData.getUrl() + "&platform=1";
            title = "悬赏" + shareData.getPrice() + "元，完成任务后立即微信到账！";
        } else {
            // For other modes the sign is the MD5 of aid, uid, dateline and a fixed string,
            // concatenated in that order; it is appended to the check url with aid and uid, so the
            // link carries a signature over those values.
            String uid = userInfo.getVariables().getMember_uid();
            String currTime = shareData.getDateline();
            String pre = "SIGN_SALT_PLACEHOLDER";
            String sign = Function.getMd5(aid + uid + currTime + pre);
            url = shareData.getCheckUrl() + "&aid=" + aid + "&uid=" + uid + "&sign=" + sign;
            title = shareData.getTitle();
        }

        Log.d("tag", "showShare: url" + url);

        String text = shareData.getTitle();
        Platform.ShareParams sp = new Platform.ShareParams();

        // Only the two WeChat platform names fill in the share parameters; for any other platform
        // the parameters stay empty.
        switch (platName.getName()) {
            case "Wechat":
            case "WechatMoments":
                Toast.makeText(ShareTaskViewActivity.this, "正在调用微信，请稍候...", Toast.LENGTH_SHORT).show();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(title);
                sp.setText(text);
                sp.setImageUrl("http://service.example/" + shareData.getPic());
                sp.setUrl(url);
                break;
        }

        // A new listener is set on every call and replaces the previous one; only a completed
        // share reports back to the server and closes the dialog.
        platName.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                shareCallBack();
                shareDialog.dismiss();
            }

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                Toast.makeText(ShareTaskViewActivity.this, "转发失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                Toast.makeText(ShareTaskViewActivity.this, "转发取消了", Toast.LENGTH_SHORT).show();
            }
        });

        platName.share(sp);
    }

    /**
     * 转发回调
     */
    private void shareCallBack() {
        // Tells the server a share happened; the server's message is shown whatever its value.
        NetUtils.onRequest(new Request.Builder().url("http://service.example/plugin.php?id=yz_share:index&ac=share&mobile=2&aid=" + aid).build(), new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ShareTaskViewActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String string) throws IOException {
                MessageEntity mBody = JSON.parseObject(string, MessageEntity.class);
                if (mBody != null) {
                    Toast.makeText(ShareTaskViewActivity.this, mBody.getMessagestr(), Toast.LENGTH_SHORT).show();
                    // On "success" the caller receives RESULT_OK with a result extra, and the log
                    // list is reloaded at the current page value, replacing the list.
                    if (mBody.getMessageval().equals("success")) {
                        Intent intent = new Intent(ShareTaskViewActivity.this, ShareTaskActivity.class);
                        intent.putExtra("result", "success");
                        setResult(RESULT_OK, intent);

                        getShareLog(false);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A missing profile or a member uid of "0" counts as not logged in and sends the user to
        // login; both task buttons wait until shareData has loaded.
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.viewsBtn:
                if (shareData == null) {
                    Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
                    break;
                }
                userInfo = ((MyApplication) getApplication()).getUserProfile();

                if (userInfo != null && !userInfo.getVariables().getMember_uid().equals("0")) {
                    addViews();
                } else {
                    Jump.login(this);
                }
                break;
            case R.id.shareBtn:
                if (shareData != null) {
                    userInfo = ((MyApplication) getApplication()).getUserProfile();

                    if (userInfo != null && !userInfo.getVariables().getMember_uid().equals("0")) {
                        showTaskDialog();
                    } else {
                        Jump.login(this);
                    }
                } else {
                    Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
