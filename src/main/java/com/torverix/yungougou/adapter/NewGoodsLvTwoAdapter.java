/*
 * Binds goods into list rows through a BaseAdapter, reusing each inflated row through a ViewHolder
 * kept as the row's tag. For each row, getView loads the rounded image and puts a small platform
 * icon in front of the title, picked from type and shop_type. It then fills in the sales, selling
 * price, struck-through original price, coupon and commission texts. The list is held by
 * reference, so changes made by the caller show up after the adapter is notified.
 */
package com.torverix.yungougou.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.utils.GlideUtil;

import java.util.List;

/**
 * 描述:新品列表适配器
 */

public class NewGoodsLvTwoAdapter extends BaseAdapter {

    private Context mContext;
    private List<GoodsBean> list;
    private int flag;
    private LayoutInflater inflater;
    /**
     * Shared by every getView call and overwritten on each one, so it only points at the row
     * currently being bound.
     */
    ViewHolder holder;
    /**
     * Passed to GlideUtil as both the target width and height, so every image is loaded as a
     * square.
     */
    private int columnWidth;

    public NewGoodsLvTwoAdapter(Context context, List<GoodsBean> list, int flag, int columnWidth) {
        this.mContext = context;
        this.list = list;
        this.flag = flag;
        this.columnWidth=columnWidth;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The row count follows the held list directly, so the list must not be null.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated and its views are looked up once; a recycled row gets its
            // holder back from the tag. Every field below is set again each time, because a
            // recycled row still shows the previous item's content.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_new_goods_lv_two, parent, false);
                holder.iv_goods_img = convertView.findViewById(R.id.iv_goods_img);
                holder.tv_goods_name = convertView.findViewById(R.id.tv_goods_name);
                holder.tv_sales_num = convertView.findViewById(R.id.tv_sales_num);
                holder.tv_discount_price = convertView.findViewById(R.id.tv_discount_price);
                holder.tv_sourcePrice = convertView.findViewById(R.id.tv_sourcePrice);
                holder.tv_coupon = convertView.findViewById(R.id.tv_coupon);
                holder.tv_commission = convertView.findViewById(R.id.tv_commission);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The 6 is passed to GlideUtil along with the square columnWidth size.
            GlideUtil.setRoundJiaoGlide(mContext,list.get(position).getImg(),holder.iv_goods_img,6,columnWidth,columnWidth);
            // 使用Spannable添加需要显示的图片
            Drawable drawable;
            // Type 1 with shop_type 1 gets the tb icon, and type 1 with any other shop_type gets
            // the tm icon. Type 2 gets the jd icon, and any other type, for example 3, falls
            // through to the pd icon.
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
            // An ImageSpan draws its drawable within the drawable's bounds, so without this call
            // the icon would take up no space.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The seven-character "[smile]" placeholder is covered by the icon span below, so it
            // is never shown as text.
            String message = "[smile]"+ list.get(position).getTitle();
            SpannableString spannableString = new SpannableString(message);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, 0, "[smile]".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            holder.tv_goods_name.setText(spannableString);

            holder.tv_sales_num.setText(list.get(position).getPerson_num());
            holder.tv_discount_price.setText("￥"+ list.get(position).getSelling_price());

            // Html.fromHtml turns the s tag into a strikethrough span, so the original price shows
            // crossed out.
            String  sourcePrice ="<span><s>￥"+list.get(position).getPrice()+"</s></span>";
            holder.tv_sourcePrice.setText(Html.fromHtml(sourcePrice));
            holder.tv_coupon.setText(list.get(position).getCoupon());

            String commission=list.get(position).getFinalCommission();
            // A commission that is not numeric throws here, and nothing in this method catches it.
            // For example, "12.50" parses to 12.5 and is shown as "预估佣金%12.5".
            float v=Float.parseFloat(commission);
            holder.tv_commission.setText("预估佣金%"+v);
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        private ImageView iv_goods_img;
        private TextView tv_goods_name;  //商品名称
        private TextView tv_sales_num;   //商品销量
        private TextView tv_discount_price;//商品折扣价
        private TextView tv_sourcePrice;//商品原价
        private TextView tv_coupon;//优惠券
        private TextView tv_commission;//佣金
    }
}
