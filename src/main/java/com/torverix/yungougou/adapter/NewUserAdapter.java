/*
 * RecyclerView adapter for beginner-guide posts made of FriendBean items. Each post shows its
 * share count, HTML content and comments, a suggested send time, an image grid and an estimated
 * earning. onBindViewHolder binds the data and wires each row's actions. Image taps open a photo
 * preview and the pay button opens goods detail by item id. The copy buttons put the raw comment
 * strings on the clipboard, and share posts the row's text over EventBus. The copy1 and share
 * events carry the view names "FragmentCircleJx" and "FragmentCircleNewUserShare", which
 * subscribers can match on.
 */
package com.torverix.yungougou.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soft.valravel.toastplus.ToastPlus;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.EventBusBean;
import com.torverix.yungougou.bean.FriendBean;
import com.torverix.yungougou.photo.intent.PhotoPreviewIntent;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.ui.TKApplication;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.GlideUtil;
import com.torverix.yungougou.utils.MyGridView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 类::新手指导评论
 */
public class NewUserAdapter extends RecyclerView.Adapter<NewUserAdapter.VideoViewHolder> {

    private Context               mContext;
    private LayoutInflater        inflater;
    private List<FriendBean>      list;

    public NewUserAdapter(Context context, List<FriendBean> list) {
        this.mContext = context;
        this.list = list;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.layout_new_user_item, parent, false);
        return new VideoViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        // The avatar is always the launcher icon drawn as a circle; nothing here comes from the
        // bean.
        GlideUtil.asCircleFill(TKApplication.getContext(), R.mipmap.ic_launcher, holder.iv_friend_icon);
        // For example, a number of 3 reads "已分享3次".
        holder.tv_time.setText("已分享" + list.get(position).getNumber() + "次");
        holder.tv_content.setText(Html.fromHtml(list.get(position).getContent()));
        // A reused row may have been hidden; the checks below hide it again where they must.
        holder.commission_value.setVisibility(View.VISIBLE);
        try {
            SharedPreferences userInfo = CacheData.getLoadCache(mContext);
            float systemDeduct = Float.parseFloat(userInfo.getString("systemDeduct", "0.00"));
            float teamGetRate = Float.parseFloat(userInfo.getString("commissionRate", "0.00"));
            // getFinal_price is used as a number without parsing, while the commission rate string
            // is parsed. For example, a deduction of 20, a final price of 50, a rate of 30 and a
            // team rate of 40 give 0.8 × 15 × 0.4 = 4.8, shown as "预计赚： ￥4.80".
            float commission = (1f - systemDeduct / 100f)
                    * (list.get(position).getFinal_price() * Float.parseFloat(list.get(position).getCommission_rate()) / 100f)
                    * teamGetRate / 100f;
            // Amounts under 0.01 are hidden, though the text is still written.
            if (commission < 0.01) {
                holder.commission_value.setVisibility(View.GONE);
            }
            holder.commission_value.setText(String.format("预计赚： ￥%.2f", commission));
        } catch (Exception e) {
            e.printStackTrace();
            holder.commission_value.setVisibility(View.GONE);
        }

        //没有登录时候不能看返利
        String token = "";
        SharedPreferences userInfo = CacheData.getLoadCache(TKApplication.getContext());
        token = userInfo.getString("token", "");
        // Without a cached token, the earning is hidden whatever the calculation gave.
        if (TextUtils.isEmpty(token)) {
            holder.commission_value.setVisibility(View.GONE);
        }
        holder.tv_comment1.setText(Html.fromHtml(list.get(position).getComment1()));
        holder.tv_comment2.setText(Html.fromHtml(list.get(position).getComment2()));
        holder.tv_send_time.setText("建议发送时间\t" + list.get(position).getSend_time());

        // A new grid adapter is built on every bind from this row's image list, so a recycled row
        // never shows another post's images.
        GridImageWebAdapter adapter = new GridImageWebAdapter(mContext, list.get(position).getList(), 0);
        holder.gv_image.setAdapter(adapter);
        // position1 is the tapped image's index in the grid. The preview opens at that index over
        // this row's getArrayList paths.
        holder.gv_image.setOnItemClickListener((parent, view, position1, id) -> {
            PhotoPreviewIntent intent = new PhotoPreviewIntent(mContext);
            intent.setCurrentItem(position1);
            intent.setPhotoPaths(list.get(position).getArrayList());
            intent.putExtra("is_clear", 0);
            mContext.startActivity(intent);
        });

        holder.tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 plus this post's item id is what the detail screen is opened with.
                DetailBean bean = new DetailBean();
                bean.setType(1);
                bean.setItemId(list.get(position).getItem_id());
                mContext.startActivity(GoodsDetailActivity.newIntent(mContext, bean));
            }
        });

        // Copies the raw comment1 string, markup included, and only when it is not empty. It then
        // posts an event carrying the item id as its message and the row position as its flag.
        holder.tv_copy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment1 = list.get(position).getComment1();
                if (EmptyUtils.isNotEmpty(comment1)) {
                    ClipboardManager clipboardManager = (ClipboardManager) TKApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(null, comment1);
                    // 将ClipData内容放到系统剪贴板里。
                    clipboardManager.setPrimaryClip(clipData);
                    EventBusBean eventBusBean = new EventBusBean();
                    eventBusBean.setMessage(list.get(position).getItem_id());
                    eventBusBean.setView_name("FragmentCircleJx");
                    eventBusBean.setFlag(position);
                    EventBus.getDefault().post(eventBusBean);
                }
            }
        });
        // Unlike the first copy button, this one copies through CacheData and shows a toast
        // instead of posting an event.
        holder.tv_copy2.setOnClickListener(v -> {
            if (EmptyUtils.isNotEmpty(list.get(position).getComment2())) {
                String comment2 = list.get(position).getComment2();
                CacheData.copyContent(mContext, comment2);
                ToastPlus.Companion.show(mContext, "复制评论成功", Gravity.CENTER, false);
            }
        });
        holder.tv_share.setOnClickListener(v -> {
            EventBusBean eventBusBean = new EventBusBean();
            eventBusBean.setFlag(position);
            eventBusBean.setView_name("FragmentCircleNewUserShare");
            // Sends the displayed text of the content view, which is the HTML already rendered, so
            // the tags are stripped.
            eventBusBean.setContent(holder.tv_content.getText().toString());
            EventBus.getDefault().post(eventBusBean);

        });

        // Taps and long presses are wired only when a listener exists at bind time. Every lambda
        // in this method captures this bind's position, so items that shift without being rebound
        // report stale positions.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> mOnItemClickListener.onClick(position));

            holder.itemView.setOnLongClickListener(v -> {
                mOnItemClickListener.onLongClick(position);
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up every child view once when the holder is created, so binds only write data.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView            iv_friend_icon;
        private TextView             tv_friend_name;
        private TextView             tv_time; //时间
        private TextView             tv_content; //文本内容
        private TextView             tv_share; //分享
        private MyGridView           gv_image;
        private TextView             tv_send_time;
        private TextView             tv_comment1;
        private TextView             tv_comment2;
        private RelativeLayout       ll_comment1;
        private RelativeLayout       ll_comment2;
        private TextView             tv_copy1;
        private TextView             tv_copy2;
        private TextView             tv_pay;
        private TextView             commission_value;

        public VideoViewHolder(View convertView) {
            super(convertView);
            gv_image = convertView.findViewById(R.id.gv_image);
            iv_friend_icon = convertView.findViewById(R.id.iv_friend_icon);
            tv_friend_name = convertView.findViewById(R.id.tv_friend_name);
            tv_time = convertView.findViewById(R.id.tv_time);
            tv_content = convertView.findViewById(R.id.tv_content);
            tv_share = convertView.findViewById(R.id.tv_share);
            tv_send_time = convertView.findViewById(R.id.tv_send_time);
            tv_comment1 = convertView.findViewById(R.id.tv_comment1);
            tv_comment2 = convertView.findViewById(R.id.tv_comment2);
            ll_comment1 = convertView.findViewById(R.id.ll_comment1);
            ll_comment2 = convertView.findViewById(R.id.ll_comment2);
            tv_copy1 = convertView.findViewById(R.id.tv_copy1);
            tv_copy2 = convertView.findViewById(R.id.tv_copy2);
            tv_pay = convertView.findViewById(R.id.tv_pay);
            commission_value = convertView.findViewById(R.id.commission_value);
        }
    }

    /**
     * Declared with FriendAdapter's listener type. Row taps call its onClick, and long presses
     * call its onLongClick, with the bound position.
     */
    private FriendAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(FriendAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }
}
