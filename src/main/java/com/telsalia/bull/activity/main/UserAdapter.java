/*
 * Binds a list of user menu rows into item_fragment_user views, reusing inflated views through a
 * ViewHolder stored as the view tag. Each row is a map whose "icon" entry is a drawable resource
 * id written as a decimal string and whose "title" entry is HTML text. Rows 3 and 7 get a 13 dp
 * bottom margin, and row 4's icon loses its 1 dp side padding.
 */
package com.telsalia.bull.activity.main;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;

import java.util.List;
import java.util.Map;

public class UserAdapter extends BaseAdapter {
    /**
     * Pixel sizes are computed once from dp in the constructor instead of on every bind.
     */
    private int dp_app;
    private int dp_one;

    private Context mContext;
    private List<Map<String, String>> mapList;

    public UserAdapter(Context context, List<Map<String, String>> mapList) {
        mContext = context;
        this.mapList = mapList;
        dp_app = Function.dpToPx(mContext, 13);
        dp_one = Function.dpToPx(mContext, 1);
    }

    /**
     * A null list is ignored and the old rows stay shown.
     */
    public void updateAdapter(List<Map<String, String>> mapList) {
        if (mapList != null) {
            this.mapList = mapList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The constructor's list must not be null, since getCount reads it directly.
        return mapList.size();
    }

    @Override
    public Object getItem(int position) {
        // There are no item objects or ids here, so callers must read a row from their own list by
        // its position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        View view = null;
        if (convertView == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_user, null);
            vh.myWrap = view.findViewById(R.id.myWrap);
            vh.myIcon = view.findViewById(R.id.myIcon);
            vh.myTitle = view.findViewById(R.id.myTitle);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }

        // Margin and padding are set on every bind, in both branches, because a recycled view
        // keeps the values from the position it last showed.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.myWrap.getLayoutParams();
        if (position == 3 || position == 7) {
            params.setMargins(0, 0, 0, dp_app);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        if (position == 4) {
            vh.myIcon.setPadding(0, 0, 0, 0);
        } else {
            vh.myIcon.setPadding(dp_one, 0, dp_one, 0);
        }
        vh.myWrap.setLayoutParams(params);

        // The "icon" value must parse as an int; otherwise Integer.valueOf throws
        // NumberFormatException.
        vh.myIcon.setImageResource(Integer.valueOf(mapList.get(position).get("icon")));
        vh.myTitle.setText(Html.fromHtml(mapList.get(position).get("title")));

        return view;
    }

    public class ViewHolder {
        private LinearLayout myWrap;
        private ImageView myIcon;
        private TextView myTitle;
    }

}
