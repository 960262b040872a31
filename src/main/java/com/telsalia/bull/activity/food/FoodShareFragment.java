/*
 * Shows the invite and share tab of the food screen. After the view is built, onViewCreated
 * registers the share SDK, routes every clickable view to this fragment's onClick, and requests
 * share data from the server. On success the parsed ShareBean is kept in shareData, and
 * setShareData fills the reward rows, a QR code, the reward texts, the template texts and the
 * totals. The copy-dialog and WeChat-share handlers show a waiting toast until shareData has
 * arrived and send members without a token to login. Invitation links are built by appending the
 * member uid to the link from the server.
 */
package com.telsalia.bull.activity.food;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.activity.share.PosterActivity;
import com.telsalia.bull.activity.share.RankingActivity;
import com.telsalia.bull.activity.share.ShareData;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.QRCode;
import com.telsalia.bull.base.ShareSDK;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.MemberData;

import java.util.Locale;

public class FoodShareFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity, captured in onCreateView; every toast, dialog, intent and inflation goes
     * through it, so it is null until onCreateView has run.
     */
    private Context mContext;
    private View mContextView;
    /**
     * Re-read from storage on each click that needs a login, so a login made on another screen is
     * seen without recreating the fragment.
     */
    private MemberData.MemberBean memberData;
    /**
     * Null until getShareData gets a code-200 response with data; the click handlers check it
     * before use.
     */
    private ShareData.ShareBean shareData;
    private LinearLayout rank;
    private TextView shareMoney, shareCount, modelEssay1, modelEssay2, modelEssay3, rewardTask1, rewardTask2, rewardGame1, rewardGame2;
    private LinearLayout centerBox, modelEssayBox1, modelEssayBox2, modelEssayBox3, centerRewardBox, QQShare, QQZoneShare, weChatShare, weChatGroupShare;
    /**
     * Created on the first template tap and reused afterwards; copyView is its content view and
     * copyData is the text that the copy button puts on the clipboard.
     */
    private AlertDialog copyDialog;
    private View copyView;
    private String copyData;
    private ImageView imgCode;
    /**
     * The last QR code generated from the download link in shareData.
     */
    private Bitmap mBitmap;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        mContextView = View.inflate(getActivity(), R.layout.fragment_food_share, null);
        // Every view is looked up once here, so onViewCreated and setShareData can use the fields
        // directly.
        rank = mContextView.findViewById(R.id.rank);
        shareMoney = mContextView.findViewById(R.id.shareMoney);
        shareCount = mContextView.findViewById(R.id.shareCount);
        imgCode = mContextView.findViewById(R.id.imgCode);
        centerBox = mContextView.findViewById(R.id.centerBox);
        centerRewardBox = mContextView.findViewById(R.id.centerRewardBox);
        rewardTask1 = mContextView.findViewById(R.id.rewardTask1);
        rewardTask2 = mContextView.findViewById(R.id.rewardTask2);
        rewardGame1 = mContextView.findViewById(R.id.rewardGame1);
        rewardGame2 = mContextView.findViewById(R.id.rewardGame2);
        modelEssayBox1 = mContextView.findViewById(R.id.modelEssayBox1);
        modelEssayBox2 = mContextView.findViewById(R.id.modelEssayBox2);
        modelEssayBox3 = mContextView.findViewById(R.id.modelEssayBox3);
        modelEssay1 = mContextView.findViewById(R.id.modelEssay1);
        modelEssay2 = mContextView.findViewById(R.id.modelEssay2);
        modelEssay3 = mContextView.findViewById(R.id.modelEssay3);
        weChatShare = mContextView.findViewById(R.id.weChatShare);
        weChatGroupShare = mContextView.findViewById(R.id.weChatGroupShare);
        QQShare = mContextView.findViewById(R.id.QQShare);
        QQZoneShare = mContextView.findViewById(R.id.QQZoneShare);
        return mContextView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The share SDK is registered before any share button can be tapped.
        ShareSDK.register(mContext);

        ImageView share = mContextView.findViewById(R.id.share);
        ImageView poster = mContextView.findViewById(R.id.poster);

        share.setOnClickListener(this);
        poster.setOnClickListener(this);
        rank.setOnClickListener(this);
        shareMoney.setOnClickListener(this);
        modelEssayBox1.setOnClickListener(this);
        modelEssayBox2.setOnClickListener(this);
        modelEssayBox3.setOnClickListener(this);
        weChatShare.setOnClickListener(this);
        weChatGroupShare.setOnClickListener(this);
        QQShare.setOnClickListener(this);
        QQZoneShare.setOnClickListener(this);

        // The request is asynchronous, so shareData stays null and centerBox keeps its layout
        // visibility until the success callback runs.
        getShareData();
    }

    /** Fills the views from shareData as share.ShareFragment does; centerBox shows once data is in. */
    private void setShareData() {
        centerBox.setVisibility(View.VISIBLE);
        if (shareData.getMoney() != null) {
            // Earlier rows are cleared so that a repeated call does not append duplicates.
            centerRewardBox.removeAllViews();
            for (int i = 0; i < shareData.getMoney().size(); i++) {
                View rewardItem = View.inflate(mContext, R.layout.item_share_reward, null);
                // A weight of 1 with wrap_content splits the row width equally among the entries.
                rewardItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                LinearLayout moneyItem = rewardItem.findViewById(R.id.moneyItem);
                TextView moneyTitle = rewardItem.findViewById(R.id.moneyTitle);
                TextView moneyText = rewardItem.findViewById(R.id.moneyText);
                TextView moneyMore = rewardItem.findViewById(R.id.moneyMore);
                moneyTitle.setText(shareData.getMoney().get(i).getTitle());
                // The amount text is parsed as a float and printed with no decimals; for example
                // "30.00" becomes "30" and "12.6" becomes "13".
                moneyText.setText(String.format(Locale.getDefault(), "%.0f", Float.parseFloat(shareData.getMoney().get(i).getText())));
                // The bonus badge and the tap-through are set up only when the rank bonus parses
                // to a positive integer; otherwise every row hides its badge and gets no listener.
                if (shareData.getRank_extend_bonus() != null && Integer.parseInt(shareData.getRank_extend_bonus()) > 0) {
                    // Only the entry at index 1 shows the badge; for example, a bonus of "5"
                    // displays "+5?".
                    if (i == 1) {
                        moneyMore.setVisibility(View.VISIBLE);
                        moneyMore.setText(String.format("+%s?", shareData.getRank_extend_bonus()));
                    } else {
                        moneyMore.setVisibility(View.GONE);
                    }
                    // The loop index is copied into a final local so that the anonymous listener
                    // can capture it.
                    final int position = i;
                    moneyItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Index 1 opens the ranking screen with mode "ranking" and index 2
                            // with mode "fission"; taps on other entries do nothing.
                            if (position == 1 || position == 2) {
                                Dialog.toast(mContext, (position == 1 ? "排行" : "裂变") + "奖励每人+" + shareData.getRank_extend_bonus() + "元");
                                Intent mIntent = new Intent(mContext, RankingActivity.class);
                                mIntent.putExtra("mode", position == 1 ? "ranking" : "fission");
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
        if (shareData.getDown() != null && !shareData.getDown().isEmpty()) {
            // The QR code is drawn at 390 by 390 pixels from the download link.
            mBitmap = QRCode.createQRCodeBitmap(shareData.getDown(), 390, 390);
            imgCode.setImageBitmap(mBitmap);
        }
        // Reward texts fill at most two fields; extra entries are ignored, and a missing entry
        // leaves that field's layout text.
        if (shareData.getReward() != null) {
            if (shareData.getReward().size() > 0) {
                rewardTask1.setText(shareData.getReward().get(0).getText());
            }
            if (shareData.getReward().size() > 1) {
                rewardTask2.setText(shareData.getReward().get(1).getText());
            }
        }
        // rewardGameBox becomes visible if either of the first two game reward texts parses to a
        // number above zero; this method never hides it again.
        if (shareData.getGameReward() != null) {
            LinearLayout rewardGameBox = mContextView.findViewById(R.id.rewardGameBox);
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
        if (shareData.getModel() != null) {
            // One template view is shown per model entry, up to three; with two entries, the first
            // two are shown and the third is set to GONE.
            TextView[] essays = {modelEssay1, modelEssay2, modelEssay3};
            for (int i = 0; i < essays.length; i++) {
                essays[i].setVisibility(shareData.getModel().size() > i ? View.VISIBLE : View.GONE);
                if (shareData.getModel().size() > i) {
                    essays[i].setText(Tools.htmlText(shareData.getModel().get(i)));
                }
            }
        }
        shareCount.setText("邀请详情（" + shareData.getShare_Count() + "人）");
        shareMoney.setText("收入详情（" + shareData.getShare_Money() + "元）");
    }

    private void getShareData() {
        // The listener runs once the request finishes; a failure only shows an error and leaves
        // shareData as it was.
        NetUtils.get("https://task.app.example/member/share/index", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String json) {

            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }

            @Override
            public void onSuccess(String response) {
                ShareData shareDataFromJson = JSON.parseObject(response, ShareData.class);
                // Only code 200 with a non-null data object updates shareData and the views; any
                // other code is ignored without a message.
                if (shareDataFromJson.getCode() == 200) {
                    shareData = shareDataFromJson.getData();
                    if (shareData != null) {
                        setShareData();
                    }
                }
            }
        });
    }

    /**
     * Shows the template at index with the member's invite link appended, in a dialog whose copy
     * button puts that text on the clipboard.
     */
    private void showCopyDialog(int index) {
        if (shareData == null) {
            Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
        } else {
            memberData = Tools.getMemberData(mContext);
            if (memberData != null && memberData.getToken() != null) {
                // The invite link is the server link with the uid appended; for example, link "L"
                // and uid 42 give "L42".
                String link = shareData.getLink() + memberData.getUid();
                // The dialog and its close button are built only once; later calls just refresh
                // the text and the copy listener.
                if (copyDialog == null) {
                    copyView = View.inflate(mContext, R.layout.dialog_share, null);
                    ImageView shareClose = copyView.findViewById(R.id.shareClose);
                    shareClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            copyDialog.dismiss();
                        }
                    });
                    // Because the dialog is not cancelable, only the close or copy button
                    // dismisses it.
                    copyDialog = new AlertDialog.Builder(mContext)
                            .setView(copyView)
                            .setCancelable(false)
                            .create();
                }
                TextView shareLink = copyView.findViewById(R.id.shareLink);
                // If the model list has no entry at index, the text view and copyData keep
                // whatever an earlier call set.
                if (shareData.getModel() != null && shareData.getModel().size() > index) {
                    shareLink.setText(Tools.htmlText(shareData.getModel().get(index) + link));
                    copyData = shareData.getModel().get(index) + link;
                }
                if (copyData == null) return; // no model text to show or copy yet
                LinearLayout shareCopy = copyView.findViewById(R.id.shareCopy);
                // The listener is replaced on each call and reads copyData when tapped, so it
                // copies the text most recently set.
                shareCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Html.fromHtml turns the template's markup into styled text, so the
                        // clipboard receives its readable text.
                        ClipData clipData = ClipData.newPlainText("tag", Html.fromHtml(copyData));
                        clipboard.setPrimaryClip(clipData);
                        Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
                        copyDialog.dismiss();
                    }
                });
                Dialog.dialogShowStyle(mContext, copyDialog);
            } else {
                // A member without a token is sent to login instead of seeing the dialog.
                Jump.login(mContext);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id: the three template boxes map to indexes 0 to 2 and the two
        // WeChat buttons to platforms 0 and 1, while any other id, including both QQ buttons,
        // shows a not-supported toast.
        int id = v.getId();
        if (id == R.id.share) {
            shareOnlyMoments();
        } else if (id == R.id.poster) {
            Intent in = new Intent(mContext, PosterActivity.class);
            in.putExtra("mode", "food");
            // Passes null for the download link if shareData has not arrived yet.
            in.putExtra("shareDown", shareData != null ? shareData.getDown() : null);
            startActivity(in);
        } else if (id == R.id.shareMoney) {
            memberData = Tools.getMemberData(mContext);
            if (memberData != null && memberData.getToken() != null) {
                Intent in2 = new Intent(mContext, DetailActivity.class);
                in2.putExtra("order", "reward");
                startActivity(in2);
            } else {
                Jump.login(mContext);
            }
        } else if (id == R.id.rank) {
            Intent in3 = new Intent(mContext, RankingActivity.class);
            // Opens the ranking screen without a mode extra, unlike the reward rows.
            mContext.startActivity(in3);
        } else if (id == R.id.modelEssayBox1) {
            showCopyDialog(0);
        } else if (id == R.id.modelEssayBox2) {
            showCopyDialog(1);
        } else if (id == R.id.modelEssayBox3) {
            showCopyDialog(2);
        } else if (id == R.id.weChatShare) {
            showShare(0);
        } else if (id == R.id.weChatGroupShare) {
            showShare(1);
        } else {
            Dialog.toast(mContext, "暂不支持");
        }
    }

    private void shareOnlyMoments() {
        // Shares a fixed title, text and link with the launcher icon on platform 1, without
        // reading share data or checking login.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        ShareSDK.setPlatform(1);
        ShareSDK.weChatShareWebpage(mContext, "外卖返现APP", "点外卖，先领优惠券，每单至少省3元", "http://www.app.example/reg.php?code=1", icon);
    }

    /**
     * Platforms 0 and 1 each select the matching SDK platform before the same webpage share; the
     * text is the first model entry, or empty when there is none, and any other platform value
     * does nothing.
     */
    private void showShare(int platform) {
        if (shareData == null) {
            Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
        } else {
            memberData = Tools.getMemberData(mContext);
            if (memberData != null && memberData.getToken() != null) {
                Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                String title = getResources().getString(R.string.app_name_simple);
                String text = shareData.getModel() != null && !shareData.getModel().isEmpty() ? shareData.getModel().get(0) : "";
                String res = shareData.getLink() + memberData.getUid();
                switch (platform) {
                    case 0:
                        ShareSDK.setPlatform(0);
                        ShareSDK.weChatShareWebpage(mContext, title, text, res, icon);
                        break;
                    case 1:
                        ShareSDK.setPlatform(1);
                        ShareSDK.weChatShareWebpage(mContext, title, text, res, icon);
                        break;
                }
            } else {
                Jump.login(mContext);
            }
        }
    }
}
