/*
 * Shows one page of the red-packet hall. It fetches a paged list of packets from the server,
 * displays it through PacketAdapter and opens a dialog for a tapped packet. The page counter is
 * shared by the swipe listener, getData and setAdapter: refresh resets it to 1, load-more raises
 * it, and setAdapter uses it to decide between replacing and appending. From the dialog, a "task"
 * packet opens its task screen. A "share" packet launches a share screen, and if that screen
 * returns OK, openPackage sends a claim request.
 */
package com.telsalia.bull.activity.packet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.ShareToolActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PacketFragment extends Fragment {

    private Context mContext;
    private SwipeRefreshView swipeRefresh;
    private ListView packageList;
    /**
     * Page number of the last request, starting at 1. setAdapter steps it back when a later page
     * comes back empty.
     */
    private int page = 1;
    /**
     * Default mode used when no arguments are given; the "title" argument set in newInstance
     * replaces it.
     */
    private String mode = "悬赏红包";

    /**
     * Passes the title as a fragment argument so it survives re-creation by the framework, which a
     * constructor parameter would not.
     */
    public static PacketFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        PacketFragment packetFragment = new PacketFragment();
        packetFragment.setArguments(bundle);
        return packetFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Context used for views, network error messages and dialogs. It is the host activity,
        // which showShareTaskDialog casts to Activity.
        mContext = getActivity();

        Bundle bundle  = getArguments();
        if (bundle != null) {
            mode = bundle.getString("title");
        }
        View view = View.inflate(mContext, R.layout.fragment_packet, null);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        packageList = view.findViewById(R.id.packageList);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tapped row position indexes packageData, which holds the same records the adapter
        // shows.
        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPackageDialog(position);
            }
        });
        // Refresh restarts at page 1 so setAdapter replaces the list; load-more asks for the next
        // page so setAdapter appends to it.
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                page += 1;
                getData();
            }
        });
        // The initial load uses page 1, and its response creates the adapter.
        getData();
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // Maps the display title to the server mode: "分享红包" becomes share, "悬赏红包" becomes
        // complete, and any other title becomes mine.
        switch (mode) {
            case "分享红包":
                params.put("mode", "share");
                break;
            case "悬赏红包":
                params.put("mode", "complete");
                break;
            default:
                params.put("mode", "mine");
                break;
        }
        NetUtils.post("http://app.example/member/red/pageList", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String req) {
            }
            @Override
            public void onFailure(int status) {
                NetError.showError(mContext, status);
                // A failed request takes the same path as an empty page. On page 1 it clears the
                // list; on later pages it ends loading and steps the page back.
                setAdapter(null);
            }
            @Override
            public void onSuccess(String response) {
                // Only code 200 counts as success. Any other code shows the server message and is
                // then treated like an empty result.
                PacketListData listData = JSON.parseObject(response, PacketListData.class);
                if (listData.getCode() == 200) {
                    setAdapter(listData.getData());
                } else {
                    NetError.showError(mContext, listData.getCode(), listData.getMsg());
                    setAdapter(null);
                }
            }
        });
    }

    private PacketAdapter packetAdapter;

    /**
     * Records currently shown. The adapter holds this same list object, so records appended here
     * are what the adapter displays after updateAdapter.
     */
    private List<PacketListData.DataBean> packageData;

    /**
     * The first response, whatever the page, builds the adapter around its list. After that, page
     * 1 replaces the list and stops the refresh spinner, while a later page appends to packageData
     * and hands the same list back to the adapter. Example: if page 3 returns an empty or null
     * result, setLoadEnd is called and page drops to 2, so the next load-more asks for page 3
     * again.
     */
    private void setAdapter(List<PacketListData.DataBean> listData) {
        if (packetAdapter == null) {
            packageData = listData;
            packetAdapter = new PacketAdapter(mContext, packageData);
            packageList.setAdapter(packetAdapter);
        } else {
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                packageData = listData;
                packetAdapter.updateAdapter(packageData);
            } else {
                swipeRefresh.setLoading(false);
                if (listData != null && listData.size() > 0) {
                    // The list can be null here if page 1 came back empty or failed, so a new list
                    // is started before appending.
                    if (packageData == null) {
                        packageData = new ArrayList<>();
                    }
                    packageData.addAll(listData);
                    packetAdapter.updateAdapter(packageData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page -= 1;
                }
            }
        }
        // 空数据
        swipeRefresh.setEmpty(packageData == null || packageData.size() == 0);
    }

    /**
     * Inflated once together with packageDialog and reused for every tap.
     */
    private View packageDialogView;
    private AlertDialog packageDialog;

    // 点击items，显示红包弹窗
    private void showPackageDialog(int position) {
        // The dialog and its view are built lazily on the first tap; later taps re-bind the same
        // views.
        if (packageDialog == null) {
            packageDialogView = View.inflate(mContext, R.layout.dialog_package, null);
            // Not cancelable, so back presses and outside taps do not close it; only the close
            // button and the actions below dismiss it.
            packageDialog = new AlertDialog.Builder(mContext).setView(packageDialogView).setCancelable(false).create();
        }
        ImageView btnClose = packageDialogView.findViewById(R.id.btnClose);
        // Listeners are set again on every call so each one captures the position of the current
        // tap.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                packageDialog.dismiss();
            }
        });
        ImageView btnOpen = packageDialogView.findViewById(R.id.btnOpen);
        ImageView userAvatar = packageDialogView.findViewById(R.id.userAvatar);
        ImageView packageIcon = packageDialogView.findViewById(R.id.packageIcon);
        TextView username = packageDialogView.findViewById(R.id.username);
        TextView packageForYou = packageDialogView.findViewById(R.id.packageForYou);
        TextView packageBlessing = packageDialogView.findViewById(R.id.packageBlessing);
        TextView packageLog = packageDialogView.findViewById(R.id.packageLog);

        username.setText("UID:" + packageData.get(position).getHair_uid());
        Picasso.with(mContext).load("http://app.example/member/common/getFace&uid=" + packageData.get(position).getHair_uid())
                .into(userAvatar);
        // Status "1" shows the open button and a blessing that depends on the condition. Any other
        // status shows a finished message and hides the open button. Both branches offer the claim
        // log.
        if (packageData.get(position).getStatus().equals("1")) {
            // 未领取：显示
            packageForYou.setText("给你发了一个红包");
            packageBlessing.setBackgroundResource(R.drawable.background_package_mode);
            packageBlessing.setTextColor(Color.parseColor("#6e2525"));
            packageBlessing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            switch (packageData.get(position).getRed_condition()) {
                case "share":
                    packageBlessing.setText("分享悬赏领红包");
                    break;
                case "task":
                    packageBlessing.setText("完成悬赏领红包");
                    break;
                case "GM":
                    packageBlessing.setText("进入平台领红包");
                    break;
            }
            packageIcon.setVisibility(View.GONE);
            packageLog.setVisibility(View.VISIBLE);
            packageLog.setText("查看领取详情 >");
            packageLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageDialog.dismiss();
                    Intent intent = new Intent(mContext, PackageLogActivity.class);
                    intent.putExtra("pid", packageData.get(position).getRed_id());
                    startActivity(intent);
                }
            });
            btnOpen.setVisibility(View.VISIBLE);
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the "task" and "share" conditions have an action here. A "task" packet
                    // goes straight to the task screen with its task and packet ids; a "share"
                    // packet goes through the share flow.
                    if (packageData.get(position).getRed_condition().equals("task")) {
                        // 跳转到悬赏任务
                        packageDialog.dismiss();
                        Dialog.toast(mContext, "完成悬赏领红包");
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("tid", packageData.get(position).getTask_id());
                        intent.putExtra("pid", packageData.get(position).getRed_id());
                        startActivity(intent);
                    } else if (packageData.get(position).getRed_condition().equals("share")) {
                        packageDialog.dismiss();
                        showShareTaskDialog(position);
                    }
                }
            });
        } else {
            packageForYou.setText("");
            packageBlessing.setBackgroundColor(Color.parseColor("#00d85940"));
            packageBlessing.setTextColor(Color.parseColor("#ffe2b1"));
            packageBlessing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            packageBlessing.setText("红包已经派完了");
            btnOpen.setVisibility(View.GONE);
            packageIcon.setVisibility(View.GONE);
            packageLog.setVisibility(View.VISIBLE);
            packageLog.setText("查看领取详情 >");
            packageLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageDialog.dismiss();
                    Intent intent = new Intent(mContext, PackageLogActivity.class);
                    intent.putExtra("pid", packageData.get(position).getRed_id());
                    startActivity(intent);
                }
            });
        }
        Dialog.dialogShowStyle(mContext, packageDialog);
    }


    /**
     * Position of the packet being shared, kept because the activity-result callback receives no
     * position; openPackage reads it when the share screen returns.
     */
    private int targetPosition;
    // 分享悬赏功能
    private void showShareTaskDialog(int position){
        targetPosition = position;

        // The share text carries the app name, the amount, the task id and the packet title.
        String title = "[" + getResources().getString(R.string.app_name) + "] 打开领取" + packageData.get(position).getTotal_money() + "元红包！";
        String desc = "任务ID:" + packageData.get(position).getTask_id() + "，" + packageData.get(position).getTitle();
        Intent intent = new Intent(mContext, ShareToolActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        intent.putExtra("url", "http://app.example/");
        intent.putExtra("mode", "packet");
        // Starts the share screen through the launcher so its result comes back to
        // requestDataLauncher.
        requestDataLauncher.launch(intent);
        ((Activity)mContext).overridePendingTransition(R.anim.fade_in_faster, 0);
    }

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * created, as registerForActivityResult requires. RESULT_OK means the share completed and
     * leads to the claim request; any other result shows a not-shared toast.
     */
    private final ActivityResultLauncher<Intent> requestDataLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        openPackage(targetPosition);
                    } else {
                        Dialog.toast(mContext, "未分享");
                    }
                }
            });

    /**
     * Claims the packet at position. Without a logged-in member and token it sends the user to
     * login. Otherwise it posts the packet id and, on code 200, closes the dialog, shows the
     * server message and opens the claim log.
     */
    private void openPackage(final int position) {
        // Read before the request is sent, so the callback uses this id even though it runs later.
        final String pid = packageData.get(position).getRed_id();

        final MemberData.MemberBean memberData = Function.getMemberData(mContext);
        if (memberData != null && memberData.getToken() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("red_id", pid);
            NetUtils.post("http://app.example/member/red/receive", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String req) {
                }
                @Override
                public void onFailure(int status) {
                    NetError.showError(mContext, status);
                }
                @Override
                public void onSuccess(String response) {
                    MsgResult msgData = JSON.parseObject(response, MsgResult.class);
                    if (msgData.getCode() == 200) {
                        packageDialog.dismiss();
                        Dialog.toast(mContext, msgData.getMsg());
                        Intent intent = new Intent(mContext, PackageLogActivity.class);
                        intent.putExtra("pid", pid);
                        // Share packets also pass their task id to the log screen.
                        if (packageData.get(position).getRed_condition().equals("share")) {
                            intent.putExtra("tid", packageData.get(position).getTask_id());
                        }
                        startActivity(intent);
                    } else {
                        NetError.showError(mContext, msgData.getCode(), msgData.getMsg());
                    }
                }
            });
        } else {
            Jump.login(mContext);
        }
    }

}
