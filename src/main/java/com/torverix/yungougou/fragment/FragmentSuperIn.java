package com.torverix.yungougou.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.ItemShopAdapter;
import com.torverix.yungougou.bean.Brands;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.SuperModel;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.models.SkeletonModel;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.ui.GoodsWebViewActivity;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.MyScrollView;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.SkeletonView;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Super brand entrances. The server sends the tabs. Each tab's tag holds its List<Brands>, and
 * selecting a tab shows that list in the grid.
 */
public class FragmentSuperIn extends Fragment {
    TabLayout mTabLayout;
    RecyclerView mContent;
    MyScrollView mScrollView;
    View rl_title_view;
    //骨架屏
    SkeletonView mSkeletonView;
    View mView;

    /**
     * Lazily creates one shared instance, so every call after the first returns the same fragment.
     */
    public static FragmentSuperIn oldInstance() {
        if (sHome == null) {
            synchronized (FragmentSuperIn.class) {
                if (sHome == null) {
                    sHome = new FragmentSuperIn();
                }
            }
        }
        return sHome;
    }

    static FragmentSuperIn sHome;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_super_in, container, false);
        mTabLayout = mView.findViewById(R.id.tab_layout);
        mContent = mView.findViewById(R.id.rv_content);
        mScrollView = mView.findViewById(R.id.scrollView);
        rl_title_view = mView.findViewById(R.id.rl_title_view);
        mSkeletonView = mView.findViewById(R.id.skeletonView);
        // Stops the RecyclerView scrolling on its own, so it scrolls together with the enclosing
        // MyScrollView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContent.setNestedScrollingEnabled(false);
        }
        // 0.0033333334 is about 1/300, so alpha grows from 0 to 1 over the first 300 px; for
        // example, scrollY 150 gives 0.5. At exactly 300 neither branch runs and the last alpha
        // stays.
        mScrollView.setOnScrollListener(scrollY -> {
            if (scrollY < 300) {
                setAlpha(Math.abs(scrollY) * 0.0033333334F);
            } else if (scrollY > 300) {
                setAlpha(1);
            }
        });
        // The skeleton shows until the request answers. Success hides it and failure swaps in a
        // retry view.
        mSkeletonView.loading();
        initData();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getTag() != null) {
                    // The tag was set from getEntrance() in initData, so it holds a List<Brands>.
                    setContent((List<Brands>) tab.getTag());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return mView;
    }

    void setAlpha(float v) {
        rl_title_view.setAlpha(v);
    }

    void initData() {
        Map<String, String> map = new LinkedHashMap<>();
        // An empty token is sent when none is cached.
        map.put("token", CacheData.getLoadCache(getActivity()).getString("token", ""));
        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getSUPER_IN(), map, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String s) {
                // Finishes the skeleton before parsing, so a parse exception below can still
                // replace it with a retry view.
                mSkeletonView.loadFinish();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // Only code 1001 counts as success. Any other code is shown as a toast with
                    // the server message.
                    if (code == Code.CODE_OK.getValue()) {
                        JSONObject object = jsonObject.optJSONObject("data");
                        JSONArray jsonArray = object.optJSONArray("data");
                        List<SuperModel> list = new LinkedList<>();
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SuperModel chaoModel = gson.fromJson(jsonArray.getJSONObject(i).toString(), SuperModel.class);
                            list.add(chaoModel);
                            // Stores the entrance list on the tab for onTabSelected to read back.
                            mTabLayout.addTab(mTabLayout.newTab().setText(chaoModel.getTitle()).setTag(chaoModel.getEntrance()));
                        }
                        // Shows the first tab's brands without a tab click. An empty array leaves
                        // the grid unchanged.
                        if (list.size() > 0) {
                            setContent(list.get(0).getEntrance());
                        }
                    } else {
                        ToastUtils.showLongToast(getActivity(), String.format("错误码:%d,%s", code, message));
                    }
                } catch (Exception e) {
                    mSkeletonView.loadFailed(new SkeletonModel("刷新", v -> {
                        initData();
                    }, e.getMessage()));
                }
            }

            @Override
            public void onFailed() {
                mSkeletonView.loadFailed(new SkeletonModel("刷新一下", v -> {
                    initData();
                }, getString(R.string.net_request_failed)));
            }
        });
    }

    /**
     * Builds a new 4-column layout manager and adapter on every call. A click opens the brand's
     * URL in the web view, titled with the brand name.
     */
    void setContent(List<Brands> brandsList) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        mContent.setLayoutManager(gridLayoutManager);
        ItemShopAdapter superAdapter = new ItemShopAdapter(getContext(), brandsList);
        superAdapter.setOnClickListener(bean -> {
            startActivity(GoodsWebViewActivity.newIntent(getContext(), bean.getUrl(), bean.getTitle()));
        });
        mContent.setAdapter(superAdapter);
        mContent.getAdapter().notifyDataSetChanged();
    }
}
