/*
 * Static helpers for images on external storage: turning a picked image's Uri into a file path,
 * saving a Bitmap into a fixed app folder and announcing it to the media scanner, and drawing
 * wrapped text onto a copy of a Bitmap. getRealPath picks a strategy by platform level, document
 * authority and Uri scheme, and passes content Uris to getImagePath, which reads the DATA column
 * of the first row. savePicture calls createSavePath first and stops if it returns false, so a
 * save only proceeds into the directory returned by getSavePath. Most failures show up as a Toast
 * or a log line together with a null or false result.
 */
package com.telsalia.bull.base;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class PictureUtil {

    private static final String TAG = "tag";
    /**
     * Built once at class load from the external storage root plus a single folder name;
     * createSavePath makes only this last level, so the root must already exist.
     */
    private static final String savePath = Environment.getExternalStorageDirectory() + File.separator + "niuBang";

    public static String getSavePath() {
        return savePath;
    }

    /**
     * Returns an absolute file path for an image Uri, or null when no branch applies or the lookup
     * finds no row. A null uri shows a Toast and returns null. On KITKAT and later, document Uris
     * are split by authority and other Uris by scheme. A document Uri from any other authority
     * falls through and returns null.
     */
    public static String getRealPath(Context context, Uri uri) {
        String imagePath = null;

        if (uri != null) {
            // 4.4及以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        // Media document ids have the form type:number. For example, image:42
                        // gives id 42 and the selection _id=42 against the external images table.
                        // An id without a colon would throw here.
                        String id = docId.split(":")[1];
                        String selection = MediaStore.Images.Media._ID + "=" + id;
                        imagePath = getImagePath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                    } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                        // A raw: id already holds the path, so raw:/sdcard/Download/a.jpg yields
                        // /sdcard/Download/a.jpg. A purely numeric id is instead looked up as a
                        // row of the public downloads table.
                        if (docId.startsWith("raw:")) {
                            imagePath = docId.substring(4);
                        } else if (TextUtils.isDigitsOnly(docId)) {
                            // Long.valueOf throws on non-digits, which is why the isDigitsOnly
                            // check guards this branch. A digit string too long for a long still
                            // throws.
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                            imagePath = getImagePath(context, contentUri, null);
                        }
                    }
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    // 如果是content类型的Uri
                    imagePath = getImagePath(context, uri, null);
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    // 如果是file类型的Uri,直接获取图片对应的路径
                    imagePath = uri.getPath();
                }
            }
            // 4.4以下
            else {
                // Before KITKAT there are no document Uris, so every Uri goes straight to a
                // content query.
                imagePath = getImagePath(context, uri, null);
            }
        } else {
            Toast.makeText(context, "data.getData 为空！", Toast.LENGTH_SHORT).show();
        }

        return imagePath;
    }

    /**
     * Queries uri with the optional selection and returns the DATA column of the first row. It
     * returns null when the cursor is null or has no rows, and the cursor is closed on both of
     * those paths before returning.
     */
    private static String getImagePath(Context context, Uri uri, String selection) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 创建存储路径
     */
    public static boolean createSavePath(Context context) {
        // Succeeds only when external storage is mounted, and mkdir creates one level, not missing
        // parents. Any entry already at the path counts as success without a check that it is a
        // directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(getSavePath());
            if (!file.exists()) {
                try {
                    if (!file.mkdir()) {
                        Log.d(TAG, "createSavePath: mkdir failed");
                        Toast.makeText(context, "创建存储路径失败", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    Log.d(TAG, "createSavePath: success");
                    return true;
                } catch (Exception e) {
                    Log.d(TAG, "createSavePath: exception->" + e.toString());
                    Toast.makeText(context, "创建存储路径失败，" + e.toString(), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            Log.d(TAG, "createSavePath: exists");
            return true;
        } else {
            Toast.makeText(context, "创建存储路径失败，SD卡未挂载！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 将Bitmap转换成文件并保存
     *
     * @param context 上下文
     * @param bmp     图片
     * @param hint    保存后的提示
     */
    public static void savePicture(Context context, Bitmap bmp, String hint) {
        if (!createSavePath(context)) { //创建存储名录
            return;
        }

        // The name is the current time in milliseconds. FileOutputStream replaces an existing
        // file, so two saves in the same millisecond target the same file.
        String filename = System.currentTimeMillis() + ".jpg";
        File imageFile = new File(getSavePath(), filename);
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // Quality 100 is the highest setting; PNG output is lossless and ignores it.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "saveError: " + e.toString());
            // On a write error nothing else runs: no hint Toast and no media scan.
            return;
        }
        Log.d(TAG, "saveCode: imageFile:" + imageFile);

        Toast toast = Toast.makeText(context, hint, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0); // 设置Toast位置
        toast.show();

        // 通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast and MediaScannerConnection are both used on the same file. The scan
        // callback only logs, so nothing here waits for indexing to finish.
        Uri contentUri = Uri.fromFile(imageFile);
        scannerIntent.setData(contentUri);
        context.sendBroadcast(scannerIntent);
        MediaScannerConnection.scanFile(context
                , new String[]{imageFile.getAbsolutePath()}
                , null
                , new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String filename, Uri uri) {
                        Log.d(TAG, "onScanCompleted: file:" + filename + " ; uri" + uri);
                    }
                }
        );
    }

    /**
     * 在Bitmap上绘制文字
     *
     * @param mark     水印标记
     * @param src      原图
     * @param watermak 水印
     * @param fontSize 字号
     * @param paddingL 边距左
     * @param paddingT 边距上
     * @return 水印图
     */
    public static Bitmap createWatermark(String mark, Bitmap src, String watermak, int fontSize, int paddingL, int paddingT) {
        // Works on a fresh ARGB_8888 copy the size of src, so src itself is never drawn on. The
        // returned Bitmap is new even when watermak is empty.
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        if (!TextUtils.isEmpty(watermak)) {
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(fontSize);
            // mark must be non-null once watermak is non-empty. The value 1 pairs yellow text with
            // a red shadow, and anything else pairs red text with a yellow shadow. The shadow has
            // radius 0.5 and sits 1 pixel below the glyphs.
            if (mark.equals("1"))
                textPaint.setShadowLayer(0.5f, 0, 1, Color.RED);
            else
                textPaint.setShadowLayer(0.5f, 0, 1, Color.YELLOW);
            textPaint.setAntiAlias(true);
            Rect textBounds = new Rect();
            textPaint.getTextBounds(watermak, 0, watermak.length(), textBounds);
            // 在这个map上画水印
            if (mark.equals("1"))
                textPaint.setColor(Color.YELLOW);
            else
                textPaint.setColor(Color.RED);
            // Text wraps at the bitmap width minus fontSize; for example, a 720-pixel-wide image
            // with fontSize 30 wraps lines at 690 pixels. Line spacing is 1.0 times the font
            // height plus 0.5 pixel, with font padding included.
            StaticLayout layout = new StaticLayout(watermak,
                    0,
                    watermak.length(),
                    textPaint,
                    bitmap.getWidth() - fontSize,
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0F,
                    0.5F,
                    true);
            // Shifting the canvas before drawing puts the layout's top-left corner at (paddingL,
            // paddingT) instead of the bitmap's origin.
            canvas.translate(paddingL, paddingT);
            layout.draw(canvas);
        }
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * Width in pixels of the default display, as reported by its DisplayMetrics.
     */
    private static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Turns a file path into a Uri other apps can open. On N and later it is a content Uri from
     * the app's FileProvider authority, and earlier a file Uri. A null path shows a Toast and
     * returns null.
     */
    private static Uri pathToUri(Context context, String imagePath) {
        Uri uri = null;
        if (imagePath != null) {
            File imageFile = new File(imagePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //通过FileProvider创建一个content类型的Uri
                try {
                    // getUriForFile throws when the file lies outside the paths configured for
                    // this provider; that case logs and returns null.
                    uri = FileProvider.getUriForFile(context, "com.telsalia.bull.fileprovider", imageFile);
                } catch (Exception e) {
                    Log.d(TAG, "FileProvider.getUriForFile: error!");
                    return null;
                }
            } else {
                uri = Uri.fromFile(imageFile);
            }
        } else {
            Toast.makeText(context, "imagePath 为空！", Toast.LENGTH_SHORT).show();
        }

        return uri;
    }
}
