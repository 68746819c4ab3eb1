/*
 * Shows a two-column grid of recommended goods with a looping loading animation, a pull-to-refresh
 * header and a no-data panel. onCreateView computes the column width, wires the views in inView()
 * and starts the first load with getGoodsTab(); a pull-down later calls updateGoodsTab(). Both
 * loaders send the same GET request with the cached token, rebuild the one list that the adapter
 * also holds, and then notify the adapter. They differ only in the progress indicator they end:
 * the loading panel for the first load, the refresh header for a pull-down. Tapping a good opens
 * GoodsDetailActivity with its id and image.
 */
package com.torverix.yungougou.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.NewHomeGoodsAdapter;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.MyGridView;
import com.torverix.yungougou.utils.ToastUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentGuess extends Fragment {
    /**
     * Holds the one instance that oldInstance() hands out.
     */
    static FragmentGuess sHome;
    private View mView;
    private LinearLayout ll_nodata, ll_loading;
    private ImageView loading_img;
    /**
     * Made in onCreateView before inView() gives this same reference to the adapter; the loaders
     * clear and refill it in place so the adapter sees each new batch.
     */
    private List<GoodsBean> list;
    private RefreshLayout refreshLayout;
    private MyGridView gridView;
    private NewHomeGoodsAdapter homeGoodsAdapter;
    private DecimalFormat decimalFormat;// 格式化小数
    /**
     * Pixel width of one grid cell, handed to the adapter; it must be set before inView() builds
     * the adapter.
     */
    private int columnWidth;

    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    /**
     * Lazily creates the shared instance on the first call and returns it on every later call; the
     * second null check inside the lock stops two racing callers from each creating one.
     */
    public static FragmentGuess oldInstance() {
        if (sHome == null) {
            synchronized (FragmentGoodCat.class) {
                if (sHome == null) {
                    sHome = new FragmentGuess();
                }
            }
        }
        return sHome;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView=inflater.inflate(R.layout.fragment_guess,container,false);

        list = new ArrayList<>();
        decimalFormat = new DecimalFormat("0.00");
        // With HALF_UP a value such as 3.125, which a double holds exactly, formats as "3.13".
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);// 四舍五入
        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;//分辨率宽度
        int mDividerWidth = getResources().getDimensionPixelOffset(R.dimen.padding6);//分割线宽度
        // Two divider widths are taken from the screen width and the rest is split in two, e.g. a
        // 1080 px screen with a 12 px divider gives (1080 - 24) / 2 = 528 px; integer division
        // drops any odd pixel.
        columnWidth = (mScreenWidth - mDividerWidth * 2) / 2;

        // inView() must run first: getGoodsTab() and its callbacks use ll_loading, ll_nodata,
        // gridView and the adapter, which inView() assigns.
        inView();
        getGoodsTab();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DetailBean detailBean = new DetailBean();
                detailBean.setType(1);
                detailBean.setItemId(list.get(position).getItem_id());
                detailBean.setImg(list.get(position).getImg());
                startActivity(GoodsDetailActivity.newIntent(getActivity(), detailBean));
            }
        });
        return mView;
    }

    private void inView() {
        refreshLayout = mView.findViewById(R.id.refreshLayout);

        ll_loading = mView.findViewById(R.id.ll_loading);
        loading_img = mView.findViewById(R.id.loading_img);
        // The cast requires the loading image's drawable to be an AnimationDrawable; the animation
        // keeps running, and only the panel's visibility decides whether it is seen.
        AnimationDrawable anim = (AnimationDrawable) loading_img.getDrawable();
        anim.start();

        gridView = mView.findViewById(R.id.gv_goods);
        homeGoodsAdapter = new NewHomeGoodsAdapter(getActivity(), list, 1, columnWidth);
        // The adapter's own callback passes the tapped GoodsBean and opens the same detail screen
        // as the grid listener.
        homeGoodsAdapter.setOnItemClickListener(bean -> {
            DetailBean detailBean = new DetailBean();
            detailBean.setType(1);
            detailBean.setImg(bean.getImg());
            detailBean.setItemId(bean.getItem_id());
            startActivity(GoodsDetailActivity.newIntent(getActivity(), detailBean));
        });
        gridView.setAdapter(homeGoodsAdapter);

        ll_nodata = mView.findViewById(R.id.ll_nodata);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The refresh path calls finishRefresh() in both of its callbacks, so the header
                // always closes.
                updateGoodsTab();
            }
        });
    }
    /**
     * 获取猜你喜欢
     */
    private void getGoodsTab() {
        // Shown only for the first load; both callbacks hide it before doing anything else.
        ll_loading.setVisibility(View.VISIBLE);
        // The URL is the guess endpoint plus the token read from the cache at call time (empty if
        // none is stored) and a fixed itemid query value.
        httpRequestModel.onGetHttpOkGo(getActivity(), UrlBean.INSTANCE.getHOME_GUESS()
                        + "?token=" + CacheData.getLoadCache(getActivity()).getString("token", "")+
                "&itemid=" + "564856111764"
                , new RequestCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        Log.d("CouponTab", json);
                        ll_loading.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(json);
                            // getInt throws when "code" is missing or not numeric, which sends the
                            // response to the catch block.
                            int code = object.getInt("code");
                            if (code == Code.CODE_OK.getValue()) {
                                // getString returns the array's JSON text, which is parsed again
                                // here; a missing "data" key throws.
                                JSONArray jsonArray = new JSONArray(object.getString("data"));
                                // Cleared only once the code is OK, so an error reply leaves the
                                // previous goods in the list while the grid is hidden.
                                list.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // optJSONObject returns null for an element that is not an
                                    // object, and the getString on the next line then throws, so
                                    // one bad element fails the whole load.
                                    JSONObject jsObject = jsonArray.optJSONObject(i);
                                    GoodsBean goodsBean = new GoodsBean();
                                    // title, pic_url, item_id, volume and price are read with
                                    // getString and are required; the opt* reads give "" or 0 when
                                    // their key is absent.
                                    goodsBean.setTitle(jsObject.getString("title"));
                                    goodsBean.setImg(jsObject.getString("pic_url"));
                                    goodsBean.setItem_id(jsObject.getString("item_id"));//商品id
                                    goodsBean.setCoupon(jsObject.optString("coupon_price"));
                                    // A volume of 120, for example, is shown as "月销120".
                                    goodsBean.setPerson_num("月销"+jsObject.getString("volume"));
                                    //是否存在券后价，无则为0
                                    if (EmptyUtils.isEmpty(jsObject.optString("final_price"))) {
                                        goodsBean.setSelling_price("0");
                                    } else {
                                        goodsBean.setSelling_price(CacheData.deleteZeor(jsObject.getString("final_price")));
                                    }
                                    goodsBean.setType(jsObject.optInt("type"));
                                    goodsBean.setPrice(CacheData.deleteZeor(jsObject.getString("price")));
                                    goodsBean.setShop_type(jsObject.optInt("shop_type"));
                                    goodsBean.setCommission_rate(jsObject.optString("commission_rate"));
                                    goodsBean.setFinalCommission(jsObject.optString("finalCommission"));

                                    list.add(goodsBean);
                                }
                                // An OK reply with an empty array shows the no-data panel in place
                                // of the grid.
                                if (list.size() == 0) {
                                    ll_nodata.setVisibility(View.VISIBLE);
                                    gridView.setVisibility(View.GONE);
                                } else {
                                    ll_nodata.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                }
                                // Called after the list is fully rebuilt so the grid redraws from
                                // the finished batch.
                                homeGoodsAdapter.notifyDataSetChanged();
                            } else {
                                // A non-OK code shows the server's message; if "message" is
                                // missing, getString throws and the catch block runs.
                                ToastUtils.showShortToast(getActivity(), object.getString("message"));
                                ll_nodata.setVisibility(View.VISIBLE);
                                gridView.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            // Any parse failure lands here; goods added before the failure stay in
                            // list, but the grid is hidden and the adapter is not notified.
                            e.printStackTrace();
                            ToastUtils.showShortToast(getActivity(), "数据异常");
                            ll_nodata.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String e) {
                        // On network failure the loading panel is hidden, a toast is shown and the
                        // grid gives way to the no-data panel.
                        ll_loading.setVisibility(View.GONE);
                        ToastUtils.showShortToast(getActivity(),"网络异常");
                        ll_nodata.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    }
                });
    }
    /**
     * 刷新-获取猜你喜欢
     */
    private void updateGoodsTab() {
        // Sends the same request and parses it exactly as getGoodsTab(), but shows no loading
        // panel, because the refresh header is already visible.
        httpRequestModel.onGetHttpOkGo(getActivity(), UrlBean.INSTANCE.getHOME_GUESS()
                        + "?token=" + CacheData.getLoadCache(getActivity()).getString("token", "")+
                        "&itemid=" + "564856111764"
                , new RequestCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        Log.d("CouponTab", json);
                        // Closed before parsing so the header stops even if parsing then throws.
                        refreshLayout.finishRefresh();
                        try {
                            JSONObject object = new JSONObject(json);
                            int code = object.getInt("code");
                            if (code == Code.CODE_OK.getValue()) {
                                JSONArray jsonArray = new JSONArray(object.getString("data"));
                                // As in the first load, the old goods are dropped only after the
                                // code is OK.
                                list.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsObject = jsonArray.optJSONObject(i);
                                    GoodsBean goodsBean = new GoodsBean();
                                    goodsBean.setTitle(jsObject.getString("title"));
                                    goodsBean.setImg(jsObject.getString("pic_url"));
                                    goodsBean.setItem_id(jsObject.getString("item_id"));//商品id
                                    goodsBean.setCoupon(jsObject.optString("coupon_price"));
                                    goodsBean.setPerson_num("月销"+jsObject.getString("volume"));
                                    //是否存在券后价，无则为0
                                    if (EmptyUtils.isEmpty(jsObject.optString("final_price"))) {
                                        goodsBean.setSelling_price("0");
                                    } else {
                                        goodsBean.setSelling_price(CacheData.deleteZeor(jsObject.getString("final_price")));
                                    }
                                    goodsBean.setType(jsObject.optInt("type"));
                                    goodsBean.setPrice(CacheData.deleteZeor(jsObject.getString("price")));
                                    goodsBean.setShop_type(jsObject.optInt("shop_type"));
                                    goodsBean.setCommission_rate(jsObject.optString("commission_rate"));
                                    goodsBean.setFinalCommission(jsObject.optString("finalCommission"));

                                    list.add(goodsBean);
                                }
                                if (list.size() == 0) {
                                    ll_nodata.setVisibility(View.VISIBLE);
                                    gridView.setVisibility(View.GONE);
                                } else {
                                    ll_nodata.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                }
                                // Redraws the grid from the refilled shared list.
                                homeGoodsAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showShortToast(getActivity(), object.getString("message"));
                                ll_nodata.setVisibility(View.VISIBLE);
                                gridView.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShortToast(getActivity(), "数据异常");
                            ll_nodata.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String e) {
                        // The header is closed on network failure as well, so the user can pull
                        // again.
                        refreshLayout.finishRefresh();
                        ToastUtils.showShortToast(getActivity(),"网络异常");
                        ll_nodata.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    }
                });
    }
}
