package com.torverix.yungougou.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.SearchGooodsAdapter;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.utils.CacheData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏: the user's favourite goods (COLLECTION_TAB), a page at a time; a row opens the goods page,
 * where it can be uncollected. Coming back reloads the list.
 */
public class MyCollectionActivity extends PagedListActivity {
    private TextView tv_empty;
    private SearchGooodsAdapter mAdapter;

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
        mAdapter = initGoodsList(R.id.rv_collect);
        initRefresh(R.id.srl_collect);
    }

    @Override
    protected void onResume() {
        super.onResume();
        request(1);
    }

    @Override
    protected String pageUrl(int page) {
        return UrlBean.INSTANCE.getCOLLECTION_TAB() + "?token=" + CacheData.getToken(this) + "&page=" + page;
    }

    @Override
    protected void onPage(int page, JSONObject data, JSONArray rows) throws JSONException {
        showGoods(mAdapter, page, rows);
        tv_empty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
