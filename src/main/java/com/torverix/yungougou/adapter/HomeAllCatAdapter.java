package com.torverix.yungougou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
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
public class HomeAllCatAdapter extends SimpleGridAdapter<Map<String, Object>> {

    private int pos;

    public HomeAllCatAdapter(Context context, List<Map<String, Object>> list, int pos) {
        super(context, list, R.layout.item_home_all_cat);
        this.pos = pos;
    }

    @Override
    protected void bind(View view, Map<String, Object> map, int position) {
        TextView tv_name = view.findViewById(R.id.tv_cat_name);
        ImageView iv_img = view.findViewById(R.id.iv_cat_img);
        tv_name.setText(String.valueOf(map.get("text_name")));
        tv_name.setTextColor(position == pos ? Color.parseColor("#F9008D") : Color.parseColor("#333333"));
        Object img = map.get("text_img");
        if (img == null || TextUtils.isEmpty(img.toString())) {
            iv_img.setVisibility(View.GONE);
        } else {
            iv_img.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(img.toString()).into(iv_img);
        }
    }
}
