/*
 * Runs a one-to-one chat screen for the peer whose id arrives as the "uid" extra: it loads recent
 * history over HTTP, adds messages pushed through the ChatUtils singleton, and sends text, image,
 * red-packet, task and voice messages. History, incoming pushes and local sends all go into the
 * shared msgData list and are shown through chatAdapter.updateAdapter in one ListView. Sending is
 * optimistic: sendTextMsg posts to the server and appends a local bubble at once, and server
 * errors are handled afterwards by showErrorDialog. Images, packets, tasks and admin quick replies
 * come back through onActivityResult by request code. Voice runs long-press, startRecord, finger
 * release, stopRecord, upload, then sendTextMsg. onCreate must run initRecorder and build the
 * adapter before anything uses recorder or chatAdapter, and onDestroy unregisters the listener and
 * releases the recorder.
 */
package com.telsalia.bull.activity.chat;

import com.telsalia.bull.activity.chatuser.FriendSettingActivity;
import com.telsalia.bull.activity.chatuser.ChatData;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.packet.PackageLogActivity;
import com.telsalia.bull.activity.packet.PacketPostActivity;
import com.telsalia.bull.activity.taskadmin.AdminFastActivity;
import com.telsalia.bull.activity.taskpost.ManageTaskActivity;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.base.ChatError;
import com.telsalia.bull.union.ChatUtils;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetApi;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created in onCreate with no list and then fed msgData through updateAdapter; setAdapter
     * builds a new one only if this is still null.
     */
    private ChatAdapter chatAdapter;
    /**
     * Single cache-directory file reused for every recording, so each new recording overwrites the
     * previous one.
     */
    private File recordFile;
    /**
     * One MediaRecorder for the activity's lifetime, reset before each recording and released in
     * onDestroy.
     */
    private MediaRecorder recorder;
    /**
     * elapsedRealtime at which recording started; 0 means no recording is in progress, which
     * stopRecord uses to ignore a release when startRecord never got going.
     */
    private long recordStart;

    private ListView msgList;
    private EditText imEdit;
    private TextView imRecord;
    private TextView recordTips;
    private Button sendBtn;
    private LinearLayout recordTimeBox;
    private ImageView imChange;
    private ImageView imMore;
    private LinearLayout moreMenu;
    private AnimationDrawable animation;

    private ChatUtils.OnMessageListener onMessageListener;
    private UserProfileData userProfile;
    /**
     * Message list shared by history loading, incoming pushes and local sends; the adapter is
     * refreshed with this same list after each change.
     */
    private List<ChatData.MessageBean> msgData = new ArrayList<>();

    /**
     * Set when a long-press begins a recording attempt and cleared on finger release or cancel; it
     * keeps repeated long-presses from restarting recording and gates the slide-to-cancel handling
     * in the touch listener.
     */
    private boolean alreadyLongClick = false;
    private String sessionId;
    private String taskIcon;

    /**
     * Input mode read by imChangeAction to decide whether to switch back to the text box.
     */
    private String imMode = "text";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("聊天窗口");

        // The admin quick-reply entry is hidden by default and shown only for a profile whose
        // group id is "1"; its click is handled in onClick.
        final LinearLayout adminFast = (LinearLayout) findViewById(R.id.adminFast);
        adminFast.setVisibility(View.GONE);
        userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null) {
            if (userProfile.getVariables().getGroupid().equals("1")) {
                adminFast.setVisibility(View.VISIBLE);
                adminFast.setOnClickListener(this);
            }
        }

        // The peer id is required: without it the else branch at the end shows a toast and
        // finishes, so none of the views below are set up.
        sessionId = getIntent().getStringExtra("uid");
        if (sessionId != null) {
            toolbar.setMenuText("···");
            String nickName = getIntent().getStringExtra("nickName");
            if (nickName == null) nickName = getIntent().getStringExtra("nickname"); // Jump.chat、ShopInfoActivity 传 nickname
            if (nickName != null) {
                toolbar.setTitle(nickName);
            }
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int position) {
                    Intent intent = new Intent(ChatActivity.this, FriendSettingActivity.class);
                    intent.putExtra("uid", sessionId);
                    intent.putExtra("appcode", getIntent().getStringExtra("appcode")); // 店铺页传来的平台代码，按平台账号查找
                    startActivity(intent);
                }
            });

            msgList = (ListView) findViewById(R.id.msgList);
            moreMenu = (LinearLayout) findViewById(R.id.moreMenu);
            // The extras menu starts hidden; imMore toggles it and swaps its own icon between the
            // open and close drawables.
            moreMenu.setVisibility(View.GONE);
            recordTimeBox = (LinearLayout) findViewById(R.id.recordTimeBox);

            recordTips = (TextView) findViewById(R.id.recordTips);
            ImageView recordTime = (ImageView) findViewById(R.id.recordTime);
            recordTime.setBackgroundResource(R.drawable.anim_record);
            // The recording indicator uses an animation-list background; the drawable is kept so
            // startRecord and stopRecord can start and stop it.
            animation = (AnimationDrawable) recordTime.getBackground();

            imChange = (ImageView) findViewById(R.id.imChange);
            imMore = (ImageView) findViewById(R.id.imMore);
            imEdit = (EditText) findViewById(R.id.imEdit);
            imRecord = (TextView) findViewById(R.id.imRecord);

            sendBtn = (Button) findViewById(R.id.sendBtn);

            imChange.setOnClickListener(this);
            imMore.setOnClickListener(this);
            sendBtn.setOnClickListener(this);

            // Focusing or tapping the text box closes the extras menu and resets its toggle icon;
            // both listeners are needed because tapping a box that already has focus raises no
            // focus change.
            imEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        moreMenu.setVisibility(View.GONE);
                        imMore.setImageResource(R.drawable.im_more_open);
                    }
                }
            });

            imEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moreMenu.setVisibility(View.GONE);
                    imMore.setImageResource(R.drawable.im_more_open);
                }
            });

            imEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Non-empty text swaps the more button for the send button; clearing the box,
                    // as happens after a send gets a response, swaps them back.
                    if (editable != null && !editable.toString().isEmpty()) {
                        sendBtn.setVisibility(View.VISIBLE);
                        imMore.setVisibility(View.GONE);
                    } else {
                        sendBtn.setVisibility(View.GONE);
                        imMore.setVisibility(View.VISIBLE);
                    }
                }
            });

            imRecord.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The flag lets repeated long-press callbacks start at most one recording
                    // until ACTION_UP or ACTION_CANCEL clears it.
                    if (!alreadyLongClick) {
                        alreadyLongClick = true;
                        // On API 23 and up, when audio is missing only audio is requested and
                        // recording waits for a later press; when only storage is missing, storage
                        // is requested but recording still starts, because the check below tests
                        // audio alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //6.0才用动态权限
                            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                            } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                            }
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            startRecord();
                        }
                    }
                    return false;
                }
            });

            // Tracks vertical finger travel from the press point; travel beyond the view's own
            // height means cancel. Example: height 120, press at y 60, release at y -80 gives
            // travel 140, so the recording is discarded, while release at y 20 gives 40 and it is
            // sent.
            imRecord.setOnTouchListener(new View.OnTouchListener() {
                int startY;
                int endY;
                int moveY;
                int viewHeight;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = (int) motionEvent.getY();
                            // Height is captured on each press so the cancel threshold follows the
                            // button's current size.
                            viewHeight = view.getMeasuredHeight();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (alreadyLongClick) {
                                endY = (int) motionEvent.getY();
                                moveY = Math.abs(startY - endY);
                                if (moveY > viewHeight) {
                                    recordTips.setTextColor(Color.parseColor("#ff5941"));
                                    recordTips.setText("手指松开，取消发送");
                                } else {
                                    recordTips.setTextColor(Color.parseColor("#666666"));
                                    recordTips.setText("手指上滑，取消发送");
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (alreadyLongClick) {
                                endY = (int) motionEvent.getY();
                                moveY = Math.abs(startY - endY);
                                if (moveY > viewHeight) {
                                    alreadyLongClick = false;
                                    stopRecord(true);
                                } else {
                                    alreadyLongClick = false;
                                    stopRecord(false);
                                }
                            }
                            break;
                        // A gesture cancelled by the system discards the recording whenever one
                        // was started.
                        case MotionEvent.ACTION_CANCEL:
                            if (alreadyLongClick) {
                                alreadyLongClick = false;
                                stopRecord(true);
                            }
                            break;
                    }
                    // Returning false lets the view run its own touch handling, which is what
                    // raises the long-click that starts recording.
                    return false;
                }
            });

            // Recorder and output file must exist before any long-press can reach startRecord.
            initRecorder();

            // The adapter starts without data; getMsgData and later pushes fill it through
            // msgData.
            chatAdapter = new ChatAdapter(this, null, sessionId);
            msgList.setAdapter(chatAdapter);
            getMsgData();
            onMessageListener = new ChatUtils.OnMessageListener() {
                @Override
                public void onMessage(List<ChatData.MessageBean> msgList) {
                    // Each pushed batch is filtered to messages whose account equals this chat's
                    // peer, and the list is redrawn once per batch, only if at least one matched.
                    boolean hasNotify = false;
                    if (msgList != null) {
                        for (ChatData.MessageBean msg : msgList) {
                            if (msg.getAccount().equals(sessionId)) {
                                if (msgData != null) {
                                    hasNotify = true;
                                    msgData.add(msg);
                                }
                            }
                        }
                        if (hasNotify) {
                            chatAdapter.updateAdapter(msgData);
                            msgData.size();
                        }
                    }
                }
            };
            // onDestroy sets this registration back to null so pushes stop reaching a destroyed
            // screen.
            ChatUtils.getInstance(this).setOnMessageListener(onMessageListener);

            LinearLayout takePhoto = (LinearLayout) findViewById(R.id.takePhoto);
            LinearLayout sendPacket = (LinearLayout) findViewById(R.id.sendPacket);
            LinearLayout selectImage = (LinearLayout) findViewById(R.id.selectImage);
            LinearLayout sendTask = (LinearLayout) findViewById(R.id.sendTask);

            // All extras-menu entries share onClick and are told apart by view id.
            takePhoto.setOnClickListener(this);
            sendPacket.setOnClickListener(this);
            selectImage.setOnClickListener(this);
            sendTask.setOnClickListener(this);

            ImageView imFace = (ImageView) findViewById(R.id.imFace);
            imFace.setOnClickListener(this);
        } else {
            Toast.makeText(ChatActivity.this, "聊天对象获取失败，返回重试！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Requests the latest page of up to 30 messages for this peer. The response is checked in two
     * layers: code must be 200 and then result_status 2000, otherwise ChatError shows whichever
     * value failed.
     */
    private void getMsgData() {
        Map<String, String> params = new HashMap<>();
        params.put("sources", "1");
        params.put("sources_id", sessionId);
        params.put("order", "2");
        params.put("limit", "30");

        NetUtils.post("http://chat.server.example/chat/user/getMsgPageList", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String result) {

            }

            @Override
            public void onSuccess(String result) {
                ChatData chatData = JSON.parseObject(result, ChatData.class);
                if (chatData.getCode() == 200) {
                    if (chatData.getData().getResult_status() == 2000) {
                        List<ChatData.MessageBean> list = chatData.getData().getMsg_list();
                        // The server list is reversed in place before display, so the adapter
                        // shows it in the opposite order to the response.
                        Collections.reverse(list);
                        setAdapter(list);
                    } else {
                        ChatError.showError(ChatActivity.this, chatData.getData().getResult_status());
                    }
                } else {
                    ChatError.showError(ChatActivity.this, chatData.getCode());
                }
            }

            @Override
            public void onFailure(int code) {
                // Passing null leaves the existing empty adapter untouched, so only the error is
                // shown.
                setAdapter(null);
                NetError.showError(ChatActivity.this, code);
            }
        });
    }

    /**
     * Because onCreate builds chatAdapter before getMsgData runs, loaded pages take the append
     * branch here, and a null or empty list changes nothing.
     */
    private void setAdapter(List<ChatData.MessageBean> list) {
        if (chatAdapter == null) {
            msgData = list;
            chatAdapter = new ChatAdapter(ChatActivity.this, msgData, sessionId);
            msgList.setAdapter(chatAdapter);
        } else if (list != null) {
            if (list.size() > 0) {
                msgData.addAll(list);
                chatAdapter.updateAdapter(msgData);
            }
        }
    }

    /**
     * Sends one message of any type: content and msg_type every time, msg_extend only when
     * non-null (packet id, task id or voice seconds). The POST is asynchronous and the local
     * bubble below is appended right away, so a rejected message stays on screen while its error
     * is shown.
     */
    private void sendTextMsg(final String msgType, final String content, final String extend) {
        Map<String, String> params = new HashMap<>();
        params.put("to_account", sessionId);
        params.put("content", content);
        params.put("msg_type", msgType);
        if (extend != null) {
            params.put("msg_extend", extend);
        }

        NetUtils.post("http://chat.server.example/chat/user/sendMsg", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String result) {

            }

            @Override
            public void onSuccess(String result) {
                // The input box is cleared on any parsed response, including rejections, which
                // also hides the send button through the text watcher.
                imEdit.setText("");
                ChatData chatData = JSON.parseObject(result, ChatData.class);
                if (chatData.getCode() == 200) {
                    // A status other than 2000 goes to showErrorDialog, which may also change the
                    // input area or open friend settings.
                    if (chatData.getData().getResult_status() != 2000) {
                        showErrorDialog(chatData.getData().getResult_status());
                    }
                } else {
                    ChatError.showError(ChatActivity.this, chatData.getCode());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ChatActivity.this, code);
            }
        });

        // Local echo built from the current profile so the sender's name and avatar appear without
        // a reload.
        ChatData.MessageBean messageBean = new ChatData.MessageBean();

        if (userProfile != null) {
            messageBean.setUid_nickname(userProfile.getVariables().getNickName());
            messageBean.setUid_face(userProfile.getVariables().getAvatar());
        }
        messageBean.setCreate_time(Function.timeFormat("yyyy-MM-dd HH:mm:ss", null));
        messageBean.setTo_account(sessionId);
        if (msgType.equals("image")) {
            // For images the server receives the bare uploaded key, while the local bubble gets
            // the image host prefix so the adapter can display it.
            messageBean.setContent("http://image.server.example/" + content);
        } else {
            messageBean.setContent(content);
        }
        messageBean.setMsg_type(msgType);
        if (extend != null) {
            messageBean.setMsg_extend(extend);
        }

        // The echo goes into the same shared list that pushes append to.
        if (msgData != null) {
            msgData.add(messageBean);
            chatAdapter.updateAdapter(msgData);
        }
    }

    /**
     * Always shows the error through ChatError, then reacts to specific codes: -1 opens the extras
     * menu and runs imChangeAction, while 2009 and 2029 open friend settings in apply mode for
     * this peer, passing the same appcode extra the toolbar menu passes.
     */
    private void showErrorDialog(final int errorCode) {
        ChatError.showError(this, errorCode);
        switch (errorCode) {
            case -1:
                moreMenu.setVisibility(View.VISIBLE);

                imMore.setImageResource(R.drawable.im_more_close);
                imMore.setVisibility(View.VISIBLE);
                sendBtn.setVisibility(View.GONE);

                imChangeAction();
                break;
            case 2009:
            case 2029:
                Intent intent = new Intent(this, FriendSettingActivity.class);
                intent.putExtra("mode", "apply");
                intent.putExtra("uid", sessionId);
                intent.putExtra("appcode", getIntent().getStringExtra("appcode"));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adminFast:
                Intent adminFastIntent = new Intent(ChatActivity.this, AdminFastActivity.class);
                adminFastIntent.putExtra("type", "chat");
                adminFastIntent.putExtra("sessionId", sessionId);
                // If the latest message is a text that Function.isNumeric accepts, such as
                // "10482", it is forwarded as preID; an image or non-numeric last message adds
                // nothing.
                if (msgData != null) {
                    if (msgData.size() > 0) {
                        if (msgData.get(msgData.size() - 1).getMsg_type().equals("text")) {
                            if (Function.isNumeric(msgData.get(msgData.size() - 1).getContent())) {
                                adminFastIntent.putExtra("preID", msgData.get(msgData.size() - 1).getContent());
                            }
                        }
                    }
                }
                // Request code 104 returns a fastReply string that onActivityResult puts into the
                // input box.
                startActivityForResult(adminFastIntent, 104);
                break;
            case R.id.imChange:
                moreMenu.setVisibility(View.GONE);
                imMore.setImageResource(R.drawable.im_more_open);
                imChangeAction();
                break;
            case R.id.imMore:
                if (moreMenu.getVisibility() == View.VISIBLE) {
                    moreMenu.setVisibility(View.GONE);
                    imMore.setImageResource(R.drawable.im_more_open);
                } else {
                    moreMenu.setVisibility(View.VISIBLE);
                    imMore.setImageResource(R.drawable.im_more_close);
                }
                break;
            case R.id.imFace:
                Toast.makeText(ChatActivity.this, "发送表情，正在开发中！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.sendBtn:
                // A blank or whitespace-only message is refused, but a non-blank one is sent
                // untrimmed.
                if (imEdit.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ChatActivity.this, "消息内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    sendTextMsg("text", imEdit.getText().toString(), null);
                }
                break;
            // Camera and gallery both open the image picker with request code 101 and differ only
            // in the fast extra; either result is sent as an image message.
            case R.id.takePhoto:
                Intent takePhotoIntent = new Intent(ChatActivity.this, ImageSelectActivity.class);
                takePhotoIntent.putExtra("mode", "chat");
                takePhotoIntent.putExtra("fast", "photo");
                startActivityForResult(takePhotoIntent, 101);
                break;
            case R.id.selectImage:
                Intent selectIntent = new Intent(ChatActivity.this, ImageSelectActivity.class);
                selectIntent.putExtra("mode", "chat");
                selectIntent.putExtra("fast", "image");
                startActivityForResult(selectIntent, 101);
                break;
            case R.id.sendPacket:
                // Only group id "1" may send a packet; return skips the toast below, which every
                // other user sees.
                if (userProfile != null) {
                    if (userProfile.getVariables().getGroupid().equals("1")) {
                        Intent packetIntent = new Intent(ChatActivity.this, PacketPostActivity.class);
                        packetIntent.putExtra("mode", "group");
                        packetIntent.putExtra("sessionId", sessionId);
                        startActivityForResult(packetIntent, 102);
                        return;
                    }
                }
                Function.toast(ChatActivity.this, "只能群发红包，暂不支持单人红包！");
                break;
            case R.id.sendTask:
                Intent selectTaskIntent = new Intent(ChatActivity.this, ManageTaskActivity.class);
                selectTaskIntent.putExtra("mode", "selectTask");
                selectTaskIntent.putExtra("from", "chat");
                // Request code 103 returns the chosen task's icon, title and tid.
                startActivityForResult(selectTaskIntent, 103);
                break;
        }
    }

    /**
     * Must run before startRecord, which only resets and reconfigures this recorder.
     */
    private void initRecorder() {
        recordFile = new File(getCacheDir(), "record.amr");
        recorder = new MediaRecorder();
    }

    /**
     * reset clears the previous session so the same recorder can be configured again; recordStart
     * is set only after start succeeds, so a failure leaves it 0 and stopRecord ignores the
     * release.
     */
    private void startRecord() {
        try {
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
            recordTimeBox.setVisibility(View.VISIBLE);
            animation.start();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(ChatActivity.this, "录音失败！", Toast.LENGTH_SHORT).show();
        }
    }

    //松开手指停止录音，上滑后松开（cancel）则不发送
    private void stopRecord(boolean cancel) {
        // Returns when no recording is running, for example after a failed start or a press that
        // only triggered a permission request.
        if (recordStart == 0) return;
        // Duration is taken before recordStart is cleared; clearing it makes a second release a
        // no-op.
        long time = SystemClock.elapsedRealtime() - recordStart;
        recordStart = 0;
        recordTimeBox.setVisibility(View.GONE);
        animation.stop();
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            cancel = true;  //时间太短，没有录到声音
        }
        if (!cancel) sendRecord(recordFile, time);
    }

    //上传录音，再以 audio 消息发送：content 为语音地址，msg_extend 为秒数
    private void sendRecord(File file, long time) {
        // Whole seconds with a floor of one: 2600 ms gives "2", 400 ms gives "1".
        final String seconds = String.valueOf(Math.max(1, time / 1000));
        // Multipart form with a mode field and the AMR file; the upload response's data.path
        // becomes the message content.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("mode", "chat")
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("audio/amr"), file))
                .build();
        NetUtils.onRequest(new Request.Builder().url(NetApi.BASE_FILE_UPLOAD).post(body).build(), new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A transport failure is reported as the generic network error and the recording
                // is not sent.
                NetError.showError(ChatActivity.this, NetUtils.ERROR_NETWORK);
            }

            @Override
            public void onSuccess(Call call, String result) {
                JSONObject entity = JSON.parseObject(result);
                if (entity.getIntValue("code") == 200) {
                    sendTextMsg("audio", entity.getJSONObject("data").getString("path"), seconds);
                } else {
                    Toast.makeText(ChatActivity.this, entity.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 101 here is the permission request code, separate from the image picker's 101 in
        // onActivityResult; only the first permission and result are examined, matching the
        // single-permission requests made on long-press.
        if (requestCode == 101 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                //勾选了拒绝之后
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String showNoRemind = null;
                    // The toast text is chosen by which permission was denied.
                    switch (permissions[0]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            showNoRemind = "需要开启存储权限才能选择图片！";
                            break;
                        case Manifest.permission.RECORD_AUDIO:
                            showNoRemind = "需要开启语音权限才能录取语音！";
                            break;
                        default:
                            showNoRemind = "没有权限";
                            break;
                    }
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(ChatActivity.this, showNoRemind, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChatActivity.this, showNoRemind, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each block handles one request code: 101 image picker, 102 packet post, 103 task
        // selection, 104 admin quick reply; a cancelled or data-less result does nothing.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String imageOss = data.getStringExtra("imageOss");
                // A missing or empty imageOss value is reported instead of being sent.
                if (imageOss == null || imageOss.isEmpty()) {
                    Toast.makeText(ChatActivity.this, "图片选取失败!", Toast.LENGTH_SHORT).show();
                } else {
                    sendTextMsg("image", imageOss, null);
                }
            }
        }
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String pid = data.getStringExtra("pid");
                String slogan = data.getStringExtra("slogan");
                // Packets send the slogan as content and the packet id as extend.
                sendTextMsg("packet", slogan, pid);
            }
        }
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                taskIcon = data.getStringExtra("icon");
                String title = data.getStringExtra("title");
                String tid = data.getStringExtra("tid");
                // Tasks send the title as content and the tid as extend.
                sendTextMsg("task", title, tid);
                Log.d("tag", "onActivityResult: icon: " + taskIcon);
                Log.d("tag", "onActivityResult: title: " + title);
                Log.d("tag", "onActivityResult: tid: " + tid);
            }
        }
        if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String fastReply = data.getStringExtra("fastReply");
                // The quick reply is only placed in the box; the user still presses send.
                imEdit.setText(fastReply);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops pushed messages from reaching this destroyed activity and its views.
        ChatUtils.getInstance(this).setOnMessageListener(null);
        if (recorder != null) recorder.release();
    }

    @Override
    public void finish() {
        super.finish();
        // chatAdapter is still null when finish runs from onCreate's missing-uid branch, hence the
        // check.
        if (chatAdapter != null) {
            chatAdapter.closeAudio();
        }
    }

    /**
     * Toggles the input mode: in text mode only a toast appears, and from any other mode it
     * restores the text box, swaps the icon and opens the keyboard.
     */
    private void imChangeAction() {
        if (imMode.equals("text")) {
            Dialog.toast(this, "暂不支持语音聊天！");
        } else {
            imMode = "text";
            imRecord.setVisibility(View.GONE);
            imEdit.setVisibility(View.VISIBLE);

            imChange.setImageResource(R.drawable.im_audio);
            Tools.showInput(this, imEdit);
        }
    }

    /**
     * Public entry for opening a red packet by id; a missing profile or a member uid of "0" goes
     * to login verification instead.
     */
    public void openPackageAction(final String pid) {
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            String mode = "group";
            String memberUid = userProfile.getVariables().getMember_uid();
            // The sign is an MD5 of the member uid, the pid, the member uid again and a fixed
            // suffix, sent together with the profile's formhash.
            String md5 = Function.getMd5(userProfile.getVariables().getMember_uid() + pid + memberUid + "PACKET_SIGN_SALT");
            Map<String, String> params = new HashMap<>();
            params.put("pid", pid);
            params.put("mode", mode);
            params.put("formhash", userProfile.getVariables().getFormhash());
            params.put("subOpen", "true");
            params.put("sign", md5);

            NetUtils.post("http://cat.server.example/plugin.php?id=yz_clock:package&ac=open&mobile=2", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String result) {

                }

                @Override
                public void onSuccess(String result) {
                    MessageEntity entity = JSON.parseObject(result, MessageEntity.class);
                    if (entity != null) {
                        // Both "success" and "robbed" close the adapter's dialog and open the
                        // packet log; the server's message string is toasted whenever parsing
                        // returned an entity.
                        if (entity.getMessageval().equals("success") || entity.getMessageval().equals("robbed")) {
                            chatAdapter.dialogDismiss();
                            Intent intent = new Intent(ChatActivity.this, PackageLogActivity.class);
                            intent.putExtra("pid", pid);
                            startActivity(intent);
                        }
                        Function.toast(ChatActivity.this, entity.getMessagestr());
                    }
                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(ChatActivity.this, code);
                }
            });
        } else {
            Jump.loginVerify(this);
        }
    }
}
