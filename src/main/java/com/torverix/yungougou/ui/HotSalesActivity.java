package com.torverix.yungougou.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.SearchGooodsAdapter;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * Goods list of a "landatix://list..." link: the rest of the link is a full list URL or a query for
 * the goods list (COUPON_TAB); none gives the two-hour hot sales. Paged, a row opens the goods page.
 */
public class HotSalesActivity extends BaseActivity {
    private SmartRefreshLayout mRefreshLayout;
    private SearchGooodsAdapter mAdapter;
    private String mUrl;
    private int mPage = 1;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, HotSalesActivity.class).putExtra("title", title).putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_hot_sales;
    }

    @Override
    protected void onInit() {
        findViewById(R.id.iv_hot_back).setOnClickListener(v -> finish());
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_hot_title)).setText(EmptyUtils.isEmpty(title) ? "热销榜单" : title);
        mUrl = getIntent().getStringExtra("url");
        RecyclerView recyclerView = findViewById(R.id.rv_hot);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SearchGooodsAdapter(this);
        mAdapter.setOnClickListener(bean -> {
            DetailBean detailBean = new DetailBean();
            detailBean.setType(bean.getType());
            detailBean.setItemId(bean.getItem_id());
            detailBean.setImg(bean.getPic_url());
            detailBean.setNonTb(bean.getType() != 1);
            startActivity(GoodsDetailActivity.newIntent(this, detailBean));
        });
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout = findViewById(R.id.srl_hot);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                request(mPage + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                request(1);
            }
        });
        request(1);
    }

    private String pageUrl(int page) {
        if (EmptyUtils.isEmpty(mUrl)) {
            return String.format(UrlBean.INSTANCE.getHOME_TWO_HOURS_HOT_SALES(), page);
        }
        String url = mUrl.startsWith("http") ? mUrl : UrlBean.INSTANCE.getCOUPON_TAB() + (mUrl.startsWith("?") ? "" : "?") + mUrl;
        return url + (url.contains("?") ? "&" : "?") + "page=" + page + "&token=" + CacheData.getToken(this);
    }

    private void request(int page) {
        HttpRequestModel.getInstance().onGetHttpOkGo(this, pageUrl(page), new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 1001) {
                        JSONObject data = object.getJSONObject("data");
                        JSONArray array = data.getJSONArray("data");
                        List<GoodsBean> goods = new LinkedList<>();
                        for (int i = 0; i < array.length(); i++) {
                            goods.add(new Gson().fromJson(array.getString(i), GoodsBean.class));
                        }
                        mPage = page;
                        if (page == 1) {
                            mAdapter.clear();
                        }
                        mAdapter.addAll(goods);
                        mRefreshLayout.setNoMoreData(array.length() == 0 || mPage >= data.optInt("last_page", mPage + 1));
                    } else {
                        ToastUtils.showShortToast(HotSalesActivity.this, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                ToastUtils.showShortToast(HotSalesActivity.this, getString(R.string.net_request_failed));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
