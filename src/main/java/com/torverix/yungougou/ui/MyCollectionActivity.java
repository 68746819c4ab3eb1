package com.torverix.yungougou.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.torverix.yungougou.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * 我的收藏: the user's favourite goods (COLLECTION_TAB), a page at a time; a row opens the goods page,
 * where it can be uncollected. Coming back reloads the list.
 */
public class MyCollectionActivity extends BaseActivity {
    private SmartRefreshLayout mRefreshLayout;
    private TextView tv_empty;
    private SearchGooodsAdapter mAdapter;
    private int mPage = 1;

    public static Intent newIntent(Context context) {
        return new Intent(context, MyCollectionActivity.class);
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_my_collection;
    }

    @Override
    protected void onInit() {
        findViewById(R.id.iv_collect_back).setOnClickListener(v -> finish());
        tv_empty = findViewById(R.id.tv_collect_empty);
        RecyclerView recyclerView = findViewById(R.id.rv_collect);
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
        mRefreshLayout = findViewById(R.id.srl_collect);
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

    @Override
    protected void onResume() {
        super.onResume();
        request(1);
    }

    private void request(int page) {
        String url = UrlBean.INSTANCE.getCOLLECTION_TAB() + "?token=" + CacheData.getToken(this) + "&page=" + page;
        HttpRequestModel.getInstance().onGetHttpOkGo(this, url, new RequestCallBack() {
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
                        mRefreshLayout.setNoMoreData(mPage >= data.optInt("last_page", 1));
                        tv_empty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        ToastUtils.showShortToast(MyCollectionActivity.this, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                ToastUtils.showShortToast(MyCollectionActivity.this, getString(R.string.net_request_failed));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
