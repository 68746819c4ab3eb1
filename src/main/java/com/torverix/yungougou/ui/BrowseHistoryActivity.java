/*
 * Shows the user's browsing history as a vertical list fetched page by page from the server, with
 * pull-to-refresh and load-more. onGetInstance finds the views and onInit uses them, so onInit
 * relies on running after it. Startup and both refresh gestures go through request, which reads
 * mPage and, on a good reply, fills mGoodsBeans, the list given to the adapter, then tells the
 * adapter to redraw. The page counter is shared by the listener, request and its error path, which
 * winds it back when a later page fails.
 */
package com.torverix.yungougou.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.BrowseHistoryAdapter;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.ToastUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseHistoryActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title_name;

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private BrowseHistoryAdapter mAdapter;
    private LinkedList<GoodsBean> mGoodsBeans;
    /**
     * Page to ask for next; starts at 1, is raised by load-more and set back to 1 by refresh.
     */
    private int mPage =1;

    @Override
    protected void onGetInstance() {
        super.onGetInstance();
        findViewById(R.id.md_close).setOnClickListener(this);
        tv_title_name = findViewById(R.id.tv_titleName);
        mRefreshLayout = findViewById(R.id.browse_refreshLayout);
        mRecyclerView = findViewById(R.id.browse_recyclerView);
    }

    /**
     * Refresh and load-more share mPage: a load-more after pages 1 and 2 moves it to 3, while a
     * refresh from any page resets it to 1 so the reply replaces the list.
     */
    private OnRefreshLoadMoreListener mOnRefreshLoadMoreListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            mPage++;
            request(mPage);
        }

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            mPage = 1 ;
            request(mPage);
        }
    };


    @Override
    protected void onInit() {
        tv_title_name.setText("浏览足迹");
        mRefreshLayout.setOnRefreshLoadMoreListener(mOnRefreshLoadMoreListener);

        LinearLayoutManager manager = new LinearLayoutManager(getBaseContext());
        manager.setReverseLayout(false);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(manager);
        mGoodsBeans = new LinkedList<>();
        mAdapter = new BrowseHistoryAdapter(getBaseContext(),mGoodsBeans);
        mRecyclerView.setAdapter(mAdapter);

        // The first page is fetched directly at startup, with mPage still 1, so its reply fills
        // the empty list.
        request(mPage);
    }

    @Override
    protected int onGetResId() {
        return R.layout.browse_history_activity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.md_close){
            finish();
        }
    }

    /**
     * Builds the history URL from the cached token, or UrlBean's token when none is cached, and
     * the page number, then sends it through HttpRequestModel.onGetHttpOkGo; the reply is handled
     * by the callback below.
     */
    private void request(int page){
        String token = CacheData.getLoadCache(this).getString("token", UrlBean.INSTANCE.getTOKEN());
        String url = String.format(UrlBean.INSTANCE.getGET_BROWSE_HISTORY(),token,page);
        HttpRequestModel.getInstance().onGetHttpOkGo(this, url, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // Whatever the reply, the refresh or load-more that asked for it is over.
                mRefreshLayout.finishLoadMore();
                mRefreshLayout.finishRefresh();
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    String message = object.optString("message");

                    if (code == Code.CODE_OK.getValue()) {
                        JSONObject data = object.getJSONObject("data");
                        // current_page and last_page come from the server's paging data and decide
                        // below whether this page holds new items.
                        int currentPage = data.getInt("current_page");
                        int lastPage = data.getInt("last_page");

                        // When current_page is past the last page, this response's items are not
                        // added and the layout is marked as having no more data.
                        if (currentPage <= lastPage) { //判断是否还有下页数据
                            JSONArray jsonArray = data.getJSONArray("data");
                            LinkedList<GoodsBean> goodsBeans = new LinkedList<>();
                            // Item fields are read with opt methods, so a missing field gives 0
                            // for type or an empty string for the rest instead of an exception.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objectItem = jsonArray.getJSONObject(i);
                                GoodsBean bean = new GoodsBean();
                                bean.setType(objectItem.optInt("type"));
                                bean.setId(objectItem.optString("id"));
                                bean.setTitle(objectItem.optString("title"));
                                bean.setImg(objectItem.optString("pic_url"));
                                bean.setItem_id(objectItem.optString("item_id"));
                                bean.setPerson_num(objectItem.optString("volume"));
                                bean.setPrice(objectItem.optString("price"));
                                bean.setCoupon(objectItem.optString("coupon_price"));
                                bean.setSelling_price(objectItem.optString("final_price"));
                                bean.setTime(objectItem.optString("created_at"));
                                goodsBeans.add(bean);
                            }
                            // On page 1 the list is emptied, so the new items replace the old ones.
                            if (mPage == 1){
                                // The check reads the mPage field at reply time, not the page
                                // argument this request was sent with.
                                mGoodsBeans.clear();
                            }
                            mGoodsBeans.addAll(goodsBeans);
                            // Redraws the whole list; new items follow any already shown, in the
                            // order the server sent them.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // mPage keeps the value that overshot, for example 4 when last_page is
                            // 3, and only a refresh sets it back to 1.
                            mRefreshLayout.setNoMoreData(true);
                        }
                    } else {
                        // Any code other than CODE_OK only shows the server message with the code
                        // appended; the list and mPage are left unchanged.
                        ToastUtils.showLongToast(BrowseHistoryActivity.this, message + "错误码:" + code);
                    }

                } catch (Exception e) {
                    // A missing "code", "data", "current_page", "last_page" or inner "data" field
                    // throws here, and only the exception message is shown.
                    ToastUtils.showLongToast(BrowseHistoryActivity.this, e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                // A failed load-more gives its page back, so the next one asks for it again.
                if (page > 1) {
                    // For example, a load-more that moved mPage from 2 to 3 and failed leaves it
                    // at 2, so the next load-more asks for page 3 again; a failed page 1 keeps
                    // mPage at 1.
                    mPage--;
                }
                mRefreshLayout.finishLoadMore();
                mRefreshLayout.finishRefresh();
                ToastUtils.showLongToast(BrowseHistoryActivity.this, error);
            }
        });
    }

}
