// Stands in for EasyRecyclerView's RecyclerArrayAdapter (com.jude.easyrecyclerview, not on Maven
// Central): a RecyclerView adapter over a list, with item clicks and a "more" footer row that asks
// its listener for the next page when it comes into view.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** Told when the "more" footer shows (load the next page) and when it is clicked. */
    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int TYPE_MORE = -1;

    protected List<T> mObjects = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    private int mMoreLayout;
    private OnMoreListener mMoreListener;
    /** Set when the list has ended: an empty page came back, or stopMore was called. */
    private boolean mNoMore;
    /** Set while the listener loads a page; the next addition clears it. */
    private boolean mLoading;

    public RecyclerArrayAdapter(Context context) {
        // Rows take their context from the parent view they are made in.
    }

    /** Makes the row for an item; viewType is 0. */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setMore(int layoutRes, OnMoreListener listener) {
        mMoreLayout = layoutRes;
        mMoreListener = listener;
        notifyDataSetChanged();
    }

    public void setMore(int layoutRes, final OnLoadMoreListener listener) {
        setMore(layoutRes, new OnMoreListener() {
            @Override
            public void onMoreShow() {
                listener.onLoadMore();
            }

            @Override
            public void onMoreClick() {
            }
        });
    }

    /** Ends paging: the footer goes away until the list is cleared. */
    public void stopMore() {
        mNoMore = true;
        mLoading = false;
        notifyDataSetChanged();
    }

    /** Adds an item; null adds nothing and, like an empty page, ends paging. */
    public void add(T item) {
        if (item == null) {
            mNoMore = true;
        } else {
            mObjects.add(item);
        }
        mLoading = false;
        notifyDataSetChanged();
    }

    /** Adds a page of items; an empty page ends paging. */
    public void addAll(Collection<? extends T> items) {
        if (items == null || items.isEmpty()) {
            mNoMore = true;
        } else {
            mObjects.addAll(items);
        }
        mLoading = false;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mObjects.remove(position);
        notifyDataSetChanged();
    }

    /** Empties the list and starts paging afresh. */
    public void clear() {
        int old = getItemCount();
        mObjects.clear();
        mNoMore = false;
        mLoading = false;
        notifyItemRangeRemoved(0, old);
    }

    /** Empties the list, as clear does. */
    public void removeAll() {
        clear();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public int getCount() {
        return mObjects.size();
    }

    private boolean hasMoreRow() {
        return mMoreListener != null && !mNoMore && !mObjects.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mObjects.size() + (hasMoreRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= mObjects.size() ? TYPE_MORE : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            final BaseViewHolder holder = new BaseViewHolder(parent, mMoreLayout);
            holder.itemView.setOnClickListener(v -> {
                if (mMoreListener != null) mMoreListener.onMoreClick();
            });
            return holder;
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (mItemClickListener != null && position != RecyclerView.NO_POSITION
                    && position < mObjects.size()) {
                mItemClickListener.onItemClick(position);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_MORE) {
            holder.setData(mObjects.get(position));
        } else if (!mLoading) {
            // The footer is in view: ask for the next page, once, after this layout pass.
            mLoading = true;
            holder.itemView.post(() -> {
                if (mMoreListener != null && hasMoreRow()) mMoreListener.onMoreShow();
                else mLoading = false;
            });
        }
    }

    /** In a grid the footer spans the whole row. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_MORE ? grid.getSpanCount() : old.getSpanSize(position);
                }
            });
        }
    }
}
