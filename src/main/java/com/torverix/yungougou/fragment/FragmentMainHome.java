/*
 * Builds the home screen: a search bar and shortcut buttons, a tab strip bound to a ViewPager of
 * category pages, and a grid of the same categories that jumps to a page. onCreateView wires the
 * views in inView() and then calls getCat(), which loads the top-level categories behind a
 * skeleton placeholder. On success getCat() rebuilds the page list, the title list and the grid
 * entries, with a fixed "全部" page first and one FragmentChildHomeCatTab per category, and then
 * notifies both adapters. On failure the skeleton shows a retry button that calls getCat() again.
 */
package com.torverix.yungougou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.HomeAllCatAdapter;
import com.torverix.yungougou.adapter.JBPagerAdapter;
import com.torverix.yungougou.bean.Cat;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.DataX;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.models.SkeletonModel;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.ui.MessageActivity;
import com.torverix.yungougou.ui.SearchActivity;
import com.torverix.yungougou.ui.ServiceActivity;
import com.torverix.yungougou.ui.SuperCat1Activity;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.SkeletonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class FragmentMainHome extends Fragment  implements View.OnClickListener {
    View mView;
    SkeletonView mSkeletonView;
    private JBPagerAdapter jbPagerAdapter;
    /**
     * fragments and tities are handed to JBPagerAdapter by reference; entry i of each is page i
     * and its tab title.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> tities = new ArrayList<>();
    View tv_order;
    TextView tv_service;
    ViewPager mViewPager;
    TabLayout mTabLayout;
    GridView mGridView;
    RelativeLayout rl_cat;
    /**
     * Each grid entry is a map with the keys text_name, text_id and text_img; the first two
     * entries are the fixed ones added in inView().
     */
    LinkedList<Map<String, Object>>  linkedList_cat=new LinkedList<>();

    HomeAllCatAdapter homeAllCatAdapter;

    /**
     * Pairs each page with its title, in the same order as fragments.
     */
    List<Pair<Fragment, String>> collection = new ArrayList<>();
    private FragmentChildHome fragmentChildHome;

    static FragmentMainHome sHome;

    /**
     * Lazily creates the shared instance; the second check inside the lock stops two racing
     * callers from each creating one.
     */
    public static FragmentMainHome oldInstance() {
        if (sHome == null) {
            synchronized (FragmentMainHome.class) {
                if (sHome == null) {
                    sHome = new FragmentMainHome();
                }
            }
        }
        return sHome;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_home, container, false);
        // inView() must run first: getCat() uses the skeleton view, both adapters and
        // fragmentChildHome, which inView() sets up.
        inView();
        getCat();
        return mView;
    }

    private void inView() {
        mSkeletonView = mView.findViewById(R.id.skeletonView);

        tv_service = mView.findViewById(R.id.tv_service);
        tv_service.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), ServiceActivity.class));
        });

        tv_order = mView.findViewById(R.id.tv_order);
        rl_cat=mView.findViewById(R.id.rl_cat);
        mGridView=mView.findViewById(R.id.gv_all_cat);
        mGridView.setOnItemClickListener((adapterView, view, i, l)->{
            // The grid holds "猜你喜欢" after "全部", which has no page of its own: both open
            // page 0, and category k of the grid (k+1) opens page k.
            i = Math.max(0, i - 1);
            // For example, grid entry 3, the second category, becomes page 2; Math.max keeps entry
            // 0 from going to -1.
            mViewPager.setCurrentItem(i);
            // The tab is selected as well, so the tab strip stays in step with the page.
            Objects.requireNonNull(mTabLayout.getTabAt(i)).select();
            Log.e("aaaaaaaaaaaaaaaaaaaa","aaaaaaaaaaaaaaaaa");
        });

        // Handled in onClick(), which opens SuperCat1Activity.
        mView.findViewById(R.id.iv_up_down_top).setOnClickListener(this);


        tv_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessageActivity.class));
            }
        });
        mView.findViewById(R.id.iv_home_message).setOnClickListener(this);
        mView.findViewById(R.id.rl_search).setOnClickListener(this);
        mViewPager =  mView.findViewById(R.id.viewPager);
        mTabLayout = mView.findViewById(R.id.tabLayout);
        // Built once per fragment instance with the child fragment manager; later views reuse it
        // along with the same page and title lists.
        if (jbPagerAdapter == null) {
            jbPagerAdapter = new JBPagerAdapter(getChildFragmentManager(), getContext(), fragments, tities);
        }
        mViewPager.setAdapter(jbPagerAdapter);
        // Tabs are created from the adapter's titles and are rebuilt when the adapter is notified.
        mTabLayout.setupWithViewPager(mViewPager);

        // A rebuilt view starts the grid again from the fixed entries; getCat() adds the categories.
        linkedList_cat.clear();
        // Fixed entries have an empty id and image.
        Map<String, Object> map= new HashMap<String, Object>();
        map.put("text_name","全部");
        map.put("text_id","");
        map.put("text_img","");
        linkedList_cat.add(map);

        map= new HashMap<String, Object>();
        map.put("text_name","猜你喜欢");
        map.put("text_id","");
        map.put("text_img","");
        linkedList_cat.add(map);

        // Made per view: a rebuilt view may belong to a new activity, and the adapter loads
        // its pictures through the activity it was made with.
        homeAllCatAdapter=new HomeAllCatAdapter(getActivity(),linkedList_cat,0);
        mGridView.setAdapter(homeAllCatAdapter);

        // Made once and reused as page 0 on every successful load.
        if (fragmentChildHome == null) {
            fragmentChildHome = new FragmentChildHome();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the search screen is opened with the extra type "1".
        switch (v.getId()) {
            case R.id.iv_home_message:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.rl_search:
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("type","1"));
                break;
            case R.id.iv_up_down_top:
                startActivity(new Intent(getActivity(), SuperCat1Activity.class));
                break;
        }
    }

    private void getCat() {
        // The skeleton covers the screen until loadFinish() or loadFailed() is called.
        mSkeletonView.loading();
        // A LinkedHashMap keeps the query parameters in insertion order; they ask for top-level
        // categories (parent_id:0) with status 1 and type 1, sorted by sort in descending order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("search", "parent_id:0");
        params.put("status", "1");
        params.put("type", "1");
        params.put("orderBy", "sort");
        params.put("sortedBy","desc");
        params.put("searchJoin", "and");
        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getCAT_TAB(), params, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String json) {
                try {
                    Gson gson = new Gson();
                    // Hidden before parsing, so a parse failure can replace it with the retry view
                    // in the catch block.
                    mSkeletonView.loadFinish();
                    Cat cat = gson.fromJson(json, Cat.class);
                    if (cat.getCode() == Code.CODE_OK.getValue()) {
                        // A repeated load (rebuilt view, retry) starts the pages and the grid's
                        // categories again. Added before the category tabs so that "全部" is
                        // always page 0.
                        fragments.clear();
                        tities.clear();
                        collection.clear();
                        // Removes every category entry and keeps only the two fixed grid entries
                        // that inView() added.
                        linkedList_cat.subList(2, linkedList_cat.size()).clear();
                        fragments.add(fragmentChildHome);
                        tities.add("全部");
                        collection.add(new Pair<>(fragmentChildHome, "全部"));
                        for (DataX tabs : cat.getData().getData()) {
                            Map<String, Object> map=new HashMap<String, Object>();
                            map.put("text_name",tabs.getName());
                            map.put("text_id",tabs.getId());
                            map.put("text_img",tabs.getLogo());
                            linkedList_cat.add(map);
                            ArrayList children = new ArrayList<>();
                            // At most eight children are passed to a page, e.g. a category with 11
                            // children keeps its first 8.
                            int size = (tabs.getChildren().size() > 8) ? 8 : tabs.getChildren().size();
                            for (int i = 0; i < size; i++) {
                                children.add(tabs.getChildren().get(i));
                            }
                            // The page gets the trimmed children and the category's getTaobao()
                            // value.
                            FragmentChildHomeCatTab fragmentChildHomeCat = FragmentChildHomeCatTab.newInstance(children, tabs.getTaobao());
                            String title = tabs.getName();
                            fragments.add(fragmentChildHomeCat);
                            tities.add(title);
                            collection.add(new Pair<>(fragmentChildHomeCat, title));
                        }
                        // Both adapters are notified only after all lists are filled, so pages,
                        // tabs and grid show the same categories.
                        jbPagerAdapter.notifyDataSetChanged();
                        homeAllCatAdapter.notifyDataSetChanged();
                    } else {
                        // A non-OK code shows the server's message and leaves the lists unchanged.
                        ToastUtils.showShortToast(getActivity(), cat.getMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // The retry view shows the exception message, and its "刷新" button runs the
                    // whole load again.
                    mSkeletonView.loadFailed(new SkeletonModel("刷新", v -> {
                        getCat();
                    }, e.getMessage()));
                }
            }

            @Override
            public void onFailed() {
                // On network failure the retry button runs getCat() again, and the shared
                // request-failed string is shown.
                mSkeletonView.loadFailed(new SkeletonModel("刷新一下", v -> {
                    getCat();
                }, getString(R.string.net_request_failed)));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment from the default EventBus when it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
