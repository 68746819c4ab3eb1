/*
 * Shows a tabbed pager of FragmentChildCircle pages. onGetInstance looks up the views in the
 * inflated root. onInit then builds the page and title lists, gives them to JBPagerAdapter and
 * links the TabLayout to the pager. oldInstance hands out one shared instance that is created
 * lazily.
 */
package com.torverix.yungougou.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.JBPagerAdapter;
import com.torverix.yungougou.base.BaseFragment;
import com.torverix.yungougou.utils.MyScrollView;

import java.util.ArrayList;
import java.util.List;

public class FragmentCircle extends BaseFragment {
    static FragmentCircle sHome;

    TextView mTvTitle;
    ImageView mIvBack;
    TabLayout mTabLayout;
    MyScrollView mScrollView;
    ViewPager mViewPager;
    View mTitleView;

    @Override
    protected int onGetViewResId() {
        return R.layout.fragment_circle;
    }

    @Override
    protected void onGetInstance(View root) {
        mTvTitle = (TextView) root.findViewById(R.id.circle_tv_title);
        mIvBack = (ImageView) root.findViewById(R.id.circle_iv_back);
        mTabLayout = (TabLayout) root.findViewById(R.id.circle_tabLayout);
        mViewPager = (ViewPager) root.findViewById(R.id.circle_viewPager);
        mScrollView = (MyScrollView) root.findViewById(R.id.scrollView);
        mTitleView=root.findViewById(R.id.rl_title_view);

    }

    /**
     * This reads mViewPager and mTabLayout, so onGetInstance must already have filled them from
     * the same root.
     */
    @Override
    protected void onInit(View root) {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        fragments.add(FragmentChildCircle.newInstance(1));
        fragments.add(FragmentChildCircle.newInstance(2));
        fragments.add(FragmentChildCircle.newInstance(3));

        titles.add("精选单品");
        titles.add("好货专场");

        // The pages are nested inside this fragment, so they go through the child fragment
        // manager. setupWithViewPager then builds one tab per adapter page and labels each tab
        // with the adapter's page title.
        mViewPager.setAdapter(new JBPagerAdapter(getChildFragmentManager(), getContext(), fragments, titles));
        mTabLayout.setupWithViewPager(mViewPager);

    }


    /**
     * Returns the single shared instance and creates it on the first call. The second null check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static FragmentCircle oldInstance() {
        if (sHome == null) {
            synchronized (FragmentCircle.class) {
                if (sHome == null) {
                    sHome = new FragmentCircle();
                }
            }
        }
        return sHome;
    }
}
