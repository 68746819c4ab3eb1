/*
 * Builds home-page goods cells in a BaseAdapter, inflating a new view on every getView call. Each
 * cell shows the rounded image, an icon-prefixed title, the coupon amount with trailing zeros
 * trimmed, and a two-decimal selling price. It also shows an estimated commission worked out from
 * rates cached in SharedPreferences and the item's own price and rate. The commission line is
 * hidden when that calculation throws, when it comes to less than 0.01, or when no login token is
 * cached. A tap on a cell reads the position back from the view's tag and passes that GoodsBean to
 * the listener given through setOnItemClickListener.
 */
package com.torverix.yungougou.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.listener.IOnClickListener;
import com.torverix.yungougou.ui.TKApplication;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.GlideUtil;

import java.util.List;

/**
 * 描述:首页新品适配器
 */

public class NewHomeGoodsAdapter extends BaseAdapter {

    private Context mContext;
    private List<GoodsBean> list;
    private int flag;
    private LayoutInflater inflater;
    ViewHolder holder;
    private int columnWidth;

    public NewHomeGoodsAdapter(Context context, List<GoodsBean> list, int flag, int columnWidth) {
        this.mContext = context;
        this.list = list;
        this.flag = flag;
        this.columnWidth = columnWidth;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is replaced by a newly inflated view every time, so rows are never reused.
        // This also means no visibility change below can carry over from another item.
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.item_new_home_goods, parent, false);
        holder.iv_goods_img = convertView.findViewById(R.id.iv_goods_img);
        holder.tv_goods_name = convertView.findViewById(R.id.tv_goods_name);
        holder.tv_discount = convertView.findViewById(R.id.tv_discount);
        holder.tv_discount_price = convertView.findViewById(R.id.tv_discount_price);
        holder.tv_price = convertView.findViewById(R.id.tv_price);
        holder.tv_sales_num = convertView.findViewById(R.id.tv_sell_num);
        holder.tv_commission_price = convertView.findViewById(R.id.tv_commission_price);


        GoodsBean bean = list.get(position);

        // The click handler below reads this tag back to find which item was tapped.
        convertView.setTag(position);

        // The 4 is passed to GlideUtil with a square columnWidth size.
        GlideUtil.setRoundJiaoGlide(mContext,list.get(position).getImg(),holder.iv_goods_img,4,columnWidth,columnWidth);

        //拼凑高仿真的图标
        Drawable drawable;
        // Same icon choice as the list adapter: type 1 picks tb or tm by shop_type, type 2 picks
        // jd, and anything else picks pd.
        if(list.get(position).getType()==1){
            if(list.get(position).getShop_type()==1){
                drawable = mContext.getResources().getDrawable(R.drawable.tb_small_icon);
            }else{
                drawable = mContext.getResources().getDrawable(R.drawable.tm_small_icon);
            }
        }else if(list.get(position).getType()==2){
            drawable = mContext.getResources().getDrawable(R.drawable.jd_small_icon);
        }else{
            drawable = mContext.getResources().getDrawable(R.drawable.pd_small_icon);
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The icon span covers the first seven characters, which is exactly the "[smile]"
        // placeholder.
        String message = "[smile]"+ list.get(position).getTitle();
        SpannableString spannableString = new SpannableString(message);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, "[smile]".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        holder.tv_goods_name.setText(spannableString);
        try {
            String coupon = bean.getCoupon();
            // Trimming runs only when a dot appears after the first character, so a whole number
            // like "50" is never cut down to "5". For example, "5.00" loses its trailing zeros to
            // become "5.", then loses the dot to become "5". Likewise "5.50" becomes "5.5". A null
            // coupon throws, and the catch hides the coupon label.
            if (coupon.indexOf(".") > 0) {
                // 正则表达
                coupon = coupon.replaceAll("0+?$", "");//去掉后面无用的零
                coupon = coupon.replaceAll("[.]$", "");//去掉末尾的小数点
            }
            holder.tv_discount.setText(String.format("%s元劵", coupon));
        } catch (Exception e) {
            e.printStackTrace();
            holder.tv_discount.setVisibility(View.GONE);
        }

        try {
            // If the selling price does not parse, the price view keeps its inflated text. For
            // example, "19.9" is shown as "￥19.90".
            float selling_price = Float.parseFloat(list.get(position).getSelling_price());
            holder.tv_discount_price.setText(String.format("￥%.2f",selling_price));
        } catch (Exception e) {
        }

        try {
            SharedPreferences userInfo = CacheData.getLoadCache(mContext);
            // Both cached rates are percentage strings and default to "0.00". A missing
            // commissionRate therefore makes the commission 0, which hides the line.
            float systemDeduct = Float.parseFloat(userInfo.getString("systemDeduct", "0.00"));
            float teamGetRate = Float.parseFloat(userInfo.getString("commissionRate", "0.00"));
            // Keeps the share left after the system deduction, applies it to the item's
            // commission, then applies the team rate. For example, a deduction of 10, a price of
            // 100, a commission rate of 20 and a team rate of 50 give 0.9 × 20 × 0.5 = 9.0, shown
            // as "预估佣金￥9.00".
            float commission = (1f - systemDeduct / 100f)
                    * (Float.parseFloat(bean.getSelling_price()) * Float.parseFloat(bean.getCommission_rate()) / 100f)
                    * teamGetRate / 100f;
            // The text is still set below, but it stays hidden for amounts that would round to
            // ¥0.00.
            if (commission < 0.01) {
                holder.tv_commission_price.setVisibility(View.GONE);
            }
            holder.tv_commission_price.setText(String.format("预估佣金￥%.2f", commission));
        } catch (Exception e) {
            e.printStackTrace();
            holder.tv_commission_price.setVisibility(View.GONE);
        }

        //没有登录时候不能看返利
        String token = "";
        // This check runs after the commission step, so without a cached token the line is hidden
        // even when the amount is valid.
        SharedPreferences userInfo = CacheData.getLoadCache(TKApplication.getContext());
        token = userInfo.getString("token", "");
        if (TextUtils.isEmpty(token)) {
            holder.tv_commission_price.setVisibility(View.GONE);
        }
        holder.tv_sales_num.setText(list.get(position).getPerson_num());
        holder.tv_price.setText("¥" + list.get(position).getPrice());
        holder.tv_goods_name.setTag(position);
        // v is the cell itself, so its tag is the Integer position set above. If no item listener
        // has been set, the tap does nothing.
        convertView.setOnClickListener(v -> {
            int tagPosition = (int) v.getTag();
            GoodsBean clickedBean = list.get(tagPosition);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(clickedBean);
            }
        });
        return convertView;
    }


    public class ViewHolder {
        private ImageView                   iv_goods_img;
        private TextView                    tv_goods_name;
        private TextView                    tv_sales_num;
        private TextView                    tv_discount_price;
        private TextView                    tv_price;
        private TextView                    tv_discount;
        private TextView                    tv_commission_price;
    }



    View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * The item listener that cell taps use; it receives the GoodsBean of the tapped position.
     */
    IOnClickListener<GoodsBean> mOnItemClickListener;

    public void setOnItemClickListener(IOnClickListener<GoodsBean> listener) {
        mOnItemClickListener = listener;
    }
}
