/*
 * Shows a ranked list of goods for the selected category tab and opens the goods detail when an
 * entry is tapped. Every list load goes through CrazyBuyModel with the selected tab's tag turned
 * into a string, and the model answers through onInitCrazyBuyCollections, which replaces the list,
 * or onSeeGoodsDetail. Requests come from startup, from switching tabs and from two refresh
 * sources: the EasyRecyclerView's own swipe refresh and the surrounding SmartRefreshLayout.
 * Tapping an entry disables the list until its detail arrives.
 */
package com.torverix.yungougou.ui;

import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.CrazyBuyAdapter;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.CrazyBuyBean;
import com.torverix.yungougou.bean.CrazyBuyDetailBean;
import com.torverix.yungougou.listener.IOnClickListener;
import com.torverix.yungougou.models.CrazyBuyModel;
import com.torverix.yungougou.ui.interfaces.ICrazyBuyView;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.StatusBarUtil;

import java.util.List;

public class CrazyBuyActivity extends BaseActivity implements View.OnClickListener, ICrazyBuyView {

    private RelativeLayout title_relativeLayout;
    private EasyRecyclerView recyclerView;
    private TabLayout tabLayout;
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * Built with this activity as the view that receives its results.
     */
    private CrazyBuyModel crazyBuyModel = new CrazyBuyModel(this);
    private CrazyBuyAdapter crazyBuyAdapter;

    /**
     * Load-more does nothing here and is switched off in onInit; only pull-to-refresh reloads the
     * selected tab.
     */
    private OnRefreshLoadMoreListener mOnRefreshLoadMoreListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {

        }

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            crazyBuyModel.requestCrazyBuyData(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag().toString());
        }
    };

    @Override
    protected void onInit() {
        title_relativeLayout = findViewById(R.id.Title_RelativeLayout);
        // The window is laid out under the status bar, so the title bar is padded down by the
        // status bar height to stay visible.
        title_relativeLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.intentIv).setOnClickListener(this);
        tabLayout = findViewById(R.id.TabLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        crazyBuyAdapter = new CrazyBuyAdapter(this);
        crazyBuyAdapter.setOnClickListener(new IOnClickListener<CrazyBuyBean>() {
            @Override
            public void onClick(CrazyBuyBean bean) {
                // Stays disabled until onSeeGoodsDetail enables it again, the only place in this
                // class that does so.
                recyclerView.setEnabled(false);
                crazyBuyModel.requestCrazyBuyDetailData(bean.getId());
            }
        });
        recyclerView.setAdapter(crazyBuyAdapter);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                crazyBuyModel.requestCrazyBuyData(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag().toString());
            }
        });
        // Tabs are added before the selection listener is attached, so selecting the first tab
        // while adding fires no request; the explicit request below loads it instead.
        initTab();
        // Right after initTab the selected tab is the first one added, tag "a".
        crazyBuyModel.requestCrazyBuyData(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag().toString());
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                crazyBuyModel.requestCrazyBuyData(tab.getTag().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        smartRefreshLayout = findViewById(R.id.resmartRefresh);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshLoadMoreListener(mOnRefreshLoadMoreListener);
    }

    /**
     * Tags mix strings and integers; callers turn them into strings with toString, so tag 1 is
     * sent as "1".
     */
    private void initTab() {
        tabLayout.addTab(tabLayout.newTab().setText("实时榜").setTag("a"));
        tabLayout.addTab(tabLayout.newTab().setText("全天榜").setTag("b"));
        tabLayout.addTab(tabLayout.newTab().setText("女装").setTag(1));
        tabLayout.addTab(tabLayout.newTab().setText("美妆").setTag(3));
        tabLayout.addTab(tabLayout.newTab().setText("美食").setTag(6));
        tabLayout.addTab(tabLayout.newTab().setText("男装").setTag(9));
        tabLayout.addTab(tabLayout.newTab().setText("居家日用").setTag(4));
        tabLayout.addTab(tabLayout.newTab().setText("鞋品").setTag(5));
        tabLayout.addTab(tabLayout.newTab().setText("箱包").setTag(11));
        tabLayout.addTab(tabLayout.newTab().setText("家装家纺").setTag(14));
        tabLayout.addTab(tabLayout.newTab().setText("数码家电").setTag(8));
        tabLayout.addTab(tabLayout.newTab().setText("母婴").setTag(2));
        tabLayout.addTab(tabLayout.newTab().setText("配饰").setTag(12));
        tabLayout.addTab(tabLayout.newTab().setText("内衣").setTag(10));
        tabLayout.addTab(tabLayout.newTab().setText("文娱车品").setTag(7));
        tabLayout.addTab(tabLayout.newTab().setText("户外运动").setTag(13));
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_crazy_buy;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.intentIv) {
            finish();
        }
    }

    @Override
    public void onInitCrazyBuyCollections(List<CrazyBuyBean> result) {
        // The reply ends any SmartRefreshLayout refresh and replaces the whole list, so a refresh
        // or tab switch never appends to the old entries.
        smartRefreshLayout.finishRefresh();
        crazyBuyAdapter.clear();
        crazyBuyAdapter.addAll(result);
    }

    @Override
    public void onSeeGoodsDetail(CrazyBuyDetailBean detailBean) {
        // Re-enables the list disabled on tap; the detail page always gets type 1 and the main
        // picture and goods id from the reply's data.
        recyclerView.setEnabled(true);
        DetailBean detailBean2 = new DetailBean();
        detailBean2.setType(1);
        detailBean2.setImg(detailBean.getData().getMainPic());
        detailBean2.setItemId(detailBean.getData().getGoodsId());
        startActivity(GoodsDetailActivity.newIntent(this, detailBean2));
    }
}
