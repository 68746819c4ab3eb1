/*
 * Shows one goods category as a tab: a grid of its subcategories on top and a paged goods list
 * below that can be sorted, refreshed and extended. newInstance packs the subcategory list and
 * category id into the arguments, onCreate reads them back, and onCreateView builds the views,
 * starts the first sorted fetch and fills the subcategory grid, in that order. getGoodsTab loads
 * page one for a chosen sort and records that sort in cat_by. Pull-to-refresh and load-more then
 * build URLs from cat_by, page and mTaobao, and either replace or append goods. The same parsed
 * goods feed two adapters, and one toggle decides whether the two-column grid or the single-column
 * list is visible.
 */
package com.torverix.yungougou.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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

import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.GoodsAdapter1;
import com.torverix.yungougou.adapter.GooodsPddAdapter;
import com.torverix.yungougou.adapter.SuperCatGvAdapter;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.bean.SecondClassBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.ListViewForScrollView;
import com.torverix.yungougou.utils.MyGridView;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.FilterDialog;
import com.torverix.yungougou.view.RecycleViewDivider;
import com.torverix.yungougou.views.SearchAfterView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the four sort tabs share onClick, which tells them apart by
 * view id.
 */
public class FragmentChildHomeCatTab extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; inView and the other setup methods find every child
     * through it, so it must be set before they run.
     */
    View mView;

    MyGridView gridView;
    /**
     * Two-column grid of goods, visible while mLayoutIsGrid is true.
     */
    RecyclerView lv_list;
    /**
     * Single-column list of the same goods, visible after the toggle sets mLayoutIsGrid to false.
     */
    RecyclerView hr_list;

    /**
     * Category id from the arguments; every search filter built here carries it as cat:<id>.
     */
    private int mTaobao;
    /**
     * Holds the URL last built by updateGoodsTab or moreGoodsTab; each of them overwrites it
     * before sending its request.
     */
    String strUrl = "";

    LinearLayout ll_loading;
    ImageView loading_img;
    TextView tv_tab1, tv_tab2, tv_tab3, tv_tab4;
    ImageView iv_tab1, iv_tab2, iv_tab3, iv_tab6;
    LinkedList<GoodsBean> list;
    /**
     * Direction for the next price-tab tap: false makes onClick request desc, true makes it
     * request asc, and onClick flips the value after each price request.
     */
    Boolean price_asc = false;
    int columnWidth, columnWidth_lv;

    List<GoodsBean> list_cat;      //类目商品列表
    /**
     * Holds a query fragment such as orderBy=volume&sortedBy=desc, set by getGoodsTab and spliced
     * as is into the refresh and load-more URLs.
     */
    String cat_by;                 //选择排序规则
    MyGridView gv_home;
    RefreshLayout refreshLayout;

    /**
     * page is the last page requested and totalPage the page count from the first-page response;
     * load-more only fetches while totalPage is larger than page.
     */
    int ui_cat = 0, totalPage = 1, page;
    /**
     * Shared network helper used by updateGoodsTab and moreGoodsTab; getGoodsTab sends its request
     * through HttpRequest instead.
     */
    HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    DecimalFormat decimalFormat;        //转换的格式
    /**
     * Both adapters receive the same goods in the same calls everywhere in this class, so
     * switching layouts shows the same items.
     */
    GoodsAdapter1 goodsTabAdapter;
    GooodsPddAdapter goodsHorAdapter;
    /**
     * Subcategories from the arguments; getCatTab turns them into grid cells, and the grid click
     * handler looks names up here by position.
     */
    List<SecondClassBean> mSecondClassBean;

    /**
     * Storing both values in the arguments Bundle lets the fragment be recreated with the same
     * subcategories and category id; onCreate reads them back under the same keys.
     */
    public static FragmentChildHomeCatTab newInstance(ArrayList<SecondClassBean> secondClassBean, int taobao) {

        FragmentChildHomeCatTab fragment = new FragmentChildHomeCatTab();
        Bundle bundle = new Bundle();
        bundle.putSerializable("second_class", secondClassBean);
        bundle.putInt("taobao", taobao);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing taobao key falls back to 0; without newInstance there is no Bundle,
        // getArguments returns null and this line throws.
        mTaobao = bundle.getInt("taobao", 0);
        // The cast is unchecked; getCatTab later loops over this list, so it must not be null.
        mSecondClassBean = (ArrayList<SecondClassBean>) bundle.getSerializable("second_class");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_child_home_tab, container, false);
        int widthPixels = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelOffset(R.dimen.padding6) * 2;
        columnWidth = widthPixels / 2;
        columnWidth_lv = widthPixels * 7 / 24;
        list = new LinkedList();
        decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Order matters: inView creates the adapters and finds gv_home, inData sends the first
        // request and creates list_cat, and getCatTab needs both gv_home and list_cat.
        inView();
        inData();
        getCatTab();
        return mView;
    }


    void inView() {
        // Resets paging so a rebuilt view starts again at page one of one.
        ui_cat = 1;
        page = 1;
        totalPage = 1;

        // 排序标签的点击区域
        mView.findViewById(R.id.ll_tab1).setOnClickListener(this);
        mView.findViewById(R.id.ll_tab2).setOnClickListener(this);
        mView.findViewById(R.id.ll_tab3).setOnClickListener(this);
        mView.findViewById(R.id.ll_tab4).setOnClickListener(this);

        iv_tab6 = (ImageView) mView.findViewById(R.id.iv_tab6);
        // The lambda reads lv_list and hr_list only when tapped, so finding them further down in
        // this method is early enough.
        iv_tab6.setOnClickListener(v -> {
            mLayoutIsGrid = !mLayoutIsGrid;
            if (mLayoutIsGrid) {
                lv_list.setVisibility(View.VISIBLE);
                hr_list.setVisibility(View.GONE);
            }else{
                iv_tab6.setImageResource(R.mipmap.ui_grid);
                lv_list.setVisibility(View.GONE);
                hr_list.setVisibility(View.VISIBLE);
            }
        });
        tv_tab1 = (TextView) mView.findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) mView.findViewById(R.id.tv_tab2);
        tv_tab3 = (TextView) mView.findViewById(R.id.tv_tab3);
        tv_tab4 = (TextView) mView.findViewById(R.id.tv_tab4);
        iv_tab1 = (ImageView) mView.findViewById(R.id.iv_tab1);
        iv_tab2 = (ImageView) mView.findViewById(R.id.iv_tab2);
        iv_tab3 = (ImageView) mView.findViewById(R.id.iv_tab3);
        iv_tab6 = (ImageView) mView.findViewById(R.id.iv_tab6);
        lv_all = (ListViewForScrollView) mView.findViewById(R.id.lv_all);
        gv_home = (MyGridView) mView.findViewById(R.id.gv_home);
        tv_jiange = (TextView) mView.findViewById(R.id.tv_jiange);

        refreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshLayout);


        ll_loading = (LinearLayout) mView.findViewById(R.id.ll_loading);                 //加载动画组件
        loading_img = (ImageView) mView.findViewById(R.id.loading_img);
        // The cast requires loading_img's drawable to be an AnimationDrawable, otherwise it throws
        // ClassCastException; the animation keeps running, and getGoodsTab only toggles
        // ll_loading's visibility around it.
        AnimationDrawable animationDrawable = (AnimationDrawable) loading_img.getDrawable();
        animationDrawable.start();

        gridView = (MyGridView) mView.findViewById(R.id.gv_goods);
        lv_list = (RecyclerView) mView.findViewById(R.id.lv_list);
        hr_list = (RecyclerView) mView.findViewById(R.id.hr_list);

        ll_nodata = (LinearLayout) mView.findViewById(R.id.ll_nodata);

        // 类目商品刷新加载
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            // Refresh restarts at page one and replaces the goods with that page, keeping the sort
            // held in cat_by.
            page = 1;
            updateGoodsTab();
        });

        //类目商品加载更多
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {

            // Example: if the first response reports total_pages 3, two load-mores fetch pages 2
            // and 3; at page 3 the check fails and only the toast appears.
            if (totalPage > page) {
                page += 1;
                moreGoodsTab();

            } else {
                ToastUtils.showShortToast(getActivity(), "没有更多数据");
                // Needed because no request is sent in this branch, so nothing else would end the
                // load-more animation.
                refreshlayout.finishLoadMore();
            }
        });

        goodsTabAdapter = new GoodsAdapter1(getActivity());
        goodsTabAdapter.setOnClickListener(goods -> {
            // Type 1, the image and the item id are what the detail screen receives;
            // requireNonNull throws NullPointerException if the bean's item id is null.
            DetailBean detailBean = new DetailBean();
            detailBean.setType(1);
            detailBean.setImg(goods.getImg());
            detailBean.setItemId(Objects.requireNonNull(goods.getItem_id()));
            startActivity(GoodsDetailActivity.newIntent(getActivity(), detailBean));
        });
        lv_list.setNestedScrollingEnabled(false);
        // Two columns, vertical; the decoration draws 5 dp dividers in #f5f5f5 between cells.
        lv_list.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        lv_list.addItemDecoration(new RecycleViewDivider(
                getContext(), 2, DensityUtil.dp2px(5),
                Color.parseColor("#f5f5f5")));
        lv_list.setAdapter(goodsTabAdapter);
        goodsHorAdapter = new GooodsPddAdapter(getContext());
        // Same handler as the grid adapter, so a tap opens the same detail screen from either
        // layout.
        goodsHorAdapter.setOnClickListener(goods -> {
            DetailBean detailBean = new DetailBean();
            detailBean.setType(1);
            detailBean.setImg(goods.getImg());
            detailBean.setItemId(Objects.requireNonNull(goods.getItem_id()));
            startActivity(GoodsDetailActivity.newIntent(getActivity(), detailBean));
        });
        hr_list.setNestedScrollingEnabled(false);
        hr_list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        hr_list.setAdapter(goodsHorAdapter);
    }

    void inData() {
        // Sends the id-descending request before any tab is tapped, which is also what ll_tab1
        // asks for, and sets cat_by for later refreshes.
        getGoodsTab("id", "desc");
        // Created after the request is sent but before getCatTab fills it; the network callback
        // does not read it.
        list_cat = new ArrayList<>();
        gv_home.setOnItemClickListener((parent, view, position, id) -> {
            // Position indexes mSecondClassBean directly, which lines up with the grid because
            // getCatTab builds its cells from that list in the same order.
            startActivity(SearchAfterView.Companion.newIntent(getActivity(), mSecondClassBean.get(position).getName()));
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the adapter again makes the RecyclerView drop its current item views and bind
        // fresh ones when the fragment comes back; the null checks make this a no-op if the views
        // were never built.
        if (lv_list != null && goodsTabAdapter != null) { //重设适配器
            lv_list.setAdapter(goodsTabAdapter);
        }
        if (hr_list != null && goodsHorAdapter != null) { //重设适配器
            hr_list.setAdapter(goodsHorAdapter);
        }
    }

    int searchType = 1;
    /**
     * An empty selection is ignored; otherwise the first value must be an Integer or the cast
     * throws, and the list reloads through updateGoodsTab with the current cat_by and page.
     */
    FilterDialog.ISelectListener mOnFilterDialogSelectedListener = (position, values) -> {
        if (values.size() > 0) {
            searchType = (Integer) values.get(0);

            updateGoodsTab();
        }
    };
    /**
     * Read and flipped only by the iv_tab6 toggle in inView.
     */
    Boolean mLayoutIsGrid = true;
    TextView tv_jiange;
    ListViewForScrollView lv_all;

    @Override
    public void onClick(View view) {
        Drawable drawable;
        Drawable drawableup;
        // Gray price arrow that restores the price tab whenever another tab is chosen;
        // setCompoundDrawables draws nothing sensible without bounds, hence setBounds.
        drawable = getResources().getDrawable(R.mipmap.jiage_hui);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        switch (view.getId()) {

            case R.id.ll_tab1:
                tv_tab1.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_selected_color));
                tv_tab2.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color1));
                tv_tab3.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color1));
                tv_tab4.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color1));
                // price_asc is left as it is, so the next price tap continues its alternation.
                tv_tab4.setCompoundDrawables(null, null, drawable, null);
                getGoodsTab("id", "desc");
                break;

            case R.id.ll_tab2:
                tv_tab1.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color1));
                tv_tab2.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_selected_color));
                tv_tab3.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color1));
                tv_tab4.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color1));
                tv_tab4.setCompoundDrawables(null, null, drawable, null);
                // Sorts by commission_rate, descending.
                getGoodsTab("commission_rate", "desc");
                break;

            case R.id.ll_tab3:
                tv_tab1.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color1));
                tv_tab2.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color1));
                tv_tab3.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_selected_color));
                tv_tab4.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color1));
                tv_tab4.setCompoundDrawables(null, null, drawable, null);
                // Sorts by volume, descending.
                getGoodsTab("volume", "desc");
                break;

            case R.id.ll_tab4:
                tv_tab1.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color1));
                tv_tab2.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color1));
                tv_tab3.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color1));
                tv_tab4.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_selected_color));

                // Trace: the first price tap sees false, shows the down arrow, asks for desc and
                // sets true; the second shows the up arrow, asks for asc and sets false again.
                if (!price_asc) {
                    drawableup = getResources().getDrawable(R.mipmap.jiage_down);
                } else {
                    drawableup = getResources().getDrawable(R.mipmap.jiage_up);
                }
                drawableup.setBounds(0, 0, drawableup.getMinimumWidth(), drawableup.getMinimumHeight());
                tv_tab4.setCompoundDrawables(null, null, drawableup, null);
                getGoodsTab("final_price", price_asc ? "asc" : "desc");
                price_asc = !price_asc;
                break;
        }
    }


    //获取商品信息
    void getGoodsTab(String cat_by, String by) {
        // Saved so that refresh and load-more repeat this sort; updateGoodsTab and moreGoodsTab
        // put it into their URLs unchanged.
        this.cat_by = "orderBy=" + cat_by + "&sortedBy=" + by;
        // Load-more goes on from this first page.
        page = 1;
        // Covers the list until the callback hides it on success or failure.
        ll_loading.setVisibility(View.VISIBLE);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("orderBy", cat_by);
        params.put("page", "1");
        // With mTaobao 5 this gives "cat:5;type:1;shop_type:1", the filter that refresh and
        // load-more use too, so totalPage counts their pages.
        params.put("search", String.format("cat:%s;type:1;shop_type:1", mTaobao));
        params.put("searchJoin", "and");
        params.put("sortedBy", by);
        // Uses the cached token, or UrlBean's token when none is cached.
        params.put("token", CacheData.getLoadCache(getActivity()).getString("token", UrlBean.INSTANCE.getTOKEN()));
        // Ten goods per page.
        params.put("limit", "10");
        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getCOUPON_TAB(), params, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String response) {
                Log.d("CouponTab", response);
                // The loading overlay shown at the top of getGoodsTab is hidden here and in onFailed.
                ll_loading.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The goods change only when code equals CODE_OK; any other code leaves both
                    // adapters as they were.
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == Code.CODE_OK.getValue()) {       //请求成功
                        // optJSONObject returns null for a missing object, so a response without
                        // data, meta or pagination throws NullPointerException on these lines,
                        // which the catch below swallows before anything is cleared.
                        JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("data");
                        JSONObject pagination = jsonObject.optJSONObject("data").optJSONObject("meta").optJSONObject("pagination");
                        // Only this first-page request updates totalPage; refresh and load-more
                        // never change it.
                        totalPage = pagination.optInt("total_pages");

                        // Clearing first makes this response replace whatever page or sort was
                        // shown.
                        goodsHorAdapter.clear();
                        goodsTabAdapter.clear();
                        List<GoodsBean> goodsBeans = new LinkedList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            GoodsBean goodsBean = new GoodsBean();
                            // getString throws JSONException when title, pic_url, item_id, volume,
                            // final_price or price is missing; the catch then ends the loop after
                            // both adapters were cleared, so none of this page is added. The opt
                            // fields fall back to an empty string or 0.
                            goodsBean.setTitle(jsonObject1.getString("title"));
                            goodsBean.setImg(jsonObject1.getString("pic_url"));
                            goodsBean.setPic_url(jsonObject1.getString("pic_url"));
                            goodsBean.setItem_id(jsonObject1.getString("item_id"));
                            goodsBean.setCoupon(jsonObject1.optString("coupon_price"));
                            // person_num holds the volume with the 月销 prefix; volume is also
                            // stored without it further down.
                            goodsBean.setPerson_num("月销" + jsonObject1.getString("volume"));
                            goodsBean.setSelling_price(CacheData.deleteZeor(jsonObject1.getString("final_price")));
                            goodsBean.setType(jsonObject1.optInt("type"));
                            goodsBean.setShop_title(jsonObject1.optString("shop_title"));
                            goodsBean.setNick(jsonObject1.optString("nick"));
                            goodsBean.setPrice(jsonObject1.getString("price"));
                            goodsBean.setShop_type(jsonObject1.optInt("shop_type"));
                            goodsBean.setCommission_rate(jsonObject1.optString("commission_rate"));
                            goodsBean.setVolume(jsonObject1.optString("volume"));
                            goodsBean.setFinal_price(jsonObject1.getString("final_price"));
                            goodsBean.setCoupon_price(jsonObject1.optString("coupon_price"));

                            goodsBeans.add(goodsBean);
                        }
                        // Both adapters get the same parsed list, then each is told to redraw.
                        goodsHorAdapter.addAll(goodsBeans);
                        goodsTabAdapter.addAll(goodsBeans);
                        goodsTabAdapter.notifyDataSetChanged();
                        goodsHorAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                // On failure only the overlay is hidden; the goods already shown stay.
                ll_loading.setVisibility(View.GONE);
            }
        });
    }


    //加载商品（第一次刷新）
    void updateGoodsTab() {
        // When EmptyUtils reports cat_by empty, this branch requests the id/desc order that
        // ll_tab1 uses; otherwise cat_by supplies the sort.
        if (EmptyUtils.isEmpty(cat_by)) { //默认排序方式
            // The same filter as getGoodsTab, in another order. With mTaobao 5 and page 2 the
            // query is
            // "?search=type:1;shop_type:1;cat:5&searchJoin=and&orderBy=id&sortedBy=desc&page=2&token=...".
            strUrl = UrlBean.INSTANCE.getCOUPON_TAB() + "?search=type:1;shop_type:1;cat:" + mTaobao + "&searchJoin=and&orderBy=id&sortedBy=desc&page=" + page + "&token="
                    + CacheData.getLoadCache(getActivity()).getString("token", UrlBean.INSTANCE.getTOKEN());


        } else {
            strUrl = UrlBean.INSTANCE.getCOUPON_TAB() + "?search=type:1;shop_type:1;cat:" + mTaobao + "&searchJoin=and&" + cat_by + "&page=" + page + "&token="
                    + CacheData.getLoadCache(getActivity()).getString("token", UrlBean.INSTANCE.getTOKEN());

        }


        // The URL carries the current page, so a pull-to-refresh fetches page 1, while the filter
        // dialog fetches whatever page holds at that moment.
        httpRequestModel.onGetHttpOkGo(getActivity(), strUrl, new RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                Log.d("CouponTab", data);
                // The refresh animation ends as soon as any response arrives, whatever its code.
                refreshLayout.finishRefresh();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == Code.CODE_OK.getValue()) {       //请求成功

                        // getString returns the nested data object as JSON text, which is parsed
                        // again; the result matches reading it directly as an object.
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));     //data内容2
                        // pagination is not read here, so totalPage keeps the value from the last
                        // getGoodsTab response.
                        JSONArray jsonArray = new JSONArray(jsonObject2.getString("data"));

                        // Replaces the shown goods, as getGoodsTab does.
                        goodsHorAdapter.clear();
                        goodsTabAdapter.clear();
                        List<GoodsBean> goodsBeans = new LinkedList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            GoodsBean goodsBean = new GoodsBean();
                            goodsBean.setTitle(jsonObject1.getString("title"));
                            goodsBean.setImg(jsonObject1.getString("pic_url"));
                            goodsBean.setPic_url(jsonObject1.getString("pic_url"));
                            goodsBean.setItem_id(jsonObject1.getString("item_id"));
                            goodsBean.setCoupon(jsonObject1.optString("coupon_price"));
                            goodsBean.setPerson_num("月销" + jsonObject1.getString("volume"));
                            goodsBean.setSelling_price(CacheData.deleteZeor(jsonObject1.getString("final_price")));
                            goodsBean.setType(jsonObject1.optInt("type"));
                            goodsBean.setPrice(jsonObject1.getString("price"));
                            goodsBean.setShop_title(jsonObject1.optString("shop_title"));
                            goodsBean.setNick(jsonObject1.optString("nick"));
                            goodsBean.setShop_type(jsonObject1.optInt("shop_type"));
                            goodsBean.setCommission_rate(jsonObject1.optString("commission_rate"));
                            goodsBean.setVolume(jsonObject1.optString("volume"));
                            goodsBean.setFinal_price(jsonObject1.getString("final_price"));
                            goodsBean.setCoupon_price(jsonObject1.optString("coupon_price"));
                            goodsBeans.add(goodsBean);
                        }
                        goodsHorAdapter.addAll(goodsBeans);
                        goodsTabAdapter.addAll(goodsBeans);
                        goodsHorAdapter.notifyDataSetChanged();
                        goodsTabAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                refreshLayout.finishRefresh();
            }
        });
    }

    //加载商品（加载更多）
    void moreGoodsTab() {
        // Builds the same URL as updateGoodsTab; the load-more listener has already advanced page,
        // so after page 1 this asks for "&page=2".
        if (EmptyUtils.isEmpty(cat_by)) { //默认排序方式
            strUrl = UrlBean.INSTANCE.getCOUPON_TAB() + "?search=type:1;shop_type:1;cat:" + mTaobao + "&searchJoin=and&orderBy=id&sortedBy=desc&page=" + page + "&token="
                    + CacheData.getLoadCache(getActivity()).getString("token", UrlBean.INSTANCE.getTOKEN());


        } else {
            strUrl = UrlBean.INSTANCE.getCOUPON_TAB() + "?search=type:1;shop_type:1;cat:" + mTaobao + "&searchJoin=and&" + cat_by + "&page=" + page + "&token="
                    + CacheData.getLoadCache(getActivity()).getString("token", UrlBean.INSTANCE.getTOKEN());

        }


        httpRequestModel.onGetHttpOkGo(getActivity(), strUrl, new RequestCallBack() {
            @Override
            public void onSuccess(String data) {
              // The load-more animation ends on any response, whatever its code.
              refreshLayout.finishLoadMore();
                Log.d("CouponTab", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                  int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                   if (code == Code.CODE_OK.getValue()) {       //请求成功

                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));     //data内容2
                        JSONArray jsonArray = new JSONArray(jsonObject2.getString("data"));

                        // There is no clear here: the new page is appended after the goods already
                        // in both adapters.
                        List<GoodsBean> goodsBeans = new LinkedList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                           GoodsBean goodsBean = new GoodsBean();
                            goodsBean.setTitle(jsonObject1.getString("title"));
                            goodsBean.setImg(jsonObject1.getString("pic_url"));
                            goodsBean.setPic_url(jsonObject1.getString("pic_url"));
                            goodsBean.setItem_id(jsonObject1.getString("item_id"));
                           goodsBean.setCoupon(jsonObject1.optString("coupon_price"));
                             goodsBean.setPerson_num("月销" + jsonObject1.getString("volume"));
                           goodsBean.setSelling_price(CacheData.deleteZeor(jsonObject1.getString("final_price")));
                            goodsBean.setType(jsonObject1.optInt("type"));
                            goodsBean.setShop_title(jsonObject1.optString("shop_title"));
                            goodsBean.setNick(jsonObject1.optString("nick"));
                            goodsBean.setPrice(jsonObject1.getString("price"));
                            goodsBean.setShop_type(jsonObject1.optInt("shop_type"));
                           goodsBean.setCommission_rate(jsonObject1.optString("commission_rate"));
                             goodsBean.setVolume(jsonObject1.optString("volume"));
                            goodsBean.setFinal_price(jsonObject1.getString("final_price"));
                            goodsBean.setCoupon_price(jsonObject1.optString("coupon_price"));


                          goodsBeans.add(goodsBean);
                         }

                         goodsHorAdapter.addAll(goodsBeans);
                         goodsTabAdapter.addAll(goodsBeans);
                        goodsHorAdapter.notifyDataSetChanged();
                        goodsTabAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                // Only the animation ends; nothing is appended.
                refreshLayout.finishLoadMore();
            }
        });
    }

    LinearLayout ll_nodata;

    //获取类目数据
    void getCatTab() {
        // mSecondClassBean must be non-null or the loop throws; an empty list gives an empty grid.
        for (SecondClassBean secondClassBean : mSecondClassBean) {
            try {
                // Each subcategory becomes a GoodsBean with its name as title and its logo as
                // image, the form SuperCatGvAdapter is given.
                GoodsBean classBean = new GoodsBean();
                classBean.setTitle(secondClassBean.getName());
                classBean.setImg(secondClassBean.getLogo());
                list_cat.add(classBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // list_cat is recreated in inData just before each call, so rebuilding the view does not
        // duplicate the cells.
        SuperCatGvAdapter superCatGvAdapter = new SuperCatGvAdapter(getActivity(), list_cat);
        gv_home.setAdapter(superCatGvAdapter);
    }
}
