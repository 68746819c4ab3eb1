package com.torverix.yungougou.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.SearchGooodsAdapter;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.EmptyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goods list of a "landatix://list..." link: the rest of the link is a full list URL or a query for
 * the goods list (COUPON_TAB); none gives the two-hour hot sales. Paged, a row opens the goods page.
 */
public class HotSalesActivity extends PagedListActivity {
    private SearchGooodsAdapter mAdapter;
    private String mUrl;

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
        mAdapter = initGoodsList(R.id.rv_hot);
        initRefresh(R.id.srl_hot);
        request(1);
    }

    @Override
    protected String pageUrl(int page) {
        if (EmptyUtils.isEmpty(mUrl)) {
            return String.format(UrlBean.INSTANCE.getHOME_TWO_HOURS_HOT_SALES(), page);
        }
        String url = mUrl.startsWith("http") ? mUrl : UrlBean.INSTANCE.getCOUPON_TAB() + (mUrl.startsWith("?") ? "" : "?") + mUrl;
        return url + (url.contains("?") ? "&" : "?") + "page=" + page + "&token=" + CacheData.getToken(this);
    }

    @Override
    protected void onPage(int page, JSONObject data, JSONArray rows) throws JSONException {
        showGoods(mAdapter, page, rows);
    }

    @Override
    protected boolean isLastPage(int page, JSONObject data, JSONArray rows) {
        return rows.length() == 0 || page >= data.optInt("last_page", page + 1);
    }
}
