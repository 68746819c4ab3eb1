/*
 * Shows one product's detail screen. getTbDetail runs on every resume, fetches the detail JSON and
 * fills title, prices, coupon and banner; for beans with getNonTb() false it also loads seller
 * data, an image page and recommendations. The raw response kept in result, plus three account
 * flags parsed from it, gate the coupon and share buttons, which check login, binding and
 * authorisation before calling openTb, openJd or openPdd. favourites holds 0 when the item is not
 * collected, otherwise the record id used for deletion. Banner pictures are saved through
 * getShareImg, a worker thread in downImage and mHandler.
 */
package com.torverix.yungougou.ui;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.lzy.okgo.OkGo;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.soft.valravel.toastplus.ToastPlus;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.RecommendGoodAdapter;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.bean.ShareBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.dialogs.DialogRelationAuth;
import com.torverix.yungougou.dialogs.LoadingProgress;
import com.torverix.yungougou.models.EventBusModel;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.GlideImageLoader;
import com.torverix.yungougou.utils.GlideUtil;
import com.torverix.yungougou.utils.MyScrollView;
import com.torverix.yungougou.utils.Router;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.CommomDialog;
import com.youth.banner.Banner;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************
 * 注释: 商品详情
 ******************************************/
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener, MyScrollView.OnScrollListener {
    /**
     * Bound once in inView; tv_discount shows the coupon face value and tv_coupon_price_up the
     * short coupon label, both filled from coupon_price after each detail load.
     */
    private TextView tv_sourcePrice, tv_share_small_money, tv_goods_title, tv_share_btn, tv_open_vip, tv_coupon_btn, tv_tuijian, tv_time, tv_income, tv_pay_money, tv_pay_price, tv_tb_title, tv_tb_comment1, tv_tb_comment2, tv_tb_comment3, tv_tb_comment1_num, tv_tb_comment2_num
            , tv_tb_comment3_num, tv_guess, tv_detail, tv_guess_tab, tv_baby, tv_price, tv_sale_num, tv_coupon_price_up, tv_remain_coupon, tv_discount;
    private ImageView iv_tb_icon, iv_tb_level, iv_collection;
    /**
     * ll_coupon is hidden when coupon_price is 0, and its visibility also gates the authorised
     * path of the ll_coupon click.
     */
    private LinearLayout ll_coupon, ll_tuijian, ll_image, ll_image_show, ll_fenge;
    /**
     * rl_top is the compact bar that onScroll shows only after 200 px of scrolling; rl_main_top
     * and rl_top each gate their own back icon in onClick.
     */
    private RelativeLayout rl_tb, rl_share, rl_pay, rl_top, rl_main_top;
    /**
     * Shared request helper; every GET and DELETE on this screen passes the activity itself as the
     * first argument.
     */
    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    private MyScrollView myScrollView;
    /**
     * Reused by onScroll to blend the status bar colour between transparent and white.
     */
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private Banner banner_top;
    /**
     * columnWidth is the side of the square shop icon, screen width divided by 12 (1080 px gives
     * 90); banner_index is the last page reported by pageChangeListener and is read by the
     * save-picture button.
     */
    private int columnWidth, banner_index;
    /**
     * Half the screen width after both side paddings; with a 12 px padding on a 1080 px screen it
     * is (1080 − 24) / 2 = 528.
     */
    private int columnWidth1;
    /**
     * Raw body of the last detail response whose code was OK; null until then, and every coupon or
     * share click does nothing while it is null.
     */
    private String result;
    /**
     * 0 means the item is not collected; after a successful add it holds the id returned by the
     * server, which deleteCollection puts into its URL and then resets to 0.
     */
    private int favourites;
    /**
     * shop_type and type from the detail data, read only when getNonTb() is false; Type picks the
     * platform icon and shopType splits type 1 into two icons, where 2 also reveals the extra shop
     * logo view.
     */
    private int shopType;
    private int Type;
    WebView mWebView;
    private TextView jump_into_shop;
    private ImageView TianMaoShopLogo_iv;
    //新增控件
    private ImageView shopHead;
    private TextView shop_name;
    /**
     * type stays a String because the click handlers compare it with "1", "2" and "3"; strId and
     * type build the detail URL and strId the seller URL. taokeurl is set from coupon_url right
     * before openTb reads it.
     */
    private String strId, type, title, pic_url, taokeurl, taokouling, mDetailresult;
    /**
     * Filled by the detail load; before that it is null, so the shop link built by jump_into_shop
     * carries no seller id.
     */
    String seller_id;
    /**
     * Banner image URLs, cleared and rebuilt on each detail load so repeated resumes do not add
     * duplicates; also handed to ShareBean and indexed by banner_index.
     */
    private ArrayList<String> arrayList;
    private Drawable drawable;
    /**
     * Boxed flags that stay null until the first successful detail load; the click handlers unbox
     * them, so they may only be read after result has been set.
     */
    Boolean mIsBindInviter, mIsBindPhone, mIsOauth;

    @Override
    protected int onGetResId() {
        return R.layout.activity_goods_detail;
    }

    @Override
    protected void onInit() {
        // Registered here and unregistered in onDestroy, so onReceived receives events only while
        // the screen exists.
        EventBus.getDefault().register(this);
        // Starts transparent, the same colour onScroll uses while the scroll offset is under 20
        // px.
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        //为了兼容旧的页面没有传递bean过来的
        mBean = (DetailBean) getIntent().getSerializableExtra("bean");
        // A bean already carries a numeric type; getType() + "" turns 2 into "2" so the string
        // checks in onClick work for both entry paths.
        if (mBean != null) {
            strId = mBean.getItemId();
            type = mBean.getType() + "";
            mFirstPic = mBean.getImg();
        } else {
            // The id and type extras must both be present, because Integer.parseInt below throws
            // on a null or non-numeric type.
            strId = getIntent().getStringExtra("id");
            type = getIntent().getStringExtra("type");
            // The rest of the screen reads mBean, so the old extras are put into one.
            mBean = new DetailBean();
            mBean.setItemId(strId);
            mBean.setType(Integer.parseInt(type));
            // Only type 1 keeps the full path; for example type "3" gives nonTb true, which makes
            // getTbDetail use its reduced branch and skips getTbSelling below.
            mBean.setNonTb(mBean.getType() != 1);
        }
        arrayList = new ArrayList<>();
        // Horizontal list of recommended items, filled later by getGoodsTab.
        mRecommendAdapter = new RecommendGoodAdapter(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mRecommendAdapter);
        // Tapping a recommendation opens a new instance of this screen for that item;
        // requireNonNull throws here if the item has no id.
        mRecommendAdapter.setOnClickListener(bean -> {
            DetailBean detailBean = new DetailBean();
            detailBean.setItemId(Objects.requireNonNull(bean.getItem_id()));
            detailBean.setType(bean.getType());
            detailBean.setImg(bean.getImg());
            startActivity(GoodsDetailActivity.newIntent(this, detailBean));

        });
        // Example: a 1080 px wide screen gives columnWidth 90, which inView uses for the shop icon
        // size and getTbSelling for its image load.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int padding = getResources().getDimensionPixelOffset(R.dimen.padding6);
        columnWidth = screenWidth / 12;
        columnWidth1 = (screenWidth - padding * 2) / 2;
        createDialog();
        NumTwo();
        // Views must be bound before any response handler runs, since getTbSelling below and
        // getTbDetail in onResume write straight into these fields.
        inView();
        //tb判断
        rl_tb.setVisibility(View.VISIBLE);
        // getTbSelling also runs after every successful detail load on this path, so the seller
        // block is refreshed on each resume as well.
        if (!mBean.getNonTb()) {
            //如果不是pdd jd 则去更新淘宝的数据
            getTbSelling();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceived(EventBusModel message) {
        if (message.getObj() == "state_auth" && message.getWhat() == 1) {
            // A reload through getTbDetail re-reads the three account flags that gate the coupon
            // and share buttons.
            getTbDetail();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBottomUIMenu();
        // A leftover auth dialog is closed on return, since getTbDetail below fetches fresh flags
        // and the next click builds a new dialog if authorisation is still missing.
        if (authDialog != null) {
            if (authDialog.isShowing()) {
                authDialog.dismiss();
            }
        }
        // Runs on every resume, including the first, so returning from login, binding or
        // authorisation screens refreshes result and the flags.
        getTbDetail();
    }

    /**
     * Binds views and click targets: the back icons, collection icon, ll_coupon, share and coupon
     * buttons and banner save button all go to onClick, while jump_into_shop and iv_collection_up
     * get their own lambdas.
     */
    public void inView() {

        tv_sale_num = findViewById(R.id.tv_sale_num);

        //左上角返回按钮
        findViewById(R.id.iv_main_back).setOnClickListener(this);
        //顶部栏返回按钮
        findViewById(R.id.iv_share).setOnClickListener(this);
        //收藏
        findViewById(R.id.iv_collection).setOnClickListener(this);
        findViewById(R.id.tv_save_banner).setOnClickListener(this);
        rl_tb = findViewById(R.id.rl_tb);
        iv_tb_icon = findViewById(R.id.iv_tb_icon);
        // The shop icon is a square of columnWidth per side, matching the size getTbSelling
        // requests for its rounded image.
        RelativeLayout.LayoutParams layoutParams_02 = new RelativeLayout.LayoutParams(columnWidth, columnWidth);
        iv_tb_icon.setLayoutParams(layoutParams_02);
        tv_sourcePrice = findViewById(R.id.tv_sourcePrice);
        tv_tb_title = findViewById(R.id.tv_tb_title);
        tv_guess_tab = findViewById(R.id.tv_guess_tab);
        tv_baby = findViewById(R.id.tv_baby);
        tv_guess = findViewById(R.id.tv_guess);
        tv_detail = findViewById(R.id.tv_detail);
        iv_tb_level = findViewById(R.id.iv_tb_level);
        tv_tb_comment1 = findViewById(R.id.tv_tb_comment1);
        tv_tb_comment2 = findViewById(R.id.tv_tb_comment2);
        tv_tb_comment3 = findViewById(R.id.tv_tb_comment3);
        tv_tb_comment1_num = findViewById(R.id.tv_tb_comment1_num);
        tv_tb_comment2_num = findViewById(R.id.tv_tb_comment2_num);
        tv_tb_comment3_num = findViewById(R.id.tv_tb_comment3_num);
        tv_pay_price = findViewById(R.id.tv_pay_price);
        tv_price = findViewById(R.id.tv_price);
        ll_coupon = findViewById(R.id.ll_coupon);
        ll_coupon.setOnClickListener(this);
        mWebView = findViewById(R.id.webView);
        banner_top = findViewById(R.id.banner_top);
        tv_goods_title = findViewById(R.id.tv_goods_title);
        tv_discount = findViewById(R.id.tv_coupon_price);
        tv_time = findViewById(R.id.tv_time);
        tv_tuijian = findViewById(R.id.tv_tuijian);
        tv_income = findViewById(R.id.tv_income);
        tv_share_btn = findViewById(R.id.tv_share_btn);
        tv_open_vip = findViewById(R.id.tv_open_vip);
        tv_share_btn.setOnClickListener(this);
        tv_coupon_btn = findViewById(R.id.tv_coupon_btn);
        tv_coupon_btn.setOnClickListener(this);
        rl_main_top = findViewById(R.id.rl_main_top);
        rl_top = findViewById(R.id.rl_top);
        myScrollView = findViewById(R.id.scr_home);
        myScrollView.setOnScrollListener(this);
        ll_tuijian = findViewById(R.id.ll_tuijian);
        rl_pay = findViewById(R.id.rl_pay);
        jump_into_shop = findViewById(R.id.jump_into_shop);
        tv_share_small_money = findViewById(R.id.tv_share_small_money);
        tv_pay_money = findViewById(R.id.tv_pay_money);
        tv_coupon_price_up = findViewById(R.id.tv_coupon_price_up);
        ll_fenge = findViewById(R.id.ll_fenge);
        shop_name = findViewById(R.id.shop_name);
        shopHead = findViewById(R.id.shopHead);
        TianMaoShopLogo_iv = findViewById(R.id.TianMaoShopLogo_iv);

        jump_into_shop.setOnClickListener(v -> {
            // The shop page URL is the yungougou.server system property, or a fixed default host,
            // plus seller_id; the web screen is titled with the shop name currently shown.
            String url = System.getProperty("yungougou.server", "https://shop.m.taobao.com") + "/shop/shop_index.htm?user_id=" + seller_id;
            startActivity(GoodsWebViewActivity.newIntent(getBaseContext(), url, shop_name.getText().toString()));
        });
        // Non-cancelable wait dialog shown by getShareImg and closed in that method's finally
        // block.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍等...");
        mProgressDialog.setCancelable(false);
        // Unlike the iv_collection icon, which removes the item at once, this icon asks for
        // confirmation before deleteCollection runs.
        findViewById(R.id.iv_collection_up).setOnClickListener(v -> {
            if (favourites == 0) {
                try {
                    goodsCollection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                new CommomDialog(this, R.style.ShowDialog, "确定取消收藏?", (dialog, confirm) -> {
                    if (confirm) {
                        dialog.dismiss();
                        deleteCollection();
                    }
                }).setTitle("提示").show();
            }
        });
    }

    /**
     * Requests the item detail with strId, type and the cached token, falling back to UrlBean's
     * token. On code OK it stores the body and fills the screen through one of two branches chosen
     * by getNonTb(); code 4001 offers similar items; any other code shows the server message.
     * Parsing errors end in the outer catch, leaving whatever was set before the failure.
     */
    private void getTbDetail() {
        String url = UrlBean.INSTANCE.getGOODS_DETAIL() + "/detail?itemid=" + strId + "&type=" + type + "&token=" + CacheData.getLoadCache(this).getString("token", UrlBean.INSTANCE.getTOKEN());
        httpRequestModel.onGetHttpOkGo(this, url, new RequestCallBack() {
            @Override
            @SuppressLint("JavascriptInterface")
            public void onSuccess(String responseText) {
                Log.e("111111111111111", UrlBean.INSTANCE.getGOODS_DETAIL() + "/detail?itemid=" + strId + "&type=" + type);
                Log.e("111111111", responseText);
                dimissDialog();
                // Emptied before parsing so each reload rebuilds the banner list from scratch
                // instead of appending to it.
                arrayList.clear();
                try {
                    JSONObject object = new JSONObject(responseText);
                    int code = object.getInt("code");
                    String message = object.optString("message");
                    if (code == Code.CODE_OK.getValue()) {
                        mDetailresult = responseText;
                        // data is parsed again from its string form, so it must be a JSON object
                        // for anything below to run.
                        JSONObject data = new JSONObject(object.getString("data"));
                        pic_url = data.optString("pic_url");
                        title = data.optString("title");

                        mIsBindInviter = data.optBoolean("isBindInviter");
                        mIsBindPhone = data.optBoolean("isBindPhone");
                        mIsOauth = data.optBoolean("isOauth");
                        // The raw body is kept in result once the flags are set; the click
                        // handlers parse it again for coupon, share and auth URLs.
                        result = responseText;
                        mAuthUrl = data.optString("oauthUrl");
                        //判断是不是其他平台的数据
                        if (mBean.getNonTb()) {
                            // Branch for getNonTb() true: the icon follows the bean's type, and
                            // any type outside 1 to 3 gets the tm icon.
                            Drawable dr = null;
                            if (mBean.getType() == 1) {
                                dr = getResources().getDrawable(R.drawable.tb_small_icon);
                            } else if (mBean.getType() == 2) {
                                dr = getResources().getDrawable(R.drawable.jd_small_icon);
                            } else if (mBean.getType() == 3) {
                                dr = getResources().getDrawable(R.drawable.pd_small_icon);
                            } else {
                                dr = getResources().getDrawable(R.drawable.tm_small_icon);
                            }
                            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                            // The seven characters of "[smile]" are covered by the icon span over
                            // range 0 to 7, so the title renders as icon, two spaces, title;
                            // changing the placeholder text needs a matching end index.
                            SpannableString spanString = new SpannableString("[smile]  " + title);
                            //用ImageSpan指定要替换的图片
                            ImageSpan span = null;
                            span = new ImageSpan(dr, ImageSpan.ALIGN_BASELINE);
                            //要让图片替代指定的文字就要用SpannableString.setSpan方法
                            spanString.setSpan(span, 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            tv_goods_title.setText(spanString);

                            //设置价格的逻辑可以封装
                            final_price = data.optString("final_price");
                            // Commas are stripped only from final_price, so "1,299.00" becomes
                            // "1299.00", while price keeps the raw final_price string for display
                            // and collection.
                            final_price = final_price.replace(",", "");
                            tv_pay_price.setText(final_price);
                            price = data.optString("final_price");
                            seller_id = data.optString("seller_id");
                            commission = data.optString("commission");
                            tv_price.setText("￥" + price);
                            // getInt throws when coupon_price is missing or not numeric, which
                            // jumps to the outer catch and leaves the rest of this branch unset.
                            coupon_price = data.getInt("coupon_price");
                            tv_discount.setText(coupon_price + "元优惠券");
                            tv_coupon_price_up.setText(coupon_price + "元券");
                            // With is_activity 2 only the short coupon label is hidden; ll_coupon
                            // still follows coupon_price below.
                            if(data.optInt("is_activity")==2){//活动
                                tv_coupon_price_up.setVisibility(View.GONE);
                            }
                            // A zero coupon hides ll_coupon, which also blocks its authorised
                            // click path, since that path acts only while ll_coupon is visible.
                            if (coupon_price == 0) {
                                ll_coupon.setVisibility(View.GONE);
                            } else {
                                ll_coupon.setVisibility(View.VISIBLE);
                            }

                            volume = data.optString("volume");
                            // item_id feeds the collection, share-picture and recommendation
                            // requests; getString throws if the field is absent.
                            item_id = data.getString("item_id");

                            //设置月销量
                            costPrice = data.getString("price");
                            tv_sale_num.setText(volume + "人购买");
                            tv_sourcePrice.setText("￥" + costPrice);
                            // setFlags replaces every paint flag with strike-through, so the
                            // original price is drawn crossed out.
                            tv_sourcePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            tv_pay_money.setText("¥" + commission);
                            tv_share_small_money.setText("¥" + commission);
                            tv_income.setText(String.format("预估佣金￥%s", commission));
                            String tmStart = data.optString("start_time");
                            String tmEnd = data.optString("end_time");
                            String couponStart = data.optString("coupon_start_time");
                            String couponEnd = data.optString("coupon_end_time");
                            // Empty campaign times fall back to the coupon window; for example an
                            // empty start_time with coupon_start_time A shows A as the start of
                            // the period.
                            tmStart = tmStart.isEmpty() ? couponStart : tmStart;
                            tmEnd = tmEnd.isEmpty() ? couponEnd : tmEnd;
                            tv_time.setText(String.format("使用期限:%s--%s", tmStart, tmEnd));

                            // This branch uses only the returned images, without mFirstPic, and
                            // starts the banner even when the list is empty.
                            JSONArray images_imagesArray = data.optJSONArray("images_images");
                            for (int i = 0; i < images_imagesArray.length(); i++) {
                                arrayList.add(images_imagesArray.optString(i));
                            }
                            // 设置Banner
                            try {
                                banner_top.setBannerStyle(0);
                                //设置图片加载器
                                banner_top.setImageLoader(new GlideImageLoader());
                                //设置图片网址或地址的集合
                                banner_top.setImages(arrayList);
                                //设置自动轮播
                                banner_top.isAutoPlay(true);
                                //记录当前显示的图片位置
                                banner_top.setOnPageChangeListener(pageChangeListener);
                                //设置轮播间隔时间
                                banner_top.setDelayTime(5000);
                                //banner设置方法全部调用完毕时最后调用
                                banner_top.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The seller, recommendation, divider, image and shop blocks are
                            // hidden here because nothing in this branch loads data for them.
                            findViewById(R.id.rl01).setVisibility(View.GONE);
                            findViewById(R.id.ll01).setVisibility(View.GONE);
                            findViewById(R.id.tv_guess_tab).setVisibility(View.GONE);
                            findViewById(R.id.ll_fenge).setVisibility(View.GONE);
                            findViewById(R.id.ll_image).setVisibility(View.GONE);
                            findViewById(R.id.jd_fengexian).setVisibility(View.GONE);
                            findViewById(R.id.jd_fengexian1).setVisibility(View.GONE);
                            findViewById(R.id.rl_tb).setVisibility(View.GONE);
                            findViewById(R.id.jd_fengexian2).setVisibility(View.GONE);

                        } else {
                            // Branch for getNonTb() false: the icon comes from the response's type
                            // and shop_type rather than from the bean.
                            shopType = data.optInt("shop_type");

                            Type = data.optInt("type");
                            Drawable dr = null;
                            if (Type == 1) {
                                if (shopType == 1) {
                                    dr = getResources().getDrawable(R.drawable.tb_small_icon);
                                } else if (shopType == 2) {  //tianmao店铺
                                    dr = getResources().getDrawable(R.drawable.tm_small_icon);
                                    TianMaoShopLogo_iv.setVisibility(View.VISIBLE);
                                }
                            } else if (Type == 2) {
                                dr = getResources().getDrawable(R.drawable.jd_small_icon);
                            } else if (Type == 3) {
                                dr = getResources().getDrawable(R.drawable.pd_small_icon);
                            }

                            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                            SpannableString spanString = new SpannableString("[smile]  " + title);
                            //用ImageSpan指定要替换的图片
                            ImageSpan span = null;
                            span = new ImageSpan(dr, ImageSpan.ALIGN_BASELINE);
                            //要让图片替代指定的文字就要用SpannableString.setSpan方法
                            spanString.setSpan(span, 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            tv_goods_title.setText(spanString);

                            //设置价格的逻辑可以封装
                            final_price = data.optString("final_price");
                            final_price = final_price.replace(",", "");
                            tv_pay_price.setText(final_price);
                            price = data.optString("final_price");
                            seller_id = data.optString("seller_id");
                            commission = data.optString("commission");
                            tv_price.setText("￥" + price);
                            coupon_price = data.getInt("coupon_price");
                            tv_discount.setText(coupon_price + "元优惠券");
                            tv_coupon_price_up.setText(coupon_price + "元券");
                            if (coupon_price == 0) {
                                ll_coupon.setVisibility(View.GONE);
                            } else {
                                ll_coupon.setVisibility(View.VISIBLE);
                            }

                            volume = data.optString("volume");
                            item_id = data.getString("item_id");

                            //设置月销量
                            costPrice = data.getString("price");
                            tv_sale_num.setText(volume + "人购买");
                            tv_sourcePrice.setText("￥" + costPrice);
                            tv_sourcePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            tv_pay_money.setText("¥" + commission);
                            tv_share_small_money.setText("¥" + commission);
                            // Loads the item's image page into the WebView; it follows the
                            // getString for item_id so the id is set before use.
                            getTbImage(item_id);

                            tv_income.setText(String.format("预估佣金￥%s", commission));
                            // The validity dates sit in their own try, so a missing start_time or
                            // end_time leaves tv_time unchanged without stopping the banner and
                            // the requests that follow.
                            try {
                                String tmStart = data.getString("start_time");
                                String tmEnd = data.getString("end_time");
                                tv_time.setText(String.format("使用期限:%s--%s", tmStart, tmEnd));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONArray images_imagesArray = data.optJSONArray("images_images");
                            // The caller's picture goes first: mFirstPic plus three returned
                            // images gives four banner pages, with index 0 being mFirstPic.
                            if (mFirstPic != null && !TextUtils.isEmpty(mFirstPic)) {
                                arrayList.add(mFirstPic);
                            }
                            for (int i = 0; i < images_imagesArray.length(); i++) {
                                arrayList.add(images_imagesArray.optString(i));
                            }
                            // 设置Banner
                            if (arrayList.size() > 0) {
                                try {
                                    banner_top.setBannerStyle(0);
                                    //设置图片加载器
                                    banner_top.setImageLoader(new GlideImageLoader());
                                    //设置图片网址或地址的集合
                                    banner_top.setImages(arrayList);
                                    //设置自动轮播
                                    banner_top.isAutoPlay(true);
                                    //记录当前显示的图片位置
                                    banner_top.setOnPageChangeListener(pageChangeListener);
                                    //设置轮播间隔时间
                                    banner_top.setDelayTime(5000);
                                    //banner设置方法全部调用完毕时最后调用
                                    banner_top.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Recommendations are keyed by item_id and seller data by strId, both
                            // started after the views above are filled.
                            getGoodsTab();
                            getTbSelling();//获取店铺信息
                        }

                    } else if (code == 4001) {
                        // 4001 means no coupon data for this item: cancel closes the screen, and
                        // confirm opens similar items for strId and then closes it.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(GoodsDetailActivity.this);
                        alertDialog.setTitle("提示")
                                .setMessage("该商品无优惠信息，是否查看同类商品?")
                                .setNegativeButton("取消", (dialog, which) -> {
                                    finish();
                                    dialog.dismiss();
                                })
                                .setPositiveButton("确定", (dialog, which) -> {
                                    startActivity(new Intent(GoodsDetailActivity.this, C_CNXHActivity.class).putExtra("item_id", strId));
                                    finish();
                                    dialog.dismiss();
                                })
                                .create()
                                .show();
                    } else {
                        // Other codes only show the server message; result keeps its earlier
                        // value, so a previous good response still drives the buttons.
                        ToastUtils.showShortToast(GoodsDetailActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // A network failure only closes the loading dialog; the screen keeps its previous
                // content.
                dimissDialog();
            }
        });
    }

    /**
     * Parsed from oauthUrl on every detail load; the auth dialogs read the URL from result again
     * rather than from this field.
     */
    String mAuthUrl;



    //关系认证相关
    DetailBean mBean;
    /**
     * Image from the caller's bean, placed first in the banner when getNonTb() is false.
     */
    String mFirstPic;
    /**
     * Recreated on each gated click while isOauth is false; onResume dismisses it if it is still
     * showing.
     */
    DialogRelationAuth authDialog;

    LoadingProgress mProgress;
    /**
     * Opens taokeurl through AlibcTrade with automatic open type and the client type and pid set
     * below; taokeurl must already hold coupon_url from the click handler. The progress dialog is
     * closed only in onFailure, where code −1 also shows a toast.
     */
    private void openTb() {
        mProgress = new LoadingProgress(getBaseContext());
        mProgress.showDialog("正在跳转手淘...");
        AlibcShowParams alibcShowParams = new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Auto);
        alibcShowParams.setClientType("taobao");
        alibcShowParams.setBackUrl("");
        //采用同意授权情况下传入淘客参数，即使用第一次传入后，后面传null也可以
        //如果是不同意授权，那就传入null，收益就给了对应的pid
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
        alibcTaokeParams.setPid("mm_YOUR_PID");
        Map<String, String> exParams = new HashMap<>();
        //调用手淘详情接口
        Log.e("11111111111taokeurl", taokeurl);
        // exParams is empty and the back URL blank; a successful open is only logged.
        AlibcTrade.openByUrl(this, "", taokeurl, null, new WebViewClient(), new WebChromeClient(), alibcShowParams, alibcTaokeParams, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                //打开商品详情页成功
                AlibcLogger.i("taokeurl", "open detail page success");

            }

            @Override
            public void onFailure(int code, String msg) {
                //打开目标页面失败
                AlibcLogger.e("MainActivity", "code=" + code + ", msg=" + msg);
                mProgress.dismissDialog();
                if (code == -1) {
                    Toast.makeText(GoodsDetailActivity.this, "唤端失败，失败模式为none", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Shows the Alibc login and opens the authorisation screen with authUrl only after a
     * successful login; a failure shows a toast with the code and message.
     */
    public void login(String authUrl) {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {

            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                startActivity(AuthStartActivity.newIntent(GoodsDetailActivity.this, authUrl));

            }

            @Override
            public void onFailure(int code, String msg) {
                //登录失败
                ToastUtils.showShortToast(getBaseContext(), "登录失败,错误码:" + code + "," + msg);
            }
        });
    }

    /**
     * Posts the item's current fields in insertion order with the cached token; the values are
     * whatever the last detail load stored. On code OK both collection icons switch to the pressed
     * image and favourites takes data.id; any other code shows the message and code.
     */
    private void goodsCollection() {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("title", title);
        params.put("pic_url", pic_url);
        params.put("item_id", item_id);
        params.put("volume", volume);
        params.put("price", price);
        params.put("coupon_price", coupon_price);
        params.put("final_price", final_price);
        params.put("type", type);
        params.put("token", CacheData.getLoadCache(GoodsDetailActivity.this).getString("token", UrlBean.INSTANCE.getTOKEN()));
        showDialog();
        HttpRequest.INSTANCE.BeginPost(UrlBean.INSTANCE.getCOLLECTION_TAB(), params, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String data) {
                dimissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    if (code == Code.CODE_OK.getValue()) {
                        ImageView iv_collection_up = findViewById(R.id.iv_collection_up);
                        ImageView iv_collection = findViewById(R.id.iv_collection);
                        iv_collection_up.setImageResource(R.mipmap.detail_collect_pressed);
                        iv_collection.setImageResource(R.mipmap.detail_collect_pressed);
                        //成功
                        JSONObject object = new JSONObject(jsonObject.getString("data"));
                        // Storing the id turns the next tap on either collection icon into a
                        // delete.
                        favourites = object.getInt("id");
                    } else {
                        ToastUtils.showShortToast(getBaseContext(), String.format("%s错误码:%s", message, code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(GoodsDetailActivity.this, "数据异常");
                }
            }

            @Override
            public void onFailed() {
                dimissDialog();
                ToastUtils.showShortToast(GoodsDetailActivity.this, "网络异常");
            }
        }, false);
    }

    /**
     * 删除收藏的接口
     */
    private void deleteCollection() {

        showDialog();
        // Both callers reach this only when favourites is non-zero; the record id goes into the
        // path and the cached token defaults to an empty string.
        httpRequestModel.onDeleteHttpOkGo(this, UrlBean.INSTANCE.getCOLLECTION_TAB() + "/" + favourites + "?token=" + CacheData.getLoadCache(GoodsDetailActivity.this).getString("token", ""), new RequestCallBack() {
            @Override
            public void onSuccess(String responseText) {
                dimissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    int code = jsonObject.getInt("code");
                    if (code == Code.CODE_OK.getValue()) {
                        // Back to 0 so the next tap adds the item again.
                        favourites = 0;
                        ImageView iv_collection_up = findViewById(R.id.iv_collection_up);
                        ImageView iv_collection = findViewById(R.id.iv_collection);
                        iv_collection_up.setImageResource(R.mipmap.detail_collect_normal);
                        iv_collection.setImageResource(R.mipmap.detail_collect_normal);
                    } else {
                        ToastUtils.showShortToast(GoodsDetailActivity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(GoodsDetailActivity.this, "数据异常");
                }
            }

            @Override
            public void onError(String error) {
                dimissDialog();
                ToastUtils.showShortToast(GoodsDetailActivity.this, "网络异常");
            }
        });
    }

    /**
     * Values from the last detail load; commission is also shown in both income labels and copied
     * into each ShareBean.
     */
    private String commission;
    private String costPrice;
    private String volume;
    private String final_price;
    private String price;
    private ImageSpan span;
    private SpannableString spanString;

    RecommendGoodAdapter mRecommendAdapter;
    RecyclerView mRecyclerView;
    ProgressDialog mProgressDialog;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String images) {
        mWebView.setWebViewClient(new MyWebViewClient());
        WebSettings web_set = mWebView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            web_set.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // 允许加载混合内容
        }
        web_set.setJavaScriptEnabled(true);  // 设置WebView是否支持使用JavaScript
        web_set.setUseWideViewPort(true);// 调整图片至适应webview的大小
        web_set.setBuiltInZoomControls(false); //关闭页面缩放功能
        web_set.setSupportZoom(false);// 不支持缩放
        web_set.setDisplayZoomControls(false); // 不显示内置的缩放控件
        web_set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); // 设置布局算法
        web_set.setLoadWithOverviewMode(true);
        mWebView.loadUrl(images);


    }

    /**
     * After each page load the WebView is measured with UNSPECIFIED width and height specs,
     * letting it report its full content size inside the scrolling parent.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
        }
    }

    private void getTbImage(String data) {
        // The item id fills the format placeholder in ITEM_IMAGES_DETAILS.
        initWebView(String.format(UrlBean.INSTANCE.getITEM_IMAGES_DETAILS(), data));
    }

    /**
     * Fetches seller data for strId, with the host taken from the yungougou.server property or a
     * default, and fills the shop icons, credit icon, shop name and three rating rows. Network
     * errors are ignored, and any parse failure stops the remaining rows through the catch.
     */
    private void getTbSelling() {
        httpRequestModel.onWechatGetHttpOkGo(GoodsDetailActivity.this, System.getProperty("yungougou.server", "https://acs.m.taobao.com") + "/h5/mtop.taobao.detail.getdetail/6.0/?data=%7B%22itemNumId%22%3A%22" + strId + "%22%7D", new RequestCallBack() {
            @Override
            public void onSuccess(String responseText) {
                try {
                    JSONObject object = new JSONObject(responseText);
                    JSONObject data = new JSONObject(object.getString("data"));
                    JSONObject seller = new JSONObject(data.getString("seller"));
                    //店铺logo
                    GlideUtil.setRoundJiaoGlide(GoodsDetailActivity.this, "http:" + seller.getString("shopIcon"), iv_tb_icon,
                            6, columnWidth, columnWidth);

                    if (seller.getString("shopIcon").contains("http")) {
                        GlideUtil.setGlide(GoodsDetailActivity.this, seller.getString("shopIcon"), shopHead);
                    } else {
                        GlideUtil.setGlide(GoodsDetailActivity.this, "http:" + seller.getString("shopIcon"), shopHead);
                    }


                    Glide.with(GoodsDetailActivity.this).asBitmap().load("http:" + seller.getString("creditLevelIcon")).fitCenter().placeholder(R.drawable.image_loading).error(R.drawable.image_loading).into(iv_tb_level);

                    tv_tb_title.setText(seller.getString("shopName"));
                    shop_name.setText(seller.getString("shopName"));

                    // Entries 0 to 2 of evaluates map to the three rating rows as title, then
                    // score and levelText joined by a tab; optJSONObject returns null past the
                    // end, so a short array stops at the first missing row.
                    JSONArray evaluates = new JSONArray(seller.getString("evaluates"));
                    tv_tb_comment1.setText(evaluates.optJSONObject(0).getString("title") + "\t");
                    tv_tb_comment1_num.setText(evaluates.optJSONObject(0).getString("score") + "\t" + evaluates.optJSONObject(0).getString("levelText"));
                    tv_tb_comment2.setText(evaluates.optJSONObject(1).getString("title") + "\t");
                    tv_tb_comment2_num.setText(evaluates.optJSONObject(1).getString("score") + "\t" + evaluates.optJSONObject(1).getString("levelText"));
                    tv_tb_comment3.setText(evaluates.optJSONObject(2).getString("title") + "\t");
                    tv_tb_comment3_num.setText(evaluates.optJSONObject(2).getString("score") + "\t" + evaluates.optJSONObject(2).getString("levelText"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the auth SDK's CallbackContext; super is not called.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancels OkGo requests tagged with this activity, shuts down the trade SDK, removes the
        // EventBus registration made in onInit and drops queued handler messages so save-picture
        // toasts no longer fire.
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        AlibcTradeSDK.destory();
        EventBus.getDefault().unregister(this);
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Entry point that carries item id, type, image and nonTb in one bean, so onInit skips the
     * separate id and type extras.
     */
    public static Intent newIntent(Context context, DetailBean bean) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("bean", bean);
        return intent;
    }

    public static void launch(Context context, DetailBean bean) {
        // Same as newIntent, but starts the screen at once from the given context.
        context.startActivity(newIntent(context, bean));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The checks run in this order: login, then inviter binding, then phone binding, then
            // authorisation. Each failed step routes to its own screen. Nothing happens until the
            // first successful detail response has been stored in result.
            case R.id.ll_coupon://优惠券点击
                if (result != null) {
                    if (CacheData.isLogin(this)) {//判断是否登录
                        if (mIsBindInviter) {//判断是否绑定上级
                            if (mIsBindPhone) {//判断是否绑定手机号
                                // With isOauth false a dialog offers two paths: cancel skips
                                // authorisation and opens the coupon anyway, confirm starts
                                // authorisation.
                                if (!mIsOauth) {//认证检查
                                    authDialog = new DialogRelationAuth(this);
                                    authDialog.setCancelable(false);
                                    //设置点击事件
                                    authDialog.setOnCancelClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //跳转优惠卷了
                                            try {
                                                // The coupon URL for type 1 and the coupon_link
                                                // object for types 2 and 3 come from the stored
                                                // detail, not a new request; any other type does
                                                // nothing.
                                                JSONObject object = new JSONObject(result);
                                                JSONObject data = object.optJSONObject("data");
                                                taokeurl = data.optString("coupon_url");
                                                if (type.equals("1")) {
                                                    openTb();
                                                } else if (type.equals("2")) {
                                                    String jd_url = data.optJSONObject("coupon_link").optString("url");
                                                    openJd(jd_url);
                                                } else if (type.equals("3")) {
                                                    String pdd_url = data.optJSONObject("coupon_link").optString("mobile_url");
                                                    openPdd(pdd_url);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            authDialog.dismiss();
                                        }
                                    });
                                    authDialog.setOnConfirmClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //跳转阿里授权
                                            String authUrl = "";
                                            try {
                                                JSONObject object = new JSONObject(result);
                                                JSONObject data = object.optJSONObject("data");
                                                authUrl = data.optString("oauthUrl");
                                                // A missing or empty session openId means the user
                                                // must log in first; login then opens
                                                // AuthStartActivity itself once it succeeds.
                                                Session session = AlibcLogin.getInstance().getSession();
                                                if (session.openId == null || session.openId.length() < 1) {
                                                    login(authUrl);
                                                } else {
                                                    try {
                                                        startActivity(AuthStartActivity.newIntent(getBaseContext(), authUrl));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    //设置对话框宽度和位置
                                    Window dw = authDialog.getWindow();
                                    WindowManager.LayoutParams lp = dw.getAttributes();
                                    lp.alpha = 1.0f;
                                    // Dialog width is nine tenths of the screen, multiplied before
                                    // dividing to keep integer precision: 1080 px gives 972.
                                    lp.width = 9 * getResources().getDisplayMetrics().widthPixels / 10; // 设置宽度
                                    dw.setGravity(Gravity.CENTER);
                                    dw.setAttributes(lp);
                                    authDialog.show();
                                } else {
                                    // Authorised path: acts only while ll_coupon is visible,
                                    // meaning coupon_price was non-zero, and still sends users
                                    // without a cached token to the login screen.
                                    if (ll_coupon.getVisibility() == View.VISIBLE) {
                                        String token = CacheData.getLoadCache(getBaseContext()).getString("token", "");
                                        if (TextUtils.isEmpty(token)) {
                                            startActivity(LoginActivity.newIntent(getBaseContext()));
                                        } else {
                                            try {
                                                JSONObject object = new JSONObject(result);
                                                int code = object.optInt("code");
                                                String message = object.optString("message");
                                                JSONObject data = object.optJSONObject("data");
                                                taokeurl = data.optString("coupon_url");
                                                if (type.equals("1")) {
                                                    openTb();
                                                } else if (type.equals("2")) {
                                                    String jd_url = data.optJSONObject("coupon_link").optString("url");
                                                    openJd(jd_url);
                                                } else if (type.equals("3")) {
                                                    String pdd_url = data.optJSONObject("coupon_link").optString("mobile_url");
                                                    openPdd(pdd_url);
                                                }
                                            } catch (Exception e) {
                                                // Parse errors are shown as a long toast carrying
                                                // the exception message.
                                                ToastUtils.showLongToast(getBaseContext(), e.getMessage());
                                            }
                                        }
                                    }
                                }
                            } else {
                                Router.INSTANCE.goBindPhone(getApplication());
                            }
                        } else {
                            Router.INSTANCE.goBindInvite(getApplication());
                        }
                    } else {//未登录就跳转登录
                        Router.INSTANCE.goLogin(this);
                    }
                }
                break;
            case R.id.iv_main_back:
                // Closes only while rl_main_top is visible; a tap while it is hidden is ignored.
                if (rl_main_top.getVisibility() == View.VISIBLE) {
                    finish();
                }
                break;
            case R.id.iv_share://顶部栏返回
                // Closes only while rl_top is visible, which onScroll allows once the scroll
                // offset reaches 200 px.
                if (rl_top.getVisibility() == View.VISIBLE) {
                    finish();
                }
                break;
            case R.id.tv_save_banner:
                // banner_index is the last page reported by pageChangeListener and is used as an
                // index into the same arrayList that feeds the banner, which is empty until a
                // detail has loaded.
                if (banner_index >= arrayList.size()) break;
                String picUrl = arrayList.get(banner_index);
                getShareImg(picUrl);
                break;
            case R.id.tv_share_btn:
                // Sharing checks phone binding before inviter binding, the reverse of the coupon
                // buttons, so a user missing both is sent to phone binding first.
                if (result != null) {
                    if (CacheData.isLogin(this)) {//判断是否登录
                        if (mIsBindPhone) {//判断是否绑定手机号
                            if (mIsBindInviter) {//判断是否绑定上级
                                if (!mIsOauth) {//认证检查
                                    authDialog = new DialogRelationAuth(this);
                                    authDialog.setCancelable(false);
                                    //设置点击事件
                                    authDialog.setOnCancelClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //直接分享
                                            try {
                                                JSONObject object = new JSONObject(result);
                                                JSONObject data = new JSONObject(object.getString("data"));
                                                ShareBean shareBean = new ShareBean();
                                                shareBean.setImages(arrayList);
                                                shareBean.setTitle(data.optString("title"));
                                                shareBean.setPrice(data.optString("price"));
                                                // getString throws when the detail has no share
                                                // object; only JSONException is caught, and the
                                                // dialog is still dismissed afterwards.
                                                JSONObject share = new JSONObject(data.getString("share"));
                                                shareBean.setUrl(data.optString("pic_url"));
                                                shareBean.setContent(share.optString("content"));
                                                shareBean.setComment(share.optString("comment"));
                                                shareBean.setFinalPrice(data.optString("final_price"));
                                                shareBean.setCouponAmount(data.optString("coupon_price"));
                                                shareBean.setItemId(data.optString("item_id"));
                                                shareBean.setType(type);
                                                shareBean.setTToken(taokouling);
                                                shareBean.setCommission(commission);
                                                GoodsSharedActivity.Companion.launch(getBaseContext(), shareBean);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            authDialog.dismiss();
                                        }
                                    });
                                    authDialog.setOnConfirmClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //跳转阿里授权
                                            String authUrl = "";
                                            try {
                                                JSONObject object = new JSONObject(result);
                                                JSONObject data = object.optJSONObject("data");
                                                authUrl = data.optString("oauthUrl");
                                                Session session = AlibcLogin.getInstance().getSession();
                                                if (session.openId == null || session.openId.length() < 1) {
                                                    login(authUrl);
                                                } else {
                                                    try {
                                                        startActivity(AuthStartActivity.newIntent(getBaseContext(), authUrl));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    //设置对话框宽度和位置
                                    Window dw = authDialog.getWindow();
                                    WindowManager.LayoutParams lp = dw.getAttributes();
                                    lp.alpha = 1.0f;
                                    lp.width = 9 * getResources().getDisplayMetrics().widthPixels / 10; // 设置宽度
                                    dw.setGravity(Gravity.CENTER);
                                    dw.setAttributes(lp);
                                    authDialog.show();
                                } else {
                                    String token = CacheData.getLoadCache(getBaseContext()).getString("token", "");
                                    if (TextUtils.isEmpty(token)) {
                                        startActivity(LoginActivity.newIntent(getBaseContext()));
                                    } else {
                                        // Authorised users get a fresh share payload from
                                        // GOODS_SHARE for the bean's item id and type, with the
                                        // token read through CacheData.getToken.
                                        Map<String, String> params = new HashMap<>();
                                        params.put("item_id", mBean.getItemId());
                                        params.put("type", mBean.getType() + "");
                                        params.put("token", CacheData.getToken(getBaseContext()));
                                        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getGOODS_SHARE(), params, new IReceivedListener<String>() {
                                            @Override
                                            public void onSucceed(String response) {
                                                try {
                                                    JSONObject object = new JSONObject(response);
                                                    int code = object.optInt("code");
                                                    String message = object.optString("message");
                                                    if (code == Code.CODE_OK.getValue()) {
                                                        //成功
                                                        JSONObject data = object.optJSONObject("data");
                                                        ShareBean shareBean = new ShareBean();
                                                        shareBean.setImages(arrayList);
                                                        shareBean.setTitle(data.optString("title"));
                                                        shareBean.setPrice(data.optString("price"));
                                                        JSONObject share = new JSONObject(data.getString("share"));
                                                        shareBean.setUrl(data.optString("pic_url"));
                                                        shareBean.setContent(share.optString("content"));
                                                        shareBean.setComment(share.optString("comment"));
                                                        shareBean.setFinalPrice(data.optString("final_price"));
                                                        shareBean.setCouponAmount(data.optString("coupon_price"));
                                                        shareBean.setItemId(data.optString("item_id"));
                                                        shareBean.setType(type);
                                                        shareBean.setTToken(taokouling);
                                                        shareBean.setCommission(commission);
                                                        GoodsSharedActivity.Companion.launch(getBaseContext(), shareBean);
                                                    } else {
                                                        // A non-OK code shows the server message centred on
                                                        // screen; a network failure does nothing at all.
                                                        ToastPlus.Companion.show(getApplicationContext(), message, Gravity.CENTER, false);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // This path is reached without building a dialog, so
                                                // authDialog may be null or a dialog from an earlier
                                                // click.
                                                if (authDialog != null) {
                                                    authDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onFailed() {

                                            }
                                        });


                                    }
                                }
                            } else {
                                Router.INSTANCE.goBindInvite(getApplication());
                            }
                        } else {
                            Router.INSTANCE.goBindPhone(getApplication());
                        }
                    } else {//未登录就跳转登录
                        Router.INSTANCE.goLogin(this);
                    }
                }
                break;
            case R.id.tv_coupon_btn:
                // Same gating and dispatch as ll_coupon, except the authorised path does not
                // require ll_coupon to be visible, so it also runs for items with a zero coupon.
                if (result != null) {
                    if (CacheData.isLogin(this)) {//判断是否登录
                        if (mIsBindInviter) {//判断是否绑定上级
                            if (mIsBindPhone) {//判断是否绑定手机号
                                if (!mIsOauth) {//认证检查
                                    authDialog = new DialogRelationAuth(this);
                                    authDialog.setCancelable(false);
                                    //设置点击事件
                                    authDialog.setOnCancelClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //跳转优惠卷了
                                            try {
                                                JSONObject object = new JSONObject(result);
                                                JSONObject data = object.optJSONObject("data");
                                                taokeurl = data.optString("coupon_url");
                                                if (type.equals("1")) {
                                                    openTb();
                                                } else if (type.equals("2")) {
                                                    String jd_url = data.optJSONObject("coupon_link").optString("url");
                                                    openJd(jd_url);
                                                } else if (type.equals("3")) {
                                                    String pdd_url = data.optJSONObject("coupon_link").optString("mobile_url");
                                                    openPdd(pdd_url);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            authDialog.dismiss();
                                        }
                                    });
                                    authDialog.setOnConfirmClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //跳转阿里授权
                                            String authUrl = "";
                                            try {
                                                JSONObject object = new JSONObject(result);
                                                JSONObject data = object.optJSONObject("data");
                                                authUrl = data.optString("oauthUrl");
                                                Session session = AlibcLogin.getInstance().getSession();
                                                if (session.openId == null || session.openId.length() < 1) {
                                                    login(authUrl);
                                                } else {
                                                    try {
                                                        startActivity(AuthStartActivity.newIntent(getBaseContext(), authUrl));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    //设置对话框宽度和位置
                                    Window dw = authDialog.getWindow();
                                    WindowManager.LayoutParams lp = dw.getAttributes();
                                    lp.alpha = 1.0f;
                                    lp.width = 9 * getResources().getDisplayMetrics().widthPixels / 10; // 设置宽度
                                    dw.setGravity(Gravity.CENTER);
                                    dw.setAttributes(lp);
                                    authDialog.show();
                                } else {
                                    String token = CacheData.getLoadCache(getBaseContext()).getString("token", "");
                                    if (TextUtils.isEmpty(token)) {
                                        startActivity(LoginActivity.newIntent(getBaseContext()));
                                    } else {
                                        try {
                                            JSONObject object = new JSONObject(result);
                                            JSONObject data = object.optJSONObject("data");
                                            taokeurl = data.optString("coupon_url");
                                            if (type.equals("1")) {
                                                openTb();
                                            } else if (type.equals("2")) {
                                                String jd_url = data.optJSONObject("coupon_link").optString("url");
                                                openJd(jd_url);
                                            } else if (type.equals("3")) {
                                                String pdd_url = data.optJSONObject("coupon_link").optString("mobile_url");
                                                openPdd(pdd_url);
                                            }
                                        } catch (Exception e) {
                                            ToastUtils.showLongToast(getBaseContext(), e.getMessage());
                                        }
                                    }
                                }
                            } else {
                                Router.INSTANCE.goBindPhone(getApplication());
                            }
                        } else {
                            Router.INSTANCE.goBindInvite(getApplication());
                        }
                    } else {//未登录就跳转登录
                        Router.INSTANCE.goLogin(this);
                    }
                }
                break;
            case R.id.iv_collection:
                // Toggle without confirmation: 0 adds the item, any other value deletes it
                // immediately.
                if (favourites == 0) {
                    try {
                        goodsCollection();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    deleteCollection();
                }
                break;

        }
    }

    /**
     * Opens jd_url through the Kepler web view service only when the package checked below is
     * installed; otherwise a centred toast asks the user to install the app. Parameter-size errors
     * from Kepler are only logged.
     */
    private void openJd(String jd_url) {
        boolean hasJd = CacheData.checkHasInstalledApp(getApplicationContext(), "com.jingdong.app.mall");//检测是否安装京东APP
        if (hasJd) {
            try {
                /**
                 * 打开H5页面
                 */
                KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
                KeplerApiManager.getWebViewService().openJDUrlWebViewPage(jd_url, keplerAttachParameter);
            } catch (KeplerBufferOverflowException e) {
                // 此异常通常由于传递参数过大引起，请仔细检查传递参数
                e.printStackTrace();
            }
        } else {
            ToastPlus.Companion.show(getApplicationContext(), "检测到您的手机没有安装京东,请先安装!", Gravity.CENTER, false);
        }
    }

    /**
     * With the app installed, the text after the last "/" of url is appended to the app's custom
     * scheme and opened as a view intent: a url ending in "/123" opens it with "123", and a url
     * without "/" is passed whole. Without the app, url opens in GoodsWebViewActivity.
     */
    private void openPdd(String url) {
        boolean hasPdd = CacheData.checkHasInstalledApp(this, "com.xunmeng.pinduoduo");//检测是否安装拼多多APP
        if (hasPdd) {
            String scheme_prefix = "pinduoduo://com.xunmeng.pinduoduo/";
            int lastSlashIndex = url.lastIndexOf("/");
            String goodsId = url.substring(lastSlashIndex + 1);
            String openUrl = String.format("%s%s", scheme_prefix, goodsId);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(openUrl));
            startActivity(intent);
        } else {
            //用h5打开
            Intent in = GoodsWebViewActivity.newIntent(getApplicationContext(), url, "拼多多");
            startActivity(in);
        }
    }

    @Override
    public void onScroll(int scrollY) {
        Log.d("scroll", scrollY + "");
        // Maps the scroll offset onto 0..1 over the first 200 px: scrollY 50 gives 0.25, 400 is
        // clamped to 1 and negative offsets to 0.
        float percent = (float) scrollY / 200;
        if (percent > 1) {
            percent = 1;
        }
        if (percent < 0) {
            percent = 0;
        }
        // The compact top bar appears only at full progress, that is once scrollY is 200 or more.
        if (percent == 1) {
            rl_top.setVisibility(View.VISIBLE);
        } else {
            rl_top.setVisibility(View.GONE);
        }
        int transperent = ContextCompat.getColor(this, R.color.transparent);
        int white = ContextCompat.getColor(this, R.color.color_white);
        Integer statusBarColor = (Integer) argbEvaluator.evaluate(percent, transperent, white);
        // Below 0.1 (under 20 px) the status bar is forced fully transparent; above that it takes
        // the blended colour, so 0.5 gives a half-way mix of transparent and white.
        if (percent < 0.1f) {
            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
        } else {
            StatusBarCompat.setStatusBarColor(this, statusBarColor);
        }
    }

    /**
     * Only onPageSelected matters: it records the selected index for the save-picture button.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            banner_index = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Created while the activity is constructed, so it uses the main thread's looper; downImage
     * posts 1001 on success and −1 on failure from its worker thread, and returning false lets the
     * default handleMessage run too.
     */
    private Handler mHandler = new Handler(msg -> {
        switch (msg.what) {
            case 1001://下载图片到本地成功
                dimissDialog();
                ToastUtils.showShortToast(GoodsDetailActivity.this, "图片已保存到相册");
                break;
            case -1:
                dimissDialog();
                ToastUtils.showShortToast(GoodsDetailActivity.this, "保存图片失败");
                break;
        }
        return false;
    });



    /**
     * 下载图片并保存到相册
     */
    private void downImage(String itemUrl) {
        // Glide's blocking get() must not run on the main thread, hence the worker thread;
        // Integer.MIN_VALUE for both sizes asks Glide for the original size.
        new Thread(() -> {
            try {
                File f = Glide.with(GoodsDetailActivity.this).load(itemUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                if (f != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the header is decoded to learn the MIME type; dropping the first six
                    // characters removes "image/", so "image/png" gives "png" as the file
                    // extension, and an unknown type uses a fixed text instead.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                    String mimeType = options.outMimeType;
                    if (TextUtils.isEmpty(mimeType)) {
                        mimeType = "未能识别的图片";
                    } else {
                        mimeType = mimeType.substring(6, mimeType.length());
                    }

                    //保存到相册
                    MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), System.currentTimeMillis() + "." + mimeType, null);
                    Uri uri = Uri.fromFile(f);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    Message message = new Message();
                    message.what = 1001;
                    mHandler.sendMessage(message);
                }
            } catch (InterruptedException e1) {
                // Each caught failure posts −1 so the main thread closes the dialog and shows the
                // failure toast.
                e1.printStackTrace();
                Message message = new Message();
                message.what = -1;
                mHandler.sendMessage(message);
            } catch (ExecutionException e2) {
                e2.printStackTrace();
                Message message = new Message();
                message.what = -1;
                mHandler.sendMessage(message);
            } catch (FileNotFoundException e3) {
                e3.printStackTrace();
                Message message = new Message();
                message.what = -1;
                mHandler.sendMessage(message);
            }

        }).start();
    }

    /**
     * Asks GOODS_SHARE for a share picture built from picUrl, item_id and type, then downloads the
     * returned pic_url with downImage. mProgressDialog closes in finally as soon as the response
     * is handled, before the download ends; the result is reported later by mHandler toasts.
     */
    private void getShareImg(String picUrl) {
        mProgressDialog.show();

        httpRequestModel.onGetHttpOkGo(this, UrlBean.INSTANCE.getGOODS_SHARE() + "?pic_url=" + picUrl + "&item_id=" + item_id + "&type=" + type + "&token=" + CacheData.getLoadCache(GoodsDetailActivity.this).getString("token", ""), new RequestCallBack() {
            @Override
            public void onSuccess(String responseText) {
                Log.d("ShareImage", responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    int code = jsonObject.getInt("code");
                    if (code == Code.CODE_OK.getValue()) {
                        //得出图片的路径，开始下载
                        JSONObject data = jsonObject.optJSONObject("data");
                        downImage(data.optString("pic_url"));
                    } else {
                        dimissDialog();
                        ToastUtils.showShortToast(GoodsDetailActivity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    dimissDialog();
                    e.printStackTrace();
                }finally {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onError(String error) {
                dimissDialog();
            }
        });
    }

    /**
     * 0 until a detail load sets it; goodsCollection sends it as a number and getTbDetail uses it
     * to show or hide ll_coupon.
     */
    private int coupon_price = 0;
    /**
     * Empty until a detail load; getGoodsTab, getShareImg and goodsCollection all put it into
     * their requests.
     */
    private String item_id = "";
    /**
     * 更多推荐商品
     */
    private void getGoodsTab() {
        // Recommendations are keyed by item_id, so this runs only after the detail load has set
        // it.
        String url = UrlBean.INSTANCE.getHOME_GUESS() + "?token=" + CacheData.getLoadCache(GoodsDetailActivity.this).getString("token", "")
                + "&itemid=" + item_id;
        httpRequestModel.onGetHttpOkGo(this, url, new RequestCallBack() {
            @Override
            public void onSuccess(String responseText) {
                try {
                    JSONObject mainObject = new JSONObject(responseText);
                    int code = mainObject.getInt("code");
                    if (code == Code.CODE_OK.getValue()) {
                        JSONArray jsonArray = new JSONArray(mainObject.getString("data"));
                        // The adapter is cleared before rebuilding, so each resume replaces the
                        // list instead of appending to it.
                        mRecommendAdapter.clear();
                        List<GoodsBean> goodsBeanList = new LinkedList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            GoodsBean goodsBean = new GoodsBean();

                            goodsBean.setTitle(object.getString("title"));
                            goodsBean.setImg(object.getString("pic_url"));
                            goodsBean.setItem_id(object.getString("item_id"));
                            goodsBean.setCoupon("¥" + object.optInt("coupon_price"));
                            goodsBean.setPerson_num("月销" + object.getString("volume"));
                            // An empty final_price shows "0", otherwise both prices pass through
                            // CacheData.deleteZeor; finalCommission is formatted with
                            // decimalFormat, or shown as "0.0" when empty.
                            goodsBean.setSelling_price(EmptyUtils.isEmpty(object.optString("final_price")) ? "0" : CacheData.deleteZeor(object.getString("final_price")));
                            goodsBean.setType(object.optInt("type"));
                            goodsBean.setPrice(CacheData.deleteZeor(object.getString("price")));
                            goodsBean.setShop_type(object.optInt("shop_type"));//tm新增
                            goodsBean.setOther_price(EmptyUtils.isEmpty(object.optString("finalCommission")) ? "0.0" : decimalFormat.format(object.optDouble("finalCommission")));
                            goodsBean.setFinalCommission(object.optString("finalCommission"));
                            goodsBean.setCommission_rate(object.optString("commission_rate"));
                            goodsBeanList.add(goodsBean);
                        }
                        mRecommendAdapter.addAll(goodsBeanList);
                    } else {
                        // A non-OK code shows the server message and leaves the adapter as it was
                        // before this response.
                        ToastUtils.showShortToast(GoodsDetailActivity.this, mainObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(GoodsDetailActivity.this, "数据异常");
                }
            }

            @Override
            public void onError(String error) {
                // Network errors only show a toast; the list keeps its previous content.
                ToastUtils.showShortToast(GoodsDetailActivity.this, "网络异常");
            }
        });
    }
}
