package com.torverix.yungougou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.GoodsBean;

import java.util.List;

/**
 * Grid of sub-categories, each its logo (img) over its name (title).
 */
public class SuperCatGvAdapter extends BaseAdapter {

    private Context mContext;
    private List<GoodsBean> list;

    public SuperCatGvAdapter(Context context, List<GoodsBean> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_all_cat, parent, false);
        }
        GoodsBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_cat_name)).setText(bean.getTitle());
        Glide.with(mContext).load(bean.getImg()).into((ImageView) convertView.findViewById(R.id.iv_cat_img));
        return convertView;
    }
}
