/*
 * Computes a hex fingerprint of the app's own signing certificate with a chosen digest and logs
 * it. getSignInfo gets signatures from getSignatures, which picks the package API by platform
 * level. It maps the short names SHA1 and SHA256 to digest algorithm names, digests the first
 * certificate, and joins the bytes as colon-separated uppercase hex. Any failure yields an empty
 * string.
 */
package com.telsalia.bull.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;

/**
 * 应用签名摘要（MD5 / SHA1 / SHA256），用于核对微信等平台登记的签名
 */
public class AppSign {

    private static final String TAG = "AppSign";

    /**
     * @param type "MD5"、"SHA1" 或 "SHA256"
     * @return 冒号分隔的大写十六进制摘要，取不到签名时为空字符串
     */
    public static String getSignInfo(Context context, String type) {
        Signature[] signatures = getSignatures(context);
        if (signatures == null || signatures.length == 0) {
            Log.d(TAG, type + ": no signature");
            return "";
        }
        // Other names, MD5 included, go to MessageDigest unchanged; an unknown name throws and
        // ends in the catch below.
        String algorithm = type;
        if ("SHA1".equalsIgnoreCase(type)) {
            algorithm = "SHA-1";
        } else if ("SHA256".equalsIgnoreCase(type)) {
            algorithm = "SHA-256";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // Only the first signer is fingerprinted.
            byte[] bytes = digest.digest(signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                if (i > 0) {
                    builder.append(':');
                }
                // Masking with 0xff turns a negative byte into 0..255, so byte -1 prints as FF. A
                // 16-byte MD5 gives 16 pairs joined by 15 colons.
                builder.append(String.format("%02X", bytes[i] & 0xff));
            }
            String result = builder.toString();
            Log.d(TAG, type + ": " + result);
            return result;
        } catch (Exception e) {
            Log.d(TAG, type + ": " + e);
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    private static Signature[] getSignatures(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // From API 28 the signing-info API is used; older versions read the deprecated
            // signatures field, which is why deprecation is suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (info.signingInfo != null) {
                    return info.signingInfo.getApkContentsSigners();
                }
                return null;
            }
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return info.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
