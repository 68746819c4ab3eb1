/*
 * Builds a shopping home screen from two sources: a home model that pushes configurable content
 * back through the view-callback methods, and a coupon goods list fetched directly over HTTP. When
 * the view is created, inView binds views, adapters, refresh and load-more handlers. Then the
 * model is asked for the home content and the first coupon page is requested. The model fills the
 * banner, the paged icon grid, a stack of themed promotion sections and a second goods list. The
 * first-load, refresh and load-more coupon requests all fill mHotSaleAdapter and share the page
 * and total_page counters. Scroll progress and section completion are posted on EventBus, and an
 * "updata_user" event reloads the coupon list.
 */
package com.torverix.yungougou.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.valravel.soft.gridviewpager.GridViewPager;
import com.valravel.soft.gridviewpager.Model;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.transformers.Transformer;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.DiyGoodsAdapter;
import com.torverix.yungougou.adapter.GoodsItemAdapter;
import com.torverix.yungougou.adapter.GrabItTabAdapter;
import com.torverix.yungougou.adapter.ImageListAdapter;
import com.torverix.yungougou.adapter.ImageListAdapter2;
import com.torverix.yungougou.adapter.PickBabyAdapter;
import com.torverix.yungougou.adapter.RecyclerHorizGrabAdapter;
import com.torverix.yungougou.adapter.SellwellGooodsAdapter;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.DiyBannerBean;
import com.torverix.yungougou.bean.DiyBannerDataBean;
import com.torverix.yungougou.bean.DiyEntranceBean;
import com.torverix.yungougou.bean.DiyEntranceDataBean;
import com.torverix.yungougou.bean.DiyGoodsItem;
import com.torverix.yungougou.bean.EventBusBean;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.bean.UpDataEventBus;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.models.ChildHomeModel;
import com.torverix.yungougou.models.EventBusModel;
import com.torverix.yungougou.models.interfaces.IChildHomeModel;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.ui.TKApplication;
import com.torverix.yungougou.ui.interfaces.IChildHomeView;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.MyScrollView;
import com.torverix.yungougou.utils.RouterController;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.SkeletonView;
import com.youth.banner.Banner;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the scroll listener that MyScrollView calls and as the view that ChildHomeModel
 * calls back into; the model receives this instance in a field initializer.
 */
public class FragmentChildHome extends Fragment implements MyScrollView.OnScrollListener ,IChildHomeView {
    private View mView;
    private DiyGoodsAdapter adapter;
    private PickBabyAdapter pickBabyAdapter;
    private ImageListAdapter imageListAdapter;
    private ImageListAdapter2 imageListAdapter2;
    private DiyGoodsAdapter diyGoodsAdapter3;
    private GoodsItemAdapter goodsTabAdapter;
    /**
     * Shared HTTP helper used by the three coupon-list requests below.
     */
    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    private Banner banner;

    /**
     * Vertical list of coupon goods, bound to mHotSaleAdapter in inView and bound again in
     * onResume.
     */
    RecyclerView mRlvHotSales;

    /**
     * getCouponTab and updateCouponTab clear this adapter and refill it; moreCouponTab appends to
     * it.
     */
    private SellwellGooodsAdapter mHotSaleAdapter;

    /**
     * Fragment.getContext and getActivity return null while the fragment is detached, so model
     * callbacks made then receive null.
     */
    @Override
    public Context onGetContext() {
        return getContext();
    }

    @Override
    public Activity onGetActivity(){
        return getActivity();
    }


    @Override
    public void onInitBanner(DiyBannerBean banner) {
        // Kept in a field because the click and image-loader lambdas look entries up by position
        // when they run, which is after this method has returned.
        this.mDiyBannerData = banner;
        Log.d("loading_state","onInitBanner");
        /**
         * Xbanner
         */
        mBanner.setPageTransformer(Transformer.Default);
        mBanner.setOnItemClickListener((banner1, model, view, position) -> {
            try {
                // The cached token is appended as a query parameter. Any exception from a missing
                // entry or null data is caught and printed, so a bad entry only skips navigation.
                String url= mDiyBannerData.getData().get(position).getUrl()+"?token="+CacheData.getToken(getContext());
                RouterController.INSTANCE.go(Objects.requireNonNull(getActivity()), url,"无标题");
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        mBanner.loadImage((xBanner, model, view, position) -> {
            try {
                DiyBannerDataBean bean = mDiyBannerData.getData().get(position);
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view;
                // On API 23 and above the image goes through the Fresco view's own URI loader;
                // below that, Glide loads into the same view.
                if (Build.VERSION.SDK_INT >= 23) {
                    simpleDraweeView.setImageURI(Uri.parse(bean.getImageUrl()));
                } else {
                    Glide.with(this).load(bean.getImageUrl())
                            .into(simpleDraweeView);
                }
            }catch (Exception e){

                e.printStackTrace();
            }

        });
        // Auto-play is on only when there are at least two entries. A null data list throws here,
        // and this line is outside any try block.
        mBanner.setAutoPlayAble(Objects.requireNonNull(mDiyBannerData.getData()).size()>1);
        mBanner.setIsClipChildrenMode(true);
        // Passes the parameter's list, which is the same object stored in mDiyBannerData, so the
        // callbacks and the banner index the same entries.
        mBanner.setBannerData(R.layout.layout_fresco_imageview, banner.getData());
    }

    @Override
    public void onInitGridNine(DiyEntranceBean diyEntranceBean) {
        // A null bean or null data leaves the grid as it was; only the log line below runs.
        if (diyEntranceBean != null && diyEntranceBean.getData() != null) {
            mGridView.setImageLoader((context, path, imageView) -> {

                RequestOptions options = RequestOptions.circleCropTransform();

                // Glide is given the application context, so these loads follow the application
                // lifecycle instead of the fragment's.
                Glide.with(TKApplication.getContext()).load(path).apply(options).into(imageView);
            });
            // Cleared first so that a repeated callback rebuilds the grid instead of appending
            // duplicate icons.
            models.clear();
            mGridView.setGridItemClickListener((view, model) -> {
                Log.e("url", model.obj.toString());
                Log.e("dddd", "ddddddddddd");
                // model.obj holds the entry URL that setObj stored while the models were built
                // below; the entry name is passed as the page title.
                RouterController.INSTANCE.goGoodsWebView(getContext(), model.obj.toString(), model.name);
            });
            // The page size is set before init receives the models.
            mGridView.setPageSize(8);
            for (DiyEntranceDataBean bean: diyEntranceBean.getData()) {
                Model model = new Model(bean.getName(), bean.getDesc(), bean.getImageUrl());
                model.setObj(bean.getUrl());
                models.add(model);
            }
            mGridView.init(models);
        }
        Log.d("loading_state","onInitGridNine");
    }

    @Override
    public void onInitPromotionTopic(List<DiyGoodsItem> goodsItems) {
        // Each section is inserted into the container bound in inView.
        LinearLayout first_part_container = mDiyContainer;

        // An exception in any section stops the loop, so later sections are not added, but the
        // finally block still runs.
        try {
            // Two things choose the layout: theme (1 to 4) and whether type contains "special".
            // Special items give a horizontal goods strip for themes 1 to 3 and a vertical list
            // for theme 4. Other items give a 2-column image grid, a 4-column grid, one large
            // image or four fixed images.
            if (goodsItems != null && goodsItems.size() > 0) {
                for (int i = 0; i < goodsItems.size(); i ++) {
                    DiyGoodsItem item = goodsItems.get(i);
                    View inflatedView = null;
                    if (item.getTheme() == 1) {
                        if (Objects.requireNonNull(item.getType()).contains("special")) {
                            inflatedView = InflateView(getContext(), R.layout.home_diy_class_first_part_common);
                            TextView title_tv = inflatedView.findViewById(R.id.title_tv);
                            RecyclerView recyclerView = inflatedView.findViewById(R.id.recyclerview);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
                            title_tv.setText(item.getTitle());
                            // The adapter field is overwritten for each such section. Each
                            // RecyclerView keeps the instance it was given, and the field ends up
                            // pointing at the last one created.
                            adapter = new DiyGoodsAdapter(getContext(), "coupon");
                            adapter.setOnClickListener(bean -> {
                                DetailBean bean1 = new DetailBean();
                                bean1.setItemId(bean.getItem_id());
                                bean1.setImg(bean.getImg());
                                bean1.setType(bean.getType());
                                startActivity(GoodsDetailActivity.newIntent(getActivity(),bean1));
                            });

                            // The "more" area opens the first data entry's URL, titled with the
                            // section title; without data it gets no click handler.
                            if (item.getData() != null && item.getData().size() > 0) {
                                ConstraintLayout layout = inflatedView.findViewById(R.id.cl_more);
                                layout.setTag(item.getData().get(0));
                                layout.setOnClickListener(v -> {
                                    DiyBannerDataBean bean = (DiyBannerDataBean) v.getTag();
                                    RouterController.INSTANCE.go(TKApplication.getContext(), Objects.requireNonNull(bean.getUrl()), Objects.requireNonNull(item.getTitle()));
                                });
                            }
                            adapter.addAll(item.getList());
                            recyclerView.setAdapter(adapter);
                            // Nested scrolling is turned off so that the strip's vertical drag
                            // moves the outer scroll view instead of being taken by the list.
                            recyclerView.setNestedScrollingEnabled(false);

                        } else {
                            inflatedView = InflateView(getContext(), R.layout.home_diy_class_first_part_two);
                            RecyclerView recyclerView = inflatedView.findViewById(R.id.recyclerview);
                            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
                            imageListAdapter = new ImageListAdapter(getContext());
                            imageListAdapter.setOnClickListener(this::jump);
                            recyclerView.setAdapter(imageListAdapter);
                            recyclerView.setNestedScrollingEnabled(false);
                            imageListAdapter.addAll(item.getData());

                        }
                    }

                    else if (item.getTheme() == 2) {
                        if (Objects.requireNonNull(item.getType()).contains("special")) {
                            inflatedView = InflateView(getContext(), R.layout.home_diy_class_first_part_common);
                            TextView title_tv = inflatedView.findViewById(R.id.title_tv);
                            RecyclerView recyclerView = inflatedView.findViewById(R.id.recyclerview);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
                            title_tv.setText(item.getTitle());
                            // Themes 2 and 3 share this field and the "volume" display mode, while
                            // theme 1 uses "coupon".
                            diyGoodsAdapter3 = new DiyGoodsAdapter(getContext(), "volume");
                            diyGoodsAdapter3.setOnClickListener(bean -> {
                                DetailBean bean1 = new DetailBean();
                                bean1.setItemId(bean.getItem_id());
                                bean1.setImg(bean.getImg());
                                bean1.setType(bean.getType());
                                startActivity(GoodsDetailActivity.newIntent(getActivity(),bean1));
                            });
                            if (item.getData() != null && item.getData().size() > 0) {
                                ConstraintLayout layout = inflatedView.findViewById(R.id.cl_more);
                                layout.setTag(item.getData().get(0));
                                layout.setOnClickListener(v -> {
                                    DiyBannerDataBean bean = (DiyBannerDataBean) v.getTag();
                                    RouterController.INSTANCE.go(TKApplication.getContext(), Objects.requireNonNull(bean.getUrl()), Objects.requireNonNull(item.getTitle()));
                                });
                            }
                            diyGoodsAdapter3.addAll(item.getList());
                            recyclerView.setAdapter(diyGoodsAdapter3);
                            recyclerView.setNestedScrollingEnabled(false);

                        } else {
                            inflatedView = InflateView(getContext(), R.layout.home_diy_class_first_part_two);
                            RecyclerView recyclerView = inflatedView.findViewById(R.id.recyclerview);
                            // Same layout as the theme 1 grid, but with four columns instead of
                            // two.
                            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
                            imageListAdapter2 = new ImageListAdapter2(getContext());
                            imageListAdapter2.setOnClickListener(this::jump);
                            recyclerView.setAdapter(imageListAdapter2);
                            recyclerView.setNestedScrollingEnabled(false);
                            imageListAdapter2.addAll(item.getData());

                        }
                    }

                    else if (item.getTheme() == 3) {
                        if (Objects.requireNonNull(item.getType()).contains("special")) {
                            inflatedView = InflateView(getContext(), R.layout.home_diy_class_first_part_common);
                            TextView title_tv = inflatedView.findViewById(R.id.title_tv);
                            RecyclerView recyclerView = inflatedView.findViewById(R.id.recyclerview);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
                            title_tv.setText(item.getTitle());
                            diyGoodsAdapter3 = new DiyGoodsAdapter(getContext(), "volume");
                            diyGoodsAdapter3.setOnClickListener(bean -> {
                                DetailBean bean1 = new DetailBean();
                                bean1.setItemId(bean.getItem_id());
                                bean1.setImg(bean.getImg());
                                bean1.setType(bean.getType());
                                startActivity(GoodsDetailActivity.newIntent(getActivity(),bean1));
                            });
                            if (item.getData() != null && item.getData().size() > 0) {
                                ConstraintLayout layout = inflatedView.findViewById(R.id.cl_more);
                                layout.setTag(item.getData().get(0));
                                layout.setOnClickListener(v -> {
                                    DiyBannerDataBean bean = (DiyBannerDataBean) v.getTag();
                                    RouterController.INSTANCE.go(TKApplication.getContext(), Objects.requireNonNull(bean.getUrl()), Objects.requireNonNull(item.getTitle()));
                                });
                            }
                            diyGoodsAdapter3.addAll(item.getList());
                            recyclerView.setAdapter(diyGoodsAdapter3);
                            recyclerView.setNestedScrollingEnabled(false);

                        } else {
                            inflatedView = InflateView(getContext(), R.layout.home_diy_class_first_part_three);

                            ImageView imageView = inflatedView.findViewById(R.id.imageView);
                            // The first data entry's image is loaded as a bitmap. Its click
                            // handler is attached only once the bitmap arrives, so the image is
                            // not clickable until the load succeeds. Empty data throws here and is
                            // caught by the outer catch.
                            Glide.with(Objects.requireNonNull(getContext())).asBitmap().load(item.getData().get(0).getImageUrl()).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    imageView.setImageBitmap(resource);
                                    imageView.setOnClickListener(v -> {
                                        // The token is appended to the first entry's URL at click
                                        // time, reading the token as it is then.
                                        String url = item.getData().get(0).getUrl()+"?token="+CacheData.getToken(getContext());
                                        RouterController.INSTANCE.go(getContext(), url);
                                    });
                                }
                            });


                        }
                    }

                    else if (item.getTheme() == 4) {
                        if (Objects.requireNonNull(item.getType()).contains("special")) {
                            inflatedView = InflateView(getContext(), R.layout.home_diy_class_first_part_common);
                            TextView title_tv = inflatedView.findViewById(R.id.title_tv);
                            ConstraintLayout layout = inflatedView.findViewById(R.id.cl_more);
                            if(item.getData() != null && item.getData().size() > 0) {
                                layout.setTag(item.getData().get(0));
                                layout.setOnClickListener(v -> {
                                    DiyBannerDataBean bean = (DiyBannerDataBean) v.getTag();
                                    RouterController.INSTANCE.go(TKApplication.getContext(), Objects.requireNonNull(bean.getUrl()), Objects.requireNonNull(item.getTitle()));
                                });
                            }
                            RecyclerView recyclerView = inflatedView.findViewById(R.id.recyclerview);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                            title_tv.setText(item.getTitle());
                            // Theme 4 special shows its goods as a vertical list through
                            // PickBabyAdapter instead of a horizontal strip.
                            pickBabyAdapter = new PickBabyAdapter(Objects.requireNonNull(getContext()));
                            pickBabyAdapter.setOnClickListener(bean -> {
                                DetailBean bean1 = new DetailBean();
                                bean1.setItemId(Objects.requireNonNull(bean.getItem_id()));
                                bean1.setImg(bean.getImg());
                                bean1.setType(bean.getType());
                                startActivity(GoodsDetailActivity.newIntent(getActivity(),bean1));
                            });

                            pickBabyAdapter.addAll(item.getList());
                            recyclerView.setAdapter(pickBabyAdapter);
                            recyclerView.setNestedScrollingEnabled(false);

                        } else {
                            inflatedView = InflateView(getContext(), R.layout.home_diy_class_first_part_four);
                            ImageView imageView = inflatedView.findViewById(R.id.imageView);
                            ImageView imageView2 = inflatedView.findViewById(R.id.imageView2);
                            ImageView imageView3 = inflatedView.findViewById(R.id.imageView3);
                            ImageView imageView4 = inflatedView.findViewById(R.id.imageView4);
                            // Needs at least four data entries; with fewer, get throws and the
                            // outer catch ends the section loop.
                            String url1 = item.getData().get(0).getImageUrl();
                            String url2 = item.getData().get(1).getImageUrl();
                            String url3 = item.getData().get(2).getImageUrl();
                            String url4 = item.getData().get(3).getImageUrl();
                            int radius = 20;
                            // Rounds the corners by 20 pixels; each image also gets its own
                            // placeholder while loading.
                            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius));
                            Glide.with(getContext()).load(url1).apply(options).placeholder(R.mipmap.img9).into(imageView);
                            Glide.with(getContext()).load(url2).apply(options).placeholder(R.mipmap.img10).into(imageView2);
                            Glide.with(getContext()).load(url3).apply(options).placeholder(R.mipmap.img11).into(imageView3);
                            Glide.with(getContext()).load(url4).apply(options).placeholder(R.mipmap.img12).into(imageView4);
                            imageView.setOnClickListener(v -> {
                                String url=item.getData().get(0).getUrl();
                                RouterController.INSTANCE.go(getContext(),url);
                            });
                            imageView2.setOnClickListener(v -> {
                                String url=item.getData().get(1).getUrl();
                                RouterController.INSTANCE.go(getContext(),url);
                            });
                            imageView3.setOnClickListener(v -> {
                                String url=item.getData().get(2).getUrl();
                                RouterController.INSTANCE.go(getContext(),url);
                            });
                            imageView4.setOnClickListener(v -> {
                                String url=item.getData().get(3).getUrl();
                                RouterController.INSTANCE.go(getContext(),url);

                            });
                        }
                    }
                    // Inserting at index i puts sections in list order ahead of any children the
                    // container already had. For example, with one existing child X, section 0
                    // goes to index 0 and section 1 to index 1, which leaves X last.
                    first_part_container.addView(inflatedView, i);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs on success and on failure: the skeleton is dismissed and an EventBusModel with
            // code 1 is posted, so listeners learn that section loading has ended.
            mSkeletonView.loadFinish();
            EventBus.getDefault().post(new EventBusModel(1,null,null,null,null));
        }
        Log.d("loading_state","onInitGridNine");
    }

    @Override
    public void onInitHotSalesCollections(List<GoodsBean> goodsBeans,boolean isHotSale) {
        // false replaces the list contents and true appends. For example, 10 items then a true
        // call with 5 items shows 15.
        if(!isHotSale) {
            mLtAdapter.clear();
        }
        mLtAdapter.addAll(goodsBeans);
    }


    /**
     * Lazily created shared instance: once the first call has run, every call returns the same
     * fragment object.
     */
    static FragmentChildHome sHome;
    public static FragmentChildHome oldInstance(){

        // Double-checked locking around the class monitor, so concurrent first calls create one
        // instance.
        if (sHome == null) {
            synchronized (FragmentChildHome.class) {
                if (sHome == null) {
                    sHome = new FragmentChildHome();
                }
            }
        }
        return sHome;
    }

    /**
     * Assigned in inView; loading() shows it in onCreateView and loadFinish() dismisses it after
     * the promotion sections are built.
     */
    SkeletonView mSkeletonView;

    /**
     * Built when the field is initialized, with this fragment as its view, so it exists before
     * onCreateView calls it.
     */
    IChildHomeModel mChildHomeModel = new ChildHomeModel(this);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so a rebuilt view registers again.
        EventBus.getDefault().register(this);
        mView = inflater.inflate(R.layout.fragment_child_home, container, false);
        // Two decimal places with half-up rounding; for example, 3.456 formats as "3.46".
        decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Must run before the next lines, because it assigns mSkeletonView, refreshLayout, the
        // adapters and the banner views that loading() and the request callbacks use.
        inView();
        mSkeletonView.loading();
        //加载数据
        mChildHomeModel.requestHomeDiy();
        // The first coupon page is requested separately from the home model's content.
        getCouponTab();
        return mView;

    }
    /**
     * Delivered on the main thread, so it can update the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void FragmentCircleEvent(UpDataEventBus event) {
        // Only this message is handled: it resets paging and reloads the coupon list as a
        // pull-to-refresh would.
        if (event.getMessage().equals("updata_user")) {
            page=1;
            updateCouponTab();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView, so a recreated view can register again
        // without EventBus rejecting a duplicate subscriber.
        EventBus.getDefault().unregister(this);
    }

    private MyScrollView myScrollView;

    LinearLayout mDiyContainer;

    @Override
    public void onResume() {
        super.onResume();
        // Binds the existing adapter again on resume; the null checks cover a resume before inView
        // has assigned these fields.
        if(mRlvHotSales != null && mHotSaleAdapter != null) {
            mRlvHotSales.setAdapter(mHotSaleAdapter);
        }
    }

    private void inView() {
        // Paging restarts every time the view is built, including when the shared instance from
        // oldInstance gets a new view.
        page=1;
        total_page = 1;
        mSkeletonView = (SkeletonView) mView.findViewById(R.id.skeletonView);
        refreshLayout = (RefreshLayout) mView.findViewById(R.id.home_swipetolayout);
        mDiyContainer = (LinearLayout) mView.findViewById(R.id.home_diy_first_container);
        goodsTabAdapter = new GoodsItemAdapter(getContext());
        // The detail type is fixed at 1 here, unlike the section adapters, which pass the bean's
        // own type.
        goodsTabAdapter.setOnClickListener(bean -> {
            DetailBean bean1 = new DetailBean();
            bean1.setType(1);
            bean1.setItemId(Objects.requireNonNull(bean.getItem_id()));
            bean1.setImg(bean.getImg());

            Objects.requireNonNull(getActivity()).startActivity(GoodsDetailActivity.newIntent(getActivity(), bean1));
        });
        banner = (Banner) mView.findViewById(R.id.viewPager);
        mRlvHotSales = (RecyclerView) mView.findViewById(R.id.rlvHotSales);

        mGridView = mView.findViewById(R.id.gridNine);

        mRvTimeRecycler = (RecyclerView) mView.findViewById(R.id.rv_time);
        mBanner = (XBanner) mView.findViewById(R.id.home_banner);
        // Pull-to-refresh resets page to 1 and calls updateCouponTab, which sends no page
        // parameter.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page=1;
            updateCouponTab();
        });
        // Load-more advances only while total_page exceeds page. For example, with total_page 3:
        // pages 2 and 3 load, and the next pull shows a toast and finishes at once. total_page is
        // set only by getCouponTab.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if(total_page>page){
                page++;
                moreCouponTab();
            }else {
                ToastUtils.showShortToast(getActivity(),"没有更多数据");
                refreshLayout.finishLoadMore();
            }
        });
        myScrollView = (MyScrollView) mView.findViewById(R.id.scr_home);
        myScrollView.setOnScrollListener(this);

        // Adapter fields outlive the view, so a recreated view reuses them and only the click
        // listeners are set again.
        if (mLtAdapter == null) {
            mLtAdapter = new GrabItTabAdapter(Objects.requireNonNull(getContext()));
        }
        mLtAdapter.setOnClickListener(bean -> {
            DetailBean bean1 = new DetailBean();
            bean1.setItemId(Objects.requireNonNull(bean.getItem_id()));
            bean1.setType(1);
            bean1.setImg(bean.getImg());
            startActivity(GoodsDetailActivity.newIntent(getContext(), bean1));
        });

        if (mGrabAdapter == null) {
            // Shares linkedList_time with the adapter, so entries added to that list are seen by
            // the adapter without copying.
            mGrabAdapter = new RecyclerHorizGrabAdapter(getContext(), linkedList_time, 0);
        }

        mGrabAdapter.setOnItemClickListener(new RecyclerHorizGrabAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos) {
                //获取第一个可见的位置
                int mFirstVisibleItemPosition = mTimeManager.findFirstVisibleItemPosition();
                //获取最后一个可见的位置
                int mLastVisibleItemPosition = mTimeManager.findLastVisibleItemPosition();
                //点击位置距离第一个可见位置的距离
                int leftoffset = mRvTimeRecycler.getChildAt(pos - mFirstVisibleItemPosition).getLeft();// 得到距离
                //点击位置距离最后一个可见位置的距离
                int righttoffset = mRvTimeRecycler.getChildAt(mLastVisibleItemPosition - pos).getLeft();
                //滚动偏移量
                int scrolloffset = (leftoffset - righttoffset) / 2;
                // Scrolls by half the difference between the two measured left edges, which moves
                // the clicked tab toward the middle; for example, 300 and 100 give scrollBy(100,
                // 0).
                mRvTimeRecycler.scrollBy(scrolloffset, 0);
                mGrabAdapter.setNotify(pos);
                // The tab's "index" map entry is read as a string and parsed to an int, which
                // becomes the hour filter for the request below.
                hour_type = Integer.parseInt(Objects.requireNonNull(Objects.requireNonNull(linkedList_time.get(pos).get("index")).toString()));
                page = 1;
                mHotSalesRecycler.setRefreshing(true);
                mHotSalesRecycler.getSwipeToRefresh().setRefreshing(true);
                // The first argument is false, and onInitHotSalesCollections clears mLtAdapter
                // before adding when it receives false.
                mChildHomeModel.requestHotSales(false,hour_type);

            }

            @Override
            public void onLongClick(int pos) {
            }
        });

        mHotSaleAdapter = new SellwellGooodsAdapter(Objects.requireNonNull(getContext()));
        mHotSaleAdapter.setOnClickListener(bean -> {
            DetailBean bean1 = new DetailBean();
            // Placeholder values are set first, so if a getter below throws, the JSON shown in the
            // toast still has every field filled.
            bean1.setItemId("1");
            bean1.setType(1);
            bean1.setImg("1");
            try {
                bean1.setItemId(Objects.requireNonNull(bean.getItem_id()));
                bean1.setType(bean.getType());
                bean1.setImg(bean.getImg());
                startActivity(GoodsDetailActivity.newIntent(getContext(), bean1));
            } catch (Exception e) {
                // On failure the exception message and the bean as JSON are shown in toasts
                // instead of opening the detail page.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                Gson gson = new Gson();
                String beanJson = gson.toJson(bean1);
                Toast.makeText(getActivity(), beanJson, Toast.LENGTH_LONG).show();
            }

        });
        mRlvHotSales.setLayoutManager(new LinearLayoutManager(this.getContext()));
        mRlvHotSales.setAdapter(mHotSaleAdapter);

        // Created only if missing; onInitPromotionTopic replaces these fields whenever it builds
        // special sections.
        if (diyGoodsAdapter3 == null) {
            diyGoodsAdapter3 = new DiyGoodsAdapter(this.getContext(), "volume");
        }
        if(pickBabyAdapter == null) {
            pickBabyAdapter = new PickBabyAdapter(Objects.requireNonNull(getContext()));
        }

    }



    private void getCouponTab(){
        // Requests page 1 with a limit of 10, appending the token from the load cache, which
        // defaults to "" when absent. This is the only request that updates total_page.
        httpRequestModel.onGetHttpOkGo(getActivity(), UrlBean.INSTANCE.getCOUPON_TAB()+ "?search=type:1;tag:2&searchJoin=and&orderBy=id&sortedBy=desc&page=1&limit=10&token="+ CacheData.getLoadCache(getActivity()).getString("token", ""), new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d("CouponTab",result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Expected response shape: code, then data holding a string-encoded object
                    // whose "data" is the goods array and whose meta.pagination.total_pages is the
                    // page count.
                    if (json.getInt("code")==Code.CODE_OK.getValue()){
                        JSONObject jsondata=new JSONObject(json.getString("data"));
                        JSONArray msg=new JSONArray(jsondata.getString("data"));

                        JSONObject meta=new JSONObject(jsondata.getString("meta"));
                        JSONObject pagination=new JSONObject(meta.getString("pagination"));
                        total_page= pagination.getInt("total_pages");
                        List<GoodsBean> tpwdBeanList=new ArrayList<>();
                        // Cleared before the loop, but items are added only after it. A getString
                        // failure on any item therefore leaves the list empty and shows the error
                        // toast.
                        mHotSaleAdapter.clear();
                        for (int i=0;i<msg.length();i++){
                            JSONObject jsb=msg.optJSONObject(i);
                            GoodsBean tpwdBean=new GoodsBean();
                            tpwdBean.setId(jsb.optString("id"));
                            tpwdBean.setTitle(jsb.getString("title"));
                            tpwdBean.setImg(jsb.getString("pic_url"));
                            tpwdBean.setItem_id(jsb.getString("item_id"));
                            tpwdBean.setPic_url(jsb.getString("pic_url"));
                            tpwdBean.setCoupon_price(jsb.getString("coupon_price"));
                            tpwdBean.setFinal_price(jsb.getString("final_price"));
                            tpwdBean.setNick(jsb.optString("nick"));
                            tpwdBean.setVolume(jsb.getString("volume"));
                            // optInt drops the fraction: a coupon_price of 5.9 produces "¥5", and
                            // a missing one produces "¥0".
                            tpwdBean.setCoupon("¥" + jsb.optInt("coupon_price"));
                            tpwdBean.setPrice(CacheData.deleteZeor(jsb.getString("price")));
                            tpwdBean.setPerson_num("");
                            tpwdBean.setCommission(jsb.optString("commission"));
                            tpwdBean.setSelling_price(CacheData.deleteZeor(jsb.getString("final_price")));
                            tpwdBean.setType(jsb.optInt("type"));
                            tpwdBean.setShop_type(jsb.optInt("shop_type"));
                            tpwdBean.setCommission_rate(jsb.optString("commission_rate"));
                            tpwdBeanList.add(tpwdBean);
                        }
                        mHotSaleAdapter.addAll(tpwdBeanList);

                    }else{
                        // A non-OK code shows the server's message and leaves the cleared list as
                        // it is.
                        ToastUtils.showShortToast(getActivity(),json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getActivity(),"数据异常");
                }

            }


            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShortToast(getActivity(),"网络异常");
            }
        });
    }

    private void updateCouponTab(){
        // Sends neither page nor limit, so the server's defaults apply, and total_page keeps the
        // value from the first load.
        httpRequestModel.onGetHttpOkGo(getActivity(), UrlBean.INSTANCE.getCOUPON_TAB()+ "?search=type:1;tag:2&searchJoin=and&orderBy=id&sortedBy=desc&token=" + CacheData.getLoadCache(getActivity()).getString("token", ""), new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d("CouponTab",result);
                // The refresh indicator is stopped before parsing, so it ends even when the body
                // cannot be parsed.
                refreshLayout.finishRefresh();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code")==Code.CODE_OK.getValue()){
                        JSONObject jsondata=new JSONObject(json.getString("data"));
                        JSONArray msg=new JSONArray(jsondata.getString("data"));
                        mHotSaleAdapter.clear();
                        List<GoodsBean> tpwdBeanList=new ArrayList<>();
                        for (int i=0;i<msg.length();i++){
                            JSONObject jsb=msg.optJSONObject(i);
                            GoodsBean tpwdBean=new GoodsBean();
                            tpwdBean.setId(jsb.optString("id"));
                            tpwdBean.setTitle(jsb.getString("title"));
                            tpwdBean.setImg(jsb.getString("pic_url"));
                            tpwdBean.setItem_id(jsb.getString("item_id"));
                            tpwdBean.setCoupon("¥" + jsb.optInt("coupon_price"));
                            tpwdBean.setPrice(CacheData.deleteZeor(jsb.getString("price")));
                            tpwdBean.setPic_url(jsb.getString("pic_url"));
                            tpwdBean.setNick(jsb.optString("nick"));
                            tpwdBean.setCommission(jsb.optString("commission"));
                            tpwdBean.setCoupon_price(jsb.getString("coupon_price"));
                            tpwdBean.setFinal_price(jsb.getString("final_price"));
                            tpwdBean.setVolume(jsb.getString("volume"));
                            tpwdBean.setPerson_num("");
                            tpwdBean.setSelling_price(CacheData.deleteZeor(jsb.getString("final_price")));
                            tpwdBean.setType(jsb.optInt("type"));
                            tpwdBean.setShop_type(jsb.optInt("shop_type"));
                            tpwdBean.setCommission_rate(jsb.optString("commission_rate"));
                            tpwdBeanList.add(tpwdBean);
                        }
                        mHotSaleAdapter.addAll(tpwdBeanList);

                    }else{
                        ToastUtils.showShortToast(getActivity(),json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getActivity(),"数据异常");
                }

            }


            @Override
            public void onError(String errorMsg) {
                refreshLayout.finishRefresh();
            }
        });
    }

    private void moreCouponTab(){
        // Requests the page the load-more handler has just advanced to, with no limit parameter.
        httpRequestModel.onGetHttpOkGo(getActivity(), UrlBean.INSTANCE.getCOUPON_TAB()+ "?search=type:1;tag:2&searchJoin=and&orderBy=id&sortedBy=desc&page="+page+"&token=" + CacheData.getLoadCache(getActivity()).getString("token", ""), new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d("CouponTab",result);
                refreshLayout.finishLoadMore();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code")==Code.CODE_OK.getValue()){
                        JSONObject jsondata=new JSONObject(json.getString("data"));
                        JSONArray msg=new JSONArray(jsondata.getString("data"));

                        List<GoodsBean> tpwdBeanList=new ArrayList<>();

                        // Parsed items are appended after the existing ones; nothing is cleared
                        // for load-more.
                        for (int i=0;i<msg.length();i++){
                            JSONObject jsb=msg.optJSONObject(i);
                            GoodsBean tpwdBean=new GoodsBean();
                            tpwdBean.setId(jsb.optString("id"));
                            tpwdBean.setTitle(jsb.getString("title"));
                            tpwdBean.setImg(jsb.getString("pic_url"));
                            tpwdBean.setVolume(jsb.getString("volume"));
                            tpwdBean.setItem_id(jsb.getString("item_id"));
                            tpwdBean.setCoupon("¥" + jsb.optInt("coupon_price"));
                            tpwdBean.setPic_url(jsb.getString("pic_url"));
                            tpwdBean.setNick(jsb.optString("nick"));
                            tpwdBean.setCoupon_price(jsb.getString("coupon_price"));
                            tpwdBean.setFinal_price(jsb.getString("final_price"));
                            tpwdBean.setPrice(CacheData.deleteZeor(jsb.getString("price")));
                            // Only this request fills person_num, prefixing the volume value; the
                            // first-load and refresh requests set it to "".
                            tpwdBean.setPerson_num("月销"+jsb.getString("volume"));
                            tpwdBean.setSelling_price(CacheData.deleteZeor(jsb.getString("final_price")));
                            tpwdBean.setType(jsb.optInt("type"));
                            tpwdBean.setCommission(jsb.optString("commission"));
                            tpwdBean.setShop_type(jsb.optInt("shop_type"));
                            tpwdBean.setCommission_rate(jsb.optString("commission_rate"));
                            tpwdBeanList.add(tpwdBean);
                        }
                        mHotSaleAdapter.addAll(tpwdBeanList);

                    }else{
                        ToastUtils.showShortToast(getActivity(),json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getActivity(),"数据异常");
                }

            }


            @Override
            public void onError(String errorMsg) {
                // Stops the load-more indicator; page keeps the value the load-more handler
                // advanced it to.
                refreshLayout.finishLoadMore();
            }
        });
    }
    private RefreshLayout refreshLayout;
    /**
     * 1-based page counter shared by the load-more handler, the time-tab click and the refresh
     * paths.
     */
    private int page;
    /**
     * Total pages reported by the first-load response; it guards load-more.
     */
    private int total_page = 0;

    XBanner mBanner;

    GridViewPager<String> mGridView;




    RecyclerView mRvTimeRecycler;

    EasyRecyclerView mHotSalesRecycler;
    private DecimalFormat decimalFormat;




    LinearLayoutManager mTimeManager;
    RecyclerHorizGrabAdapter mGrabAdapter;

    GrabItTabAdapter mLtAdapter;


    /**
     * Time-tab entries for mGrabAdapter; each map is read through its "index" key when a tab is
     * clicked.
     */
    LinkedList<Map<String, Object>> linkedList_time = new LinkedList<>();




    DiyBannerBean mDiyBannerData;
    /**
     * Index of the last clicked time tab, passed to requestHotSales.
     */
    int hour_type;

    /**
     * Grid models rebuilt by onInitGridNine; each one's obj holds the entry URL.
     */
    List<Model<String>> models = new ArrayList<>();


    /**
     * Inflates with no parent, so the layout root's layout_ attributes are dropped and addView
     * gives the view the container's default parameters.
     */
    View InflateView(Context context, int resource) {
        return LayoutInflater.from(context).inflate(resource, null);
    }

    /**
     * Click handler for the image-grid sections; opens the entry URL without adding a token.
     */
    void jump(DiyBannerDataBean bean) {
        RouterController.INSTANCE.go(getActivity(),bean.getUrl());
    }

    @Override
    public void onScroll(int scrollY) {
        EventBusBean bean = new EventBusBean();
        // Scroll progress in units of 300 pixels: scrollY 150 gives 0.5 and 600 gives 2.0. It is
        // posted with the "HomeScroll" tag for subscribers.
        bean.setIndex(scrollY / 300f);
        bean.setView_name("HomeScroll");
        EventBus.getDefault().post(bean);
    }

}
