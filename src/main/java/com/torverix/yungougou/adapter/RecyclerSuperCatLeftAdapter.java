package com.torverix.yungougou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.SuperCatLeftBean;

import java.util.List;

/**
 * Left column of the category browser: one row per top-level category. The row at pos is drawn
 * selected (white with coloured text), the others grey.
 */
public class RecyclerSuperCatLeftAdapter extends RecyclerView.Adapter<RecyclerSuperCatLeftAdapter.ViewHolder> {

    private Context mContext;
    private List<SuperCatLeftBean> list;
    private int pos;
    private OnItemClickListener mOnItemClickListener;

    public RecyclerSuperCatLeftAdapter(Context context, List<SuperCatLeftBean> list, int pos) {
        this.mContext = context;
        this.list = list;
        this.pos = pos;
    }

    /**
     * Moves the selection and redraws every row.
     */
    public void setNotify(int pos) {
        this.pos = pos;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_super_cat_left, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_name.setText(list.get(position).getName());
        boolean selected = position == pos;
        holder.tv_name.setSelected(selected);
        holder.tv_name.setBackgroundColor(selected ? Color.WHITE : Color.parseColor("#F5F5F5"));
        holder.tv_name.setTextColor(selected ? Color.parseColor("#F9008D") : Color.parseColor("#333333"));
        // The listener is read at tap time, so it may be set after the rows are bound.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) mOnItemClickListener.onClick(holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (mOnItemClickListener != null) mOnItemClickListener.onLongClick(holder.getAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onClick(int pos);

        void onLongClick(int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_cat_left_name);
        }
    }
}
