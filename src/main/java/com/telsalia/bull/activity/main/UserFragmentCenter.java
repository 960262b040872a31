/*
 * Builds the user centre: a header with avatar, name, ID and VIP flag, grids of shortcut buttons,
 * a list of sponsored tasks and a platform notice. onCreateView picks one of two layouts by
 * platform and caches the header views. onViewCreated then loads the cached member and common
 * data, wires the click targets, fills the sponsored list and requests the notice. onResume
 * re-reads the member data every time the page returns, so the header follows login and logout.
 * onClick checks that same memberData field and sends logged-out users to login before any
 * shortcut acts.
 */
package com.telsalia.bull.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.AssetsActivity;
import com.telsalia.bull.activity.app.GameListActivity;
import com.telsalia.bull.activity.app.PostForumActivity;
import com.telsalia.bull.activity.app.ServiceActivity;
import com.telsalia.bull.activity.app.SettingActivity;
import com.telsalia.bull.activity.credit.CreditGroupActivity;
import com.telsalia.bull.activity.shop.FollowActivity;
import com.telsalia.bull.activity.taskdisplay.TaskBidActivity;
import com.telsalia.bull.activity.taskdisplay.TaskBidData;
import com.telsalia.bull.activity.taskexamine.ExamineAllActivity;
import com.telsalia.bull.activity.taskjoin.JoinTaskActivity;
import com.telsalia.bull.activity.taskpost.ManageTaskActivity;
import com.telsalia.bull.activity.taskrefresh.AutoRefreshActivity;
import com.telsalia.bull.activity.taskreport.TaskReportActivity;
import com.telsalia.bull.activity.user.DarkRoomActivity;
import com.telsalia.bull.activity.user.UserProfileActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.data.NoticeData;
import com.telsalia.bull.union.Platform;

import java.util.HashMap;
import java.util.List;

/**
 * 1. 账号状态，个人信息
 * 2. 快捷功能
 * 3. 任务管理
 * 4. 竞价队列
 * 5. 其他功能
 * 6. 交流反馈
 */

public class UserFragmentCenter extends Fragment implements View.OnClickListener {

    /**
     * 页面顶层的View
     */
    private View mView;

    /**
     * 页面上下文
     */
    private Context mContext;

    /**
     * 用户VIP图标
     */
    private ImageView vipFlag;

    /**
     * 用户头像控件
     */
    private ImageView userAvatar;

    /**
     * 竞价任务盒子
     */
    private LinearLayout biddingBox;

    /**
     * 指定用户名控件
     */
    private TextView realName;

    /**
     * 显示用户ID控件
     */
    private TextView uid;


    /**
     * 用户基本数据
     */
    private MemberData.MemberBean memberData;


    /**
     * 公共数据
     */
    private CommonData.DataBean commonData;

    /**
     * 生成视图
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // When the Platform.bull value equals "niubang", the alternative layout is used. Both
        // layouts must supply every id bound here, in onViewCreated and in setCenterData, because
        // the casts and listener calls use the results without null checks.
        if ("niubang".equals(Platform.bull.getValue())) {
            mView = View.inflate(mContext, R.layout.fragment_user_center_bull, null);
        } else {
            mView = View.inflate(mContext, R.layout.fragment_user_center, null);
        }

        // 控件绑定
        userAvatar = (ImageView) mView.findViewById(R.id.userAvatar);
        biddingBox = (LinearLayout) mView.findViewById(R.id.biddingBox);
        realName = (TextView) mView.findViewById(R.id.realName);
        uid = (TextView) mView.findViewById(R.id.uid);
        vipFlag = (ImageView) mView.findViewById(R.id.vipFlag);
        // The VIP flag starts hidden. Only setHeaderData, reached from onResume for a logged-in
        // user, can make it visible again.
        vipFlag.setVisibility(View.GONE);
        return mView;
    }

    /**
     * 页面显示控制，也是数据显示控制
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 获取本地用户数据、公共数据
        memberData = Function.getMemberData(mContext);
        // commonData is read only here, so the sponsored task list reflects the common data cached
        // when the view was created and is not rebuilt on resume.
        commonData = Function.getCommonData(mContext);


        // 绑定控件
        FrameLayout vipBox = (FrameLayout) mView.findViewById(R.id.vipBox);
        TextView btnSetting = (TextView) mView.findViewById(R.id.btnSetting);
        LinearLayout uidBox = (LinearLayout) mView.findViewById(R.id.uidBox);
        LinearLayout allowRight = (LinearLayout) mView.findViewById(R.id.allowRight);
        LinearLayout mineAssets = (LinearLayout) mView.findViewById(R.id.mineAssets);
        LinearLayout mineShop = (LinearLayout) mView.findViewById(R.id.mineShop);
        LinearLayout mineIntegral = (LinearLayout) mView.findViewById(R.id.mineIntegral);
        LinearLayout mineCredit = (LinearLayout) mView.findViewById(R.id.mineCredit);

        // 事件绑定
        userAvatar.setOnClickListener(this);
        vipBox.setOnClickListener(this);
        uidBox.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        allowRight.setOnClickListener(this);
        mineAssets.setOnClickListener(this);
        mineShop.setOnClickListener(this);
        mineIntegral.setOnClickListener(this);
        mineCredit.setOnClickListener(this);

        // 控制显示
        setCenterData();
        // setBiddingTask depends on commonData and biddingBox from the steps above.
        // getPlatformNotice sends a network request whose callback may open a dialog.
        setBiddingTask();
        getPlatformNotice();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume so changes made on other screens, such as logging in or editing
        // the profile, reach both the header and the login check in onClick.
        memberData = Function.getMemberData(mContext);

        // Treated as logged out when no member record is cached or it carries no token. In that
        // case the header falls back to the logo and the welcome text.
        if (memberData == null || memberData.getToken() == null) {
            uid.setVisibility(View.GONE);
            vipFlag.setVisibility(View.GONE);
            userAvatar.setImageResource(R.drawable.logo);
            realName.setText("欢迎您！");
        } else {
            setHeaderData();
            // The avatar is replaced only when a face URL is present. With an empty or null face,
            // userAvatar keeps whatever image it already shows.
            if (memberData.getFace() != null && !memberData.getFace().isEmpty()) {
                Picasso.with(mContext).load(memberData.getFace()).into(userAvatar);
            }

            // An empty or null nickname falls back to the phone number, so the name line is always
            // set for a logged-in user.
            if (memberData.getNickname() != null && !memberData.getNickname().isEmpty()) {
                realName.setText(memberData.getNickname());
            } else {
                realName.setText(memberData.getPhone());
            }

            uid.setVisibility(View.VISIBLE);
            uid.setText(memberData.getUid());
        }
    }


    // ************************************************************************************************

    private void getPlatformNotice() {
        // The notice request is sent with no parameters.
        HashMap<String, String> map = new HashMap<String, String>();
        NetUtils.post("http://task.service.example/member/common/notice", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String test) {
                final NoticeData noticeData = JSON.parseObject(test, NoticeData.class);

                // Only code 200 counts as success. Any other code is passed with the server
                // message to NetError for display.
                if (noticeData.getCode() == 200) {
                    if (noticeData.getData() != null && noticeData.getData().size() > 0) {
                        // Only the first notice in the list is considered; any others are ignored.
                        final NoticeData.DataBean notice = noticeData.getData().get(0);

                        // The notice is shown only when Function.diffSecond, applied to the
                        // current time in "yyyy-MM-dd HH:mm:ss" format and the notice end time,
                        // returns a negative value.
                        int diff = Function.diffSecond(Function.timeFormat("yyyy-MM-dd HH:mm:ss", null), notice.getEnd_time());
                        if (diff < 0) {
                            Dialog.showConfirmDialog(
                                    mContext,
                                    "公告: " + notice.getContent(),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The dialog is hidden before any browser opens. A
                                            // notice without a URL simply closes on confirm.
                                            Dialog.hideConfirmDialog();

                                            if (notice.getUrl() != null && !notice.getUrl().isEmpty()) {
                                                Jump.browser(mContext, "公告", notice.getUrl(), null);
                                            }
                                        }
                                    }
                            );
                        }
                    }
                } else {
                    // 错误
                    NetError.showError(mContext, noticeData.getCode(), noticeData.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                // Transport-level failures report only the numeric code, with no server message.
                NetError.showError(mContext, code);
            }
        });
    }

    /**
     * 竞价任务和签到广告
     */
    private void setBiddingTask() {
        // The game entry is bound and given the shared listener whether or not any sponsored tasks
        // exist.
        ImageView earnGame = mView.findViewById(R.id.earnGame);
        earnGame.setOnClickListener(this);

        if (commonData != null && commonData.getBidTask() != null) {
            final List<TaskBidData.DataBean> biddingTask = commonData.getBidTask();
            // Clearing first keeps a repeated call from stacking duplicate rows in the box.
            biddingBox.removeAllViews();

            for (int i = 0; i < biddingTask.size(); i ++) {
                // A row is built only for "footer" seats with a real task id. For example, an
                // entry with seat "footer" and task_id "0", or seat "header" with any id, is
                // skipped.
                if (
                        biddingTask.get(i).getSeat().equals("footer") &&
                        biddingTask.get(i).getTask_id() != null &&
                        !biddingTask.get(i).getTask_id().equals("0")) {
                    View box = View.inflate(mContext, R.layout.item_task_list, null);
                    // The index is copied into a final local so the click listener can capture it
                    // and open this row's task.
                    final int finalI = i;
                    box.findViewById(R.id.itemBox).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Jump.taskView(mContext, biddingTask.get(finalI).getTask_id());
                        }
                    });

                    // 绑定控件
                    TextView isRepeat = (TextView) box.findViewById(R.id.isRepeat);
                    TextView taskPass = (TextView) box.findViewById(R.id.taskPass);
                    TextView taskSurplus = (TextView) box.findViewById(R.id.taskSurplus);
                    TextView taskTitle = (TextView) box.findViewById(R.id.taskTitle);
                    TextView taskType = (TextView) box.findViewById(R.id.taskType);
                    TextView platform = (TextView) box.findViewById(R.id.platform);
                    TextView taskReward = (TextView) box.findViewById(R.id.taskReward);
                    TextView taskRewardCredit = (TextView) box.findViewById(R.id.taskRewardCredit);
                    ImageView taskRecommend = (ImageView) box.findViewById(R.id.taskRecommend);
                    ImageView userAvatar = (ImageView) box.findViewById(R.id.avatar);
                    ImageView vipFlag = (ImageView) box.findViewById(R.id.vipFlag);
                    ImageView taskPacket = (ImageView) box.findViewById(R.id.taskPacket);
                    ImageView taskBrowse = (ImageView) box.findViewById(R.id.taskBrowse);

                    // All optional badges start hidden and are turned on below only when their
                    // data qualifies.
                    isRepeat.setVisibility(View.GONE);
                    taskPass.setVisibility(View.GONE);
                    taskRewardCredit.setVisibility(View.GONE);
                    vipFlag.setVisibility(View.GONE);
                    taskPacket.setVisibility(View.GONE);
                    taskBrowse.setVisibility(View.GONE);

                    // 设置数据
                    Picasso.with(mContext).load("http://task.service.example/member/common/getFace&uid=" + biddingTask.get(i).getUid()).placeholder(R.drawable.empty_avatar).into(userAvatar);
                    taskTitle.setText(biddingTask.get(i).getTask_title());
                    taskType.setText(biddingTask.get(i).getTask_type_name());
                    platform.setText(biddingTask.get(i).getTask_platform_name());
                    // The task price is shown followed by the currency unit; the surplus line is
                    // left as laid out when the count is null.
                    taskReward.setText(biddingTask.get(i).getTask_price() + "元");

                    if (biddingTask.get(i).getTask_surplus_number() != null) {
                        taskSurplus.setText("剩余" + biddingTask.get(i).getTask_surplus_number() + "单");
                    }

                    if (biddingTask.get(i).getTask_completed_number() != null) {
                        // The completed count must be above 10 to show. "11" shows the badge with
                        // 11, while "10" leaves it hidden.
                        if (Integer.parseInt(biddingTask.get(i).getTask_completed_number()) > 10) {
                            taskPass.setVisibility(View.VISIBLE);
                            taskPass.setText("已爆" + biddingTask.get(i).getTask_completed_number() + "单");
                        }
                    }

                    if (biddingTask.get(i).getTask_is_repeat() != null) {
                        // The repeat badge shows only for the exact value "1".
                        if (biddingTask.get(i).getTask_is_repeat().equals("1")) {
                            isRepeat.setVisibility(View.VISIBLE);
                        }
                    }

                    if (biddingTask.get(i).getTask_integral() != null) {
                        // The points reward shows unless the integral is null or "0". For example,
                        // "5" shows as 5 points.
                        if (!biddingTask.get(i).getTask_integral().equals("0")) {
                            taskRewardCredit.setVisibility(View.VISIBLE);
                            taskRewardCredit.setText(biddingTask.get(i).getTask_integral() + "积分");
                        }
                    }

                    TextView battleNum = (TextView) box.findViewById(R.id.username);
                    battleNum.setText("已认证");

                    // i indexes the full list, not the filtered rows. The recommend mark therefore
                    // appears only when entry 0 itself passes the filter. If entry 0 is skipped,
                    // no row gets the mark.
                    if (i == 0) {
                        taskRecommend.setVisibility(View.VISIBLE);
                    } else {
                        taskRecommend.setVisibility(View.GONE);
                    }

                    biddingBox.addView(box);
                }
            }

            // Both branches leave the game entry visible.
            earnGame.setVisibility(View.VISIBLE);
        } else {
            earnGame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置顶部用户数据
     */
    private void setHeaderData() {
        // The VIP flag needs a level above 1. For example, level_sort "1" hides it, and "2" or "3"
        // show it.
        if (memberData != null && memberData.getLevel_sort() != null) {
            if (Integer.parseInt(memberData.getLevel_sort()) > 1) {
                vipFlag.setVisibility(View.VISIBLE);
            } else {
                vipFlag.setVisibility(View.GONE);
            }

            // Level "2" and level "3" each get their own flag image. Any other level above 1, such
            // as "4", keeps the flag visible with the image it already had.
            if (memberData.getLevel_sort().equals("2")) {
                vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (memberData.getLevel_sort().equals("3")) {
                vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }

    }

    /**
     * 设置中部快捷功能
     */
    private void setCenterData() {
        // 绑定控件
        LinearLayout manage = (LinearLayout) mView.findViewById(R.id.manage);
        LinearLayout refresh = (LinearLayout) mView.findViewById(R.id.refresh);
        LinearLayout examine = (LinearLayout) mView.findViewById(R.id.examine);
        LinearLayout bidding = (LinearLayout) mView.findViewById(R.id.bidding);

        // The ten shortcut targets bound in this method all share this fragment's onClick, which
        // tells them apart by view id.
        manage.setOnClickListener(this);
        refresh.setOnClickListener(this);
        examine.setOnClickListener(this);
        bidding.setOnClickListener(this);

        LinearLayout myTask = (LinearLayout) mView.findViewById(R.id.myTask);
        LinearLayout follow = (LinearLayout) mView.findViewById(R.id.follow);
        LinearLayout report = (LinearLayout) mView.findViewById(R.id.report);
        LinearLayout darkRoom = (LinearLayout) mView.findViewById(R.id.darkRoom);

        myTask.setOnClickListener(this);
        follow.setOnClickListener(this);
        report.setOnClickListener(this);
        darkRoom.setOnClickListener(this);

        LinearLayout service = (LinearLayout) mView.findViewById(R.id.service);
        LinearLayout advise = (LinearLayout) mView.findViewById(R.id.advise);
        service.setOnClickListener(this);
        advise.setOnClickListener(this);
    }


    // ************************************************************************************************


    @Override
    public void onClick(View v) {

        Intent intent;
        // Every tap first requires a cached member with a token. Without one, login opens and no
        // other action runs, including copying the uid or opening settings.
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(mContext);
            return;
        }

        switch (v.getId()) {
            case R.id.uidBox:
                // 复制UID
                Tools.copyData(mContext, memberData.getUid());
                break;
            case R.id.vipBox:
                // VIP界面
                Jump.viper(mContext);
                break;
            case R.id.btnSetting:
                // 设置中心
                intent = new Intent(mContext, SettingActivity.class);
                intent.putExtra("mode", "setting");
                startActivity(intent);
                break;
            case R.id.mineAssets:
                // 我的资产
                intent = new Intent(mContext, AssetsActivity.class);
                startActivity(intent);
                break;
            case R.id.mineShop:
                // 我的店铺
                Jump.shop(mContext, memberData.getUid(), null);
                break;
            case R.id.mineIntegral:
                Jump.stock(mContext);
                break;
            case R.id.mineCredit:
                // On the "niubang" platform, the credit entry opens the VIP screen instead of the
                // credit group screen.
                if ("niubang".equals(Platform.bull.getValue())) {
                    Jump.viper(mContext);
                } else {
                    // 我的信用
                    intent = new Intent(mContext, CreditGroupActivity.class);
                    startActivity(intent);
                }
                break;
            // Tapping the avatar and tapping the allowRight row both open the profile screen.
            case R.id.userAvatar:
            case R.id.allowRight:
                // 个人资料
                intent = new Intent(mContext, UserProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.manage:
                // 任务管理
                intent = new Intent(mContext, ManageTaskActivity.class);
                startActivity(intent);
                break;
            case R.id.refresh:
                // 自动刷新
                intent = new Intent(mContext, AutoRefreshActivity.class);
                startActivity(intent);
                break;
            case R.id.examine:
                // 提交审核
                intent = new Intent(mContext, ExamineAllActivity.class);
                // The "examine" action is passed so the shared review screen opens in its
                // submit-for-review mode.
                intent.putExtra("action", "examine");
                startActivity(intent);
                break;
            case R.id.bidding:
                // 广告展示
                intent = new Intent(mContext, TaskBidActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.myTask:
                // 我的任务
                intent = new Intent(mContext, JoinTaskActivity.class);
                startActivity(intent);
                break;
            case R.id.follow:
                // 我的关注
                intent = new Intent(mContext, FollowActivity.class);
                startActivity(intent);
                break;
            case R.id.report:
                // 任务举报
                intent = new Intent(mContext, TaskReportActivity.class);
                startActivity(intent);
                break;
            case R.id.darkRoom:
                // 黑名单
                intent = new Intent(mContext, DarkRoomActivity.class);
                startActivity(intent);
                break;
            case R.id.service:
                // 联系客服
                intent = new Intent(mContext, ServiceActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.advise:
                // 问题反馈
                intent = new Intent(mContext, PostForumActivity.class);
                // The "advise" mode tells the post screen that this entry is for feedback.
                intent.putExtra("mode", "advise");
                startActivity(intent);
                break;
            // The game list entry is bound in setBiddingTask rather than setCenterData, but it
            // still passes through the login check above.
            case R.id.earnGame:
                // 游戏列表
                intent = new Intent(mContext, GameListActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
