/*
 * Loads images into ImageView widgets and saves bitmaps to storage. Remote images and chat avatars
 * go through Picasso. Local images are decoded in two passes: the first reads only the bounds to
 * pick a power-of-two sample size, and the second decodes the downsampled bitmap, so large photos
 * are never decoded at full size. Saving writes through MediaStore on Android 10 and later and to
 * a file in the app's pictures directory otherwise. The MediaStore path falls back to the file
 * path when the insert returns null or throws, and savePicture turns the boolean result into a
 * toast.
 */
package com.telsalia.bull.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具：网络图片、本地图片、头像、水印、保存到相册
 */
public class ImageTool {

    private static final String TAG = "ImageTool";
    // 本地图片显示的最大边长，px
    private static final int MAX_SIDE = 1080;
    // 会员头像地址
    private static final String FACE_URL = "http://task.app.example/member/common/getFace&uid=";

    // 加载网络图片，地址为空时不加载
    public static void setPicasso(Context context, String url, ImageView imageView) {
        // A null view or an empty URL returns without touching the view, so any image already
        // shown stays.
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(context).load(url).into(imageView);
    }

    // 显示本地图片（相册/拍照返回的 Uri），按尺寸压缩后显示
    public static void setBitmap(Context context, Uri uri, ImageView imageView) {
        if (imageView == null || uri == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream boundsStream = resolver.openInputStream(uri);
            if (boundsStream == null) {
                return;
            }
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns
            // no bitmap.
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            int sample = 1;
            // The sample doubles while halving once more would still leave either side at least
            // MAX_SIDE. A 4000x3000 photo stops at sample 2 (4000/4 = 1000 < 1080) and decodes
            // near 2000x1500, while an image with both sides under 2160 keeps sample 1.
            while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            // A fresh Options object clears inJustDecodeBounds so the second pass returns pixels,
            // and the stream is reopened because the first pass consumed it.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            InputStream stream = resolver.openInputStream(uri);
            if (stream == null) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // Any failure, such as a missing or unreadable Uri, is only logged, and the view keeps
            // its previous content.
            Log.d(TAG, "setBitmap: " + e);
        }
    }

    // 显示本地图片，uri 为 Uri 文本（content://、file://）或文件路径
    public static void setBitmap(Context context, String uri, ImageView imageView) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        // Text containing a scheme separator is parsed as a Uri and anything else is treated as a
        // file path, so both cases end in the Uri overload above.
        if (uri.contains("://")) {
            setBitmap(context, Uri.parse(uri), imageView);
        } else {
            setBitmap(context, Uri.fromFile(new File(uri)), imageView);
        }
    }

    /**
     * 聊天用户头像
     *
     * @param appCode 用户所属平台
     * @param uid     用户ID
     */
    public static void setChatAvatar(Context context, String appCode, String uid, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Without a uid the default avatar is set at once and no request is made.
        if (TextUtils.isEmpty(uid)) {
            imageView.setImageResource(R.drawable.empty_avatar);
            return;
        }
        // The uid is appended to FACE_URL, and app_code is added only when it is non-empty. The
        // same default image covers both loading and errors.
        String url = FACE_URL + uid;
        if (!TextUtils.isEmpty(appCode)) {
            url += "&app_code=" + appCode;
        }
        Picasso.with(context).load(url).placeholder(R.drawable.empty_avatar).error(R.drawable.empty_avatar).into(imageView);
    }

    /**
     * 在图片上绘制文字水印
     *
     * @param mark     "1" 黄字红影，其他 红字黄影
     * @param src      原图
     * @param text     水印文字
     * @param fontSize 字号 px
     * @param paddingL 左边距 px
     * @param paddingT 上边距 px
     */
    public static Bitmap createWatermark(String mark, Bitmap src, String text, int fontSize, int paddingL, int paddingT) {
        if (src == null) {
            return null;
        }
        // A null mark is passed on as "1", which selects the first style described above.
        return PictureUtil.createWatermark(mark == null ? "1" : mark, src, text, fontSize, paddingL, paddingT);
    }

    // 下载、保存文件的目录（应用外部私有目录，没有外部存储时用内部目录）
    public static String getSavePath(Context context) {
        // Prefers the app's external Downloads directory and falls back to an internal download
        // folder when external storage is unavailable. A failed mkdirs is only logged, so callers
        // still receive the path.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d(TAG, "getSavePath: mkdirs failed " + dir);
        }
        return dir.getAbsolutePath();
    }

    /**
     * 保存图片到相册
     *
     * @param hint 保存成功的提示
     */
    public static void savePicture(Context context, Bitmap bitmap, String hint) {
        if (bitmap == null) {
            Dialog.toast(context, "图片资源为空！");
            return;
        }
        // The millisecond timestamp keeps file names distinct between saves.
        String fileName = "bull_" + System.currentTimeMillis() + ".png";
        boolean saved;
        // Android 10 and later write through MediaStore. Older versions write a file and ask the
        // media scanner to index it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saved = saveToMediaStore(context, bitmap, fileName);
        } else {
            saved = saveToFile(context, bitmap, fileName);
        }
        Dialog.toast(context, saved ? hint : "保存失败");
    }

    // Android 10 以上：写入系统相册
    private static boolean saveToMediaStore(Context context, Bitmap bitmap, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/niuBang");
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null insert means no MediaStore row was created, so the file path is tried
            // instead. A null output stream, by contrast, ends in false.
            if (uri == null) {
                return saveToFile(context, bitmap, fileName);
            }
            OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                return false;
            }
            // PNG is lossless, so the encoder ignores the quality argument of 100.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return ok;
        } catch (Exception e) {
            Log.d(TAG, "saveToMediaStore: " + e);
            return saveToFile(context, bitmap, fileName);
        }
    }

    // 写入图片目录并通知图库
    private static boolean saveToFile(Context context, Bitmap bitmap, String fileName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            // If the directory cannot be created, nothing is written and the save reports failure.
            return false;
        }
        File file = new File(dir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The scan is requested only after the stream is closed, so the scanner sees the
            // complete file. The returned value still reflects compress, not the scan.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
            return ok;
        } catch (Exception e) {
            Log.d(TAG, "saveToFile: " + e);
            return false;
        }
    }
}
