/*
 * Shows beginner-guide entries in an EasyRecyclerView RecyclerArrayAdapter. Each row loads the
 * bean's thumbnail and puts its title into the content text view. The constructor registers an
 * item click that fetches the bean from mObjects by position and forwards it to the listener given
 * through setOnClickListener, which may be set at any time because it is checked at tap time.
 */
package com.torverix.yungougou.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.NoviceBean;
import com.torverix.yungougou.listener.IOnClickListener;
import com.torverix.yungougou.utils.GlideUtil;

/**
 * 描述:新手列表适配器
 */

public class NoviceAdapter extends RecyclerArrayAdapter<NoviceBean> {

    Context mContext;

    public NoviceAdapter(Context context) {
        super(context);
        mContext = context;
        // The listener is looked up when the tap happens, not when this is registered, so a null
        // listener just ignores taps.
        setOnItemClickListener(position -> {
            NoviceBean bean = mObjects.get(position);
            if (mOnClickListener != null)
                mOnClickListener.onClick(bean);
        });
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    class ViewHolder extends BaseViewHolder<NoviceBean> {

        ImageView iv_img1;
        TextView  tv_title;
        TextView  tv_content;

        public ViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_novice);
            iv_img1 = $(R.id.iv_img1);
            tv_title = $(R.id.tv_title);
            tv_content = $(R.id.tv_content);
        }

        @Override
        public void setData(NoviceBean bean) {
            // The base setData runs first, then the thumbnail and title are written over the row.
            super.setData(bean);
            GlideUtil.setGlide(mContext, bean.getThumb(), iv_img1);
            tv_content.setText(bean.getTitle());
        }
    }

    /**
     * Kept as a raw type, while the setter below accepts only NoviceBean listeners.
     */
    IOnClickListener mOnClickListener;

    public void setOnClickListener(IOnClickListener<NoviceBean> listener) {
        mOnClickListener = listener;
    }
}
