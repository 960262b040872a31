/*
 * Shows an update prompt for the version passed in versionJson, downloads the package into the
 * app's private files and hands it to the system installer. Button taps follow the state in
 * apkPath and downloading: with a finished file the tap installs, during a download it does
 * nothing, and otherwise it starts downloadApk. installApk may send the user to the
 * unknown-sources settings page and set waitInstallPermission, which onResume checks in order to
 * continue the install. When force is set, the close button is hidden and back is blocked.
 */
package com.telsalia.bull.activity.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.NetUtils;

import java.io.File;

/**
 * 版本更新：MainActivity 发现服务器的 android 版本号比本机新时打开。
 * extra "versionJson" = VersionData.DeviceBean 的 JSON：
 * version 版本号(int)、name 版本名、content 更新说明(可含html)、url 安装包地址、force 强制更新("1"/true)。
 * 下载到 files/apk 目录，再通过 FileProvider(com.telsalia.bull.fileprovider) 安装。
 */
public class UpdateActivity extends AppCompatActivity {

    private static final String AUTHORITY = "com.telsalia.bull.fileprovider";

    private Button btnDown;
    private ProgressBar progress;
    private String downUrl;
    private int versionCode;
    private boolean force;
    /**
     * Set in the download's onBefore and cleared on success or failure, so repeated taps cannot
     * start a second download.
     */
    private boolean downloading = false;
    /**
     * Non-null means a downloaded file is ready. installApk resets it when the file has gone, so
     * the next tap downloads again.
     */
    private String apkPath;             // 下载完成的安装包
    /**
     * True only between sending the user to the install-permission page and coming back with
     * permission granted.
     */
    private boolean waitInstallPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        TextView updateVersion = findViewById(R.id.updateVersion);
        TextView updateContent = findViewById(R.id.updateContent);
        progress = findViewById(R.id.progress);
        btnDown = findViewById(R.id.btnDown);
        Button btnClose = findViewById(R.id.btnClose);

        VersionData.DeviceBean version = null;
        String versionJson = getIntent().getStringExtra("versionJson");
        if (versionJson != null) {
            try {
                version = JSON.parseObject(versionJson, VersionData.DeviceBean.class);
            } catch (Exception e) {
                version = null;
            }
        }
        // Missing or unparsable JSON closes the screen at once, since there is nothing to show or
        // download.
        if (version == null) {
            Toast.makeText(this, "版本信息丢失！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Defaults to 0 when absent; it is used in the saved file name and the fallback title.
        versionCode = version.getVersion() != null ? version.getVersion() : 0;
        String name = version.getName();
        String content = version.getContent();
        downUrl = version.getUrl();
        String forceValue = version.getForce();
        // Accepts "1" or "true" in any case, so "TRUE" forces the update while "0", "yes" or null
        // do not.
        force = forceValue != null && (forceValue.equals("1") || forceValue.equalsIgnoreCase("true"));

        if (name != null && !name.isEmpty()) {
            updateVersion.setText("发现新版本 V" + name);
        } else {
            updateVersion.setText("发现新版本 V" + versionCode);
        }
        if (content != null && !content.isEmpty()) {
            updateContent.setText(Html.fromHtml(content));
        } else {
            updateContent.setText("修复已知问题，提升使用体验。");
        }

        progress.setVisibility(View.GONE);
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apkPath is checked first so a finished download is never fetched again.
                if (apkPath != null) {
                    installApk();
                } else if (!downloading) {
                    downloadApk();
                }
            }
        });

        // 强制更新时不能关闭
        if (force) {
            btnClose.setVisibility(View.GONE);
        } else {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void downloadApk() {
        if (downUrl == null || downUrl.isEmpty()) {
            Toast.makeText(this, "下载地址为空，请稍后再试！", Toast.LENGTH_SHORT).show();
            return;
        }
        String savePath = new File(getFilesDir(), "apk").getAbsolutePath();
        // The name is built from the package name and version code; version 12 gives the package
        // name followed by ".12.apk", so different versions do not overwrite each other.
        String apkName = getPackageName() + "." + versionCode + ".apk";
        NetUtils.down(downUrl, savePath, apkName, new NetUtils.onDownListener() {
            @Override
            public void onBefore(String url) {
                downloading = true;
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(0);
                btnDown.setText("下载中...");
            }

            @Override
            public void onProgress(int percent) {
                progress.setProgress(percent);
                btnDown.setText(percent + " %");
            }

            @Override
            public void onSuccess(String path) {
                downloading = false;
                apkPath = path;
                progress.setProgress(100);
                btnDown.setText("立即安装");
                // Installs straight away. If the installer does not open, the button text stays as
                // a manual retry.
                installApk();
            }

            @Override
            public void onFailure(int code) {
                downloading = false;
                progress.setVisibility(View.GONE);
                // downloading is cleared so the next tap starts a fresh download.
                btnDown.setText("下载失败，点击重试");
            }
        });
    }

    private void installApk() {
        // Needs a non-null apkPath; every caller reaches this point only after a successful
        // download has set it.
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            apkPath = null;
            btnDown.setText("安装包不存在，点击重新下载");
            return;
        }
        // 8.0 起需要“安装未知应用”权限，没有就先去设置页开启，回来后再安装
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            // The flag is set before leaving so onResume knows to retry, and it is cleared again
            // if no settings page exists.
            waitInstallPermission = true;
            Toast.makeText(this, "请允许安装未知来源应用", Toast.LENGTH_SHORT).show();
            try {
                Intent setting = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                startActivity(setting);
            } catch (ActivityNotFoundException e) {
                waitInstallPermission = false;
                Toast.makeText(this, "无法打开设置，请手动开启安装权限", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Apps targeting Android 7 or later cannot pass file URIs to other apps, so a content
            // URI from FileProvider with a read grant is used instead.
            uri = FileProvider.getUriForFile(this, AUTHORITY, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // 7.0 以下安装程序直接读取文件，私有目录需对其可读
            apkFile.setReadable(true, false);
            apkFile.getParentFile().setExecutable(true, false);
            getFilesDir().setExecutable(true, false);
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer run in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "无法打开安装程序", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从设置页回来：已开启权限就继续安装
        if (waitInstallPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getPackageManager().canRequestPackageInstalls()) {
            waitInstallPermission = false;
            installApk();
        }
    }

    @Override
    public void onBackPressed() {
        if (force) {
            Toast.makeText(this, "请更新到最新版本后使用", Toast.LENGTH_SHORT).show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // setDownLoad(false) is sent to NetUtils only when a download is still running as the
        // screen closes.
        if (downloading) {
            NetUtils.setDownLoad(false);
        }
        super.onDestroy();
    }
}
