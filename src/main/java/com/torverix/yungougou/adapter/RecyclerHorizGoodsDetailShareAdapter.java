/*
 * Shows a horizontal row of share images where row 0 is replaced by a generated poster, and each
 * row has a check mark the user can toggle. The first bind of row 0 shows mDialog and requests
 * coupon details for item_id and type. A worker thread then fills a poster layout from the
 * response, draws it into templateBitmap, saves it as a PNG whose path goes to firstImage, and
 * updates the row on the UI thread; mHandler hides the dialog afterwards. Later binds of row 0
 * reuse templateBitmap. Toggling a check gathers the checked items and hands them, minus row 0, to
 * the listener from setOnClickListener.
 */
package com.torverix.yungougou.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.soft.valravel.toastplus.ToastPlus;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.SharedImageBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.dialogs.XProgressDialog;
import com.torverix.yungougou.listener.IOnClickListener;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.ui.TKApplication;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.ImageUtils;
import com.torverix.yungougou.utils.QRbuilder;
import com.torverix.yungougou.utils.SysUtils;
import com.torverix.yungougou.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecyclerHorizGoodsDetailShareAdapter extends RecyclerView.Adapter<RecyclerHorizGoodsDetailShareAdapter.RecyclerHorizViewHold> {
    /**
     * Poster rendered for row 0. It stays null until the worker thread finishes, and this null
     * test decides whether row 0 starts a request or reuses the poster.
     */
    Bitmap templateBitmap;
    Activity mContext;
    private LayoutInflater inflater;
    LinkedList<SharedImageBean> linkedList;
    IOnClickListener<List<SharedImageBean>> mOnClickListener;
    private OnItemClickListener mOnItemClickListener;
    XProgressDialog mDialog;
    private String item_id;
    private String type;
    /**
     * Cleared on the first bind of row 0 so the coupon request is sent only once. Binds of row 0
     * that arrive while templateBitmap is still null leave the holder untouched.
     */
    private boolean mFirst = true;
    /**
     * Absolute path of the saved poster PNG, set by the worker thread; it stays null until the
     * poster has been written.
     */
    public String firstImage;
    /**
     * The handler is bound to the looper of the thread that creates the adapter, so message 1 sent
     * from the worker thread dismisses mDialog on that thread rather than on the worker.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }
    };

    public RecyclerHorizGoodsDetailShareAdapter(Activity context, LinkedList<SharedImageBean> linkedList, String item_id, String type) {
        this.mContext = context;
        inflater = LayoutInflater.from(this.mContext);
        this.linkedList = linkedList;
        mDialog = new XProgressDialog(context);
        this.item_id = item_id;
        this.type = type;
    }


    @Override
    public RecyclerHorizViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_goods_share, parent, false);
        return new RecyclerHorizViewHold(view);
    }


    @Override
    public void onBindViewHolder(RecyclerHorizViewHold holder, int position) {

        // There are three paths: row 0 without a poster, row 0 with one, and every other row,
        // which loads its bean's URL.
        if (linkedList.size() > 0) {
            if (position == 0) {
                if (templateBitmap == null) {
                    if (mFirst) {
                        mFirst = false;
                        if (mDialog != null) {
                            mDialog.show();
                        }
                        Map<String, String> params = new LinkedHashMap();
                        params.put("itemid", item_id);
                        params.put("type", type);
                        params.put("token", CacheData.getToken(TKApplication.getContext()));
                        // onSucceed receives the raw response text and parses it as JSON below.
                        // onFailed only hides the dialog and leaves templateBitmap null.
                        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getCOUPON_DETAIL(), params, new IReceivedListener<String>() {
                            @Override
                            public void onSucceed(String data) {
                                // The work moves to a new thread because the Glide get() call
                                // below blocks until the image is fetched; rendering and saving
                                // the poster also happen here.
                                new Thread(() -> {
                                    try {
                                        JSONObject obj = new JSONObject(data);
                                        int status_code = obj.optInt("code");
                                        String msg = obj.optString("message");
                                        // Only CODE_OK builds the poster. Any other code shows
                                        // the server's message as a toast.
                                        if (status_code == Code.CODE_OK.getValue()) {
                                            // optJSONObject returns null when "data" or "share" is
                                            // absent, so the next read throws into the catch, and
                                            // the finally still sends message 1.
                                            JSONObject obj_data = obj.optJSONObject("data");
                                            String shop_type = obj_data.optString("shop_type");
                                            // This type comes from the response and shadows the
                                            // adapter's type field, so the icon chosen below
                                            // follows the server's value rather than the one sent
                                            // in the request.
                                            String type = obj_data.optString("type");
                                            String title = obj_data.optString("title");
                                            String final_price = obj_data.optString("final_price");
                                            String coupon_price = obj_data.optString("coupon_price");
                                            String price = obj_data.optString("price");
                                            String volume = obj_data.optString("volume");
                                            String pic_url = obj_data.optString("pic_url");
                                            JSONObject share = obj_data.optJSONObject("share");
                                            String share_url = share.optString("url");
                                            // Inflated with no parent, so the poster never appears
                                            // on screen; it exists only to be drawn into a bitmap.
                                            View posterView = LayoutInflater.from(TKApplication.getContext()).inflate(R.layout.share_poster, null);

                                            ImageView imageView_goods = posterView.findViewById(R.id.imageView51);
                                            TextView tv_xiaoliang = posterView.findViewById(R.id.XiaoLiang_tv);
                                            ImageView icon = posterView.findViewById(R.id.icon);
                                            TextView goodsname_tv = posterView.findViewById(R.id.GoodsName_tv);
                                            TextView final_price_tv = posterView.findViewById(R.id.shijia_tv);
                                            TextView tv_coupon = posterView.findViewById(R.id.yhq_tv);
                                            TextView tv_original_price = posterView.findViewById(R.id.yuanjia_tv);
                                            ImageView imageView_QR = posterView.findViewById(R.id.imageView52);

                                            // Picks the platform icon. Type "1" uses tb_icon when
                                            // shop_type is "1" and tm_icon otherwise, "2" uses
                                            // jd_icon and "3" uses pdd_icon; any other type keeps
                                            // the layout's own icon.
                                            switch (type) {
                                                case "1": {
                                                    if (shop_type.equals("1")) {
                                                        icon.setImageResource(R.drawable.tb_icon);
                                                    } else {
                                                        icon.setImageResource(R.drawable.tm_icon);
                                                    }
                                                    break;
                                                }
                                                case "2": {
                                                    icon.setImageResource(R.drawable.jd_icon);
                                                    break;
                                                }
                                                case "3": {
                                                    icon.setImageResource(R.drawable.pdd_icon);
                                                    break;
                                                }
                                            }
                                            SpannableString spannableString = new SpannableString(title);
                                            // Indents only the first line of the title by 70
                                            // pixels; later lines start at the margin.
                                            spannableString.setSpan(new LeadingMarginSpan.Standard(70, 0), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                            goodsname_tv.setText(spannableString);
                                            tv_coupon.setText(coupon_price);
                                            tv_original_price.setText("原价:" + price);
                                            final_price_tv.setText("￥" + final_price);
                                            tv_xiaoliang.setText("销量" + volume);
                                            // Fetches row 0's own image at full size and blocks
                                            // this thread until it arrives. A failed load throws
                                            // into the catch, so no poster is made.
                                            Bitmap goodsBitmap = Glide.with(TKApplication.getContext()).asBitmap().load(linkedList.get(position).getImg()).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                            imageView_goods.setImageBitmap(goodsBitmap);
                                            // The QR code encodes the share URL from the response
                                            // at 100 by 100.
                                            imageView_QR.setImageBitmap(QRbuilder.createQrCode(share_url, 100, 100));
                                            // The detached view is sized to 750 by 1072 before
                                            // view2Bitmap draws it.
                                            SysUtils.INSTANCE.resetViewSize(posterView, 750, 1072);
                                            templateBitmap = ImageUtils.view2Bitmap(posterView);
                                            // Named by the current time in milliseconds, so each
                                            // render writes a new file in the temp save directory.
                                            String imageName = System.currentTimeMillis() + ".png";
                                            File file = new File(UrlBean.INSTANCE.getSAVE_TEMP_DIR(), imageName);
                                            ImageUtils.save(templateBitmap, file, Bitmap.CompressFormat.PNG);
                                            firstImage = file.getAbsolutePath();

                                            // Holder views may only be touched on the UI thread.
                                            // The holder used here is the one captured at the
                                            // first bind of row 0.
                                            mContext.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SharedImageBean bean = linkedList.get(position);
                                                    Glide.with(mContext).load(templateBitmap).fitCenter().into(holder.iv_goods_img);
                                                    if (!bean.getChecked()) {
                                                        holder.iv_check.setImageResource(R.drawable.goods_share_uncheck);
                                                    } else {
                                                        holder.iv_check.setImageResource(R.drawable.goods_share_check);
                                                    }
                                                }
                                            });
                                        } else {
                                            ToastPlus.Companion.show(TKApplication.getContext(), msg, Gravity.CENTER, false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Sent on success, on a non-OK code and on any exception,
                                        // so the dialog opened before the request closes once the
                                        // response has been handled.
                                        mHandler.sendEmptyMessage(1);
                                    }

                                }).start();


                            }

                            @Override
                            public void onFailed() {
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                            }
                        }, false, false);
                    }
                } else {
                    // The poster is already rendered, so it is reused and the check icon follows
                    // the bean's flag.
                    SharedImageBean bean = linkedList.get(position);
                    Glide.with(mContext).load(templateBitmap).fitCenter().into(holder.iv_goods_img);
                    if (!bean.getChecked()) {
                        holder.iv_check.setImageResource(R.drawable.goods_share_uncheck);
                    } else {
                        holder.iv_check.setImageResource(R.drawable.goods_share_check);
                    }
                }
            } else {
                SharedImageBean bean = linkedList.get(position);
                String url = bean.getImg();
                Glide.with(mContext).load(url).into(holder.iv_goods_img);
                if (!bean.getChecked()) {
                    holder.iv_check.setImageResource(R.drawable.goods_share_uncheck);
                } else {
                    holder.iv_check.setImageResource(R.drawable.goods_share_check);
                }
            }
        }

        // Refuses to uncheck the only checked item; otherwise it flips the tapped bean and redraws
        // all rows. For example, with rows 1 and 3 checked, tapping 3 unchecks it, and tapping 1
        // afterwards only shows the toast.
        holder.iv_check.setOnClickListener(view -> {
                    int countSelect = 0;
                    for (SharedImageBean i : linkedList) {
                        if (i.getChecked()) {
                            countSelect++;
                        }
                    }
                    SharedImageBean bean = linkedList.get(position);
                    if (bean.getChecked() && countSelect == 1) {
                        ToastUtils.showShortToast(mContext, "最少选择一张!");
                    } else {
                        bean.setChecked(!bean.getChecked());
                        notifyDataSetChanged();
                        // After a toggle goes through, at least one bean is checked, so this list
                        // is not null here.
                        List<Integer> checkedList = getSelectedIndex();
                        if (checkedList != null && checkedList.size() > 0) {
                            List<SharedImageBean> list = new ArrayList();
                            for (int i = 0; i < checkedList.size(); i++) {
                                list.add(linkedList.get(checkedList.get(i)));
                            }
                            // Leaves out the poster row (index 0), whose image is firstImage and
                            // not its bean's URL. For example, checked indices [0, 2, 3] pass
                            // items 2 and 3 to the listener, and [2, 3] pass both. With only the
                            // poster checked the listener receives an empty list.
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


        // A tap on the whole row forwards the position bound here to onClick.
        holder.itemView.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(position);
            }
        });
    }

    /**
     * Returns checked indices in ascending order, or null rather than an empty list when nothing
     * is checked. For example, flags true, false, true give [0, 2].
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

        ImageView iv_goods_img;
        ImageView iv_check;

        public RecyclerHorizViewHold(View itemView) {
            super(itemView);
            iv_goods_img = itemView.findViewById(R.id.iv_img);
            iv_check = itemView.findViewById(R.id.iv_check);

        }
    }


    /**
     * onClick receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onClick(int pos);

        void onLongClick(int pos);
    }
}
