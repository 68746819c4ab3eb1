package com.torverix.yungougou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torverix.yungougou.R;

import java.util.List;
import java.util.Map;

/**
 * Grid of all home categories. Each map holds "text_name" and "text_img" (empty for the fixed
 * entries, which then show no picture). The entry at pos is drawn as selected.
 */
public class HomeAllCatAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> list;
    private int pos;

    public HomeAllCatAdapter(Context context, List<Map<String, Object>> list, int pos) {
        this.mContext = context;
        this.list = list;
        this.pos = pos;
    }

    @Override
    public int getCount() {
        return list.size();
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
        TextView tv_name = convertView.findViewById(R.id.tv_cat_name);
        ImageView iv_img = convertView.findViewById(R.id.iv_cat_img);
        Map<String, Object> map = list.get(position);
        tv_name.setText(String.valueOf(map.get("text_name")));
        tv_name.setTextColor(position == pos ? Color.parseColor("#F9008D") : Color.parseColor("#333333"));
        Object img = map.get("text_img");
        if (img == null || TextUtils.isEmpty(img.toString())) {
            iv_img.setVisibility(View.GONE);
        } else {
            iv_img.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(img.toString()).into(iv_img);
        }
        return convertView;
    }
}
