/*
 * Checks and requests one runtime permission at a time, turns the system's result arrays into a
 * single listener callback, and opens the matching system settings screen. requestPermission
 * returns true at once when hasPermission already passes; otherwise it starts the system request,
 * and the Activity must pass the arrays it gets in onRequestPermissionsResult to verifyPermission
 * with its listener. hasPermission is shared by both paths, so its special cases for installing
 * unknown apps and for storage also decide what verifyPermission reports. openPermissionSetting
 * tries the screen for the given mode, then the app details page, then a toast.
 */
package com.telsalia.bull.base;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 运行时权限：检查/申请、处理申请结果、打开系统设置
 */
public class PermissionTools {

    /**
     * 权限申请结果
     */
    public interface onVerifyListener {
        // 已授权
        void onSuccess(String permission);

        // 被拒绝，还可以再次申请
        void onRefuse(String permission);

        // 被拒绝且不再询问，只能到系统设置中开启
        void onDoNotAsk(String permission);
    }

    // 是否已有该权限
    private static boolean hasPermission(Context context, String permission) {
        // Installing unknown apps is not granted through checkSelfPermission. From Android 8 the
        // per-app switch is read through canRequestPackageInstalls.
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            // 安装未知应用不是运行时权限，由系统设置中的开关决定
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return context.getPackageManager().canRequestPackageInstalls();
            }
            // Below Android 8 there is no per-app switch to check, so this case counts as granted.
            return true;
        }
        // From Android 10 this returns true whether or not the permission was granted, so
        // requestPermission never prompts for it there.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 起写应用目录和相册不再需要存储权限
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限
     *
     * @return 已有权限返回 true；否则发起申请并返回 false，结果回到 onRequestPermissionsResult(requestCode)
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        if (hasPermission(activity, permission)) {
            return true;
        }
        // The result comes back later and on its own, through the Activity's
        // onRequestPermissionsResult with this requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * 处理 onRequestPermissionsResult 的结果
     */
    public static void verifyPermission(Activity activity, String[] permissions, int[] grantResults, onVerifyListener listener) {
        // A null listener also drops the result without any callback.
        if (listener == null || permissions == null || permissions.length == 0) {
            // 申请被打断时结果为空
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // A fresh hasPermission check backs up the result array. It covers a missing
            // grantResults entry, and it makes the two special cases above count as granted even
            // when the array says denied.
            boolean granted = (grantResults != null && i < grantResults.length
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    || hasPermission(activity, permission);
            if (!granted) {
                // The rationale flag decides the branch: true means the user can still be asked,
                // and false after a denial is taken as "don't ask again".
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    listener.onRefuse(permission);
                } else {
                    listener.onDoNotAsk(permission);
                }
                // Stops at the first denied permission, so any later permissions in the array get
                // no callback.
                return;
            }
        }
        // Reached only when every entry passed, but only the first permission is reported.
        listener.onSuccess(permissions[0]);
    }

    /**
     * 打开系统权限设置
     *
     * @param mode "notification" 通知设置，"install" 安装未知应用，其他为应用详情
     */
    public static void openPermissionSetting(Context context, String mode) {
        String packageName = context.getPackageName();
        Intent intent;
        // The notification and unknown-sources screens exist only from Android 8. Below that,
        // these modes fall through to the app details page.
        if ("notification".equals(mode) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else if ("install".equals(mode) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + packageName));
        } else {
            intent = detailIntent(packageName);
        }
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Used when the chosen screen has no handler on this device. The flag has to be added
            // again because this is a new Intent.
            Intent detail = detailIntent(packageName);
            if (!(context instanceof Activity)) {
                detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(detail);
            } catch (ActivityNotFoundException e1) {
                Dialog.toast(context, "请到系统设置中开启权限");
            }
        }
    }

    private static Intent detailIntent(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
    }
}
