package com.torverix.yungougou.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.GoodsBean;

import java.util.List;

/**
 * Grid of sub-categories, each its logo (img) over its name (title).
 */
public class SuperCatGvAdapter extends SimpleGridAdapter<GoodsBean> {

    public SuperCatGvAdapter(Context context, List<GoodsBean> list) {
        super(context, list, R.layout.item_home_all_cat);
    }

    @Override
    protected void bind(View view, GoodsBean bean, int position) {
        ((TextView) view.findViewById(R.id.tv_cat_name)).setText(bean.getTitle());
        Glide.with(mContext).load(bean.getImg()).into((ImageView) view.findViewById(R.id.iv_cat_img));
    }
}
