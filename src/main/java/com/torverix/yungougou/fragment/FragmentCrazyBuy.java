/*
 * Shows product lists chosen by tab, refreshes them and opens a product's detail page.
 * onGetInstance keeps the root view, and onInit creates the progress dialog and then calls inView.
 * inView sets up the status bar, the list, the tabs and the refresh listeners, then sends the
 * first request. Each list request passes the selected tab's tag, as a string, to CrazyBuyModel.
 * Results are handled in the ICrazyBuyView methods, which dismiss the dialog and then either
 * update the list or start GoodsDetailActivity.
 */
package com.torverix.yungougou.fragment;

import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.CrazyBuyAdapter;
import com.torverix.yungougou.base.BaseFragment;
import com.torverix.yungougou.bean.CrazyBuyBean;
import com.torverix.yungougou.bean.CrazyBuyDetailBean;
import com.torverix.yungougou.dialogs.XProgressDialog;
import com.torverix.yungougou.listener.IOnClickListener;
import com.torverix.yungougou.models.CrazyBuyModel;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.ui.interfaces.ICrazyBuyView;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.StatusBarUtil;

import java.util.List;

public class FragmentCrazyBuy extends BaseFragment implements View.OnClickListener, ICrazyBuyView {
    static FragmentCrazyBuy sHome;

    View mView;
    /**
     * The model is built in a field initializer with this fragment as its view, so it already
     * exists before onInit runs.
     */
    private CrazyBuyModel crazyBuyModel = new CrazyBuyModel(this);
    private EasyRecyclerView recyclerView;
    private CrazyBuyAdapter crazyBuyAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    private TabLayout tabLayout;
    private XProgressDialog mDialog;
    private RelativeLayout title_relativeLayout;
    /**
     * Pull-to-refresh on the SmartRefreshLayout reloads the selected tab. onLoadMore stays empty
     * because inView switches load-more off.
     */
    private OnRefreshLoadMoreListener mOnRefreshLoadMoreListener=new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshlayout) {
        }

        @Override
        public void onRefresh(final RefreshLayout refreshlayout) {
            crazyBuyModel.requestCrazyBuyData(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag().toString());
        }
    };
    @Override
    protected int onGetViewResId() {
       return R.layout.activity_crazy_buy;
    }

    @Override
    protected void onGetInstance(View view) {
        mView=view;
    }

    @Override
    protected void onInit(View view) {
        mDialog = new XProgressDialog(getActivity(), R.style.Dialog_Fullscreen);
        inView();
    }

    private void inView() {
        title_relativeLayout=(RelativeLayout)mView.findViewById(R.id.Title_RelativeLayout);
        // Top padding equal to the status bar height keeps the title clear of the status bar. On
        // API 23 and up, the layout is drawn behind the status bar.
        title_relativeLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
        if (Build.VERSION.SDK_INT >= 23) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //活动布局显示在状态栏上
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏字体与图标颜色
        }
        mView.findViewById(R.id.intentIv).setOnClickListener(this);
        tabLayout = (TabLayout) mView.findViewById(R.id.TabLayout);
        recyclerView =(EasyRecyclerView) mView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        crazyBuyAdapter = new CrazyBuyAdapter(getActivity());
        // Shows the dialog first. For an item with a non-empty id, it requests that item's detail
        // and disables the list until onSeeGoodsDetail enables it again. For an empty id, it
        // closes the dialog again and shows a short toast instead.
        crazyBuyAdapter.setOnClickListener(new IOnClickListener<CrazyBuyBean>() {
            @Override
            public void onClick(CrazyBuyBean item) {
                if(!mDialog.isShowing())
                    mDialog.show();
                if(!item.getId().isEmpty()){
                    recyclerView.setEnabled(false);
                    crazyBuyModel.requestCrazyBuyDetailData(item.getId());
                }else{
                    mDialog.dismiss();
                    Toast.makeText(getContext(),"产品已过期",Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setAdapter(crazyBuyAdapter);
        // The list's own swipe refresh sends the same reload request as the SmartRefreshLayout
        // listener.
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                crazyBuyModel.requestCrazyBuyData(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag().toString());
            }
        });
        // The tabs must exist before the first request. The first tab added becomes selected, so
        // position 0 yields the tag "a".
        initTab();
        if(!mDialog.isShowing()){
            mDialog.show();
        }
        crazyBuyModel.requestCrazyBuyData(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag().toString());
        // This listener is added after the first request, so auto-selecting the first tab in
        // initTab does not fire a second request. Each later tab change fetches that tab's list.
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
        smartRefreshLayout =(SmartRefreshLayout)mView.findViewById(R.id.resmartRefresh);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshLoadMoreListener(mOnRefreshLoadMoreListener);
    }

    /**
     * The tags mix Strings and Integers, and callers convert them with toString. The 女装 tab's
     * Integer 1 is therefore sent as "1", while 实时榜 sends "a".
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
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Dismisses the dialog, ends any running SmartRefreshLayout refresh, and replaces the list
     * contents with the new items instead of appending them.
     */
    @Override
    public void onInitCrazyBuyCollections(List<CrazyBuyBean> list) {
        if(mDialog.isShowing())
            mDialog.dismiss();
        smartRefreshLayout.finishRefresh();
        crazyBuyAdapter.clear();
        crazyBuyAdapter.addAll(list);
    }

    /**
     * Closes the dialog and re-enables the list that the item click disabled. It then opens
     * GoodsDetailActivity with a DetailBean of type 1 that holds the main picture and the goods
     * id.
     */
    @Override
    public void onSeeGoodsDetail(CrazyBuyDetailBean bean) {
        if(mDialog.isShowing())
            mDialog.dismiss();
        recyclerView.setEnabled(true);
        DetailBean d = new DetailBean();
        d.setType(1);
        d.setImg(bean.getData().getMainPic());
        d.setItemId(bean.getData().getGoodsId());
        startActivity(GoodsDetailActivity.newIntent(getActivity(),d));
    }
    /**
     * Lazily creates one shared instance, and later calls return that same object.
     */
    public static FragmentCrazyBuy oldInstance() {
        if (sHome == null) {
            synchronized (FragmentCrazyBuy.class) {
                if (sHome == null) {
                    sHome = new FragmentCrazyBuy();
                }
            }
        }
        return sHome;
    }
}
