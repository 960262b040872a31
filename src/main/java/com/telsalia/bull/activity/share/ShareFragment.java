/*
 * Shows the invite-and-share screen: it fetches share settings from the server, renders them as
 * reward tiles, a QR code, reward texts and up to three model essays, and sends taps to copy,
 * share, poster, ranking or detail screens. onCreateView inflates and looks up every view,
 * onViewCreated wires listeners and starts getShareData, and a successful response stores
 * shareData and calls setShareData. shareData is the shared state every click path reads; until it
 * arrives, copy, share and poster taps only show a waiting toast. Actions that need a signed-in
 * member re-read memberData on each tap and send the user to login when no token is present.
 */
package com.telsalia.bull.activity.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.activity.app.ShareToolActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.QRCode;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.Platform;

import java.util.Locale;

/**
 * Handles clicks for its own views through the single onClick dispatcher below, matched by view
 * id.
 */
public class ShareFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout centerBox, rank, centerRewardBox, weChatShare, weChatGroupShare, QQShare, QQZoneShare,
            modelEssayBox1, modelEssayBox2, modelEssayBox3;
    private TextView rewardTask1, rewardTask2, rewardGame1, rewardGame2, modelEssay1, modelEssay2, modelEssay3,
            shareCount, shareMoney;
    private ImageView imgCode;
    /**
     * Holds the most recently generated QR bitmap; each new generation replaces it and rebinds
     * imgCode.
     */
    private Bitmap mBitmap;
    private View root, copyView;
    /**
     * Text placed on the clipboard by the copy dialog: the chosen model essay followed by the
     * member's invite link, kept as HTML until it is copied.
     */
    private String copyData;
    /**
     * Built lazily on the first showCopyDialog call and reused afterwards, so copyView and its
     * child views also belong to that single dialog.
     */
    private AlertDialog copyDialog;
    /**
     * Null until the first successful fetch; a later fetch that fails or returns no data leaves
     * the previous value in place.
     */
    private ShareData.ShareBean shareData;
    private MemberData.MemberBean memberData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Picks one of two layouts by comparing the platform value with a fixed string; both
        // layouts must contain every id looked up below.
        if ("niubang".equals(Platform.bull.getValue())) {
            root = View.inflate(getActivity(), R.layout.fragment_share_bull, null);
        } else {
            root = View.inflate(getActivity(), R.layout.fragment_share, null);
        }
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        rank = root.findViewById(R.id.rank);
        shareCount = root.findViewById(R.id.shareCount);
        shareMoney = root.findViewById(R.id.shareMoney);
        imgCode = root.findViewById(R.id.imgCode);
        weChatShare = root.findViewById(R.id.weChatShare);
        weChatGroupShare = root.findViewById(R.id.weChatGroupShare);
        QQShare = root.findViewById(R.id.QQShare);
        QQZoneShare = root.findViewById(R.id.QQZoneShare);
        modelEssayBox1 = root.findViewById(R.id.modelEssayBox1);
        modelEssayBox2 = root.findViewById(R.id.modelEssayBox2);
        modelEssayBox3 = root.findViewById(R.id.modelEssayBox3);
        modelEssay1 = root.findViewById(R.id.modelEssay1);
        modelEssay2 = root.findViewById(R.id.modelEssay2);
        modelEssay3 = root.findViewById(R.id.modelEssay3);
        rewardTask1 = root.findViewById(R.id.rewardTask1);
        rewardTask2 = root.findViewById(R.id.rewardTask2);
        rewardGame1 = root.findViewById(R.id.rewardGame1);
        rewardGame2 = root.findViewById(R.id.rewardGame2);
        centerBox = root.findViewById(R.id.centerBox);
        centerRewardBox = root.findViewById(R.id.centerRewardBox);
        // The center section stays hidden until setShareData has server data to fill it.
        centerBox.setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rank.setOnClickListener(this);
        shareCount.setOnClickListener(this);
        shareMoney.setOnClickListener(this);
        imgCode.setOnClickListener(this);
        weChatShare.setOnClickListener(this);
        weChatGroupShare.setOnClickListener(this);
        QQShare.setOnClickListener(this);
        QQZoneShare.setOnClickListener(this);
        modelEssayBox1.setOnClickListener(this);
        modelEssayBox2.setOnClickListener(this);
        modelEssayBox3.setOnClickListener(this);

        // When a member is stored and the uid is not "0", a 390x390 QR code for a fixed address is
        // shown right away; setShareData replaces it once the server sends a download link.
        memberData = Function.getMemberData(mContext);
        if (memberData != null) {
            if (!memberData.getUid().equals("0")) {
                mBitmap = QRCode.createQRCodeBitmap("http://app.example/", 390, 390);
                imgCode.setImageBitmap(mBitmap);
            }
        }

        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.appStyleColor));
        swipeRefresh.setProgressViewOffset(false, 100, 300);
        // The spinner is stopped at once rather than when the request ends, so a pull only
        // triggers a refetch and shows no progress while it runs.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);
                getShareData();
            }
        });

        getShareData();

    }

    /**
     * Posts to the share index endpoint with no parameters; the callbacks arrive later, so
     * shareData stays null until onSuccess runs.
     */
    private void getShareData() {
        NetUtils.post("http://app.example/member/share/index", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String body) {

            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }

            @Override
            public void onSuccess(String body) {
                // Only a response code of 200 with non-null data updates the screen; any other
                // code is shown as an error together with the server's message.
                ShareData dataResult = JSON.parseObject(body, ShareData.class);
                if (dataResult.getCode() == 200) {
                    shareData = dataResult.getData();
                    if (shareData != null) {
                        setShareData();
                    }
                } else {
                    NetError.showError(mContext, dataResult.getCode(), dataResult.getMsg());
                }
            }
        });
    }

    /**
     * Fills every section from shareData, and each section is skipped when its list is null. Safe
     * to call again after a refresh because the reward tiles are rebuilt and the essay views are
     * reset first.
     */
    private void setShareData() {
        centerBox.setVisibility(View.VISIBLE);
        if (shareData.getMoney() != null) {
            // Clearing first keeps tiles from piling up when a pull-to-refresh calls this again.
            centerRewardBox.removeAllViews();
            for (int i = 0; i < shareData.getMoney().size(); i++) {
                View rewardItem = View.inflate(mContext, R.layout.item_share_reward, null);
                // Width wrap_content with weight 1 lets the tiles split the row's spare width
                // equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                rewardItem.setLayoutParams(params);
                LinearLayout moneyItem = rewardItem.findViewById(R.id.moneyItem);
                TextView moneyTitle = rewardItem.findViewById(R.id.moneyTitle);
                TextView moneyText = rewardItem.findViewById(R.id.moneyText);
                TextView moneyMore = rewardItem.findViewById(R.id.moneyMore);
                moneyTitle.setText(shareData.getMoney().get(i).getTitle());
                // The amount must be a numeric string; it is printed rounded to a whole number, so
                // "12.6" shows as "13" and "3.2" as "3".
                moneyText.setText(String.format(Locale.getDefault(), "%.0f", Float.parseFloat(shareData.getMoney().get(i).getText())));
                // A rank bonus string above zero turns on the extra label and the click handling;
                // a null, zero or negative bonus gives plain tiles with no listener.
                if (shareData.getRank_extend_bonus() != null && Integer.parseInt(shareData.getRank_extend_bonus()) > 0) {
                    // Only the second tile (index 1) carries the "+bonus" label, although index 2
                    // also reacts to taps below.
                    if (i == 1) {
                        moneyMore.setVisibility(View.VISIBLE);
                        moneyMore.setText(String.format("+%s?", shareData.getRank_extend_bonus()));
                    } else {
                        moneyMore.setVisibility(View.GONE);
                    }
                    // Copied into a final local so the anonymous listener can capture the tile's
                    // index.
                    final int position = i;
                    moneyItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Index 1 opens the ranking screen in "ranking" mode and index 2 in
                            // "fission" mode; taps on any other tile do nothing.
                            if (position == 1) {
                                Dialog.toast(mContext, "排行奖励每人+" + shareData.getRank_extend_bonus() + "元");
                                Intent mIntent = new Intent(mContext, RankingActivity.class);
                                mIntent.putExtra("mode", "ranking");
                                startActivity(mIntent);
                            } else if (position == 2) {
                                Dialog.toast(mContext, "裂变奖励每人+" + shareData.getRank_extend_bonus() + "元");
                                Intent mIntent = new Intent(mContext, RankingActivity.class);
                                mIntent.putExtra("mode", "fission");
                                startActivity(mIntent);
                            }
                        }
                    });
                } else {
                    moneyMore.setVisibility(View.GONE);
                }
                centerRewardBox.addView(rewardItem);
            }
        }
        // A non-empty download link becomes the QR code, replacing the one drawn in onViewCreated.
        if (shareData.getDown() != null && !shareData.getDown().isEmpty()) {
            mBitmap = QRCode.createQRCodeBitmap(shareData.getDown(), 390, 390);
            imgCode.setImageBitmap(mBitmap);
        }
        // Only the first two reward entries are shown; extra entries are ignored and missing ones
        // leave the views as they were.
        if (shareData.getReward() != null) {
            if (shareData.getReward().size() > 0) {
                rewardTask1.setText(shareData.getReward().get(0).getText());
            }
            if (shareData.getReward().size() > 1) {
                rewardTask2.setText(shareData.getReward().get(1).getText());
            }
        }
        // The game reward box is made visible when either of the first two values parses to a
        // number above zero; nothing here hides it again on a later refresh.
        if (shareData.getGameReward() != null) {
            LinearLayout rewardGameBox = root.findViewById(R.id.rewardGameBox);
            if (shareData.getGameReward().size() > 0) {
                rewardGame1.setText(shareData.getGameReward().get(0).getText());
                if (Integer.parseInt(shareData.getGameReward().get(0).getText()) > 0) {
                    rewardGameBox.setVisibility(View.VISIBLE);
                }
            }
            if (shareData.getGameReward().size() > 1) {
                rewardGame2.setText(shareData.getGameReward().get(1).getText());
                if (Integer.parseInt(shareData.getGameReward().get(1).getText()) > 0) {
                    rewardGameBox.setVisibility(View.VISIBLE);
                }
            }
        }
        // All three essay views are hidden first, then shown one per available entry, so a shorter
        // list on refresh hides the ones left over.
        if (shareData.getModel() != null) {
            modelEssay1.setVisibility(View.GONE);
            modelEssay2.setVisibility(View.GONE);
            modelEssay3.setVisibility(View.GONE);
            if (shareData.getModel().size() > 0) {
                modelEssay1.setVisibility(View.VISIBLE);
                modelEssay1.setText(Tools.htmlText(shareData.getModel().get(0)));
            }
            if (shareData.getModel().size() > 1) {
                modelEssay2.setVisibility(View.VISIBLE);
                modelEssay2.setText(Tools.htmlText(shareData.getModel().get(1)));
            }
            if (shareData.getModel().size() > 2) {
                modelEssay3.setVisibility(View.VISIBLE);
                modelEssay3.setText(Tools.htmlText(shareData.getModel().get(2)));
            }
        }
        // The invite count and income figures are inserted into the labels exactly as the server
        // sent them.
        shareCount.setText("邀请详情（" + shareData.getShare_Count() + "人）");
        shareMoney.setText("收入详情（" + shareData.getShare_Money() + "元）");
    }

    /**
     * Shows the copy dialog for the model essay at index type (0 to 2, from the three essay
     * boxes), or sends the user to login when no token is stored.
     */
    private void showCopyDialog(final int type) {
        if (shareData == null) {
            Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
            return;
        }
        memberData = Function.getMemberData(mContext);
        if (memberData != null && memberData.getToken() != null) {
            // The invite link is the server's link prefix with the member's uid appended, e.g. a
            // prefix ending in "?u=" and uid "42" gives "...?u=42".
            final String link = shareData.getLink() + memberData.getUid();
            if (copyDialog == null) {
                copyView = View.inflate(mContext, R.layout.dialog_share, null);
                ImageView shareClose = copyView.findViewById(R.id.shareClose);
                shareClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only dismisses, so the same dialog can be shown again by a later call.
                        copyDialog.dismiss();
                    }
                });
                copyDialog = new AlertDialog.Builder(mContext)
                        .setView(copyView)
                        .setCancelable(false)
                        .create();
            }
            TextView shareLink = copyView.findViewById(R.id.shareLink);
            // When the essay list has no entry at index type, neither the link text nor copyData
            // is changed by this call.
            if (shareData.getModel() != null && shareData.getModel().size() > type) {
                shareLink.setText(Tools.htmlText(shareData.getModel().get(type) + link));
                copyData = shareData.getModel().get(type) + link;
            }
            LinearLayout shareCopy = copyView.findViewById(R.id.shareCopy);
            // The listener is replaced on each call so it runs against the current copyDialog and
            // copyData.
            shareCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With nothing prepared to copy, the dialog just closes without touching the
                    // clipboard.
                    if (copyData == null) {
                        copyDialog.dismiss();
                        return;
                    }
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Html.fromHtml turns the stored HTML into styled text, so the copied text has
                    // no markup tags in it.
                    ClipData clipData = ClipData.newPlainText("tag", Html.fromHtml(copyData));
                    cmb.setPrimaryClip(clipData);
                    Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
                    copyDialog.dismiss();
                }
            });
            Dialog.dialogShowStyle(mContext, copyDialog);
        } else {
            Jump.login(mContext);
        }
    }

    /**
     * Routes every registered view by id; views with unmatched ids fall through with no effect.
     */
    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        // The poster screen gets the download link as its "shareDown" extra; a toast is shown
        // instead when data has not arrived or the link is empty.
        if (viewId == R.id.imgCode) {
            if (shareData != null) {
                if (shareData.getDown() != null && !shareData.getDown().isEmpty()) {
                    Intent mIntent = new Intent(mContext, PosterActivity.class);
                    mIntent.putExtra("shareDown", shareData.getDown());
                    startActivity(mIntent);
                } else {
                    Dialog.toast(mContext, "平台运营还没有配置下载链接");
                }
            } else {
                Dialog.toast(mContext, "生成当中，请稍后...");
            }
        } else if (viewId == R.id.shareCount) {
            // The invite list and the income details both require a stored member token and send
            // the user to login otherwise.
            memberData = Function.getMemberData(mContext);
            if (memberData != null && memberData.getToken() != null) {
                Jump.contacts(mContext);
            } else {
                Jump.login(mContext);
            }
        } else if (viewId == R.id.shareMoney) {
            memberData = Function.getMemberData(mContext);
            if (memberData != null && memberData.getToken() != null) {
                Intent mIntent = new Intent(mContext, DetailActivity.class);
                // The "order" extra set to "reward" is passed to DetailActivity for the income
                // view.
                mIntent.putExtra("order", "reward");
                startActivity(mIntent);
            } else {
                Jump.login(mContext);
            }
        } else if (viewId == R.id.rank) {
            Intent mIntent = new Intent(mContext, RankingActivity.class);
            mContext.startActivity(mIntent);
        } else if (viewId == R.id.modelEssayBox1) {
            showCopyDialog(0);
        } else if (viewId == R.id.modelEssayBox2) {
            showCopyDialog(1);
        } else if (viewId == R.id.modelEssayBox3) {
            showCopyDialog(2);
        } else if (viewId == R.id.weChatShare || viewId == R.id.weChatGroupShare
                || viewId == R.id.QQZoneShare || viewId == R.id.QQShare) {
            showShare();
        }

    }

    /**
     * Builds the share title, description and invite URL and opens the share tool, following the
     * same data and login checks as showCopyDialog.
     */
    private void showShare() {
        if (shareData == null) {
            Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
            return;
        }
        memberData = Function.getMemberData(mContext);
        if (memberData != null && memberData.getToken() != null) {
            String title = getResources().getString(R.string.app_name_simple);
            // The first model text, when there is one, is used as the share description.
            String desc = shareData.getModel() != null && !shareData.getModel().isEmpty() ? shareData.getModel().get(0) : "";
            // Same link-plus-uid form as the copy dialog, so both paths share the same invite URL.
            String url = shareData.getLink() + memberData.getUid();
            Intent mIntent = new Intent(mContext, ShareToolActivity.class);
            mIntent.putExtra("title", title);
            mIntent.putExtra("desc", desc);
            mIntent.putExtra("url", url);
            // The cast holds because mContext was set from getActivity(); the fade-in animation is
            // applied to the newly started screen.
            startActivity(mIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.fade_in_faster, 0);
        } else {
            Jump.login(mContext);
        }
    }

}
