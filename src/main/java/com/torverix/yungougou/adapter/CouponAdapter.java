package com.torverix.yungougou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.CouponBean;

import java.util.List;

/**
 * One row per coupon: its amount, title and the date it is valid until.
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    private Context mContext;
    private List<CouponBean> list;

    public CouponAdapter(Context context, List<CouponBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CouponBean bean = list.get(position);
        // 10.24 is shown as "￥10.24", in the default locale.
        holder.tv_coupon_price.setText(String.format("￥%.2f", bean.getPrice()));
        holder.tv_coupon_title.setText(bean.getTitle());
        holder.tv_coupon_time.setText("有效期至" + bean.getValidTime());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_coupon_price, tv_coupon_title, tv_coupon_time;

        ViewHolder(View view) {
            super(view);
            tv_coupon_price = view.findViewById(R.id.tv_coupon_price);
            tv_coupon_title = view.findViewById(R.id.tv_coupon_title);
            tv_coupon_time = view.findViewById(R.id.tv_coupon_time);
        }
    }
}
