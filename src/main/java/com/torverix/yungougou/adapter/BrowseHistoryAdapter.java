package com.torverix.yungougou.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.utils.DetailBean;

import java.util.List;

/**
 * Rows of the browse history: picture, title, prices, coupon and the time the goods were viewed.
 * A tap opens the goods page.
 */
public class BrowseHistoryAdapter extends RecyclerView.Adapter<BrowseHistoryAdapter.ViewHolder> {

    private Context mContext;
    private List<GoodsBean> list;

    /**
     * The list is kept by reference; the caller fills it and then notifies.
     */
    public BrowseHistoryAdapter(Context context, List<GoodsBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_browse_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GoodsBean bean = list.get(position);
        Glide.with(mContext).load(bean.getImg()).into(holder.iv_goods_img);
        holder.tv_goods_name.setText(bean.getTitle());
        holder.tv_selling_price.setText("￥" + bean.getSelling_price());
        holder.tv_price.setText("原价￥" + bean.getPrice());
        holder.tv_coupon.setText(bean.getCoupon() + "元劵");
        holder.tv_time.setText(bean.getTime());
        holder.itemView.setOnClickListener(v -> {
            DetailBean detailBean = new DetailBean();
            detailBean.setItemId(bean.getItem_id());
            detailBean.setType(bean.getType());
            detailBean.setImg(bean.getImg());
            // The adapter gets the activity's base context, which is no activity.
            mContext.startActivity(GoodsDetailActivity.newIntent(mContext, detailBean).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_goods_img;
        TextView tv_goods_name, tv_selling_price, tv_price, tv_coupon, tv_time;

        ViewHolder(View view) {
            super(view);
            iv_goods_img = view.findViewById(R.id.iv_goods_img);
            tv_goods_name = view.findViewById(R.id.tv_goods_name);
            tv_selling_price = view.findViewById(R.id.tv_selling_price);
            tv_price = view.findViewById(R.id.tv_price);
            tv_coupon = view.findViewById(R.id.tv_coupon);
            tv_time = view.findViewById(R.id.tv_time);
        }
    }
}
