// Stands in for EasyRecyclerView's BaseViewHolder (com.jude.easyrecyclerview, not on Maven Central):
// a RecyclerView holder that inflates its own row layout and is handed its item by setData.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /** Finds a view of this row. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    /** Called with the row's item each time the row is bound. */
    public void setData(M data) {
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** Position of this row's item in the adapter's list. */
    public int getDataPosition() {
        return getAdapterPosition();
    }
}
