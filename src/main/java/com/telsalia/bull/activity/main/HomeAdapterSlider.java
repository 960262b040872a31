/*
 * Feeds a ViewPager carousel of images from CommonBean entries. Each page loads its picture and
 * opens its link in the in-app browser on tap. When expCount is above zero, the page count is
 * multiplied so paging appears endless, and each page index is mapped back onto the data with a
 * modulo. destroyItem keeps removed pages in mViewCaches and instantiateItem hands them back out,
 * so together the two calls recycle inflated views.
 */
package com.telsalia.bull.activity.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.bean.CommonBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeAdapterSlider extends PagerAdapter {
    private final Context mContext;
    /**
     * Holds views taken off the pager until they are reused; a view leaves this list before it is
     * added back to a container.
     */
    private final LinkedList<View> mViewCaches;
    private List<CommonBean> sliderData;
    private final int expCount;

    public HomeAdapterSlider(Context context, List<CommonBean> listData, int count) {
        mContext = context;
        mViewCaches = new LinkedList<>();
        sliderData = new ArrayList<>();
        expCount = count;
        if (listData != null) {
            sliderData = listData;
        }
    }

    //expCount大于0时，页数为数据条数乘以expCount，用于循环轮播
    @Override
    public int getCount() {
        // For example, 3 items with expCount 100 give 300 pages.
        if (expCount > 0) {
            return sliderData.size() * expCount;
        } else {
            return sliderData.size();
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key, so an identity comparison
        // matches each key to its view.
        return arg0 == arg1;
    }

    //实现instantiateItem()方法，添加ViewPager的子View，优先复用缓存的View
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Maps the pager position to a data index, e.g. position 250 with 3 items gives item 1.
        final int mPosition = position % sliderData.size();
        ViewHolder viewHolder;
        View view;
        if (mViewCaches.size() == 0) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_home_slider, null);
            viewHolder.sliderImage = view.findViewById(R.id.sliderImage);
            view.setTag(viewHolder);
        } else {
            view = mViewCaches.removeFirst();
            viewHolder = (ViewHolder) view.getTag();
        }
        if (sliderData.size() > 0) {
            String imgURL = sliderData.get(mPosition).getPic();
            Picasso.with(mContext).load(imgURL).placeholder(R.drawable.empty_background).into(viewHolder.sliderImage);
            // A reused view gets a new listener each time, so a tap always follows the item the
            // view now shows.
            viewHolder.sliderImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Jump.browser(mContext, sliderData.get(mPosition).getTitle(), sliderData.get(mPosition).getUrl(), null);
                }
            });
        }
        container.addView(view);
        return view;
    }

    //继承了PagerAdapter类，必须得实现destroyItem()方法，删除ViewPager的子View并放入缓存
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

    public static class ViewHolder {
        private RoundedImageView sliderImage;
    }
}
