package com.torverix.yungougou.adapter;

import android.content.Context;
import android.view.View;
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
public class GridImageWebAdapter extends SimpleGridAdapter<ImageBean> {

    private int flag;

    public GridImageWebAdapter(Context context, List<ImageBean> list, int flag) {
        super(context, list, R.layout.item_grid_image_web);
        this.flag = flag;
    }

    @Override
    protected void bind(View view, ImageBean bean, int position) {
        Glide.with(mContext).load(bean.getImg()).into((ImageView) view.findViewById(R.id.iv_image));
        TextView tv_price = view.findViewById(R.id.tv_image_price);
        if (flag == 1 && bean.getPrice() != null) {
            tv_price.setVisibility(View.VISIBLE);
            tv_price.setText("￥" + bean.getPrice());
        } else {
            tv_price.setVisibility(View.GONE);
        }
    }
}
