/*
 * Shows one store app's detail page, built from the JSON in the "appJson" extra, and runs its
 * download, install and daily sign-in flow. onCreate parses the header entry and calls isInstall
 * to check whether the package is installed or its APK is already saved. getAppData then fetches
 * the full StoreData and hands it to AppAdapter, whose reward rows call back into signAction. A
 * tap on the download button goes through permission requests (101 for storage, 102 for installing
 * packages), then downloadApk and installApk; the alreadyDown and downloading flags choose which
 * step runs, and savePath and apkName are shared with finish.
 */
package com.telsalia.bull.activity.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.PermissionTools;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.base.UnionApi;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Device identifier from Function.getDeviceId. It is sent as "oaid" and mixed into the sign
     * and join tokens, and joinAction refuses to run while it is null.
     */
    private String OAID;
    /**
     * Starts as an empty StoreData so the adapter and the null check in onClick have a value until
     * getAppData replaces it with the server reply.
     */
    private StoreData appData = new StoreData();
    private MemberData.MemberBean memberData;
    private StoreData.DataBean headerData;
    private ProgressBar progress;
    private TextView btnDown;
    private SwipeRefreshLayout swipeRefresh;
    private AppAdapter appAdapter;
    /**
     * Intent extra; when it equals "update", pull-to-refresh does not reload from the server.
     */
    private String mode;
    /**
     * savePath and apkName name the APK file. isInstall sets them only when storage permission is
     * held, downloadApk always sets them, and installApk and finish read them.
     */
    private String savePath;
    private String apkName;
    /**
     * Install time of the package in seconds, as a string, sent by getAppData; it stays "0" when
     * the APK is only downloaded, not installed.
     */
    private String dateInstall = "0";
    /**
     * True once the package is installed or its APK file exists; a button tap then installs
     * instead of downloading.
     */
    private boolean alreadyDown = false;
    /**
     * True from the download's onBefore until its success or failure; it blocks a second download
     * and makes finish delete the file.
     */
    private boolean downloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        Function.setStatusBarColor(this, "FULLSCREEN");

        ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        progress = findViewById(R.id.progress);
        btnDown = findViewById(R.id.btnDown);
        btnDown.setOnClickListener(this);

        // Without the extra the page cannot be built, so a data-lost toast is shown and the
        // activity closes; JSON that parses to null leaves the views unbound.
        String appJson = getIntent().getStringExtra("appJson");
        if (appJson != null) {
            mode = getIntent().getStringExtra("mode");
            OAID = Function.getDeviceId(this);
            Log.d("tips", "AppActivity: OAID=" + OAID);

            headerData = JSON.parseObject(appJson, StoreData.DataBean.class);

            if (headerData != null) {
                ImageView bgHeader = findViewById(R.id.bgHeader);
                Picasso.with(this).load(headerData.getIcon()).placeholder(R.drawable.empty_avatar).into(bgHeader);

                MyApplication app = (MyApplication) this.getApplication();
                memberData = app.getMemberData();

                swipeRefresh = findViewById(R.id.swipeRefresh);
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is stopped here at once and again in getAppData's callbacks,
                        // so a refresh never leaves it running.
                        swipeRefresh.setRefreshing(false);
                        if (mode == null || !mode.equals("update")) {
                            getAppData();
                        }
                    }
                });

                // A num of "0" makes AppAdapter show only the header and hots rows until the
                // server reply brings the real value.
                headerData.setNum("0");
                appData.setApp(headerData);
                appAdapter = new AppAdapter(this, appData);
                RecyclerView appRecycler = findViewById(R.id.appRecycle);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
                appRecycler.setLayoutManager(gridLayoutManager);
                appRecycler.setAdapter(appAdapter);

                // isInstall must run first because getAppData reads alreadyDown and dateInstall to
                // decide whether to send install details.
                isInstall();
                getAppData();

            }
        } else {
            Dialog.toast(this, "数据丢失，请返回重试！");
            finish();
        }

    }


    /**
     * Sets the button label and alreadyDown. An installed package takes priority; otherwise, and
     * only with write-storage permission, an existing APK file counts as downloaded.
     */
    private void isInstall() {
        PackageInfo packageInfo = Tools.getAppByPackageName(this, headerData.getPackageName());
        if (packageInfo != null) {
            // 已经安装
            btnDown.setText("已安装");
            alreadyDown = true;
            long installTime = packageInfo.firstInstallTime;
            // firstInstallTime is in milliseconds; dividing by 1000 gives whole seconds, so 5432
            // ms becomes "5".
            dateInstall = String.valueOf(installTime / 1000);
        } else {
            // 判断安装包是否下载
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                savePath = ImageTool.getSavePath(this);
                // Package "a.b" with dateline "7" gives "a.b.7.apk"; downloadApk builds the name
                // the same way but from the server's app entry.
                apkName = headerData.getPackageName() + "." + headerData.getDateline() + ".apk";
                Log.d("tag", "isInstall: path=" + savePath);
                Log.d("tag", "isInstall: name=" + apkName);
                if (!(headerData.getPackageName() == null || headerData.getPackageName().isEmpty())) {
                    File file = new File(savePath, apkName);
                    if (file.exists()) {
                        btnDown.setText("安 装");
                        alreadyDown = true;
                    }
                }
            }
        }
    }

    /**
     * Posts the app id to STORE_VIEW. Install time and OAID are added once the app is installed or
     * downloaded, and uid plus an MD5-of-uid token are added when a logged-in member exists. The
     * reply replaces appData and is pushed to the adapter.
     */
    public void getAppData() {
        final Map<String, String> params = new HashMap<>();
        params.put("aid", headerData.getAid());
        if (alreadyDown) {
            params.put("dateInstall", dateInstall);
            params.put("oaid", OAID);
        }
        if (memberData != null && memberData.getToken() != null) {
            String token = Function.getMd5(memberData.getUid());
            params.put("uid", memberData.getUid());
            params.put("token", token);
        }
        NetUtils.post(UnionApi.STORE_VIEW, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String response) {
            }

            @Override
            public void onFailure(int error) {
                swipeRefresh.setRefreshing(false);
                NetError.showError(AppActivity.this, error);
            }

            @Override
            public void onSuccess(String response) {
                swipeRefresh.setRefreshing(false);
                appData = JSON.parseObject(response, StoreData.class);
                if (appData != null) {
                    // The other-channel label is set when the server log has a nonzero install
                    // time below its dateline, both parsed as int; dateInstall "100" against
                    // dateline "200" sets it.
                    if (appData.getLog() != null && !appData.getLog().getDateInstall().equals("0") && Integer.parseInt(appData.getLog().getDateInstall()) < Integer.parseInt(appData.getLog().getDateline())) {
                        btnDown.setText("已安装（其它渠道安装，无签到奖励）");
                    }
                }
                // Also runs when parsing gave null; updateRecycler then keeps the previous data.
                appAdapter.updateRecycler(appData);
            }
        });
    }

    /**
     * Called by AppAdapter's reward rows with the day number as a string. It needs the package
     * installed and a logged-in member, and posts the day, the current install time in seconds,
     * uid, OAID and an MD5 of uid plus OAID to STORE_SIGN. On code 200 it raises the local sign
     * count so the row shows as claimed.
     */
    public void signAction(String days) {
        PackageInfo packageInfo = Tools.getAppByPackageName(this, headerData.getPackageName());
        if (packageInfo != null) {
            MyApplication app = (MyApplication) this.getApplication();
            // Re-read from the application because the member may have logged in after onCreate.
            memberData = app.getMemberData();
            if (memberData != null && memberData.getToken() != null) {
                String token = Function.getMd5(memberData.getUid() + OAID);
                final Map<String, String> params = new HashMap<>();
                params.put("day", days);
                params.put("aid", headerData.getAid());
                params.put("dateInstall", String.valueOf(packageInfo.firstInstallTime / 1000));
                params.put("uid", memberData.getUid());
                params.put("oaid", OAID);
                params.put("token", token);
                NetUtils.post(UnionApi.STORE_SIGN, params, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String response) {
                    }

                    @Override
                    public void onFailure(int error) {
                        NetError.showError(AppActivity.this, error);
                    }

                    @Override
                    public void onSuccess(String response) {
                        MsgResult msgResult = JSON.parseObject(response, MsgResult.class);
                        if (msgResult.getCode() == 200) {
                            if (appData != null && appData.getLog() != null) {
                                int recentSignTimes = Integer.parseInt(appData.getLog().getSignTimes()) + 1;
                                appData.getLog().setSignTimes(String.valueOf(recentSignTimes));
                                appAdapter.updateRecycler(appData);
                            }
                            // For any day after the first, a successful claim also launches the
                            // installed app.
                            if (!days.equals("1")) {
                                Tools.startApp(AppActivity.this, headerData.getPackageName());
                            }
                        } else {
                            NetError.showError(AppActivity.this, msgResult.getCode(), msgResult.getMsg());
                        }
                    }
                });
            } else {
                Jump.login(this);
            }
        } else {
            Dialog.toast(this, "请先安装APP！");
        }
    }


    /**
     * Registers this device and member for the app through a GET to STORE_JOIN, using an MD5 of
     * uid plus OAID as token. The download starts only on code 200, and without a login the user
     * is sent to the login screen.
     */
    private void joinAction() {
        if (OAID == null) {
            Dialog.toast(this, "手机设备识别失败，请重试！");
            return;
        }
        MyApplication app = (MyApplication) this.getApplication();
        memberData = app.getMemberData();
        if (memberData != null && memberData.getToken() != null) {
            String token = Function.getMd5(memberData.getUid() + OAID);
            final Map<String, String> params = new HashMap<>();
            params.put("aid", headerData.getAid());
            params.put("uid", memberData.getUid());
            params.put("oaid", OAID);
            params.put("token", token);

            NetUtils.get(UnionApi.STORE_JOIN, params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String response) {
                    Dialog.toast(AppActivity.this, "报名中");
                }

                @Override
                public void onFailure(int error) {
                    NetError.showError(AppActivity.this, error);
                }

                @Override
                public void onSuccess(String response) {
                    MsgResult msgResult = JSON.parseObject(response, MsgResult.class);
                    if (msgResult.getCode() == 200) {
                        // 报名成功，开始下载
                        downloadApk();
                    } else {
                        NetError.showError(AppActivity.this, msgResult.getCode(), msgResult.getMsg());
                    }
                }
            });
        } else {
            Jump.login(this);
        }
    }

    /**
     * Rebuilds savePath and apkName from the server's app entry before downloading, so installApk
     * and finish use the file actually written. Progress updates both the bar and the button text.
     * On success the install permission is requested with code 102: the app installs now if the
     * permission is already held, otherwise from onRequestPermissionsResult.
     */
    private void downloadApk() {
        try {
            savePath = ImageTool.getSavePath(this);
            apkName = appData.getApp().getPackageName() + "." + appData.getApp().getDateline() + ".apk";
            NetUtils.down(appData.getApp().getDownUrl(), savePath, apkName, new NetUtils.onDownListener() {
                @Override
                public void onBefore(String response) {
                    downloading = true;
                }

                @Override
                public void onFailure(int error) {
                    downloading = false;
                    btnDown.setText("下载失败error=" + error);
                }

                @Override
                public void onProgress(int percent) {
                    progress.setProgress(percent);
                    btnDown.setText(percent + " %");
                }

                @Override
                public void onSuccess(String response) {
                    downloading = false;
                    alreadyDown = true;
                    boolean hasPermission = PermissionTools.requestPermission(AppActivity.this, Manifest.permission.REQUEST_INSTALL_PACKAGES, 102);
                    if (hasPermission) {
                        installApk();
                    }

                }
            });

        } catch (Exception e) {
            // Any exception while starting the download, such as a null app entry, leaves a retry
            // label on the button.
            e.printStackTrace();
            btnDown.setText("下载失败，点击重试！");
        }

    }

    /**
     * Does nothing unless apkName is set and the file exists. From Android O the action is
     * ACTION_INSTALL_PACKAGE, before that ACTION_VIEW. From Android N the file is shared as a
     * content URI through the FileProvider authority with read permission, since file URIs cannot
     * be handed to other apps there; older versions use a plain file URI.
     */
    private void installApk() {
        if (apkName == null || apkName.isEmpty()) {
            Log.d("tag", "installApk: apkName isEmpty");
            return;
        }
        File apkFile = new File(savePath, apkName);
        if (!apkFile.exists()) {
            Log.d("tag", "installApk: apkFile isEmpty");
            return;
        }
        Log.d("tag", "installApk: path=" + savePath);
        Log.d("tag", "installApk: name=" + apkName);
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.telsalia.bull.fileprovider", apkFile);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            uri = Uri.parse("file://" + apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Resumes the step that asked for permission: code 101 (storage) continues with downloadApk
     * and code 102 (install packages) with installApk. A refusal only shows a toast, while a
     * do-not-ask refusal offers a dialog that opens the matching settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            PermissionTools.verifyPermission(this, permissions, grantResults, new PermissionTools.onVerifyListener() {
                @Override
                public void onSuccess(String msg) {
                    downloadApk();
                }

                @Override
                public void onRefuse(String msg) {
                    Dialog.toast(AppActivity.this, "需要开启存储权限才能下载");
                }

                @Override
                public void onDoNotAsk(String msg) {
                    String message = "需要开启存储权限才能下载";
                    Dialog.showConfirmDialog(AppActivity.this, message, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog.hideConfirmDialog();
                            PermissionTools.openPermissionSetting(AppActivity.this, "default");
                        }
                    });
                }
            });

        }
        if (requestCode == 102) {
            PermissionTools.verifyPermission(this, permissions, grantResults, new PermissionTools.onVerifyListener() {
                @Override
                public void onSuccess(String msg) {
                    installApk();
                }

                @Override
                public void onRefuse(String msg) {
                    Dialog.toast(AppActivity.this, "需要开启安装应用权限");
                }

                @Override
                public void onDoNotAsk(String msg) {
                    String message = "需要开启安装应用权限";
                    Dialog.showConfirmDialog(AppActivity.this, message, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog.hideConfirmDialog();
                            PermissionTools.openPermissionSetting(AppActivity.this, "install");
                        }
                    });
                }
            });

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.btnDown:
                if (appData == null) {
                    return;
                }

                // An installed or downloaded app goes straight to install, behind the
                // install-packages permission. Otherwise a running download only shows a toast,
                // and a new download first needs storage permission.
                if (alreadyDown) {
                    // 安装apk
                    boolean hasPermission = PermissionTools.requestPermission(this, Manifest.permission.REQUEST_INSTALL_PACKAGES, 102);
                    if (hasPermission) {
                        installApk();
                    }
                } else {
                    if (downloading) {
                        Dialog.toast(this, "正在下载...");
                    } else {
                        boolean hasPermission = PermissionTools.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);
                        if (hasPermission) {
                            downloadApk();
                        }
                    }
                }

                break;
        }
    }

    /**
     * Leaving mid-download calls NetUtils.setDownLoad(false) and deletes the file at
     * savePath/apkName, so isInstall's existence check later does not treat an incomplete APK as
     * downloaded.
     */
    @Override
    public void finish() {
        super.finish();
        if (downloading) {
            NetUtils.setDownLoad(false);

            File file = new File(savePath, apkName);
            if (file.exists()) {
                file.delete();
            }
            Log.d("tips", "AppActivity: finish delete:" + apkName);
        }
    }
}
