/*
 * Shows a private-message thread with one user and lets the user send text or image messages to
 * that user. onCreate reads the recipient from the launching intent and loads the thread. The
 * parsed response is kept in userInfo, whose member uid and formhash are later used by the adapter
 * and by text sends. A successful text send appends a local entry to the shared list. An image
 * send runs through a dialog: a camera shot or gallery pick goes through cropping and/or Luban
 * compression into imageUri, and a successful upload reloads the thread after a delay through
 * MyHandler. Request codes 0, 1 and 2 tie the camera, gallery and crop results back to
 * onActivityResult.
 */
package com.telsalia.bull.activity.chat;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import com.google.android.material.appbar.AppBarLayout;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.PictureUtil;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.bean.MsgListEntity;
import com.telsalia.bull.data.UserProfileData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Registered as the click listener of both the send button and the image button, so onClick
 * dispatches on the view id.
 */
public class MsgUserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Recipient uid from the "touid" extra; while it is null, loading the thread and the send
     * button both stop with a toast.
     */
    private String toUid;
    /**
     * Sent as the "username" field of a text message; if it is null the text send stops before any
     * request is built.
     */
    private String toUsername;
    /**
     * Used only as the "subject" part of the image upload.
     */
    private String subject;
    private ListView msgUserList;
    private EditText sendBox;
    /**
     * List from the last thread load. A successful text send appends to this same list in place
     * and hands it back to the adapter.
     */
    private List<MsgListEntity> msgUserListData;
    private MsgUserAdapter msgUserAdapter;
    /**
     * Last parsed response, overwritten by both the thread load and each text-send response. While
     * it is null, a text send goes to login verification instead.
     */
    private UserProfileData userInfo;
    /**
     * Built on first use in showSendImageDialog and reused afterwards, so its preview and state
     * carry over between openings.
     */
    private AlertDialog sendImageDialog;
    /**
     * Preview inside the send-image dialog; it is only assigned when the dialog is built, and the
     * compression callback writes into it.
     */
    private ImageView showPic;
    /**
     * Current image to upload. Uri.parse("") marks "no image": the dialog's send button rejects it
     * because its string form is empty. It is set in choosePicType, used as the crop output, and
     * replaced by the compressed file.
     */
    private Uri imageUri;

    /**
     * Used only to delay the thread reload after an image upload succeeds.
     */
    private final MyHandler mHandler = new MyHandler(this);

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_user);
        Function.setStatusBarColor(this, "#7d96ff");

        AppBarLayout appBarLayout = findViewById(R.id.mAppBar);
        // State list animators exist from API 21, so older devices keep the default app bar
        // elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.animator.appbar_elevation));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Safe to dereference here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleName = findViewById(R.id.titleName);
        titleName.setText("消息列表");

        Button sendBtn = findViewById(R.id.sendBtn);
        ImageView sendImage = findViewById(R.id.sendImage);
        sendBox = findViewById(R.id.sendBox);
        sendBtn.setOnClickListener(this);
        sendImage.setOnClickListener(this);

        msgUserList = findViewById(R.id.msgUserList);
        // The extras must be read before getMessageToUser runs, because that method bails out when
        // toUid is null.
        Intent intent = getIntent();
        toUid = intent.getStringExtra("touid");
        toUsername = intent.getStringExtra("tousername");
        subject = intent.getStringExtra("subject");
        getMessageToUser();
    }


    /**
     * 获取用户消息
     */
    private void getMessageToUser() {
        if (toUid == null) {
            Toast.makeText(this, "消息对象不存在！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The recipient uid is appended to the query string as given, with no encoding.
        Request request = new Request.Builder()
                .url("http://app.example/api/mobile/index.php?version=4&module=mypm&subop=view&touid=" + toUid)
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(MsgUserActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String responseString) throws IOException {
                // Overwrites the shared userInfo, so later text sends use this response's
                // formhash.
                userInfo = JSON.parseObject(responseString, UserProfileData.class);
                if (userInfo != null) {
                    // Replaces the list reference; any entries appended locally by earlier sends
                    // are dropped in favor of the server's list.
                    msgUserListData = userInfo.getVariables().getList();
                    // The first load creates the adapter; later loads, such as the one after an
                    // image upload, only update it.
                    setAdapter();
                } else {
                    Toast.makeText(MsgUserActivity.this, "消息列表为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 设置适配器
     */
    @SuppressLint("InflateParams")
    private void setAdapter() {
        // The empty view is inflated and added to the list's parent only on this first pass;
        // adding it again on every reload would stack duplicate views in the layout.
        if (msgUserAdapter == null) {
            View msgUserEmptyView = View.inflate(this, R.layout.common_empty, null);
            msgUserEmptyView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) msgUserList.getParent()).addView(msgUserEmptyView);
            msgUserList.setEmptyView(msgUserEmptyView);
            // The adapter receives the list together with the current member uid taken from the
            // response.
            msgUserAdapter = new MsgUserAdapter(this, msgUserListData, userInfo.getVariables().getMember_uid());
            msgUserList.setAdapter(msgUserAdapter);
        } else {
            msgUserAdapter.updateAdapter(msgUserListData, userInfo.getVariables().getMember_uid());
        }
    }

    /**
     * 发送消息
     */
    private void sendMessageAction() {
        // A null userInfo means the thread has not loaded yet, so there is no formhash to send
        // with.
        if (userInfo == null) {
            Jump.loginVerify(MsgUserActivity.this);
        } else {
            if (toUsername == null) {
                Toast.makeText(MsgUserActivity.this, "消息对象不存在！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The text is read from the box at send time. The formhash comes from the most
            // recently parsed response.
            RequestBody body = new FormBody.Builder()
                    .add("username", toUsername)
                    .add("message", sendBox.getText().toString())
                    .add("pmsubmit", "true")
                    .add("formhash", userInfo.getVariables().getFormhash())
                    .build();
            Request request = new Request.Builder()
                    .url("http://app.example/api/mobile/index.php?version=4&module=sendpm").post(body).build();
            NetUtils.onRequest(request, new NetUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(MsgUserActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String responseString) throws IOException {
                    // Replaces userInfo with the send response, so the member uid and formhash
                    // used afterwards come from this reply.
                    userInfo = JSON.parseObject(responseString, UserProfileData.class);
                    if (userInfo.getMessage() == null) {
                        Toast.makeText(MsgUserActivity.this, "发送异常，返回数据为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        // On "do_success" a local entry is built instead of reloading the thread.
                        // It reads the box again at response time and clears it afterwards.
                        if (userInfo.getMessage().getMessageval().equals("do_success")) {
                            MsgListEntity newMsg = new MsgListEntity();
                            newMsg.setTouid(toUid);
                            newMsg.setMessage(sendBox.getText().toString());
                            newMsg.setMsgfromid(userInfo.getVariables().getMember_uid());
                            // The display time is a fixed label rather than a timestamp.
                            newMsg.setVdateline("刚刚");
                            // This mutates the same list the adapter already holds; updateAdapter
                            // is still called so the view refreshes.
                            msgUserListData.add(newMsg);
                            msgUserAdapter.updateAdapter(msgUserListData, userInfo.getVariables().getMember_uid());
                            sendBox.setText("");
                        }
                        // The server's message string is shown whether or not the send succeeded.
                        Toast toast = Toast.makeText(MsgUserActivity.this, userInfo.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        }
    }

    /**
     * 发送图片
     */
    private void sendPictureAction() {
        // Multipart form carrying the recipient, the subject, the box text as the message, and the
        // image file.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("msgUser", "yes");
        builder.addFormDataPart("touid", toUid);
        builder.addFormDataPart("subject", subject);
        builder.addFormDataPart("msg", sendBox.getText().toString());
        // imageUri is expected to be a file URI (from Uri.fromFile), so its path maps straight to
        // a local file.
        File file = new File(imageUri.getPath());
        // Covers a compression or crop that never produced the file at imageUri's path.
        if (!file.exists()) {
            Toast toast = Toast.makeText(this, "图片丢失，请重新选择！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        builder.addFormDataPart("pic", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder()
                .url("http://app.example/plugin.php?id=yz_task:index&ac=msg&mobile=2").post(multipartBody).build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(MsgUserActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String responseString) throws IOException {
                MessageEntity messageInfo = JSON.parseObject(responseString, MessageEntity.class);
                // A "login" reply sends the user to the login screen without showing the server
                // message.
                if (messageInfo.getMessageval().equals("login")) {
                    Jump.login(MsgUserActivity.this);
                } else {
                    // On success, imageUri is reset to the empty marker so the dialog cannot
                    // resend the same file. The dialog closes and the thread reloads 1500 ms later
                    // through MyHandler with what = 0.
                    if (messageInfo.getMessageval().equals("success")) {
                        imageUri = Uri.parse("");
                        sendImageDialog.dismiss();
                        mHandler.sendEmptyMessageDelayed(0, 1500);
                    }
                    Toast toast = Toast.makeText(MsgUserActivity.this, messageInfo.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * 发送图片对话框
     */
    @SuppressLint("InflateParams")
    private void showSendImageDialog() {
        // Built once. Later calls only show it again, so the previous preview and imageUri remain
        // until they are replaced.
        if (sendImageDialog == null) {
            // Reuses a task-step dialog layout and hides its title and URL rows, leaving only the
            // picture area and the buttons.
            View sendImageView = View.inflate(this, R.layout.dialog_task_step_add, null);
            TextView stepNameText = sendImageView.findViewById(R.id.stepName);
            stepNameText.setText("图片消息");
            LinearLayout taskStepTitle = sendImageView.findViewById(R.id.stepTitle);
            LinearLayout taskStepUrl = sendImageView.findViewById(R.id.stepUrl);
            taskStepTitle.setVisibility(View.GONE);
            taskStepUrl.setVisibility(View.GONE);
            TextView picTips = sendImageView.findViewById(R.id.picTips);
            picTips.setText("选择图片");

            TextView negativeButton = sendImageView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendImageDialog.dismiss();
                }
            });

            TextView takePhotoView = sendImageView.findViewById(R.id.takePhoto);
            TextView selectImageView = sendImageView.findViewById(R.id.selectImage);
            takePhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // From API 23 storage access needs a runtime grant. If it is missing, only the
                    // request is made (code 101), and the user has to tap again after granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            choosePicType(0);
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        }
                    } else {
                        choosePicType(0);
                    }
                }
            });
            selectImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            choosePicType(1);
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        }
                    } else {
                        choosePicType(1);
                    }
                }
            });

            // The send button validates imageUri, then starts the upload; the in-progress toast
            // appears right after the request is queued.
            final TextView positiveButton = sendImageView.findViewById(R.id.positiveButton);
            positiveButton.setText("发 送");
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both null (nothing picked yet) and the empty marker (cancelled, or already
                    // sent) count as no image.
                    if (imageUri == null || imageUri.toString().isEmpty()) {
                        Toast.makeText(MsgUserActivity.this, "图片不能为空!", Toast.LENGTH_SHORT).show();
                    } else {
                        sendPictureAction();
                        Toast toast = Toast.makeText(MsgUserActivity.this, "图片发送中...", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });

            showPic = sendImageView.findViewById(R.id.showPic);

            // Not cancelable, so only the cancel and send buttons close it.
            sendImageDialog = new AlertDialog.Builder(this).setView(sendImageView).setCancelable(false).create();
        }
        sendImageDialog.show();
    }

    /**
     * Where the camera writes its photo. From API 24 it is a FileProvider content URI for a fixed
     * file name; below that it equals imageUri. onActivityResult reads it back to start the crop.
     */
    private Uri tempUri;

    /**
     * 选择图片方式
     *
     * @param uriCode 0=相机；1=相册
     */
    public void choosePicType(int uriCode) {
        // If the save directory cannot be created, nothing happens and imageUri is left unchanged.
        if (PictureUtil.createSavePath(MsgUserActivity.this)) {
            // The name is "MSG_" plus a 14-digit year-to-second timestamp plus ".jpg", so two
            // picks within the same second reuse the same file name.
            String picTempName = "MSG_" + DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            // 创建一个文件来保存图片
            imageUri = Uri.fromFile(new File(PictureUtil.getSavePath(), picTempName));
            // 0 starts the camera and 1 starts the gallery; any other code does nothing beyond the
            // imageUri set above.
            switch (uriCode) {
                case 0:
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // From API 24, passing a file URI to another app throws
                    // FileUriExposedException, so a content URI with read/write grants is used
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 如果在 Android 7.0 以上
                        tempUri = FileProvider.getUriForFile(this, "com.telsalia.bull.fileprovider", new File(PictureUtil.getSavePath(), "msg_camera_photo.jpg"));
                        intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        // 在Android 7.0 以下
                        tempUri = imageUri;
                    }
                    // EXTRA_OUTPUT makes the camera save the full image to tempUri instead of
                    // returning a thumbnail in the result intent.
                    intentCamera.putExtra("return-data", false);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                    startActivityForResult(intentCamera, 0);
                    break;
                case 1:
                    Intent intentPictures = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intentPictures, 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置请求权限结果,申请写入sd卡权限
     *
     * @param requestCode  权限请求码
     * @param permissions  权限名
     * @param grantResults 权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 101 is handled, and only the first permission entry is checked. Both rationale
        // branches show the same toast, and a grant triggers no follow-up action.
        switch (requestCode) {
            case 101:
                if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 如果拒绝存储权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 如果在Android6.0以上，提示需要存储权限
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 接收拍照和本地图片回调(Activity中的回调)
     *
     * @param requestCode 标识onActivityResult回调来自哪个requestCode
     * @param resultCode  onActivityResult回调传回的resultCode标识
     * @param data        onActivityResult回调传回的Uri数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes match the startActivityForResult calls: 0 camera, 1 gallery, 2 crop. Any non-OK
        // result resets imageUri to the empty marker.
        switch (requestCode) {
            case 0:
                // 拍照返回（这个时候还未压缩图片）进行缩放裁剪
                if (resultCode == RESULT_OK) {
                    // The camera photo at tempUri is cropped, with the crop output written to
                    // imageUri.
                    cropPicture(tempUri);
                } else {
                    imageUri = Uri.parse("");
                }
                break;
            case 1:
                // 相册返回
                if (resultCode == RESULT_OK) {
                    // 先获取图片路径
                    String imagePath = PictureUtil.getRealPath(this, data.getData());
                    if (imagePath == null || imagePath.isEmpty()) {
                        // 如果没有图片路径信息，进行裁剪
                        cropPicture(data.getData());
                    } else {
                        // 获取到文件路径的时候
                        File imageFile = new File(imagePath);
                        compressImage(imageFile);
                    }
                } else {
                    imageUri = Uri.parse("");
                }
                break;
            case 2:
                // 裁剪完成，压缩图片
                if (resultCode == RESULT_OK) {
                    // The crop wrote its output to the file behind imageUri, which is compressed
                    // next.
                    File imageFile = new File(imageUri.getPath());
                    compressImage(imageFile);
                } else {
                    imageUri = Uri.parse("");
                }
                break;
        }
    }

    /**
     * 压缩图片
     *
     * @param imageFile 需要压缩的图片
     */
    private void compressImage(File imageFile) {
        // Compresses into the save directory. On success imageUri switches to the compressed file,
        // so the upload sends that file and not the source. On error imageUri keeps its earlier
        // path, which the send step checks with exists().
        Luban.with(this)
                .load(imageFile)                                   // 传入要压缩的图片
                .ignoreBy(100)                                  // 大于100kb才压缩
                .setTargetDir(PictureUtil.getSavePath())        // 存储路径
                .setCompressListener(new OnCompressListener() { // 设置回调
                    @Override
                    public void onStart() {
                        Log.d("tag", "开始压缩图片");
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.d("tag", "图片压缩结束");
                        imageUri = Uri.fromFile(file);
                        showPic.setVisibility(View.VISIBLE);
                        // The preview decodes the whole compressed file at full resolution.
                        showPic.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("tag", "压缩图片出错:" + e.toString());
                    }
                }).launch();
    }

    /**
     * 裁剪图片
     *
     * @param uri 需要裁剪的图片地址
     */
    private void cropPicture(Uri uri) {
        // Generic crop action with a request code of 2. The result lands in the file named by
        // imageUri, so imageUri must already be set by choosePicType.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra("noFaceDetection", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("return-data", false); // 不返回数据
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // 给定裁剪图片输出地址
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 给定图片输出格式类型
        startActivityForResult(intent, 2); // 发起裁剪请求
    }

    /**
     * 处理选择的照片的地址
     *
     * @param newUri 需要设置的图片地址
     */
    public void setReportPicture(Uri newUri) {
        // The stream is opened through the content resolver, so content URIs work, and
        // try-with-resources closes it. A failed decode shows a toast, but the preview is still
        // shown, receiving the null bitmap.
        try (InputStream inputStream = getContentResolver().openInputStream(newUri)) {
            Bitmap originBitmap = BitmapFactory.decodeStream(inputStream);
            if (originBitmap == null) {
                Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
            }
            showPic.setVisibility(View.VISIBLE);
            showPic.setImageBitmap(originBitmap); // 图片
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The send button requires a recipient uid and non-empty text before calling
        // sendMessageAction; the username check happens inside that method.
        switch (v.getId()) {
            case R.id.sendBtn:
                // 发送消息确定
                if (toUid == null) {
                    Toast.makeText(this, "接收用户不存在！", Toast.LENGTH_SHORT).show();
                } else if (sendBox.getText().toString().isEmpty()) {
                    Toast.makeText(this, "抱歉，消息内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessageAction();
                }
                break;
            case R.id.sendImage:
                // 显示发送图片对话框
                showSendImageDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 更新消息数据（使用WeakReference解决Handler内存泄漏）
     */
    private static class MyHandler extends Handler {
        /**
         * Held weakly so a pending delayed reload does not keep a finished activity alive; once
         * the activity is collected, the message is ignored.
         */
        private final WeakReference<MsgUserActivity> mActivity;

        private MyHandler(MsgUserActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MsgUserActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // what = 0 is the delayed reload posted after a successful image upload.
            switch (msg.what) {
                case 0:
                    activity.getMessageToUser();
                    break;
                default:
                    break;
            }
        }
    }
}
