/*
 * Shows a feed of shareable product posts in a RecyclerView, one row per FriendBean, and wires
 * each row's buttons to clipboard copies, EventBus events, server requests and photo previews.
 * onBindViewHolder fills the row, works out an estimated commission from cached rates, and
 * attaches listeners that capture the bound position. Tapping the first grid image fetches coupon
 * details, renders a share poster with a QR code on a worker thread, saves it as a PNG and opens a
 * preview with the poster in front of the other images. The shared progress dialog is shown before
 * that request and dismissed through mHandler once the worker ends.
 */
package com.torverix.yungougou.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.soft.valravel.toastplus.ToastPlus;
import com.torverix.yungougou.R;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.EventBusBean;
import com.torverix.yungougou.bean.FriendBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.dialogs.XProgressDialog;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.photo.intent.PhotoPreviewIntent;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.ui.TKApplication;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.GlideUtil;
import com.torverix.yungougou.utils.ImageUtils;
import com.torverix.yungougou.utils.MyGridView;
import com.torverix.yungougou.utils.QRbuilder;
import com.torverix.yungougou.utils.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Binds the list of FriendBean rows; the list is kept by reference, so the caller's later changes
 * show up after a notify call.
 */
public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.VideoViewHolder> {

    Context mContext;
    private List<FriendBean> list;
    private LayoutInflater inflater;
    /**
     * One dialog per adapter, shared by every row's poster request, so only one request shows
     * progress at a time.
     */
    XProgressDialog mDialog;
    /**
     * Set on touch-down and cleared once the finger drifts; it lives on the adapter, so every row
     * shares it with startX and startY.
     */
    private boolean isCopy = false;


    /**
     * Built with no explicit Looper, so it runs on the thread that constructs the adapter; what ==
     * 1 is the signal from the poster worker thread to close the dialog.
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


    /**
     * The dialog is created here from the given context, so the adapter must be built where a
     * dialog can be shown.
     */
    public FriendAdapter(Context context, List<FriendBean> list) {
        mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
        mDialog = new XProgressDialog(context);
    }

    @Override
    public FriendAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false so the layout params come from the
        // RecyclerView while the row is still added by the RecyclerView itself.
        View view = inflater.inflate(R.layout.item_friend, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Rows are recycled, so each visibility and text set here must be set on every bind, or a
     * reused row keeps the previous item's state.
     */
    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        GlideUtil.asCircleFill(TKApplication.getContext(),
                R.mipmap.ic_launcher,
                holder.iv_friend_icon);

        // Shows the share count, e.g. a number of 12 gives "已分享12次".
        holder.tv_time.setText("已分享" + list.get(position).getNumber() + "次");
        String content = list.get(position).getContent();
        holder.tv_content.setText(content);
        // Tap-to-copy: press highlights the text, a move beyond 20 pixels cancels, and release
        // copies it if still armed.
        holder.tv_content.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isCopy = true;
                    startX = event.getX();
                    startY = event.getY();
                    holder.tv_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_adadad));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Straight-line distance from the touch-down point; e.g. moving from (0,0) to
                    // (15,16) gives about 21.9 and cancels the copy.
                    if (Math.sqrt((event.getX() - startX) * (event.getX() - startX) + (event.getY() - startY) * (event.getY() - startY)) > 20) {
                        isCopy = false;
                        holder.tv_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                    }
                    break;
                // Copies only when no move cancelled it; the background is reset on every release
                // either way.
                case MotionEvent.ACTION_UP:
                    if (isCopy) {
                        CacheData.copyContent(Objects.requireNonNull(mContext), holder.tv_content.getText().toString());
                        holder.tv_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                    }
                    holder.tv_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                    break;
                default:
                    holder.tv_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
            }
            // Returning true consumes every event, so the content TextView never produces its own
            // click or long-click.
            return true;
        });
        Html.fromHtml(list.get(position).getContent()).toString();
        // The second comment block is hidden when getComment2 is empty and shown again otherwise,
        // which undoes the state left by a recycled row.
        if (EmptyUtils.isEmpty(list.get(position).getComment2())) {
            holder.ll_comment2.setVisibility(View.GONE);
        } else {
            holder.ll_comment2.setVisibility(View.VISIBLE);
        }

        // A reused row may have been hidden; the checks below hide it again where they must.
        holder.commission_value.setVisibility(View.VISIBLE);
        try {
            SharedPreferences cacheData = CacheData.getLoadCache(mContext);
            float systemDeduct = Float.parseFloat(cacheData.getString("systemDeduct", "0.00"));
            float commissionRate = Float.parseFloat(cacheData.getString("commissionRate", "0.00"));
            float finalPrice = list.get(position).getFinal_price();
            float goodCommissionRate = Float.parseFloat(list.get(position).getCommission_rate());
            // Commission = (1 − systemDeduct/100) × (price × goodsRate/100) × userRate/100; e.g.
            // systemDeduct 10, final price 100, goods rate 20, user rate 50 gives 0.9 × 20 × 0.5 =
            // 9.00.
            float commissionValue = (1 - systemDeduct / 100f) * (finalPrice * goodCommissionRate / 100f) * commissionRate / 100f;
            // Amounts under one cent hide the label, though the text below is still set.
            if (commissionValue < 0.01) {
                holder.commission_value.setVisibility(View.GONE);
            }
            holder.commission_value.setText(String.format("预计赚： ￥%.2f", commissionValue));
        } catch (Exception e) {
            e.printStackTrace();
            holder.commission_value.setVisibility(View.GONE);
        }

        // Without a stored token the commission label is hidden whatever the calculation gave.
        String token = CacheData.getLoadCache(TKApplication.getContext()).getString("token", "");
        if (TextUtils.isEmpty(token)) {
            holder.commission_value.setVisibility(View.GONE);
        }
        // Comment1 is rendered as HTML here but copied raw by tv_copy1.
        holder.tv_comment1.setText(Html.fromHtml(list.get(position).getComment1()));
        try {
            String raw = list.get(position).getComment2();
            // Newlines become <br/> because HTML rendering would fold them into spaces; a null
            // comment2 throws here and the text is left unset.
            String comment2 = raw.replace("\n", "<br/>");
            holder.tv_comment2.setText(Html.fromHtml(comment2));
        } catch (Exception e) {
            //ignore
        }
        holder.tv_send_time.setText("建议发送时间\t" + list.get(position).getSend_time());

        // A new grid adapter per bind, given this row's image list and 0 as its third argument.
        GridImageWebAdapter adapter = new GridImageWebAdapter(mContext, list.get(position).getList(), 0);
        holder.gv_image.setAdapter(adapter);
        holder.gv_image.setOnItemClickListener((parent, view, vposition, id) -> {
            FriendBean friendBean = list.get(position);
            ArrayList<String> arrayList = friendBean.getArrayList();
            // An empty path list makes taps on the grid do nothing.
            if (arrayList.size() > 0) {
                if (vposition == 0) {
                    // the first image is replaced by a generated share poster
                    String url = UrlBean.INSTANCE.getCOUPON_DETAIL();
                    if (mDialog != null) {
                        mDialog.show();
                    }
                    // LinkedHashMap keeps itemid, type, token in insertion order for the request.
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("itemid", friendBean.getItem_id());
                    params.put("type", friendBean.getType());
                    params.put("token", CacheData.getToken(TKApplication.getContext()));
                    HttpRequest.INSTANCE.BeginGet(url, params, new IReceivedListener<String>() {
                        @Override
                        public void onSucceed(String data) {
                            // Glide's get() blocks until the image loads, so the poster is built
                            // off the calling thread.
                            new Thread(() -> {
                                try {
                                    JSONObject root = new JSONObject(data);

                                    // A missing "code" key reads as 0 through optInt.
                                    int code = root.optInt("code");
                                    String message = root.optString("message");
                                    // CODE_OK is the success code. Any other code shows the
                                    // server message as a toast.
                                    if (code == Code.CODE_OK.getValue()) {//Succeed
                                        JSONObject dataObject = root.optJSONObject("data");
                                        String shopType = dataObject.optString("shop_type");
                                        String type = dataObject.optString("type");
                                        String title = dataObject.optString("title");
                                        String finalPrice = dataObject.optString("final_price");
                                        String couponPrice = dataObject.optString("coupon_price");
                                        String price = dataObject.optString("price");
                                        String volume = dataObject.optString("volume");
                                        dataObject.optString("pic_url");
                                        // A response without a "share" object throws here; the
                                        // catch logs it and the finally block still closes the
                                        // dialog.
                                        String shareUrl = dataObject.optJSONObject("share").optString("url");
                                        View view = LayoutInflater.from(TKApplication.getContext()).inflate(R.layout.share_poster, null);
                                        ImageView imageView51 = view.findViewById(R.id.imageView51);
                                        TextView XiaoLiang_tv = view.findViewById(R.id.XiaoLiang_tv);
                                        ImageView icon=view.findViewById(R.id.icon);
                                        TextView GoodsName_tv = view.findViewById(R.id.GoodsName_tv);
                                        TextView Price_tv = view.findViewById(R.id.Price_tv);
                                        TextView yhq_tv = view.findViewById(R.id.yhq_tv);
                                        TextView yhzh = view.findViewById(R.id.yhzh);
                                        ImageView imageView52 = view.findViewById(R.id.imageView52);
                                        // Platform badge: type "1" picks one of two icons by
                                        // shopType "1" or not, types "2" and "3" each have their
                                        // own, and any other type keeps the layout's default.
                                        if(type.equals("1")){
                                            if(shopType.equals("1")){
                                                icon.setImageResource(R.drawable.tb_icon);
                                            }else{
                                                icon.setImageResource(R.drawable.tm_icon);
                                            }
                                        }else if(type.equals("2")){
                                            icon.setImageResource(R.drawable.jd_icon);
                                        }else if(type.equals("3")){
                                            icon.setImageResource(R.drawable.pdd_icon);
                                        }
                                        SpannableString span = new SpannableString(title);
                                        // Indents only the first line of the title by 70 pixels;
                                        // the later lines start at the margin.
                                        LeadingMarginSpan.Standard what = new LeadingMarginSpan.Standard(70, 0);
                                        span.setSpan(what, 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        GoodsName_tv.setText(span);
                                        yhq_tv.setText(couponPrice);
                                        yhzh.setText("原价:" + price);
                                        Price_tv.setText("￥" + finalPrice);
                                        XiaoLiang_tv.setText("销量" + volume);
                                        // Integer.MIN_VALUE for both sides is Glide's
                                        // original-size value, so the tapped image is loaded at
                                        // full size.
                                        Bitmap bitmap = Glide.with(TKApplication.getContext()).
                                                asBitmap().
                                                load(friendBean.getList().get(vposition).getImg()).
                                                into(Integer.MIN_VALUE, Integer.MIN_VALUE).
                                                get();
                                        imageView51.setImageBitmap(bitmap);
                                        // The QR code encodes the share URL at 160 by 160 pixels.
                                        imageView52.setImageBitmap(QRbuilder.createQrCode(shareUrl, 160, 160));
                                        // The view is inflated with no parent, so it is sized to
                                        // 750 by 1072 before being drawn into a bitmap.
                                        SysUtils.INSTANCE.resetViewSize(view, 750, 1072);
                                        Bitmap bitmap_View = ImageUtils.view2Bitmap(view);
                                        // The current time in milliseconds names the file, so each
                                        // poster gets a separate PNG in the temp directory.
                                        String create_fileName = System.currentTimeMillis() + ".png";
                                        File posterFile = new File(UrlBean.INSTANCE.getTEMP_DIR(), create_fileName);
                                        ImageUtils.save(bitmap_View, posterFile, Bitmap.CompressFormat.PNG);
                                        // Puts the saved poster's path in place of the first entry
                                        // of the list from getArrayList, so the preview opens on
                                        // the poster.
                                        arrayList.remove(0);
                                        arrayList.add(0, posterFile.getAbsolutePath());
                                        PhotoPreviewIntent previewIntent = new PhotoPreviewIntent(mContext);
                                        // 设置要显示的照片
                                        previewIntent.setCurrentItem(0);
                                        previewIntent.setPhotoPaths(arrayList);
                                        previewIntent.putExtra("is_clear", 0);
                                        mContext.startActivity(previewIntent);
                                    } else {
                                        ToastPlus.Companion.show(TKApplication.getContext(), message, Gravity.CENTER, false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs after success, a server error or an exception, so the
                                    // dialog is closed in each case.
                                    mHandler.sendEmptyMessage(1);
                                }
                            }).start();
                        }

                        @Override
                        public void onFailed() {
                            // A failed request closes the dialog directly, since no worker thread
                            // was started.
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                        }
                    }, false, false);

                } else {
                    PhotoPreviewIntent previewIntent = new PhotoPreviewIntent(mContext);
                    // 设置要显示的照片
                    previewIntent.setCurrentItem(vposition);
                    previewIntent.setPhotoPaths(arrayList);
                    previewIntent.putExtra("is_clear", 0);
                    mContext.startActivity(previewIntent);
                }
            }
        });
        // Opens the goods detail page; a type that is not an integer string throws from parseInt.
        holder.tv_pay.setOnClickListener(v -> {
            FriendBean bean = list.get(position);
            DetailBean detailBean = new DetailBean();
            detailBean.setType(Integer.parseInt(bean.getType()));
            detailBean.setItemId(bean.getItem_id());
            mContext.startActivity(GoodsDetailActivity.newIntent(mContext, detailBean));
        });
        // Copies comment1 as plain text, then posts an event with the item id and row position for
        // the "FragmentCircleJx" view; an empty comment1 does nothing.
        holder.tv_copy1.setOnClickListener(v -> {
            if (EmptyUtils.isNotEmpty(list.get(position).getComment1())) {
                ClipboardManager cmb = (ClipboardManager) TKApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, list.get(position).getComment1()));
                EventBusBean eventBusBean = new EventBusBean();
                eventBusBean.setMessage(list.get(position).getItem_id());
                eventBusBean.setView_name("FragmentCircleJx");
                eventBusBean.setFlag(position);
                EventBus.getDefault().post(eventBusBean);
            }
        });

        // Asks the server for the comment and tkl text to copy, rather than using what the row
        // shows.
        holder.tv_copy2.setOnClickListener(v -> {
            FriendBean friendBean = list.get(position);
            Map<String, String> params = new HashMap<>();
            params.put("item_id", friendBean.getItem_id());
            params.put("type", friendBean.getType());
            params.put("token", CacheData.getToken(mContext));
            String url = UrlBean.INSTANCE.getCIRCLE_COPY_COMMENT();
            HttpRequest.INSTANCE.BeginGet(url, params, new IReceivedListener<String>() {
                @Override
                public void onSucceed(String data) {
                    try {
                        JSONObject root = new JSONObject(data);
                        String message = root.optString("message");
                        int code = root.optInt("code");
                        if (code == Code.CODE_OK.getValue()) {
                            JSONObject dataObject = root.optJSONObject("data");
                            String comment = dataObject.optString("comment");
                            String tkl = dataObject.optString("tkl");
                            // Joins both parts with a dashed line between them, e.g.
                            // "comment\n-------------\ntkl".
                            CacheData.copyContent(mContext, String.format("%s\n-------------\n%s", comment, tkl), false);
                            ToastPlus.Companion.show(mContext, "复制评论成功", Gravity.CENTER, false);
                        } else {
                            ToastPlus.Companion.show(mContext, message, Gravity.CENTER, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failed request does nothing, with no toast and no copy.
                @Override
                public void onFailed() {

                }
            });

        });
        // Hands the row's position and displayed content to whatever subscribes for
        // "FragmentCircleShare".
        holder.tv_share.setOnClickListener(v -> {
            EventBusBean eventBusBean = new EventBusBean();
            eventBusBean.setFlag(position);
            eventBusBean.setView_name("FragmentCircleShare");
            eventBusBean.setContent(holder.tv_content.getText().toString());
            EventBus.getDefault().post(eventBusBean);
        });
        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            // The listener is read at bind time, so rows bound before setOnItemClickListener is
            // called get no click handlers until they are bound again.
            holder.itemView.setOnClickListener(view -> mOnItemClickListener.onClick(position));

            // Returning true marks the long press as handled, so no click follows it.
            holder.itemView.setOnLongClickListener(view -> {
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
     * Looks up each row view once so binds do not repeat findViewById.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private MyGridView gv_image;
        private ImageView iv_friend_icon;
        private TextView tv_friend_name, commission_value;
        private TextView tv_time, tv_content, tv_share, tv_send_time, tv_comment1, tv_comment2, tv_copy1, tv_copy2, tv_pay;
        private RelativeLayout ll_comment1, ll_comment2;

        public VideoViewHolder(View view) {
            super(view);
            gv_image = view.findViewById(R.id.gv_image);
            iv_friend_icon = view.findViewById(R.id.iv_friend_icon);
            tv_friend_name = view.findViewById(R.id.tv_friend_name);
            tv_time = view.findViewById(R.id.tv_time);
            tv_content = view.findViewById(R.id.tv_content);
            tv_share = view.findViewById(R.id.tv_share);
            tv_send_time = view.findViewById(R.id.tv_send_time);
            tv_comment1 = view.findViewById(R.id.tv_comment1);
            tv_comment2 = view.findViewById(R.id.tv_comment2);
            ll_comment1 = view.findViewById(R.id.ll_comment1);
            ll_comment2 = view.findViewById(R.id.ll_comment2);
            tv_copy1 = view.findViewById(R.id.tv_copy1);
            tv_copy2 = view.findViewById(R.id.tv_copy2);
            tv_pay = view.findViewById(R.id.tv_pay);
            commission_value = view.findViewById(R.id.commission_value);
        }

    }

    /**
     * Stays null until setOnItemClickListener is called, and is checked on every bind.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Touch-down coordinates that ACTION_MOVE measures against.
     */
    private float startX, startY;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Callbacks get the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }
}
