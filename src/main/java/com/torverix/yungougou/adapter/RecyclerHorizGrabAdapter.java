/*
 * Shows a horizontal strip of time and content labels read from maps, and highlights the row at
 * index pos. setNotify moves the highlight and rebinds every row. Taps and long presses report the
 * row position to the listener set by setOnItemClickListener.
 */
package com.torverix.yungougou.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverix.yungougou.R;

import java.util.LinkedList;
import java.util.Map;

public class RecyclerHorizGrabAdapter extends RecyclerView.Adapter<RecyclerHorizGrabAdapter.RecyclerHorizViewHold> {

    private Context mContext;
    private LayoutInflater inflater;
    private LinkedList<Map<String,Object>> linkedList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Index of the highlighted row; a value outside 0 to size minus 1 leaves every row
     * unhighlighted.
     */
    private int pos;

    public RecyclerHorizGrabAdapter(Context context, LinkedList<Map<String,Object>> linkedList,int pos) {
        this.mContext = context;
        this.linkedList = linkedList;
        inflater = LayoutInflater.from(this.mContext);
        this.pos = pos;
    }

    /**
     * Rebinds all rows, so both the old and the new highlighted row are redrawn.
     */
    public void setNotify(int pos){
        this.pos = pos;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerHorizViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recycle_horiz_grab, parent, false);
        return new RecyclerHorizViewHold(view);
    }


    @Override
    public void onBindViewHolder(RecyclerHorizViewHold holder, int position) {
        // Each map needs non-null "text_time" and "text_content" values, because toString is
        // called on them.
        holder.tv_time.setText(linkedList.get(position).get("text_time").toString());
        holder.tv_content.setText(linkedList.get(position).get("text_content").toString());
        // Both branches set the background and text colors, so a recycled holder does not keep a
        // previous highlight.
        if (pos==position){
            holder.rl_bg.setBackgroundResource(R.mipmap.icon_hot_sale_selected);
            // Context.getColor exists only from API 23, so on older versions the text colors are
            // left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                holder.tv_time.setTextColor(mContext.getColor(R.color.white));
                holder.tv_content.setTextColor(mContext.getColor(R.color.white));
            }
        }else{
            holder.rl_bg.setBackgroundResource(R.color.transparent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                holder.tv_time.setTextColor(mContext.getColor(R.color.black));
                holder.tv_content.setTextColor(mContext.getColor(R.color.colorGrayText));
            }
        }
        // Listeners are attached only if one is set when the row binds. setOnItemClickListener
        // must therefore be called before rows are bound, or be followed by setNotify, for taps to
        // register.
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            holder.itemView.setOnClickListener(view -> mOnItemClickListener.onClick(position));
            holder.itemView.setOnLongClickListener(view -> {
                // Returns true to consume the long press, so onClick does not also fire.
                mOnItemClickListener.onLongClick(position);
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return linkedList.size();
    }
    //define interface
    public interface OnItemClickListener {
        void onClick(int pos);
        void onLongClick(int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    //自定义ViewHolder
    public class RecyclerHorizViewHold extends RecyclerView.ViewHolder {
        private TextView tv_time,tv_content;
        private RelativeLayout rl_bg;
        public RecyclerHorizViewHold(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_content = itemView.findViewById(R.id.tv_content);
            rl_bg = itemView.findViewById(R.id.rl_bg);
        }
    }
}
