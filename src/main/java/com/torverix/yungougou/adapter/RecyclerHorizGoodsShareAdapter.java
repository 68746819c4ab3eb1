/*
 * Shows share images in a horizontal list, each loaded from its bean's URL and marked with a check
 * icon. Tapping an image toggles its bean's checked flag but refuses to clear the last one. It
 * then redraws all rows and passes the checked beans other than item 0 to the listener from
 * setOnClickListener. A long press on a row goes to onLongClick of the item listener.
 */
package com.torverix.yungougou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.SharedImageBean;
import com.torverix.yungougou.listener.IOnClickListener;
import com.torverix.yungougou.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecyclerHorizGoodsShareAdapter extends RecyclerView.Adapter<RecyclerHorizGoodsShareAdapter.RecyclerHorizViewHold> {

    private Context mContext;
    private LayoutInflater inflater;
    private LinkedList<SharedImageBean> linkedList;
    IOnClickListener<List<SharedImageBean>> mOnClickListener;
    private OnItemClickListener mOnItemClickListener;

    public RecyclerHorizGoodsShareAdapter(Context context, LinkedList<SharedImageBean> linkedList) {
        this.mContext = context;
        inflater = LayoutInflater.from(this.mContext);
        this.linkedList = linkedList;

    }

    @Override
    public RecyclerHorizViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_goods_share, parent, false);
        return new RecyclerHorizViewHold(view);
    }


    @Override
    public void onBindViewHolder(RecyclerHorizViewHold holder, int position) {
        SharedImageBean bean = linkedList.get(position);
        String url = bean.getImg();

        // Both the image and the check icon are set from the bean, so a recycled holder is fully
        // reset on each bind.
        Glide.with(mContext).load(url).into(holder.iv_goods_img);
        if (!bean.getChecked()) {
            holder.iv_check.setImageResource(R.drawable.goods_share_uncheck);
        } else {
            holder.iv_check.setImageResource(R.drawable.goods_share_check);
        }
        // The tap target is the image itself, not iv_check. countSelect counts every checked bean
        // before the toggle.
        holder.iv_goods_img.setOnClickListener(view -> {

                    int countSelect = 0;
                    for (SharedImageBean i : linkedList) {
                        if (i.getChecked()) {
                            countSelect++;
                        }

                    }
                    SharedImageBean tappedBean = linkedList.get(position);
                    // Blocks unchecking the only checked bean: with just item 2 checked, tapping
                    // item 2 shows the toast and changes nothing.
                    if (tappedBean.getChecked() && countSelect == 1) {
                        ToastUtils.showShortToast(mContext, "最少选择一张!");
                    } else {
                        tappedBean.setChecked(!tappedBean.getChecked());
                        // Rebinds every row so each check icon reflects the new flags.
                        notifyDataSetChanged();
                        List<Integer> checkedList = getSelectedIndex();
                        // After an accepted toggle, at least one bean is checked, so the list here
                        // is never null.
                        if (checkedList != null && checkedList.size() > 0) {
                            List<SharedImageBean> list = new ArrayList();
                            for (int i = 0; i < checkedList.size(); i++) {
                                list.add(linkedList.get(checkedList.get(i)));
                            }
                            // Leaves out image 0, which the caller always shows as the main
                            // picture: checked indices [0, 1] pass only item 1, and [1, 2] pass
                            // both. Image 0 checked alone yields an empty list.
                            if (checkedList.get(0) == 0) {
                                list.remove(0);
                            }

                            if (mOnClickListener != null) {
                                mOnClickListener.onClick(list);
                            }
                        }
                    }

                }
        );


        // Returns true to consume the long press, so no ordinary click follows it.
        holder.itemView.setOnLongClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onLongClick(position);
            }
            return true;
        });
    }

    /**
     * Returns ascending indices of checked beans, or null when none are checked. For example,
     * flags false, true, true give [1, 2].
     */
    public List<Integer> getSelectedIndex() {
        List<Integer> list = new ArrayList();
        for (int i = 0; i < linkedList.size(); i++) {
            SharedImageBean bean = linkedList.get(i);
            if (bean.getChecked()) {
                list.add(i);
            }
        }
        if (list.size() <= 0) {
            list = null;
        }
        return list;
    }

    @Override
    public int getItemCount() {
        return linkedList.size();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnClickListener(IOnClickListener<List<SharedImageBean>> onClickListener) {
        mOnClickListener = onClickListener;
    }

    //自定义ViewHolder
    public class RecyclerHorizViewHold extends RecyclerView.ViewHolder {

        private ImageView iv_goods_img;
        private ImageView iv_check;

        public RecyclerHorizViewHold(View itemView) {
            super(itemView);
            iv_goods_img = itemView.findViewById(R.id.iv_img);
            iv_check = itemView.findViewById(R.id.iv_check);

        }
    }


    public interface OnItemClickListener {
        void onClick(int pos);
        void onLongClick(int pos);
    }
}
