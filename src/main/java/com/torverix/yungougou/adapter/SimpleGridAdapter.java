package com.torverix.yungougou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the grids whose cells are each one item of a list, inflated from one layout and filled
 * by bind.
 */
public abstract class SimpleGridAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> list;
    private int layoutRes;

    protected SimpleGridAdapter(Context context, List<T> list, int layoutRes) {
        this.mContext = context;
        this.list = list;
        this.layoutRes = layoutRes;
    }

    protected abstract void bind(View view, T item, int position);

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
        }
        bind(convertView, list.get(position), position);
        return convertView;
    }
}
