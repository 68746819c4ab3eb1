package com.torverix.yungougou.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torverix.yungougou.R;

import java.util.List;

/**
 * Nine-grid of the marketing material's picture URLs. flag is kept for the callers' signature; the
 * grid always shows the pictures alone.
 */
public class FQNewGridImageWebAdapter extends SimpleGridAdapter<String> {

    public FQNewGridImageWebAdapter(Context context, List<String> list, int flag) {
        super(context, list, R.layout.item_grid_image_web);
    }

    @Override
    protected void bind(View view, String url, int position) {
        view.findViewById(R.id.tv_image_price).setVisibility(View.GONE);
        Glide.with(mContext).load(url).into((ImageView) view.findViewById(R.id.iv_image));
    }
}
