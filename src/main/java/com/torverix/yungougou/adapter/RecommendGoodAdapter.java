/*
 * Shows "guess you like" goods in an EasyRecyclerView RecyclerArrayAdapter. Each row shows the
 * image, the title and the selling price to two decimals. A tap looks the bean up in mObjects by
 * position and hands it to the listener set through setOnClickListener, if one has been set by
 * then.
 */
package com.torverix.yungougou.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.listener.IOnClickListener;
import com.torverix.yungougou.utils.GlideUtil;

/**
 * 类::猜你喜欢
 */
public class RecommendGoodAdapter extends RecyclerArrayAdapter<GoodsBean> {

    Context                      mContext;

    public void setOnClickListener(IOnClickListener<GoodsBean> listener) {
        mOnClickListener = listener;
    }

    IOnClickListener<GoodsBean> mOnClickListener;

    public RecommendGoodAdapter(Context context) {
        super(context);
        mContext = context;
        // Registered once in the constructor; mOnClickListener is read on each tap, so it can be
        // set after construction.
        setOnItemClickListener(position -> {
            GoodsBean bean = mObjects.get(position);
            if (mOnClickListener != null)
                mOnClickListener.onClick(bean);
        });
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    class ViewHolder extends BaseViewHolder<GoodsBean> {

        ImageView itemImage;
        TextView itemName;
        TextView itemPrice;

        public ViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_recommend_goods);
            itemImage = $(R.id.iv_goods_img);
            itemName = $(R.id.tv_goods_name);
            itemPrice = $(R.id.tv_goods_price);
        }

        @Override
        public void setData(GoodsBean bean) {
            super.setData(bean);
            // Loads the goods image straight from the bean into the row's ImageView through
            // GlideUtil.
            GlideUtil.setGlide(mContext, bean.getImg(), itemImage);
            itemName.setText(bean.getTitle());
            // A non-numeric price throws here and is not caught. For example, "12.5" is shown as
            // "￥12.50".
            Float price = Float.parseFloat(bean.getSelling_price());
            itemPrice.setText(String.format("￥%.2f", price));
        }
    }
}
