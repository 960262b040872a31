/*
 * Caches the child views of one inflated row so that repeated binds skip findViewById. A holder is
 * created once per inflated row and stored as that row's tag, and getHolder returns it when the
 * list recycles the row. Each setter looks up a child by id through the cache, casts it to the
 * widget type it expects, and applies text, colors, padding, images, visibility or a click
 * listener. Images load through Picasso, and values that are not absolute addresses get a fixed
 * site prefix.
 */
package com.telsalia.bull.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.base.Tools;

public class CommonViewHolder {
    private final Context mContext;
    private final View mConvertView;
    private final SparseArray<View> itemViews;

    public CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.mContext = context;
        this.itemViews = new SparseArray<>();
        // Passing parent with attachToRoot false builds layout params suited to the parent's type,
        // while leaving the actual attaching to the list.
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // getHolder reads this tag back when the row is recycled, so it must be set before the
        // view is returned.
        mConvertView.setTag(this);
    }

    public static CommonViewHolder getHolder(Context context, View convertView, ViewGroup parent, int layoutId) {
        CommonViewHolder holder;
        if (convertView == null) {
            holder = new CommonViewHolder(context, parent, layoutId);
        } else {
            // The recycled view must have been built by this class, or the cast of its tag fails.
            holder = (CommonViewHolder) convertView.getTag();
        }
        return holder;
    }

    public View getConvertView() {
        return this.mConvertView;
    }

    public View getItemView(int viewId) {
        // The first lookup for an id runs findViewById and stores the result. A stored null reads
        // the same as an absent entry, so an id that is missing from the row is searched again on
        // each call.
        View view = this.itemViews.get(viewId);
        if (view == null) {
            view = this.mConvertView.findViewById(viewId);
            this.itemViews.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, String text) {
        TextView view = (TextView) getItemView(viewId);
        // Text is passed through Tools.htmlText before display instead of being set as plain text.
        view.setText(Tools.htmlText(text));
    }
    public void setText(int viewId, String text, String color) {
        TextView view = (TextView) getItemView(viewId);
        view.setText(Tools.htmlText(text));
        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a known color name, and
        // throws IllegalArgumentException on anything else.
        view.setTextColor(Color.parseColor(color));
    }
    public void setBackgroundResource(int viewId, int resId) {
        getItemView(viewId).setBackgroundResource(resId);
    }
    public void setBackgroundColor(int viewId, String color) {
        getItemView(viewId).setBackgroundColor(Color.parseColor(color));
    }
    public void setImageResource(int viewId, int resId) {
        ImageView view = (ImageView) getItemView(viewId);
        view.setImageResource(resId);
    }

    public void setImageBorderColor(int viewId, String color) {
        RoundedImageView view = (RoundedImageView) getItemView(viewId);
        view.setBorderColor(Color.parseColor(color));
    }

    public void setPadding(int viewId, int x1, int y1, int x2, int y2) {
        View view = getItemView(viewId);
        view.setPadding(x1, y1, x2, y2);
    }
    public void setPicasso(int viewId, String imgUrl) {
        ImageView imageView = (ImageView) getItemView(viewId);
        // Strings starting with "http" (which also covers "https") are loaded as given. Any other
        // value is appended to a fixed site prefix, so "img/a.png" becomes that prefix followed by
        // "img/a.png".
        if (imgUrl != null && imgUrl.startsWith("http")) {
            Picasso.with(mContext).load(imgUrl).into(imageView);
        }else{
            Picasso.with(mContext).load("http://www.taskhub.example/" + imgUrl).into(imageView);
        }
    }
    public void setPicasso(int viewId, String imgUrl, int placeholderResId) {
        ImageView imageView = (ImageView) getItemView(viewId);
        if (imgUrl != null && imgUrl.startsWith("http")) {
            // Same address choice as above, but Picasso shows placeholderResId until the image
            // arrives.
            Picasso.with(mContext).load(imgUrl).placeholder(placeholderResId).into(imageView);
        }else{
            Picasso.with(mContext).load("http://www.taskhub.example/" + imgUrl).placeholder(placeholderResId).into(imageView);
        }
    }
    public void remove(int viewId){
    }
    public void show(int viewId){
        getItemView(viewId).setVisibility(View.VISIBLE);
    }
    public void hide(int viewId){
        // GONE takes the view out of layout so it occupies no space, unlike INVISIBLE.
        getItemView(viewId).setVisibility(View.GONE);
    }
    public void onClick(int viewId, View.OnClickListener listener) {
        // Setting a listener replaces the previous one, so a recycled row does not keep the
        // listener from its earlier item.
        getItemView(viewId).setOnClickListener(listener);
    }
}
