package com.torverix.yungougou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.EventBusBean;
import com.torverix.yungougou.bean.FriendBean;
import com.torverix.yungougou.bean.ImageBean;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.MyGridView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 类::特惠购 rows. Each row is one collection of goods: its picture, title, text and the goods'
 * pictures with prices. A goods picture opens that goods page; share posts
 * "FragmentCircleHaoHuoShare" with the row index, which FragmentChildCircle turns into one card per
 * goods.
 */
public class FriendHaoHuoAdapter extends RecyclerView.Adapter<FriendHaoHuoAdapter.ViewHolder> {

    private Context mContext;
    private List<FriendBean> list;

    /**
     * The list is kept by reference and shared with the fragment, which notifies after it changes.
     */
    public FriendHaoHuoAdapter(Context context, List<FriendBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_friend_haohuo, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FriendBean bean = list.get(position);
        Glide.with(mContext).load(bean.getIcon()).into(holder.iv_friend_icon);
        holder.tv_friend_name.setText(bean.getName());
        holder.tv_time.setText("已分享" + bean.getNumber() + "次");
        holder.tv_content.setText(Html.fromHtml(bean.getContent() == null ? "" : bean.getContent()));
        // A long press copies the text as shown.
        holder.tv_content.setOnLongClickListener(v -> {
            CacheData.copyContent(mContext, holder.tv_content.getText().toString());
            return true;
        });
        holder.tv_send_time.setText("建议发送时间\t" + bean.getSend_time());

        holder.gv_image.setAdapter(new GridImageWebAdapter(mContext, bean.getList(), 1));
        holder.gv_image.setOnItemClickListener((parent, view, i, id) -> {
            ImageBean imageBean = bean.getList().get(i);
            DetailBean detailBean = new DetailBean();
            detailBean.setItemId(imageBean.getId());
            detailBean.setImg(imageBean.getImg());
            try {
                detailBean.setType(Integer.parseInt(imageBean.getType()));
            } catch (Exception e) {
                // keeps the default type 1
            }
            mContext.startActivity(GoodsDetailActivity.newIntent(mContext, detailBean));
        });

        holder.tv_share.setOnClickListener(v -> {
            EventBusBean eventBusBean = new EventBusBean();
            eventBusBean.setFlag(holder.getAdapterPosition());
            eventBusBean.setView_name("FragmentCircleHaoHuoShare");
            eventBusBean.setContent(holder.tv_content.getText().toString());
            EventBus.getDefault().post(eventBusBean);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_friend_icon;
        TextView tv_friend_name, tv_time, tv_content, tv_send_time, tv_share;
        MyGridView gv_image;

        ViewHolder(View view) {
            super(view);
            iv_friend_icon = view.findViewById(R.id.iv_friend_icon);
            tv_friend_name = view.findViewById(R.id.tv_friend_name);
            tv_time = view.findViewById(R.id.tv_time);
            tv_content = view.findViewById(R.id.tv_content);
            tv_send_time = view.findViewById(R.id.tv_send_time);
            tv_share = view.findViewById(R.id.tv_share);
            gv_image = view.findViewById(R.id.gv_image);
        }
    }
}
