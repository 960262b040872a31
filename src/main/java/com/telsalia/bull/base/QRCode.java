/*
 * Builds a black-and-white QR code bitmap with ZXing and draws one bitmap on top of another.
 * createQRCodeBitmap encodes the text into a BitMatrix of the requested size and copies it pixel
 * by pixel into an ARGB bitmap. mergeBitmap paints the background into a new bitmap of the same
 * size and then draws the second bitmap at the given offset, so its output can take a code made by
 * the first method. Both methods return null instead of throwing when input is missing or encoding
 * fails.
 */
package com.telsalia.bull.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码：生成、合成到海报
 */
public class QRCode {

    /**
     * 生成二维码
     *
     * @param content 内容
     * @param width   宽 px
     * @param height  高 px
     * @return 二维码图片，内容为空时为 null
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        // Rejects empty text and non-positive sizes before ZXing sees them.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H is ZXing's highest error correction, which gives a denser matrix for the same
        // text.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // The quiet zone is one module instead of ZXing's wider default, so the code fills more of
        // the bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row at index y * width + x. For example, with width 200 the
            // point (5, 3) lands at 605.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            Log.d("QRCode", "createQRCodeBitmap: " + e);
            return null;
        }
    }

    /**
     * 把二维码画到背景图上
     *
     * @param background 背景（海报）
     * @param qrCode     二维码，为空时只返回背景的副本
     * @param left       左边距 px
     * @param top        上边距 px
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap qrCode, int left, int top) {
        if (background == null) {
            // With no background, the code bitmap itself comes back (null if it was null), not a
            // copy.
            return qrCode;
        }
        // The result always takes the background's size, so any part of the code drawn past its
        // edges is clipped.
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The background is drawn first so the code sits on top of it.
        canvas.drawBitmap(background, 0, 0, null);
        if (qrCode != null) {
            canvas.drawBitmap(qrCode, left, top, null);
        }
        return result;
    }
}
