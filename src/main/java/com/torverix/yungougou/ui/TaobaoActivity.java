package com.torverix.yungougou.ui;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.torverix.yungougou.R;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.FirstClassBean;
import com.torverix.yungougou.fragment.TaobaoChildFragment;
import com.torverix.yungougou.models.TaobaoModel;
import com.torverix.yungougou.models.interfaces.ITaobaoModel;
import com.torverix.yungougou.views.interfaces.ITaobaoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 淘宝频道: one tab per top-level Taobao category (TaobaoModel), each page a TaobaoChildFragment
 * with the category's sub-categories and goods.
 */
public class TaobaoActivity extends BaseActivity implements ITaobaoView {
    private final ITaobaoModel mModel = new TaobaoModel(this);
    private final List<FirstClassBean> mClasses = new ArrayList<>();
    private ViewPager mPager;

    @Override
    protected int onGetResId() {
        return R.layout.activity_taobao;
    }

    @Override
    protected void onInit() {
        findViewById(R.id.iv_taobao_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_taobao_search).setOnClickListener(v -> SearchActivity.start(this, "1"));
        mPager = findViewById(R.id.vp_taobao);
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TaobaoChildFragment.newInstance(mClasses.get(position));
            }

            @Override
            public int getCount() {
                return mClasses.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mClasses.get(position).getName();
            }
        });
        ((TabLayout) findViewById(R.id.tl_taobao)).setupWithViewPager(mPager);
        mModel.requestClasses();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onInitFirstClasses(List<FirstClassBean> list) {
        mClasses.clear();
        mClasses.addAll(list);
        mPager.getAdapter().notifyDataSetChanged();
    }
}
