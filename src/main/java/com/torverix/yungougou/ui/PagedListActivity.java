package com.torverix.yungougou.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.SearchGooodsAdapter;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * Base of the screens that show a list a page at a time: a pull refreshes from page 1, loading
 * more asks for the next page. A code-1001 answer goes to onPage with its "data" object and that
 * object's "data" rows; any other code shows its message, a failed request says so.
 */
public abstract class PagedListActivity extends BaseActivity {
    protected SmartRefreshLayout mRefreshLayout;
    protected int mPage = 1;

    protected abstract String pageUrl(int page);

    /**
     * Shows the rows of the given page; page 1 replaces what is shown.
     */
    protected abstract void onPage(int page, JSONObject data, JSONArray rows) throws JSONException;

    protected boolean isLastPage(int page, JSONObject data, JSONArray rows) {
        return page >= data.optInt("last_page", 1);
    }

    protected void initRefresh(int refreshLayoutId) {
        mRefreshLayout = findViewById(refreshLayoutId);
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
    }

    /**
     * Puts a goods list into the recycler view; a row opens the goods page.
     */
    protected SearchGooodsAdapter initGoodsList(int recyclerViewId) {
        RecyclerView recyclerView = findViewById(recyclerViewId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SearchGooodsAdapter adapter = new SearchGooodsAdapter(this);
        adapter.setOnClickListener(bean -> {
            DetailBean detailBean = new DetailBean();
            detailBean.setType(bean.getType());
            detailBean.setItemId(bean.getItem_id());
            detailBean.setImg(bean.getPic_url());
            detailBean.setNonTb(bean.getType() != 1);
            startActivity(GoodsDetailActivity.newIntent(this, detailBean));
        });
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    /**
     * Shows a page of goods rows in the list; page 1 replaces what is shown.
     */
    protected static void showGoods(SearchGooodsAdapter adapter, int page, JSONArray rows) throws JSONException {
        List<GoodsBean> goods = new LinkedList<>();
        for (int i = 0; i < rows.length(); i++) {
            goods.add(new Gson().fromJson(rows.getString(i), GoodsBean.class));
        }
        if (page == 1) {
            adapter.clear();
        }
        adapter.addAll(goods);
    }

    protected void request(int page) {
        HttpRequestModel.getInstance().onGetHttpOkGo(this, pageUrl(page), new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == Code.CODE_OK.getValue()) {
                        JSONObject data = object.getJSONObject("data");
                        JSONArray rows = data.getJSONArray("data");
                        onPage(page, data, rows);
                        mPage = page;
                        mRefreshLayout.setNoMoreData(isLastPage(page, data, rows));
                    } else {
                        ToastUtils.showShortToast(PagedListActivity.this, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                ToastUtils.showShortToast(PagedListActivity.this, getString(R.string.net_request_failed));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
