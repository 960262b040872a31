/*
 * Lets a signed-in user pick a gallery image or take a photo, copies it to a cache file, and posts
 * it as multipart to the upload endpoint with mode and, when given, step. A successful upload goes
 * to imageSelected. Outside report mode it finishes with the local Uri text and the uploaded path.
 * In report mode it adds the path to reportImages, so postReport can later send the remark with
 * every screenshot. A list of earlier uploads is fetched once, and selectAttach reuses one of its
 * entries without uploading. The uploading flag, set by showUploading, blocks button clicks and
 * the fast-mode auto-cancel while a request is in flight.
 */
package com.telsalia.bull.activity.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.forum.AttachAdapter;
import com.telsalia.bull.activity.forum.AttachData;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetApi;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 选择图片并上传（member/user/upload），返回 RESULT_OK 和 extras：
 * imageUrl —— 本地图片的 Uri 文本（选用以前上传的图片时为空串），imageOss —— 上传后的图片地址。
 * 传入 extras：mode（avatar、bull、attach、report、chat、storeuser ...，随上传一起发送），
 * step（任务步骤，随上传发送），fast（chat：photo 直接拍照，image 直接打开相册），
 * logID + title（任务举报：上传截图后填写说明，提交 api/report/add，不返回图片）。
 * 页面下方列出以前上传的图片（member/user/getFilePage），可直接选用或删除。
 */
public class ImageSelectActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String REPORT_URL = "http://api.report-host.example/api/report/add";

    /**
     * Upload mode sent with every file; defaults to default when the extra is missing.
     */
    private String mode;
    /**
     * Step as text, or null when the extra is absent, in which case it is neither uploaded nor
     * returned.
     */
    private String step;
    private String logID;
    private String title;

    private ImageView showImage;
    private ProgressBar uploadProgress;
    private TextView uploadTips;
    private LinearLayout reportBox;
    private EditText remark;
    private TextView attachTitle;
    private RecyclerView attachRecycle;
    private AttachAdapter attachAdapter;
    /**
     * Entries of the earlier-upload list; selectAttach indexes into it, so it is replaced together
     * with the adapter's data.
     */
    private List<AttachData.DataBean> attachList = new ArrayList<>();

    // 举报模式下已上传的截图
    private final List<String> reportImages = new ArrayList<>();
    /**
     * True from showUploading(true) until a request callback clears it; guards clicks and the
     * fast-mode cancellation.
     */
    private boolean uploading = false;

    private ActivityResultLauncher<String> pickLauncher;
    private ActivityResultLauncher<Void> photoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.appBackground)
                .navigationBarColor(R.color.appBackground)
                .init();

        mode = getIntent().getStringExtra("mode");
        // The extra is read as an int and turned into text; hasExtra keeps a missing step as null
        // rather than 0.
        step = getIntent().hasExtra("step") ? String.valueOf(getIntent().getIntExtra("step", 0)) : null;
        logID = getIntent().getStringExtra("logID");
        title = getIntent().getStringExtra("title");
        if (mode == null) mode = "default";

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setDarkFont(true);
        toolbar.setBackground(R.color.appBackground);
        toolbar.setTitleBold();
        // Report mode needs both mode report and a logID; report without a logID acts as an
        // ordinary picker that returns the image.
        if (isReport()) {
            toolbar.setTitle(title != null ? "举报：" + title : "任务举报");
        } else if (mode.equals("avatar")) {
            toolbar.setTitle("更换头像");
        } else {
            toolbar.setTitle("选择图片");
        }

        showImage = findViewById(R.id.showImage);
        uploadProgress = findViewById(R.id.uploadProgress);
        uploadTips = findViewById(R.id.uploadTips);
        reportBox = findViewById(R.id.reportBox);
        remark = findViewById(R.id.remark);
        attachTitle = findViewById(R.id.attachTitle);
        attachRecycle = findViewById(R.id.attachRecycle);
        TextView btnPick = findViewById(R.id.btnPick);
        TextView btnPhoto = findViewById(R.id.btnPhoto);
        TextView btnReport = findViewById(R.id.btnReport);
        btnPick.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        btnReport.setOnClickListener(this);

        uploadProgress.setVisibility(View.GONE);
        reportBox.setVisibility(isReport() ? View.VISIBLE : View.GONE);
        attachTitle.setVisibility(View.GONE);
        attachRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // 系统相册选择
        pickLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                // A chosen Uri is previewed and uploaded; a null Uri means the user backed out,
                // which closes the page only when it was opened straight into the picker.
                if (uri != null) {
                    ImageTool.setBitmap(ImageSelectActivity.this, uri, showImage);
                    uploadImage(uri);
                } else if (getIntent().getStringExtra("fast") != null && !uploading) {
                    // 直接打开相册时没有选择图片，返回
                    cancelSelect();
                }
            }
        });
        // 拍照
        photoLauncher = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), new ActivityResultCallback<Bitmap>() {
            @Override
            public void onActivityResult(Bitmap bitmap) {
                // The camera result arrives as a Bitmap, so it is written to a cache JPEG to get a
                // Uri for the same upload path that gallery images use.
                if (bitmap != null) {
                    showImage.setImageBitmap(bitmap);
                    Uri uri = saveBitmap(bitmap);
                    if (uri != null) {
                        uploadImage(uri);
                    } else {
                        Dialog.toast(ImageSelectActivity.this, "照片保存失败！");
                    }
                } else if (getIntent().getStringExtra("fast") != null && !uploading) {
                    cancelSelect();
                }
            }
        });

        // Both launchers are registered before this early return because the Activity Result API
        // requires registration before the activity is started, whatever the login outcome.
        MemberData.MemberBean memberData = Function.getMemberData(this);
        // Without a stored token the page opens login and closes as cancelled, skipping the list
        // fetch and any fast launch.
        if (memberData == null || memberData.getToken() == null) {
            // 上传需要登录
            Jump.login(this);
            cancelSelect();
            return;
        }

        getFileData();

        // The fast launch runs only on first creation, so a recreated activity does not reopen the
        // camera or gallery.
        if (savedInstanceState == null) {
            String fast = getIntent().getStringExtra("fast");
            if ("photo".equals(fast)) {
                photoLauncher.launch(null);
            } else if ("image".equals(fast)) {
                pickLauncher.launch("image/*");
            }
        }
    }

    private boolean isReport() {
        return "report".equals(mode) && logID != null;
    }

    private void cancelSelect() {
        setResult(RESULT_CANCELED);
        finish();
    }

    // 拍照的图片存到缓存目录
    private Uri saveBitmap(Bitmap bitmap) {
        // The timestamped name keeps successive photos from overwriting each other, and the JPEG
        // is written at quality 90; a write error returns null, which the caller reports as a
        // failed save.
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    // 把选中的图片复制到缓存文件，作为上传内容
    private File copyToCache(Uri uri, String extension) throws IOException {
        // Copies the content stream into a timestamped cache file with the given extension;
        // try-with-resources closes both streams, and a null input stream becomes an IOException.
        File file = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + "." + extension);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("无法读取图片：" + uri);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }

    private void uploadImage(final Uri uri) {
        // Example: a Uri of type image/png uploads as upload_<time>.png with that type; an unknown
        // type falls back to image/jpeg and jpg.
        String type = getContentResolver().getType(uri);
        if (type == null) type = "image/jpeg";
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (extension == null) extension = "jpg";

        File file;
        try {
            file = copyToCache(uri, extension);
        } catch (IOException e) {
            Dialog.toast(this, "图片读取失败！");
            return;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("mode", mode)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(type), file));
        if (step != null) builder.addFormDataPart("step", step);
        Request request = new Request.Builder().url(NetApi.BASE_FILE_UPLOAD).post(builder.build()).build();

        // Set before the request so clicks stay blocked until one of the callbacks clears it.
        showUploading(true);
        final File uploadFile = file;
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Each callback deletes the cached copy first, whatever the outcome.
                uploadFile.delete();
                showUploading(false);
                uploadTips.setText("上传失败，请重试！");
                NetError.showError(ImageSelectActivity.this, NetUtils.ERROR_NETWORK);
            }

            @Override
            public void onSuccess(Call call, String response) {
                uploadFile.delete();
                showUploading(false);
                AttachData.DataBean attach = parseUpload(response);
                if (attach != null) {
                    uploadTips.setText("上传成功");
                    // The Uri text returned is the originally picked or photo Uri, not the deleted
                    // cache copy.
                    imageSelected(uri.toString(), getImagePath(attach));
                } else {
                    uploadTips.setText("上传失败，请重试！");
                }
            }
        });
    }

    // 上传应答 {code, msg, data:{attachment_id, href, path}}
    private AttachData.DataBean parseUpload(String response) {
        // Accepts the reply only when code is 200, data is present and path or href is non-empty;
        // otherwise it shows the server msg with the code, so code 200 with an empty path and href
        // still fails. Any exception, including a null root, shows a toast and returns null.
        try {
            JSONObject root = JSON.parseObject(response);
            int code = root.getIntValue("code");
            if (code == 200 && root.getJSONObject("data") != null) {
                AttachData.DataBean attach = root.getJSONObject("data").toJavaObject(AttachData.DataBean.class);
                if (!TextUtils.isEmpty(getImagePath(attach))) return attach;
            }
            NetError.showError(this, code, root.getString("msg"));
        } catch (Exception e) {
            Dialog.toast(this, "上传应答错误！");
        }
        return null;
    }

    private String getImagePath(AttachData.DataBean attach) {
        if (attach == null) return null;
        // Prefers path and falls back to href; the result is null only for a null entry and may be
        // empty otherwise.
        return !TextUtils.isEmpty(attach.getPath()) ? attach.getPath() : attach.getHref();
    }

    private void showUploading(boolean show) {
        uploading = show;
        uploadProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        // Hiding leaves the tip text as it is for the caller to set to success or failure.
        if (show) uploadTips.setText("图片上传中...");
    }

    /**
     * 得到图片：举报时加入截图列表，否则返回给调用的页面
     *
     * @param imageUrl 本地图片 Uri（选用以前上传的图片时为空串）
     * @param imageOss 上传后的地址
     */
    private void imageSelected(String imageUrl, String imageOss) {
        // In report mode the page stays open so several screenshots can be collected; after the
        // second one the tip reads 已添加截图 2 张.
        if (isReport()) {
            reportImages.add(imageOss);
            uploadTips.setText("已添加截图 " + reportImages.size() + " 张");
            return;
        }
        Intent data = new Intent();
        data.putExtra("imageUrl", imageUrl);
        data.putExtra("imageOss", imageOss);
        // step is echoed back in the result only when one was passed in.
        if (step != null) data.putExtra("step", step);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * AttachAdapter（select）点击以前上传的图片：直接选用
     */
    public void selectAttach(int position) {
        if (position < 0 || position >= attachList.size()) return;
        String path = getImagePath(attachList.get(position));
        if (TextUtils.isEmpty(path)) {
            Dialog.toast(this, "图片地址为空！");
            return;
        }
        // The preview uses href when it is non-null, else path, while the returned value is
        // path-first from getImagePath; the local Uri text is empty because nothing was uploaded.
        ImageTool.setPicasso(this, attachList.get(position).getHref() != null ? attachList.get(position).getHref() : path, showImage);
        imageSelected("", path);
    }

    // 以前上传的图片
    private void getFileData() {
        // Only page 1 is requested.
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        NetUtils.post(NetApi.BASE_FILE_LIST, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                AttachData attachData;
                try {
                    attachData = JSON.parseObject(response, AttachData.class);
                } catch (Exception e) {
                    return;
                }
                // A parse error, a non-200 code or an empty list leaves the earlier list and the
                // hidden title as they were.
                if (attachData != null && attachData.getCode() == 200 && attachData.getData() != null
                        && !attachData.getData().isEmpty()) {
                    attachList = attachData.getData();
                    attachTitle.setVisibility(View.VISIBLE);
                    // The adapter is created once and later given new lists through
                    // updateRecycler.
                    if (attachAdapter == null) {
                        attachAdapter = new AttachAdapter(ImageSelectActivity.this, attachList, "select");
                        attachRecycle.setAdapter(attachAdapter);
                    } else {
                        attachAdapter.updateRecycler(attachList);
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                // 列表只是方便选用，失败时不提示
            }
        });
    }

    // 任务举报：说明 + 截图
    private void postReport() {
        // Checks run in the order remark, screenshots, login, and each stops at the first failure.
        remark.setError(null);
        String text = remark.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            remark.setError("举报说明不能为空");
            remark.requestFocus();
            return;
        }
        if (reportImages.isEmpty()) {
            Dialog.toast(this, "请先上传截图证据！");
            return;
        }
        MemberData.MemberBean memberData = Function.getMemberData(this);
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("report_type_id", "1");
        params.put("uid", memberData.getUid());
        params.put("task_log_id", logID);
        // The title falls back to the logID when no title extra was given.
        params.put("title", "任务举报：" + (title != null ? title : logID));
        params.put("remark", text);
        // Screenshots go as a JSON array string, e.g. ["a.jpg","b.jpg"], and the whole map passes
        // through Function.setTaskSign before posting.
        params.put("imgs", JSON.toJSONString(reportImages));
        NetUtils.post(REPORT_URL, Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                MsgResult msgResult = JSON.parseObject(response, MsgResult.class);
                // Success finishes with RESULT_OK and no extras; any other code shows the msg,
                // with 0 when the code is missing.
                if (msgResult != null && msgResult.getCode() != null && msgResult.getCode() == 200) {
                    Dialog.toast(ImageSelectActivity.this, "举报成功，等待处理！");
                    setResult(RESULT_OK);
                    finish();
                } else if (msgResult != null) {
                    NetError.showError(ImageSelectActivity.this, msgResult.getCode() != null ? msgResult.getCode() : 0, msgResult.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ImageSelectActivity.this, code);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // During an upload any click, submit included, only shows a toast, so a report is not sent
        // before the pending screenshot is added.
        if (uploading) {
            Dialog.toast(this, "图片上传中，请稍候！");
            return;
        }
        if (id == R.id.btnPick) {
            pickLauncher.launch("image/*");
        } else if (id == R.id.btnPhoto) {
            photoLauncher.launch(null);
        } else if (id == R.id.btnReport) {
            postReport();
        }
    }
}
