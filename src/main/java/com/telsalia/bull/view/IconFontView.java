/*
 * Adds no behaviour of its own to AppCompatTextView: both constructors only forward to the
 * superclass, so code and XML inflation treat it exactly like its parent.
 */
package com.telsalia.bull.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 显示图标字符的 TextView（返回箭头等）。项目里没有图标字体文件，用默认字体显示布局中写的字符。
 */
public class IconFontView extends AppCompatTextView {

    public IconFontView(Context context) {
        super(context);
    }

    public IconFontView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
