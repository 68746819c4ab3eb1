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
import com.torverix.yungougou.bean.ImageBean;

import java.util.List;

/**
 * Nine-grid of web pictures for the circle rows. flag 1 also shows each goods' price under its
 * picture; 0 shows the pictures alone.
 */
public class GridImageWebAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImageBean> list;
    private int flag;

    public GridImageWebAdapter(Context context, List<ImageBean> list, int flag) {
        this.mContext = context;
        this.list = list;
        this.flag = flag;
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
        }
        ImageBean bean = list.get(position);
        Glide.with(mContext).load(bean.getImg()).into((ImageView) convertView.findViewById(R.id.iv_image));
        TextView tv_price = convertView.findViewById(R.id.tv_image_price);
        if (flag == 1 && bean.getPrice() != null) {
            tv_price.setVisibility(View.VISIBLE);
            tv_price.setText("￥" + bean.getPrice());
        } else {
            tv_price.setVisibility(View.GONE);
        }
        return convertView;
    }
}
