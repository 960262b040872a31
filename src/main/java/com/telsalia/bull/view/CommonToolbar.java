/*
 * Builds a self-contained title bar. The constructor creates a back button, a title, a text menu
 * and an icon menu as overlapping FrameLayout children; later calls only change their text,
 * visibility, colours and layout params. A single fontColor value is pushed by applyFontColor to
 * both text views and both code-drawn GlyphDrawable icons, and setStyle reads it when picking a
 * background. Clicks from either menu reach the one MenuItemClickListener. setFitsWindows and
 * onMeasure together keep the bar at barHeight plus any added padding.
 */
package com.telsalia.bull.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.telsalia.bull.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面自带的标题栏（主题没有 ActionBar）：左侧返回键、标题、右侧文字菜单或图标菜单。
 * 子控件全部在代码里创建，布局里只需写 com.telsalia.bull.view.CommonToolbar。
 * 返回键关闭所在的 Activity。
 */
public class CommonToolbar extends FrameLayout {

    /** 右侧菜单点击：文字菜单和无列表的图标菜单回调 0，弹出列表回调所点条目的下标 */
    public interface MenuItemClickListener {
        /**
         * Popup items use their list index as the item id, so position is always an index into the
         * list last given to setMenuIcon.
         */
        void menuItemClick(int position);
    }

    private final ImageView backView;
    private final TextView titleView;
    private final TextView menuTextView;
    private final ImageView menuIconView;
    private final GlyphDrawable backGlyph;
    private final GlyphDrawable moreGlyph;

    private MenuItemClickListener menuItemClickListener;
    /**
     * Holds its own copy of the menu titles, so a caller changing its list later has no effect
     * until setMenuIcon is called again.
     */
    private final List<String> menuList = new ArrayList<>();
    private int fontColor;
    private int barHeight;
    /**
     * Top padding currently added for the status bar, so setFitsWindows can add or remove just the
     * difference and keep padding set in the layout.
     */
    private int statusBarPadding = 0;

    public CommonToolbar(Context context) {
        this(context, null);
    }

    public CommonToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        barHeight = (int) getResources().getDimension(R.dimen.actionBarSize);
        fontColor = Color.WHITE;
        int iconSize = dp(48);

        // 返回键
        backGlyph = new GlyphDrawable(GlyphDrawable.BACK, dp(20));
        backView = new ImageView(context);
        backView.setImageDrawable(backGlyph);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        backView.setContentDescription("返回");
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context may be a wrapper around the Activity, so findActivity unwraps
                // it; when no Activity is found the click does nothing.
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        addView(backView, new LayoutParams(iconSize, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        // 标题
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Must run after addView, because setTitleGravity reads and casts the layout params that
        // addView just attached.
        setTitleGravity(Gravity.CENTER);

        // 右侧文字菜单
        menuTextView = new TextView(context);
        menuTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        menuTextView.setSingleLine(true);
        menuTextView.setGravity(Gravity.CENTER);
        menuTextView.setPadding(dp(12), 0, dp(14), 0);
        // Both menus start hidden; setMenuText and setMenuIcon each show one and hide the other,
        // so at most one is visible.
        menuTextView.setVisibility(GONE);
        menuTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuItemClickListener != null) {
                    menuItemClickListener.menuItemClick(0);
                }
            }
        });
        addView(menuTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        // 右侧图标菜单
        moreGlyph = new GlyphDrawable(GlyphDrawable.MORE, dp(20));
        menuIconView = new ImageView(context);
        menuIconView.setScaleType(ImageView.ScaleType.CENTER);
        menuIconView.setContentDescription("菜单");
        menuIconView.setVisibility(GONE);
        menuIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuIconClick();
            }
        });
        addView(menuIconView, new LayoutParams(iconSize, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        // Runs only after all four views and both glyphs exist, since applyFontColor touches each
        // of them.
        applyFontColor();
        // 布局未指定背景时用 App 主色（页面会对背景做 setAlpha 渐显）
        if (getBackground() == null) {
            // The superclass constructor has already applied any android:background from the
            // layout, so this only fills in when none was given.
            setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.appStyleColor)));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 未指定固定高度时：标准栏高 + 状态栏留白
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Any non-EXACTLY spec is replaced, including wrap_content under an AT_MOST limit;
            // e.g. barHeight 154 plus 63 top padding measures 217 pixels.
            int height = barHeight + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** 沉浸式状态栏时，顶部留出状态栏的高度 */
    public void setFitsWindows(boolean fits) {
        int target = fits ? getStatusBarHeight() : 0;
        // Example with a 63-pixel status bar: fits true gives delta 63, a second true gives 0 and
        // returns early, and false then gives -63.
        int delta = target - statusBarPadding;
        if (delta == 0) {
            return;
        }
        statusBarPadding = target;
        setPadding(getPaddingLeft(), getPaddingTop() + delta, getPaddingRight(), getPaddingBottom());
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only a fixed positive height is grown; MATCH_PARENT and WRAP_CONTENT are negative
        // constants and are left unchanged.
        if (lp != null && lp.height > 0) {
            lp.height += delta;
            setLayoutParams(lp);
        }
    }

    /**
     * 字体颜色 "white" / "black"，背景色 "#rrggbb" 或 "#aarrggbb"，空串为 App 主色。
     * 全透明的背景色先透明显示，页面用 getBackground().setAlpha() 渐显时显示其不透明色
     * （白色会盖住白字，改用 App 主色）。
     */
    public void setStyle(String font, String background) {
        // Any font other than "black", null included, gives white, because equalsIgnoreCase
        // returns false for null.
        if ("black".equalsIgnoreCase(font)) {
            fontColor = ContextCompat.getColor(getContext(), R.color.textColorDark);
        } else {
            fontColor = Color.WHITE;
        }
        applyFontColor();

        int appColor = ContextCompat.getColor(getContext(), R.color.appStyleColor);
        // A null or blank background gives an opaque App-colour background and skips parsing.
        if (background == null || background.trim().isEmpty()) {
            setBackground(new ColorDrawable(appColor));
            return;
        }
        int color;
        try {
            color = Color.parseColor(background.trim());
        } catch (IllegalArgumentException e) {
            color = appColor;
        }
        // Fully transparent colours keep their RGB and get alpha 0xff, then the drawable's alpha
        // is set to 0; e.g. "#00336699" becomes 0xff336699, drawn at alpha 0 until the page raises
        // it.
        if (Color.alpha(color) == 0) {
            int opaque = color | 0xff000000;
            // Example: "#00ffffff" with a white font makes opaque 0xffffffff, which equals
            // Color.WHITE, so the App colour is used; this is why the font is set before this
            // check.
            if (opaque == Color.WHITE && fontColor == Color.WHITE) {
                opaque = appColor;
            }
            ColorDrawable drawable = new ColorDrawable(opaque);
            drawable.setAlpha(0);
            setBackground(drawable);
        } else {
            setBackground(new ColorDrawable(color));
        }
    }

    /** 背景色（颜色资源 id） */
    public void setBackground(int colorRes) {
        // Overload of View.setBackground that takes a colour resource id, not a colour value; a
        // raw ARGB int is looked up as a resource and fails.
        setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), colorRes)));
    }

    /** 浅色背景上用深色字和图标 */
    public void setDarkFont(boolean dark) {
        fontColor = dark ? ContextCompat.getColor(getContext(), R.color.textColorDark) : Color.WHITE;
        applyFontColor();
    }

    public void setTitle(String title) {
        // Changes only the text; the gravity from the last setTitle(String, int) stays.
        titleView.setText(title);
    }

    /** gravity 为 Gravity.START/LEFT 时标题靠左（返回键之后），否则居中 */
    public void setTitle(String title, int gravity) {
        titleView.setText(title);
        setTitleGravity(gravity);
    }

    public void setTitleBold() {
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }

    /** 右侧文字菜单，点击回调 menuItemClick(0) */
    public void setMenuText(String text) {
        menuTextView.setText(text);
        menuTextView.setVisibility(VISIBLE);
        menuIconView.setVisibility(GONE);
    }

    /**
     * 右侧图标菜单。iconRes 为 0 时用默认的“更多”图标；menus 有内容时点击弹出列表，
     * 选中条目回调其下标，menus 为空时点击直接回调 menuItemClick(0)。
     */
    public void setMenuIcon(int iconRes, List<String> menus) {
        menuList.clear();
        if (menus != null) {
            menuList.addAll(menus);
        }
        if (iconRes != 0) {
            menuIconView.setImageResource(iconRes);
            // Clears any tint so a resource icon keeps its own colours; only the default glyph
            // follows fontColor through applyFontColor.
            menuIconView.setColorFilter(null);
        } else {
            menuIconView.setImageDrawable(moreGlyph);
        }
        menuIconView.setVisibility(VISIBLE);
        menuTextView.setVisibility(GONE);
    }

    public void setMenuItemClickListener(MenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    private void onMenuIconClick() {
        // With no titles the icon acts as a plain button and reports 0, like the text menu.
        if (menuList.isEmpty()) {
            if (menuItemClickListener != null) {
                menuItemClickListener.menuItemClick(0);
            }
            return;
        }
        PopupMenu popupMenu = new PopupMenu(getContext(), menuIconView, Gravity.END);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < menuList.size(); i++) {
            // Item id and order are both the index, so the popup keeps list order and duplicate
            // titles still report different positions.
            menu.add(Menu.NONE, i, i, menuList.get(i));
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (menuItemClickListener != null) {
                    menuItemClickListener.menuItemClick(item.getItemId());
                }
                return true;
            }
        });
        // A new popup is built on every click, so it always shows the current menuList.
        popupMenu.show();
    }

    private void setTitleGravity(int gravity) {
        LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
        // The mask drops the relative bit, so START and LEFT both come out as LEFT; e.g.
        // START|CENTER_VERTICAL, 0x800013, masks to 3. END, RIGHT and centre values fall to the
        // else branch.
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.START || horizontal == Gravity.LEFT) {
            lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            // The start margin matches the 48dp back button, so a left-aligned title begins right
            // after it; 64dp at the end leaves room for the right-side menu.
            lp.setMarginStart(dp(48));
            lp.setMarginEnd(dp(64));
        } else {
            lp.gravity = Gravity.CENTER;
            lp.setMarginStart(dp(64));
            lp.setMarginEnd(dp(64));
        }
        titleView.setLayoutParams(lp);
    }

    private void applyFontColor() {
        titleView.setTextColor(fontColor);
        menuTextView.setTextColor(fontColor);
        backGlyph.setColor(fontColor);
        moreGlyph.setColor(fontColor);
    }

    private int getStatusBarHeight() {
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 24dp when the system dimension cannot be found.
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : dp(24);
    }

    private int dp(float value) {
        // Adding 0.5 before the cast rounds to the nearest pixel; e.g. 17dp at density 2.625 is
        // 44.625, which gives 45.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Activity findActivity(Context context) {
        // Activity is itself a ContextWrapper, so it is checked inside the loop; a chain that ends
        // in a non-wrapper base context returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** 代码绘制的返回箭头 / 更多（三个点）图标，颜色跟随字体颜色 */
    private static class GlyphDrawable extends Drawable {
        static final int BACK = 0;
        static final int MORE = 1;
        private final int type;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        GlyphDrawable(int type, int size) {
            this.type = type;
            this.size = size;
            // The stroke is a tenth of the size but never under 2 pixels; e.g. a size of 55 gives
            // 5.5.
            paint.setStrokeWidth(Math.max(2f, size / 10f));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        void setColor(int color) {
            paint.setColor(color);
            invalidateSelf();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Draws from the bounds, not from size; ScaleType.CENTER in the image views gives
            // bounds equal to the intrinsic size.
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            // Example with 55-pixel bounds: half is 27.5, the arrow tip sits at cx-11, and the arm
            // ends sit at cx+8.25, cy±19.25.
            float half = Math.min(b.width(), b.height()) / 2f;
            if (type == BACK) {
                paint.setStyle(Paint.Style.STROKE);
                path.reset();
                path.moveTo(cx + half * 0.3f, cy - half * 0.7f);
                path.lineTo(cx - half * 0.4f, cy);
                path.lineTo(cx + half * 0.3f, cy + half * 0.7f);
                canvas.drawPath(path, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                // Any type other than BACK draws three dots; with half 27.5 each dot has radius
                // 4.4, and the dots sit 16.5 pixels apart.
                float r = half * 0.16f;
                canvas.drawCircle(cx - half * 0.6f, cy, r, paint);
                canvas.drawCircle(cx, cy, r, paint);
                canvas.drawCircle(cx + half * 0.6f, cy, r, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            // A later setColor replaces this alpha, because Paint.setColor sets all four channels.
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
