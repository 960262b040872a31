/*
 * Replaces the height spec with a very large AT_MOST limit, so the grid measures all of its rows
 * at full height; the width spec is passed through unchanged.
 */
package com.telsalia.bull.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 展开全部行高度的 GridView，放在 ScrollView / RecyclerView 条目里时不再只显示一行。
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two keeps the value within MeasureSpec's size bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
