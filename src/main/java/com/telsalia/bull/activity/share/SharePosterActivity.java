/*
 * Builds three share posters and shows them in a swipeable pager, where the user can copy their
 * invite code or save the poster on screen. When onCreate gets a "shareUrl" extra, it renders one
 * QR code from it and draws that code onto three drawable backgrounds. It then stamps each poster
 * with the zero-padded invite code from getFormatUid. The page listener keeps currentPosition in
 * step with the pager, and savePictureAction uses that index to pick the bitmap to save.
 * onRequestPermissionsResult only reacts to a refused storage permission, so a save that waited on
 * the permission needs another tap.
 */
package com.telsalia.bull.activity.share;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.PictureUtil;
import com.telsalia.bull.base.QRCode;
import com.telsalia.bull.base.RotationPageTransformer;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.ArrayList;
import java.util.List;

public class SharePosterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Page order in the pager is the order of this list, because SimpleAdapter receives this same
     * list instance. It stays empty when there is no "shareUrl" extra.
     */
    private List<Bitmap> posterBitmaps = new ArrayList<>();
    private SimpleAdapter simpleAdapter;
    /**
     * Stays "0" when no user profile is available, so the invite code is then shown as "000000".
     */
    private String uid = "0";
    /**
     * Written only by the page listener and read by savePictureAction to choose which poster to
     * save.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_poster);

        Function.setStatusBarColor(this, "FULLSCREEN");

        final CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("推广海报");

        TextView inviteCode = findViewById(R.id.inviteCode);
        final ViewPager posterPager = findViewById(R.id.posterPager);
        // The listener is added before setCurrentItem(1) below, so that first selection also
        // updates currentPosition to 1.
        posterPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Intent intent = getIntent();
        String shareUrl = intent.getStringExtra("shareUrl");
        // Without a "shareUrl" extra no posters are built, the pager has no adapter, and
        // savePictureAction returns at once.
        if (shareUrl != null && simpleAdapter == null) {
            // A single 80dp QR bitmap is reused for all three posters.
            Bitmap qrCodeBitmap = QRCode.createQRCodeBitmap(shareUrl, Function.dpToPx(this, 80), Function.dpToPx(this, 80));
            QRCode.createQRCodeBitmap(shareUrl, Function.dpToPx(this, 60), Function.dpToPx(this, 60));

            Bitmap sharePoster1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.share_poster1)).getBitmap();
            Bitmap sharePoster2 = ((BitmapDrawable) getResources().getDrawable(R.drawable.share_poster2)).getBitmap();
            Bitmap sharePoster3 = ((BitmapDrawable) getResources().getDrawable(R.drawable.share_poster3)).getBitmap();

            // Each background has its own layout, so the QR offsets differ per poster and are
            // given in dp, then turned into pixels.
            sharePoster1 = QRCode.mergeBitmap(sharePoster1, qrCodeBitmap, Function.dpToPx(this, 85), Function.dpToPx(this, 364));
            sharePoster2 = QRCode.mergeBitmap(sharePoster2, qrCodeBitmap, Function.dpToPx(this, 85), Function.dpToPx(this, 360));
            sharePoster3 = QRCode.mergeBitmap(sharePoster3, qrCodeBitmap, Function.dpToPx(this, 152), Function.dpToPx(this, 334));

            UserProfileData data = ((MyApplication) getApplication()).getUserProfile();
            if (data != null) {
                uid = data.getVariables().getMember_uid();
            }

            // The label and all three watermarks use the same six-digit padded form, e.g. uid "42"
            // becomes "000042".
            inviteCode.setText(getFormatUid(uid));

            // Each poster gets the same invite-code text, drawn with its own set of dp values.
            sharePoster1 = PictureUtil.createWatermark("1", sharePoster1, "邀请码:" + getFormatUid(uid), Function.dpToPx(this, 16), Function.dpToPx(this, 65), Function.dpToPx(this, 80));
            sharePoster2 = PictureUtil.createWatermark("1", sharePoster2, "邀请码:" + getFormatUid(uid), Function.dpToPx(this, 16), Function.dpToPx(this, 70), Function.dpToPx(this, 118));
            sharePoster3 = PictureUtil.createWatermark("2", sharePoster3, "邀请码:" + getFormatUid(uid), Function.dpToPx(this, 14), Function.dpToPx(this, 61), Function.dpToPx(this, 324));

            posterBitmaps.add(sharePoster1);
            posterBitmaps.add(sharePoster2);
            posterBitmaps.add(sharePoster3);

            simpleAdapter = new SimpleAdapter(this, "SharePoster", posterBitmaps);
            posterPager.setAdapter(simpleAdapter);
            posterPager.setPageTransformer(true, new RotationPageTransformer(5, 0.95f));
            // With three pages, a limit of 2 keeps every page created from any position, so
            // swiping never rebuilds a poster view.
            posterPager.setOffscreenPageLimit(2);
            // Starts on the middle poster, so the rotation transformer shows a neighbour on each
            // side.
            posterPager.setCurrentItem(1);
        }

        TextView btnCopy = findViewById(R.id.btnCopy);
        TextView btnSave = findViewById(R.id.btnSave);
        btnCopy.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * Parses the id to an int and pads it with leading zeros to six digits. For example "7" gives
     * "000007", and "007" is first cut to "7" by the parse. Values of 100000 and above come back
     * unpadded. Text that is not a number makes Integer.valueOf throw NumberFormatException.
     */
    private String getFormatUid(String uid) {
        int uuid = Integer.valueOf(uid);
        uid = String.valueOf(uuid);

        if (uuid < 10) {
            uid = "00000" + uid;
        } else if (uuid < 100) {
            uid = "0000" + uid;
        } else if (uuid < 1000) {
            uid = "000" + uid;
        } else if (uuid < 10000) {
            uid = "00" + uid;
        } else if (uuid < 100000) {
            uid = "0" + uid;
        }

        return uid;
    }

    /**
     * On API 23 and later, saving needs the runtime storage permission. If it is missing, the
     * method requests it with code 101 and saves nothing in this call.
     */
    public void savePictureAction() {
        if (posterBitmaps.isEmpty()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                PictureUtil.savePicture(this, posterBitmaps.get(currentPosition), "成功保存：打开微信，从相册选取！");
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        } else {
            PictureUtil.savePicture(this, posterBitmaps.get(currentPosition), "成功保存：打开微信，从相册选取！");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCopy:
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText("tag", Html.fromHtml(uid));
                cm.setPrimaryClip(cd);
                Toast.makeText(this, "复制成功！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnSave:
                savePictureAction();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Both arrays can come back empty when the permission dialog is interrupted, so that case
        // is ignored.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // Only the first entry is checked, since savePictureAction asks for one permission. A
        // grant triggers no save, and a refusal only shows a toast.
        if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
