/*
 * Supplies pager pages from a single layout holding one RoundedImageView, in one of two modes
 * chosen by the "activity" string. "UserLogin" always gives two pages tinted by position.
 * "SharePoster" shows one bitmap per list entry. Views passed to destroyItem go into a cache that
 * instantiateItem drains first, so each reused page is repainted for its new position.
 */
package com.telsalia.bull.activity.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.makeramen.roundedimageview.RoundedImageView;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SimpleAdapter extends PagerAdapter {
    private String activity;
    /**
     * A null argument leaves this empty list in place. Otherwise the caller's list is kept, so
     * later changes to it show up here.
     */
    private List<Bitmap> posterBitmaps = new ArrayList<>();
    private Context mContext;
    // 缓存池
    private LinkedList<View> mViewCaches = new LinkedList<>();

    public SimpleAdapter(Context mContext, String activity, List<Bitmap> posterBitmaps) {
        this.mContext = mContext;
        this.activity = activity;
        if (posterBitmaps != null) {
            this.posterBitmaps = posterBitmaps;
        }
    }

    @Override
    public int getCount() {
        // In "UserLogin" mode the page count is fixed at 2 and the bitmap list is ignored.
        if (activity.equals("UserLogin")) {
            return 2;
        } else {
            return posterBitmaps.size();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // The removed page is kept for reuse instead of being dropped, so scrolling back and forth
        // inflates at most as many views as are alive at once.
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewHolder viewHolder;
        View item;
        // A view is inflated only when the cache is empty, and a cached view brings back its
        // ViewHolder through the tag.
        if (mViewCaches.size() == 0) {
            viewHolder = new ViewHolder();
            item = View.inflate(mContext, R.layout.item_simple_adapter, null);
            viewHolder.bgImage = item.findViewById(R.id.bgImage);
            item.setTag(viewHolder);
        } else {
            item = mViewCaches.removeFirst();
            viewHolder = (ViewHolder) item.getTag();
        }
        // Each reused view has its image or colour set again here, so nothing from its previous
        // position stays visible in these two modes.
        if (activity.equals("UserLogin")) {
            if (position == 0) {
                viewHolder.bgImage.setBackgroundColor(Color.parseColor("#fba628"));
            } else {
                viewHolder.bgImage.setBackgroundColor(Color.parseColor("#7fb2ff"));
            }
        } else if (activity.equals("SharePoster")) {
            viewHolder.bgImage.setCornerRadius(Function.dpToPx(mContext, 10));
            viewHolder.bgImage.setImageBitmap(posterBitmaps.get(position));
        }
        container.addView(item);
        return item;
    }

    private class ViewHolder {
        private RoundedImageView bgImage;
    }
}
