package com.torverix.yungougou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.FanBean;

import java.util.List;

/**
 * Plain fan rows. Any field may be null: a null text shows empty and a null picture shows none.
 */
public class FansAdapter extends RecyclerView.Adapter<FansAdapter.ViewHolder> {

    private Context mContext;
    private List<FanBean> list;

    public FansAdapter(Context context, List<FanBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_fan, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FanBean bean = list.get(position);
        Glide.with(mContext).load(bean.getHeadimgurl()).into(holder.iv_fan_head);
        holder.tv_fan_name.setText(bean.getNickname() == null ? "" : bean.getNickname());
        holder.tv_fan_phone.setText(bean.getPhone() == null ? "" : bean.getPhone());
        holder.tv_fan_count.setText("粉丝" + bean.getFriends_count());
        holder.tv_fan_time.setText(bean.getCreated_at() == null ? "" : bean.getCreated_at());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_fan_head;
        TextView tv_fan_name, tv_fan_phone, tv_fan_count, tv_fan_time;

        ViewHolder(View view) {
            super(view);
            iv_fan_head = view.findViewById(R.id.iv_fan_head);
            tv_fan_name = view.findViewById(R.id.tv_fan_name);
            tv_fan_phone = view.findViewById(R.id.tv_fan_phone);
            tv_fan_count = view.findViewById(R.id.tv_fan_count);
            tv_fan_time = view.findViewById(R.id.tv_fan_time);
        }
    }
}
