/*
 * Renders one task as a RecyclerView list: a header with the publisher and task facts, one row per
 * task step, then, only when comments exist, a title row and one row per user comment.
 * getItemCount and getItemViewType map adapter positions onto these sections, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands each holder an index relative to its
 * section. All holders read the shared stepList, commentList and taskData, which the constructor,
 * updateRecycler and updateRecyclerItem replace. Step rows can open links, copy text, decode or
 * save a QR image, and enlarge pictures in one shared popup. They also pass picked pictures or
 * typed text back to the hosting AdminViewActivity.
 */
package com.telsalia.bull.activity.taskadmin;

import com.telsalia.bull.activity.admin.TaskCloseActivity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.shop.UserShopActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.PictureUtil;
import com.telsalia.bull.data.TaskExtendData;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.union.TaskStepData;
import com.telsalia.bull.data.UserProfileData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder to its concrete
 * class. The cast holds only because getItemViewType and onBindViewHolder branch on the same
 * position bands and the same step type strings.
 */
public class AdminViewAdapter extends RecyclerView.Adapter {


    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder. STEP_HEADER
     * is also the result for a step type string the switch does not list.
     */
    private static final int STEP_HEADER = 0;
    private static final int STEP_URL = 1;
    private static final int STEP_PIC_SHOW = 2;
    private static final int STEP_PIC_SUBMIT = 3;
    private static final int STEP_INFO = 4;
    private static final int STEP_TITLE = 5;
    private static final int STEP_COMMENT = 6;

    /**
     * Number of rows before the first step, so step index = adapter position - HEADER_NUM. With
     * one header, step 0 sits at position 1.
     */
    private static final int HEADER_NUM = 1;

    /**
     * The popup and its content view are built on the first enlargeImage call and reused after
     * that, so one enlarged image window serves the whole adapter.
     */
    private PopupWindow bigImageWindow;

    /**
     * Both lists start empty so getItemCount works before any data arrives. The constructor and
     * updateRecycler swap a list only when the task supplies a non-null one, and otherwise keep
     * the current list.
     */
    private List<TaskStepData> stepList = new ArrayList<>();
    private List<TaskExtendData.DataBean> commentList = new ArrayList<>();
    /**
     * The submit rows, info rows and QR long press expect this to be non-null when they bind or
     * fire; only the header checks it for null.
     */
    private TaskRewardData taskData;
    private Context mContext;
    private View popupView;


    /**
     * mContext must be an Activity, because the header and the permission requests cast it. Steps
     * that collect pictures or text also cast it to AdminViewActivity.
     */
    public AdminViewAdapter(Context mContext, TaskRewardData taskRewardData) {
        this.mContext = mContext;
        this.taskData = taskRewardData;

        // A null task leaves both lists empty, so the list has a single row, the header, and that
        // header draws nothing because its setData skips a null task.
        if (taskRewardData != null) {
            if (taskRewardData.getStep() != null) {
                stepList = taskRewardData.getStep();
            }
            if (taskRewardData.getComment() != null) {
                commentList = taskRewardData.getComment();
            }
        }

    }

    /**
     * Replaces taskData unconditionally, but replaces each list only when the new task carries
     * one, then rebinds every row. Passing null keeps the old steps and comments, while the header
     * keeps its previous text because its setData skips a null task.
     */
    public void updateRecycler(TaskRewardData taskRewardData) {
        this.taskData = taskRewardData;

        if (taskRewardData!= null) {
            if (taskRewardData.getStep() != null) {
                stepList = taskRewardData.getStep();
            }
            if (taskRewardData.getComment() != null) {
                commentList = taskRewardData.getComment();
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Takes a step index, not an adapter position, and shifts it by HEADER_NUM before notifying;
     * for step 2 the row at position 3 is rebound. Only that one row is redrawn, even when the new
     * list differs elsewhere.
     */
    public void updateRecyclerItem(int position, List<TaskStepData> stepList) {
        if (stepList != null) {
            this.stepList = stepList;
        }
        notifyItemChanged(position + HEADER_NUM);
    }

    @Override
    public int getItemCount() {
        // With comments the list is header + steps + one title row + comments; for example, 3
        // steps and 2 comments give 1 + 3 + 1 + 2 = 7 rows. Without comments the title row is
        // dropped too, giving 1 + 3 = 4.
        if (commentList.size() > 0) {
            return stepList.size() + HEADER_NUM + 1 + commentList.size();
        } else {
            return stepList.size() + HEADER_NUM;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Splits positions into four bands that onBindViewHolder repeats exactly: 0 is the header,
        // 1 to steps are steps, steps + 1 is the title, and anything after that is a comment. With
        // 3 steps, positions 1 to 3 are steps, 4 is the title and 5 onward are comments.
        if (position == 0) {
            return STEP_HEADER;

        } else if (position > 0 && position < stepList.size() + HEADER_NUM) {

            // The step's type string picks the layout: setUrl and copyData share the URL row, and
            // setPic and setCode share the picture row.
            String stepType = stepList.get(position - HEADER_NUM).getStepType();
            switch (stepType) {
                case "setUrl":
                case "copyData":
                    return STEP_URL;
                case "setPic":
                case "setCode":
                    return STEP_PIC_SHOW;
                case "collectPic":
                    return STEP_PIC_SUBMIT;
                case "collectInfo":
                    return STEP_INFO;
                default:
                    return STEP_HEADER;
            }
        } else if(position == stepList.size() + HEADER_NUM){
            return STEP_TITLE;
        } else {
            return STEP_COMMENT;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View item = null;
        if (i == STEP_HEADER) {
            // Each layout is inflated with a null parent, so the RecyclerView does not apply the
            // layout params of the XML root. Each view type gets its own holder class.
            item = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_header, null, false);
            return new HeaderViewHolder(item);
        } else if(i == STEP_URL) {
            item = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_url, null, false);
            return new UrlViewHolder(item);
        } else if(i == STEP_PIC_SHOW) {
            item = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_pic_show, null, false);
            return new ShowViewHolder(item);
        } else if(i == STEP_PIC_SUBMIT) {
            item = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_pic_submit, null, false);
            return new SubmitViewHolder(item);
        } else if(i == STEP_INFO) {
            item = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_info, null, false);
            return new InfoViewHolder(item);
        } else if(i == STEP_TITLE) {
            item = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_title, null, false);
            return new TitleViewHolder(item);
        } else if(i == STEP_COMMENT) {
            item = LayoutInflater.from(mContext).inflate(R.layout.item_task_step_comment, null, false);
            return new CommentViewHolder(item);
        }


        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // Repeats the band logic of getItemViewType and casts to the holder created for that type.
        // Each holder gets a section-relative index, not the adapter position.
        if(position == 0) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.setData();

        } else if(position > 0 && position < stepList.size() + HEADER_NUM) {
            final int currentPosition = position - HEADER_NUM;
            final String stepType = stepList.get(currentPosition).getStepType();
            switch (stepType) {
                case "setUrl":
                case "copyData":
                    UrlViewHolder urlViewHolder = (UrlViewHolder) viewHolder;
                    urlViewHolder.setData(currentPosition);
                    break;
                case "setPic":
                case "setCode":
                    ShowViewHolder showViewHolder = (ShowViewHolder) viewHolder;
                    showViewHolder.setData(currentPosition);
                    break;
                case "collectPic":
                    SubmitViewHolder submitViewHolder = (SubmitViewHolder) viewHolder;
                    submitViewHolder.setData(currentPosition);
                    break;
                case "collectInfo":
                    InfoViewHolder infoViewHolder = (InfoViewHolder) viewHolder;
                    infoViewHolder.setData(currentPosition);
                    break;
            }
        } else if(position == stepList.size() + HEADER_NUM) {
            TitleViewHolder holder = (TitleViewHolder) viewHolder;
            // The title row always receives type 1, the only value TitleViewHolder.setData reacts
            // to.
            holder.setData(1);

        } else {
            // Comment index = position - (HEADER_NUM + 1 + steps). With 3 steps, position 6 gives
            // 6 - 5 = 1, the second comment.
            int commentPosition = HEADER_NUM + 1 + stepList.size();
            int realPosition = position - commentPosition;
            CommentViewHolder holder = (CommentViewHolder) viewHolder;
            holder.setData(realPosition);
        }

    }

    /**
     * URL类型视图
     */
    private class UrlViewHolder extends RecyclerView.ViewHolder {

        private TextView stepNumber;
        private TextView stepTitle;
        private TextView setUrl;
        private TextView openUrl;

        private UrlViewHolder(View view) {
            super(view);
            stepNumber = (TextView) view.findViewById(R.id.stepNumber);
            stepTitle = (TextView) view.findViewById(R.id.stepTitle);
            setUrl = (TextView) view.findViewById(R.id.setUrl);
            openUrl = (TextView) view.findViewById(R.id.openUrl);

        }

        /**
         * Shows the one-based step number. For setUrl the row shows the link and an open caption;
         * for copyData it shows the step's data and a copy caption.
         */
        public void setData(final int position) {

            if(stepList != null) {
                final String stepType = stepList.get(position).getStepType();
                stepNumber.setText(String.valueOf(position + 1));
                stepTitle.setText(stepList.get(position).getTitle());
                if (stepType.equals("setUrl")) {
                    setUrl.setText(stepList.get(position).getUrl());
                    openUrl.setText("打开链接");
                } else {
                    setUrl.setText(stepList.get(position).getData());
                    openUrl.setText("复制数据");
                }

                //打开链接或复制数据
                openUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //打开链接
                        if (stepType.equals("setUrl")) {
                            // Hands the URL to whichever app handles ACTION_VIEW for it.
                            Uri uri = Uri.parse(stepList.get(position).getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mContext.startActivity(intent);
                        } else {
                            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            // 将文本内容放到系统剪贴板里。
                            clipboard.setPrimaryClip(ClipData.newPlainText("tag", stepList.get(position).getData()));
                            Toast toast = Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * 仅浏览图片或扫码视图
     */
    private class ShowViewHolder extends RecyclerView.ViewHolder {

        private TextView stepNumber;
        private TextView stepTitle;
        private TextView picTips;
        private ImageView setPic;
        private TextView saveCode;
        /**
         * Keeps the caption the layout was inflated with, so a recycled holder that last showed a
         * setCode step can restore it for a setPic step.
         */
        private CharSequence defaultTips;
        /**
         * Kept in a field because Picasso holds targets only weakly. Without this reference the
         * target could be garbage collected before the download finishes, and the save would not
         * happen.
         */
        private Target saveTarget;

        private ShowViewHolder(View view) {
            super(view);
            stepNumber = (TextView) view.findViewById(R.id.stepNumber);
            stepTitle = (TextView) view.findViewById(R.id.stepTitle);
            picTips = (TextView) view.findViewById(R.id.picTips);
            setPic = (ImageView) view.findViewById(R.id.setPic);
            saveCode = (TextView) view.findViewById(R.id.saveCode);
            defaultTips = picTips.getText();

            // Rounds the image corners once, when the holder is created, rather than on every
            // bind.
            Function.setViewCornerRadius(mContext, setPic, 10);
        }

        public void setData(final int position) {

            if (stepList != null) {
                // A relative picture path gets the server prefix. Any value starting with "http",
                // including https, is kept as is, and a null path stays null.
                String picUrl = stepList.get(position).getPic();
                if(!(picUrl == null)) {
                    if(!picUrl.startsWith("http")) {
                        picUrl = "http://server.example/" + stepList.get(position).getPic();
                    }
                }

                String stepType = stepList.get(position).getStepType();
                // The setCode branch shows the save button and the long-press caption. The other
                // branch also clears the long-press listener, since a recycled holder may still
                // carry the one attached for a QR step.
                if (stepType.equals("setCode")) {
                    picTips.setText("长按识别");
                    saveCode.setVisibility(View.VISIBLE);
                } else {
                    picTips.setText(defaultTips);
                    saveCode.setVisibility(View.GONE);
                    setPic.setOnLongClickListener(null);
                }

                stepNumber.setText(String.valueOf(position + 1));
                stepTitle.setText(stepList.get(position).getTitle());
                // A locally picked image URI, when present and non-empty, wins over the remote
                // picture.
                if (stepList.get(position).getImageUri() != null && !stepList.get(position).getImageUri().toString().isEmpty()) {
                    setDemoPicture(Uri.parse(stepList.get(position).getImageUri()), setPic);
                } else {
                    Log.d("tag", "setData: picUrl" + picUrl);
                    Picasso.with(mContext).load(picUrl).into(setPic);
                }
                //长按扫码任务识别二维码
                if (stepType.equals("setCode")) {
                    setPic.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {

                            //白名单：收款码
                            if (taskData.getType().equals("充值提现")) {
                                Function.toast(mContext, "收款二维码不能长按识别，请保存后到软件中扫码支付！");
                                return false;
                            }

                            if (setPic.getDrawable() != null) {

                                // The cast expects the image view to hold a BitmapDrawable. Every
                                // ARGB pixel is copied into an int array of width × height entries
                                // (300×300 gives 90,000). RGBLuminanceSource turns those pixels
                                // into luminance, and HybridBinarizer thresholds them for
                                // QRCodeReader.
                                Bitmap bitmap = ((BitmapDrawable) setPic.getDrawable()).getBitmap();
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                int[] pixels = new int[width * height];
                                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                                RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                                QRCodeReader reader = new QRCodeReader();

                                // Each decode exception is only printed and leaves result null.
                                // The single failure toast below then covers no code found, a bad
                                // checksum and a bad format alike.
                                Result result = null;
                                try {
                                    result = reader.decode(binaryBitmap);
                                } catch (NotFoundException e) {
                                    e.printStackTrace();
                                } catch (ChecksumException e) {
                                    e.printStackTrace();
                                } catch (FormatException e) {
                                    e.printStackTrace();
                                }

                                if (result == null) {
                                    Toast.makeText(mContext, "识别失败，请选择保存后，打开微信扫一扫识别！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Log.d("tag", "onLongClick: re:" + result.toString());
                                    // The decoded text is opened as a URI. If no app can handle
                                    // it, the same failure toast is shown instead of the exception
                                    // escaping.
                                    Uri uri = Uri.parse(result.toString());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        mContext.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(mContext, "识别失败，请选择保存后，打开微信扫一扫识别！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, "二维码为空!", Toast.LENGTH_SHORT).show();
                            }
                            // Every branch returns false, leaving the long press unconsumed.
                            return false;
                        }
                    });

                    //保存二维码到本地相册
                    final String picUrl2 = picUrl;
                    saveCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // From API 23 the storage permission is checked at run time. When it
                            // is missing, it is requested with code 101 and nothing is saved on
                            // this tap, so the user has to tap again after granting.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int check = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (check == PackageManager.PERMISSION_GRANTED) {
                                    SaveCode(picUrl2);
                                } else {
                                    ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                }
                            } else {
                                SaveCode(picUrl2);
                            }

                        }
                    });

                } else {
                    // Pictures that are not QR steps open the enlarged popup on tap instead.
                    setPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            enlargeImage(view, position);
                        }
                    });
                }
            }
        }

        /**
         * Downloads the image again through Picasso into a Target rather than reading the
         * on-screen bitmap. The file is written only from onBitmapLoaded, so a failed download
         * saves nothing and shows nothing.
         */
        private void SaveCode(String url) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // When PictureUtil.createSavePath reports false, nothing is written and no
                    // message is shown.
                    if (PictureUtil.createSavePath(mContext)) {
                        // The file is named after the current time in milliseconds, so repeated
                        // saves do not overwrite each other unless they fall in the same
                        // millisecond.
                        File imageFile = new File(PictureUtil.getSavePath(), System.currentTimeMillis() + ".jpg");
                        try {
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            // Encoded as PNG; the quality argument has no effect for this lossless
                            // format.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();
                            Log.d("tag", "onBitmapLoaded: imageFile:" + imageFile);

                            Function.toast(mContext, "成功保存:\n打开微信扫一扫,从相册选取二维码!");

                            // Both the scan broadcast and MediaScannerConnection are used so the
                            // new file gets indexed and appears in the gallery.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(imageFile));
                            mContext.sendBroadcast(intent);


                            mediaScan(imageFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Function.toast(mContext, "保存失败");
                        }
                    }

                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }
            };
            saveTarget = target;
            Picasso.with(mContext).load(url).into(target);
        }

        private void mediaScan(File imageFile) {
            // Asks the media scanner to index just this one file; the callback only logs the
            // resulting path and content URI.
            MediaScannerConnection.scanFile(mContext, new String[]{imageFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("tag", "onScanCompleted: file:" + path + " ; uri" + uri);
                        }
                    });
        }
    }

    /**
     * 仅提交图片类型视图
     */
    class SubmitViewHolder extends RecyclerView.ViewHolder {

        private TextView stepNumber;
        private TextView stepTitle;
        private ImageView showPic;
        private ImageView showCollectPic;
        private ImageView btnCancel;
        private TextView btnCollect;

        public SubmitViewHolder(View view) {
            super(view);

            stepNumber = (TextView)view.findViewById(R.id.stepNumber);
            stepTitle = (TextView)view.findViewById(R.id.stepTitle);
            showPic = (ImageView) view.findViewById(R.id.showPic);
            showCollectPic = (ImageView) view.findViewById(R.id.showCollectPic);
            btnCancel = (ImageView) view.findViewById(R.id.btnCancel);
            btnCollect= (TextView) view.findViewById(R.id.btnCollect);


            // The submit button starts hidden; within setData only the cancel action makes it
            // visible.
            btnCollect.setVisibility(View.GONE);

        }

        public void setData(final int position) {

            if(stepList != null) {

                // Uses the same prefix rule for relative picture paths as the picture-show rows.
                String picUrl = stepList.get(position).getPic();
                if(!(picUrl == null)) {
                    if(!picUrl.startsWith("http")) {
                        picUrl = "http://server.example/" + stepList.get(position).getPic();
                    }
                }

                stepNumber.setText(String.valueOf(position + 1));
                stepTitle.setText(stepList.get(position).getTitle());
                // A locally picked demo image takes precedence over the remote picture, as in the
                // picture-show rows.
                if (stepList.get(position).getImageUri() != null && !stepList.get(position).getImageUri().toString().isEmpty()) {
                    setDemoPicture(Uri.parse(stepList.get(position).getImageUri()), showPic);
                } else {
                    Picasso.with(mContext).load(picUrl).into(showPic);
                }

                showPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enlargeImage(view, position);
                    }
                });

                // There are three cases. A joined user with status "4" or "1" can pick a picture;
                // a joined user with any other status sees the submitted picture read-only; a user
                // who has not joined only gets a toast attached to the submit button.
                if (taskData.getAlreadyJoin()) {

                    //可提交任务
                    if (taskData.getStatus().equals("4") || taskData.getStatus().equals("1")) {

                        // A picture picked on this device (collectImageUri) takes precedence over
                        // one already on the server (collectPic).
                        if (stepList.get(position).getCollectImageUri() != null && !stepList.get(position).getCollectImageUri().toString().isEmpty()) {
                            setTaskPicture(stepList.get(position).getCollectImageUri());

                            btnCollect.setVisibility(View.GONE);

                            btnCancel.setVisibility(View.VISIBLE);
                            // Cancel only swaps which controls are visible and does not clear
                            // collectImageUri, so rebinding the row shows the picked picture
                            // again.
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    btnCancel.setVisibility(View.GONE);
                                    btnCollect.setVisibility(View.VISIBLE);
                                    showCollectPic.setVisibility(View.GONE);
                                }
                            });

                        } else if (stepList.get(position).getCollectPic() != null) {
                            btnCollect.setVisibility(View.GONE);
                            showCollectPic.setVisibility(View.VISIBLE);

                            if (stepList.get(position).getCollectPic().startsWith("http")) {
                                Picasso.with(mContext).load(stepList.get(position).getCollectPic()).into(showCollectPic);
                            } else {
                                Picasso.with(mContext).load("http://server.example/" + stepList.get(position).getCollectPic()).into(showCollectPic);
                            }
                        }

                        //点击提交按钮：先判断权限后，弹出窗口
                        btnCollect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //动态获取读写权限
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    int check = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (check == PackageManager.PERMISSION_GRANTED) {
                                        ((AdminViewActivity) mContext).choosePicDialog(position);
                                    } else {
                                        ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                    }
                                } else {
                                    ((AdminViewActivity) mContext).choosePicDialog(position);
                                }
                            }
                        });

                        //点击图片：动态获取权限后，弹出选择图片窗口
                        showCollectPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    int check = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (check == PackageManager.PERMISSION_GRANTED) {
                                        ((AdminViewActivity) mContext).choosePicDialog(position);
                                    } else {
                                        ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                    }
                                } else {
                                    ((AdminViewActivity) mContext).choosePicDialog(position);
                                }
                            }
                        });

                        //仅浏览已提交的图片
                    } else {
                        // In read-only mode the picked-picture controls are hidden, and the stored
                        // submission or a placeholder is always shown.
                        btnCancel.setVisibility(View.GONE);
                        btnCollect.setVisibility(View.GONE);
                        showCollectPic.setVisibility(View.VISIBLE);

                        if (stepList.get(position).getCollectPic() != null) {
                            if (stepList.get(position).getCollectPic().startsWith("http")) {
                                Picasso.with(mContext).load(stepList.get(position).getCollectPic()).into(showCollectPic);
                            } else {
                                Picasso.with(mContext).load("http://server.example/" + stepList.get(position).getCollectPic()).into(showCollectPic);
                            }
                        } else {
                            // The no_image placeholder marks a step that has nothing submitted.
                            showCollectPic.setImageResource(R.drawable.no_image);
                        }
                    }

                    //未报名，禁止做任务
                } else {
                    btnCollect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(mContext, "请先报名，再做任务！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }

        /**
         * Decodes the picked content URI at full size on the calling thread. A null bitmap shows a
         * toast and a missing file is only printed; in both cases showCollectPic keeps its
         * previous visibility and image.
         */
        private void setTaskPicture(Uri uri) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(uri));
                if (bitmap == null) {
                    Toast.makeText(mContext, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                } else {
                    showCollectPic.setVisibility(View.VISIBLE);
                    showCollectPic.setImageBitmap(bitmap);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 填写信息类型视图
     */
    class InfoViewHolder extends RecyclerView.ViewHolder {

        private TextView stepNumber;
        private TextView stepTitle;
        private EditText collectInfo;

        public InfoViewHolder(View view) {
            super(view);

            stepNumber = (TextView)view.findViewById(R.id.stepNumber);
            stepTitle = (TextView)view.findViewById(R.id.stepTitle);
            collectInfo = (EditText)view.findViewById(R.id.collectInfo);

        }

        /**
         * Only the step number and title depend on stepList; whether the field can be edited
         * depends on taskData, which must be non-null here.
         */
        public void setData(final int position) {

            if(stepList != null) {
                stepNumber.setText(String.valueOf(position + 1));
                stepTitle.setText(stepList.get(position).getTitle());
            }

            // Uses the same rule as the submit rows: editing needs a joined user and status "4" or
            // "1".
            if (taskData.getAlreadyJoin()) {

                //可提交任务
                if (taskData.getStatus().equals("4") || taskData.getStatus().equals("1")) {
                    // Every change is forwarded with the step index to
                    // AdminViewActivity.saveEditText, so the activity holds the entered text.
                    collectInfo.setEnabled(true);
                    collectInfo.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                            ((AdminViewActivity) mContext).saveEditText(position, editable.toString());
                        }
                    });

                    //仅浏览已填写的信息
                } else {
                    // In read-only mode the submitted text is shown; when it is null, the field
                    // keeps whatever text it already had.
                    collectInfo.setEnabled(false);
                    if (stepList.get(position).getCollectInfo() != null) {
                        collectInfo.setText(stepList.get(position).getCollectInfo());
                    }
                }

            } else {
                collectInfo.setEnabled(false);
            }

        }

    }

    /**
     * 放大图片窗口
     */
    private void enlargeImage(View view, int position) {
        // The popup is built once, the first time an image is enlarged. Later calls only reload
        // the image and the watermark state.
        if (bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            // The popup is sized MATCH_PARENT in both directions and made focusable, so it covers
            // the window and takes input focus.
            bigImageWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }

        ImageView watermark = (ImageView) popupView.findViewById(R.id.watermark);
        ImageView bigImage = (ImageView) popupView.findViewById(R.id.bigImage);

        // Tapping the enlarged image closes the window; each call sets a new listener, which
        // replaces the previous one.
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });


        // Uses the same precedence as the rows: a local image URI first, then the remote picture
        // with the prefix rule.
        if (stepList.get(position).getImageUri() != null && !stepList.get(position).getImageUri().toString().isEmpty()) {
            setDemoPicture(Uri.parse(stepList.get(position).getImageUri()), bigImage);
        } else {
            if (stepList.get(position).getPic() != null && stepList.get(position).getPic().startsWith("http")) {
                Picasso.with(mContext).load(stepList.get(position).getPic()).into(bigImage);
                Log.d("tips", "TaskViewAdapter: " + stepList.get(position).getPic());
            } else {
                Picasso.with(mContext).load("http://server.example/" + stepList.get(position).getPic()).into(bigImage);
                Log.d("tips", "TaskViewAdapter: h:http://server.example/" + stepList.get(position).getPic());
            }
        }

        //收集图片类型：显示水印
        if (stepList.get(position).getStepType().equals("collectPic")) {
            // The visibility is set explicitly both ways because the one popup is reused across
            // step types.
            watermark.setVisibility(View.VISIBLE);
        } else {
            watermark.setVisibility(View.GONE);
        }


        // Shown centered in the window that holds the tapped view, with zero offsets.
        bigImageWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 设置教程图片
     */
    private void setDemoPicture(Uri imageUri, ImageView imageView){
        // Used for step images chosen on the device and decoded at full size. A null bitmap shows
        // a toast, and a URI that cannot be opened is only printed, leaving the view unchanged.
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(imageUri));
            if(bitmap == null){
                Toast.makeText(mContext,"图像没有存储到sd卡根目录",Toast.LENGTH_SHORT).show();
            }else {
                imageView.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 表头数据视图
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        //task information
        private LinearLayout userChat;
        private ImageView userAvatar;
        private ImageView vipFlag;
        private TextView userID;
        private TextView taskID;
        private TextView taskType;
        private TextView taskClass;
        private TextView taskReward;
        private TextView taskTitle;
        private TextView taskTips;
        private TextView taskNum;
        private TextView taskPass;
        private TextView submitLimit;
        private TextView auditLimit;
        private TextView deposit;

        public HeaderViewHolder(View view) {
            super(view);

            userChat = (LinearLayout) view.findViewById(R.id.userChat);
            userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
            vipFlag = (ImageView) view.findViewById(R.id.vipFlag);
            userID = (TextView) view.findViewById(R.id.userID);
            taskID = (TextView) view.findViewById(R.id.taskID);
            taskType = (TextView) view.findViewById(R.id.taskType);
            taskClass = (TextView) view.findViewById(R.id.taskClass);
            taskReward = (TextView) view.findViewById(R.id.taskReward);
            taskTitle = (TextView) view.findViewById(R.id.taskTitle);
            taskTips = (TextView) view.findViewById(R.id.taskTips);
            taskNum = (TextView) view.findViewById(R.id.taskNum);
            taskPass = (TextView) view.findViewById(R.id.taskPass);
            submitLimit = (TextView) view.findViewById(R.id.submitLimit);
            auditLimit = (TextView) view.findViewById(R.id.auditLimit);
            deposit = (TextView) view.findViewById(R.id.deposit);

            //保证金信息
            deposit.setVisibility(View.GONE);
        }

        public void setData() {

            // When taskData is null every view keeps its current content. Otherwise the publisher
            // avatar is loaded by uid, with a placeholder shown until it arrives.
            if(taskData != null) {
                //发布者头像
                Picasso.with(mContext)
                        .load("http://server.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" +
                                taskData.getUid())
                        .placeholder(R.drawable.empty_avatar)
                        .into(userAvatar);

                //大会员图标
                if (taskData.getViper() == null || taskData.getViper().equals("0")) {
                    vipFlag.setVisibility(View.GONE);
                } else {
                    // Values "1" and "2" pick different icons. Any other non-zero value shows the
                    // flag with whatever image it already holds.
                    vipFlag.setVisibility(View.VISIBLE);
                    if (taskData.getViper().equals("1")) {
                        vipFlag.setImageResource(R.drawable.vip_flag);
                    } else if (taskData.getViper().equals("2")){
                        vipFlag.setImageResource(R.drawable.vips_flag);
                    }
                }

                // Reads the signed-in user's profile from the application object, which requires
                // mContext to be an Activity whose application is MyApplication. Only group "1"
                // gets a tappable task ID, which opens TaskCloseActivity with the task id in the
                // "taskID" extra.
                UserProfileData profileData = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfile();
                if (profileData != null && profileData.getVariables().getGroupid().equals("1")) {
                    taskID.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //用户组1：管理员
                            Intent intent = new Intent(mContext, TaskCloseActivity.class);
                            intent.putExtra("taskID", taskData.getTid());
                            mContext.startActivity(intent);
                        }
                    });
                }
                userID.setText("发布者 · " + taskData.getUid());

                taskID.setText("ID: " + taskData.getTid());
                taskTitle.setText(taskData.getTitle());
                taskType.setText(taskData.getType());
                taskClass.setText(taskData.getClassName());
                taskReward.setText(taskData.getReward());

                //通过率低于30%时提示
                String failedTip = "";
                // Rate = pass / (pass + failed) × 100, computed only when failed is present and
                // not "0", and both strings must parse as numbers. For example, pass "2" and
                // failed "8" give 20.0, which is under 30 and is shown in red with one decimal;
                // pass "5" and failed "5" give 50 and add nothing.
                if (taskData.getFailed() != null && !taskData.getFailed().equals("0")) {
                    float rate = Float.valueOf(taskData.getPass()) / (Float.valueOf(taskData.getPass())
                            + Float.valueOf(taskData.getFailed())) * 100;
                    if (rate > 0 && rate < 30) {
                        failedTip = "<font color='#ff0000'>通过率:" + String.format("%.1f", rate) + "%</font>";
                    }
                }
                // The tip is HTML: <br> separates its three numbered lines, and the optional red
                // rate sits at the end of the second line.
                String tip = "1，未交保任务，请不要投资，否则亏损自负。<br>2，通过率低的任务请谨慎参与。" + failedTip + "<br>3，请先报名再做任务，按时提交，否则无赏金！";
                // A positive deposit takes priority over a positive share time, and an empty
                // deposit string is skipped before parsing. The share branch also removes the
                // compound drawables and centers the text.
                if (taskData.getDeposit()!= null && !taskData.getDeposit().isEmpty() && Float.valueOf(taskData.getDeposit()) > 0) {
                    deposit.setVisibility(View.VISIBLE);
                    deposit.setText(Html.fromHtml("已缴纳保证金，请放心投资 " + taskData.getDeposit() + "元，亏损包赔！"));
                } else if (taskData.getShareTime() != null && Integer.valueOf(taskData.getShareTime()) > 0) {
                    deposit.setVisibility(View.VISIBLE);
                    deposit.setCompoundDrawables(null,null,null,null);
                    deposit.setGravity(Gravity.CENTER);
                    deposit.setText("- - 转发该任务到悬赏群，能获得奖励哦 - -");
                }
                // Checked after the deposit branches, so for this task type its text replaces
                // whichever deposit or share text was set above.
                if (taskData.getType() != null && taskData.getType().equals("充值提现")) {
                    deposit.setVisibility(View.VISIBLE);
                    deposit.setText(Html.fromHtml("已缴纳保证金，请放心打款，亏损包赔！"));
                }
                taskTips.setText(Html.fromHtml(tip));
                taskNum.setText(taskData.getNum());
                taskPass.setText(taskData.getPass());
                // Both limits are shown as the raw values followed by an "h" suffix.
                submitLimit.setText(taskData.getSubmitLimit() + "h");
                auditLimit.setText(taskData.getAuditLimit() + "h");

                // The avatar opens the publisher's shop through Jump.shop, and the chat row opens
                // a chat with the publisher's uid and nickname.
                userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Jump.shop(mContext, taskData.getUid());
                    }
                });

                userChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Jump.chat(mContext, taskData.getUid(), taskData.getNickName());
                    }
                });

            }
        }
    }


    /**
     * 标题类型视图
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public TitleViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
        }

        /**
         * Only type 1 sets the text; any other value leaves the layout's text in place.
         */
        public void setData(int type) {
            if (type == 1) {
                title.setText("用户评价");
            }
        }
    }

    /**
     * 评论类型视图
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView avatar;
        private TextView username;
        private TextView date;
        private TextView value;
        private TextView text;

        public CommentViewHolder(View view) {
            super(view);

            avatar = (RoundedImageView) view.findViewById(R.id.avatar);
            username = (TextView) view.findViewById(R.id.username);
            date = (TextView) view.findViewById(R.id.date);
            value = (TextView) view.findViewById(R.id.value);
            text = (TextView) view.findViewById(R.id.text);
        }

        /**
         * position is the comment index computed in onBindViewHolder, not the adapter position.
         */
        public void setData(final int position) {

            Picasso.with(mContext).load("http://server.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" +
                    commentList.get(position).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(avatar);

            username.setText("UID: " + commentList.get(position).getUid());

            // The dateline is formatted by Function.timeFormat with a full date-and-time pattern.
            date.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss",
                    commentList.get(position).getDateline()));

            //表态value：3好评；1差评；其他中评
            switch (commentList.get(position).getCommentValue()) {
                // Every case sets both the color and the label, so a recycled row never keeps the
                // previous row's color.
                case "3":
                    value.setTextColor(Color.parseColor("#6eb75d"));
                    value.setText("好评（信誉 +1）");
                    break;
                case "1":
                    value.setTextColor(Color.parseColor("#ff5941"));
                    value.setText("差评（信誉 -2）");
                    break;
                default:
                    value.setTextColor(Color.parseColor("#697d91"));
                    value.setText("中评（信誉 +0）");
                    break;
            }

            text.setText(commentList.get(position).getCommentContent());

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar opens UserShopActivity directly, with the commenter's uid in the
                    // "touid" extra, whereas the header's avatar goes through Jump.shop.
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", commentList.get(position).getUid());
                    mContext.startActivity(intent);
                }
            });
        }

    }


}
