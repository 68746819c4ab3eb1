package com.torverix.yungougou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torverix.yungougou.R;

import java.util.List;

/**
 * Nine-grid of the marketing material's picture URLs. flag is kept for the callers' signature; the
 * grid always shows the pictures alone.
 */
public class FQNewGridImageWebAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> list;

    public FQNewGridImageWebAdapter(Context context, List<String> list, int flag) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_image_web, parent, false);
            convertView.findViewById(R.id.tv_image_price).setVisibility(View.GONE);
        }
        Glide.with(mContext).load(list.get(position)).into((ImageView) convertView.findViewById(R.id.iv_image));
        return convertView;
    }
}
