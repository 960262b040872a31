/*
 * setRichText parses HTML with an image getter that returns an empty UrlDrawable for each image
 * and starts a Picasso load for http or https sources. When a bitmap arrives, the target checks
 * that it still belongs to the current generation, scales it to the available width and puts it
 * inside the placeholder. It then sets the text again so layout uses the new size. Pending targets
 * are cancelled at the start of each setRichText call.
 */
package com.telsalia.bull.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示 HTML 富文本（帖子内容）：文字样式、可点的链接，以及 <img> 图片。
 * 图片用 Picasso 异步加载（只加载 http/https 地址），加载完按控件宽度等比缩小后插回原位。
 */
public class RichTextView extends AppCompatTextView {

    /** 持有加载中的 Target（Picasso 只弱引用它们） */
    private final List<Target> targets = new ArrayList<>();
    /** 每次 setRichText 加一，旧内容的图片回来时丢弃 */
    private int generation = 0;

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** 显示一段 HTML */
    public void setRichText(String html) {
        // Cancelling before clearing stops old loads; any that still arrive are rejected by the
        // generation check.
        generation++;
        Picasso picasso = Picasso.with(getContext());
        for (Target target : targets) {
            picasso.cancelRequest(target);
        }
        targets.clear();
        if (html == null) {
            // Null text shows nothing and starts no loads.
            setText("");
            return;
        }
        // Each image getter captures the generation that was current when its HTML was parsed.
        final int current = generation;
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                UrlDrawable drawable = new UrlDrawable();
                // Zero bounds keep the placeholder from taking space until its bitmap arrives.
                drawable.setBounds(0, 0, 0, 0);
                if (source != null) {
                    String url = source.trim();
                    // Protocol-relative sources get http prepended; other schemes and relative
                    // paths stay as empty placeholders.
                    if (url.startsWith("//")) {
                        url = "http:" + url;
                    }
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        loadImage(url, drawable, current);
                    }
                }
                return drawable;
            }
        };
        Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        setText(spanned);
        // 有链接时才让链接可点（否则不抢列表条目的点击）
        if (spanned.getSpans(0, spanned.length(), URLSpan.class).length > 0) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void loadImage(String url, final UrlDrawable drawable, final int forGeneration) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Removed on both outcomes, so the list holds only unfinished loads.
                targets.remove(this);
                if (forGeneration != generation || bitmap == null) {
                    return;
                }
                BitmapDrawable image = new BitmapDrawable(getResources(), bitmap);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int maxWidth = getAvailableWidth();
                if (maxWidth > 0 && width > maxWidth) {
                    // Long arithmetic avoids overflow before dividing; a 2000 by 1500 bitmap with
                    // 1000 pixels available becomes 1000 by 750, while narrower bitmaps keep their
                    // size.
                    height = (int) ((long) height * maxWidth / width);
                    width = maxWidth;
                }
                image.setBounds(0, 0, width, height);
                drawable.setDrawable(image);
                // 重新设置文字，让图片所在的行按新尺寸排版
                setText(getText());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        Picasso.with(getContext()).load(url).into(target);
    }

    private int getAvailableWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            // Before the first layout the width is 0, so the screen width minus padding is used
            // instead.
            width = getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
        }
        return width;
    }

    /** 先占位、图片加载后再填入的 Drawable */
    private static class UrlDrawable extends Drawable {
        private Drawable drawable;

        void setDrawable(Drawable image) {
            drawable = image;
            // Copies the image's bounds so the span sees the new size when the text is laid out
            // again.
            setBounds(image.getBounds());
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            if (drawable != null) {
                drawable.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            if (drawable != null) {
                drawable.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            // A fixed value that does not depend on the inner image.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
