/*
 * Builds promotional poster bitmaps by overlaying a QR code of the intent's download link on
 * drawable backgrounds and stamping the zero-padded invite code as a watermark. It then shows them
 * in a ViewPager through PosterAdapter. The page-change listener keeps currentPosition in step
 * with the pager, so the save button writes out the poster the user is looking at. The copy button
 * puts the member uid on the clipboard. Saving checks the storage permission at runtime on API 23
 * and above, and asks for it when it is missing; a denial only shows a toast.
 */
package com.telsalia.bull.activity.share;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.QRCode;
import com.telsalia.bull.base.RotationPageTransformer;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.Platform;
import com.telsalia.bull.view.CommonToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：分享（推广海报）
 */

public class PosterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Defaults to "0" so a visitor without logged-in member data gets invite code "000000".
     * getFormatUid parses it as an integer, so it must hold digits.
     */
    private String uid = "0";
    private PosterAdapter posterAdapter;
    /**
     * Index of the page the pager shows, written by onPageSelected and read by savePictureAction
     * to choose which bitmap to save. It starts at 0, matching setCurrentItem(0).
     */
    private int currentPosition;
    /**
     * Filled once in onCreate and handed to PosterAdapter as its list, so the adapter pages and
     * currentPosition index the same bitmaps.
     */
    private final List<Bitmap> posterBitmaps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster);
        Function.setStatusBarColor(this, "FULLSCREEN");//沉浸式状态栏

        // 设置Toolbar
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("推广海报");

        final TextView inviteCode = findViewById(R.id.inviteCode); // 邀请码
        final ViewPager posterPager = findViewById(R.id.posterPager); // 海报页面

        //页面切换监听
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

        final String shareDown = getIntent().getStringExtra("shareDown"); // 下载地址
        // Posters are built only when a download link was passed and no adapter exists yet.
        // Without the link, the pager stays empty and the invite code text is never set.
        if (shareDown != null && posterAdapter == null) {
            //获取我的数据
            MyApplication application = (MyApplication) getApplication();
            MemberData.MemberBean memberData = application.getMemberData();
            // The member uid replaces "0" only when a token is present; otherwise the poster
            // carries the default code.
            if (memberData != null && memberData.getToken() != null) {
                uid = memberData.getUid();
            }
            inviteCode.setText(getFormatUid(uid));

            //生成二维码
            Bitmap qrCode = QRCode.createQRCodeBitmap(shareDown, Function.dpToPx(this, 80), Function.dpToPx(this, 80));
            Bitmap qrCodeCustom = QRCode.createQRCodeBitmap(shareDown, Function.dpToPx(this, 100), Function.dpToPx(this, 100));
            //叠加二维码
            String mode = getIntent().getStringExtra("mode");
            // There are three layouts. "food" mode yields one poster; otherwise two posters are
            // made, with backgrounds and dp offsets chosen by whether Platform.union's value is
            // "niubang". Each offset pair places the QR code on its own background, so changing a
            // drawable means retuning its numbers.
            if (mode != null && mode.equals("food")) {
                Bitmap poster = QRCode.mergeBitmap(((BitmapDrawable) this.getResources().getDrawable(R.drawable.share_poster_food)).getBitmap(), qrCode, Function.dpToPx(this, 50), Function.dpToPx(this, 200));
                Bitmap waterMark = ImageTool.createWatermark("1", poster, "邀请码:" + getFormatUid(uid), Function.dpToPx(this, 13),
                        Function.dpToPx(this, 45), Function.dpToPx(this, 290));

                posterBitmaps.add(waterMark);
            } else if ("niubang".equals(Platform.union.getValue())) {
                //不同块放置不同背景
                Bitmap posterOne = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.share_poster_cat1)).getBitmap();
                Bitmap posterTwo = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.share_poster_cat2)).getBitmap();

                //叠加二维码
                Bitmap posterOne_Code = QRCode.mergeBitmap(posterOne, qrCode, Function.dpToPx(this, 85), Function.dpToPx(this, 360));
                Bitmap posterTwo_Code = QRCode.mergeBitmap(posterTwo, qrCode, Function.dpToPx(this, 152), Function.dpToPx(this, 334));
                //水印
                Bitmap waterMark1 = ImageTool.createWatermark("1", posterOne_Code, "邀请码:" + getFormatUid(uid), Function.dpToPx(this, 16),
                        Function.dpToPx(this, 70), Function.dpToPx(this, 118));

                Bitmap waterMark2 = ImageTool.createWatermark("2", posterTwo_Code, "邀请码:" + getFormatUid(uid), Function.dpToPx(this, 14),
                        Function.dpToPx(this, 61), Function.dpToPx(this, 324));

                posterBitmaps.add(waterMark1);
                posterBitmaps.add(waterMark2);
            } else {
                //不同块放置不同背景
                Bitmap posterOne = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.share_poster_niubang1)).getBitmap();
                Bitmap posterTwo = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.share_poster_niubang2)).getBitmap();

                //叠加二维码
                Bitmap posterOne_Code = QRCode.mergeBitmap(posterOne, qrCodeCustom, Function.dpToPx(this, 75), Function.dpToPx(this, 220));
                Bitmap posterTwo_Code = QRCode.mergeBitmap(posterTwo, qrCode, Function.dpToPx(this, 44), Function.dpToPx(this, 265));
                //水印
                Bitmap waterMark1 = ImageTool.createWatermark("2", posterOne_Code, "邀请码:" + getFormatUid(uid), Function.dpToPx(this, 16),
                        Function.dpToPx(this, 70), Function.dpToPx(this, 415));
                Bitmap waterMark2 = ImageTool.createWatermark("1", posterTwo_Code, "邀请码:" + getFormatUid(uid), Function.dpToPx(this, 16),
                        Function.dpToPx(this, 80), Function.dpToPx(this, 440));

                posterBitmaps.add(waterMark1);
                posterBitmaps.add(waterMark2);
            }

            // "SharePoster" tells the adapter to draw these bitmaps with rounded corners; the
            // adapter keeps this same list.
            posterAdapter = new PosterAdapter(this, "SharePoster", posterBitmaps);
            posterPager.setAdapter(posterAdapter);
            posterPager.setPageTransformer(true, new RotationPageTransformer(5, 0.95f));
            // With at most two posters, a limit of 2 keeps every page attached while the
            // transformer animates the swipe.
            posterPager.setOffscreenPageLimit(2);
            posterPager.setCurrentItem(0);
        }

        TextView field = findViewById(R.id.btnCopy);
        TextView btnSave = findViewById(R.id.btnSave);
        field.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    //格式化邀请码：补零到6位
    private String getFormatUid(String uid) {
        // parseInt throws on non-numeric text. Example: "42" parses to 42, fails the <10 test and
        // passes <100, giving "0000" + 42 = "000042". Values of 100000 and above, such as 1234567,
        // come back unpadded.
        int number = Integer.parseInt(uid);
        if (number < 10) {
            return "00000" + number;
        } else if (number < 100) {
            return "0000" + number;
        } else if (number < 1000) {
            return "000" + number;
        } else if (number < 10000) {
            return "00" + number;
        } else if (number < 100000) {
            return "0" + number;
        } else {
            return String.valueOf(number);
        }
    }

    //保存图片到本地
    public void savePictureAction() {
        // With no posters built there is nothing to save, and this also keeps get(currentPosition)
        // from indexing an empty list.
        if (posterBitmaps.isEmpty()) {
            return;
        }
        // From API 23 the storage permission is granted at runtime; on older versions the
        // install-time grant applies, so the poster is saved directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ImageTool.savePicture(this, posterBitmaps.get(currentPosition), "成功保存：打开微信，从相册选取！");
            } else {
                // The result arrives in onRequestPermissionsResult, which reads only the first
                // permission and result and does not check the request code 101.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        } else {
            ImageTool.savePicture(this, posterBitmaps.get(currentPosition), "成功保存：打开微信，从相册选取！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCopy: //复制
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The raw uid is copied, for example "42", not the padded "000042" shown on
                // screen; Html.fromHtml turns it into a Spanned for the clip.
                ClipData clipData = ClipData.newPlainText("tag", Html.fromHtml(uid));
                cmb.setPrimaryClip(clipData);//将内容放入粘贴管理器
                Toast.makeText(PosterActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnSave:
                savePictureAction();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android delivers empty arrays when the permission dialog is interrupted, so there is
        // nothing to inspect.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //缺少权限未同意
            boolean showed = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showed) {
                Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
