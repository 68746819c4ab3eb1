package com.torverix.yungougou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.SuperCatRightBean;
import com.torverix.yungougou.utils.MyGridView;
import com.torverix.yungougou.views.SearchAfterView;

import java.util.List;

/**
 * Right column of the category browser: one titled grid per group of sub-categories. Tapping a
 * sub-category searches for its name.
 */
public class RecyclerSuperCatRightAdapter extends RecyclerView.Adapter<RecyclerSuperCatRightAdapter.ViewHolder> {

    private Context mContext;
    private List<SuperCatRightBean> list;

    public RecyclerSuperCatRightAdapter(Context context, List<SuperCatRightBean> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Shows the groups of another category.
     */
    public void setNotify(List<SuperCatRightBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_super_cat_right, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SuperCatRightBean bean = list.get(position);
        holder.tv_name.setText(bean.getName());
        holder.gv_cat.setAdapter(new SuperCatGvAdapter(mContext, bean.getList()));
        holder.gv_cat.setOnItemClickListener((parent, view, i, id) ->
                mContext.startActivity(SearchAfterView.Companion.newIntent(mContext, bean.getList().get(i).getTitle())));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        MyGridView gv_cat;

        ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_cat_group_name);
            gv_cat = view.findViewById(R.id.gv_cat);
        }
    }
}
