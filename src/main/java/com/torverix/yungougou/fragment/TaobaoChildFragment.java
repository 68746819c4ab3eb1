package com.torverix.yungougou.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.soft.valravel.toastplus.ToastPlus;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.GoodsAdapter1;
import com.torverix.yungougou.adapter.TabClassifyAdapter;
import com.torverix.yungougou.bean.FirstClassBean;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.ui.GoodsDetailActivity;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.views.SearchAfterView;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One first-level category page. The top grid shows at most 8 second-level entries in 4 columns.
 * Below it, goods appear 2 per row with pull-to-refresh and load-more.
 */
public class TaobaoChildFragment extends Fragment {
    int mPage = 1;
    FirstClassBean mBean;
    RecyclerView mGoodsListView;
    SmartRefreshLayout mRefreshLayout;
    RecyclerView mSecondClassView;
    GoodsAdapter1 mAdapter1;
    View mView;

    /**
     * The bean travels as the Serializable argument "bean", which onCreateView reads back.
     */
    public static Fragment newInstance(FirstClassBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        Fragment fragment = new TaobaoChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_taobao_child, container, false);
        mSecondClassView = view.findViewById(R.id.secondClass);
        mGoodsListView = view.findViewById(R.id.item_list);
        mGoodsListView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        mRefreshLayout = view.findViewById(R.id.smart_layout);
        mAdapter1 = new GoodsAdapter1(getContext());
        mAdapter1.setOnClickListener(bean -> {
            DetailBean detailBean = new DetailBean();
            detailBean.setItemId(bean.getItem_id());
            detailBean.setImg(bean.getImg());
            detailBean.setType(bean.getType());
            startActivity(GoodsDetailActivity.newIntent(getActivity(), detailBean));
        });
        mGoodsListView.setAdapter(mAdapter1);
        mGoodsListView.setNestedScrollingEnabled(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData(true);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData(false);
            }
        });
        // Arguments exist only when the fragment is built through newInstance. If there is no bean
        // or it has no children, the category grid is hidden.
        mBean = (FirstClassBean) getArguments().getSerializable("bean");
        if (mBean != null && mBean.getChildren().size() > 0) {//分为两部分 一部分用来放子分类
            mSecondClassView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            mSecondClassView.setNestedScrollingEnabled(false);
            TabClassifyAdapter adapter = new TabClassifyAdapter(getContext());
            adapter.setOnClickListener(secondClassBean -> {
                startActivity(SearchAfterView.Companion.newIntent(getContext(), secondClassBean.getName()));
            });
            adapter.addAll(mBean.getChildren());
            // Drops entries from the end until 8 remain, which is two rows of 4.
            while (adapter.getCount() > 8) {
                adapter.remove(adapter.getCount() - 1);
            }
            mSecondClassView.setAdapter(adapter);
            mSecondClassView.setVisibility(View.VISIBLE);
        } else {
            mSecondClassView.setVisibility(View.GONE);
        }
        mView = view;
        loadData(false);
        return view;
    }

    /**
     * mPage is 1-based. Load-more increments it before the request and refresh resets it to 1.
     */
    void loadData(Boolean isloadMore) {
        if (isloadMore) {
            mPage++;
        } else {
            mPage = 1;
        }
        Map<String, String> map = new LinkedHashMap<>();
        // These filters are the same for every category, and only page varies.
        map.put("search", "type:1;tag:2");
        map.put("searchJoin", "and");
        map.put("orderBy", "id");
        map.put("sortedBy", "desc");
        map.put("page", mPage + "");
        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getCOUPON_TAB(), map, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String s) {
                try {
                    // Both indicators are stopped, since either a refresh or a load-more may be
                    // running.
                    mRefreshLayout.finishLoadMore();
                    mRefreshLayout.finishRefresh();
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                    // A missing data object throws. The exception is caught and printed, and the
                    // list stays as it was.
                    JSONArray array = jsonObject1.optJSONArray("data");
                    List<GoodsBean> list = new LinkedList<>();
                    for (int i = 0; i < array.length(); i++) {
                        String goodsString = array.optString(i);
                        Gson gson = new Gson();
                        GoodsBean goodsBean = gson.fromJson(goodsString, GoodsBean.class);
                        list.add(goodsBean);
                    }
                    // Load-more appends. Refresh clears first, so an empty response on refresh
                    // empties the list.
                    if (isloadMore) {
                        mAdapter1.addAll(list);
                    } else {
                        mAdapter1.clear();
                        mAdapter1.addAll(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                ToastPlus.Companion.show(getContext(), getString(R.string.net_request_failed), Gravity.CENTER, false);
            }
        });
    }
}
