/*
 * Pager adapter that shows poster bitmaps in rounded image views and recycles page views.
 * destroyItem pushes each detached view onto mViewCaches, and instantiateItem takes the oldest
 * cached view before inflating a new one. The activity string selects the behaviour: "SharePoster"
 * shows bitmaps from the list, while "UserLogin" fixes the count at two and paints solid colours
 * instead.
 */
package com.telsalia.bull.activity.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.makeramen.roundedimageview.RoundedImageView;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 海报适配器
 */
public class PosterAdapter extends PagerAdapter {

    /**
     * Holds the caller's list reference; a null argument leaves this empty list, so getCount
     * returns 0.
     */
    private List<Bitmap> posterBitmaps = new ArrayList<>();     //海报信息
    private final Context mContext;                             //上下文
    /**
     * Views are appended on destroy and removed from the front on reuse, so the oldest detached
     * page is recycled first.
     */
    private final LinkedList<View> mViewCaches = new LinkedList<>();
    private final String activity;

    public PosterAdapter(Context mContext, String activity, List<Bitmap> posterBitmaps) {
        this.mContext = mContext;
        this.activity = activity;
        if (posterBitmaps != null) {
            this.posterBitmaps = posterBitmaps;
        }
    }

    private static class ViewHolder {
        private RoundedImageView bgImage;
    }

    @Override
    public int getCount() {
        // The page count is fixed at two here whatever the list holds; the two pages differ only
        // by background colour.
        if (activity.equals("UserLogin")) {
            return 2;
        }
        return posterBitmaps.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as the key, so identity comparison matches
        // pages to their keys.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        ViewHolder viewHolder;

        if (mViewCaches.size() == 0) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_simple_adapter, null);
            viewHolder.bgImage = view.findViewById(R.id.bgImage);
            view.setTag(viewHolder);
        } else {
            view = mViewCaches.removeFirst();
            viewHolder = (ViewHolder) view.getTag();
        }

        if (activity.equals("UserLogin")) {
            if (position == 0) {
                viewHolder.bgImage.setBackgroundColor(Color.parseColor("#fba628"));
            } else {
                viewHolder.bgImage.setBackgroundColor(Color.parseColor("#7fb2ff"));
            }
        } else if (activity.equals("SharePoster")) {
            viewHolder.bgImage.setCornerRadius(Function.dpToPx(mContext, 10f));
            // The position is always below the list size in this mode, because getCount returns
            // that size.
            viewHolder.bgImage.setImageBitmap(posterBitmaps.get(position));
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is cached before it leaves the container so the next instantiateItem can reuse
        // it instead of inflating.
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

}
