/*
 * Shows a tabbed coupon screen with three pages, each a FragmentCoupon filled with its own freshly
 * generated list of 20 sample coupons. The counts in the tab titles are fixed text, not derived
 * from those lists.
 */
package com.torverix.yungougou.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.JBPagerAdapter;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.CouponBean;
import com.torverix.yungougou.fragment.FragmentCoupon;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity {

    @Override
    protected void onInit() {
        TextView tv_title_name = findViewById(R.id.tv_titleName);
        tv_title_name.setText("优惠劵");
        findViewById(R.id.md_close).setOnClickListener(view -> finish());

        TabLayout tabLayout = findViewById(R.id.tb_tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        List<Fragment> fragments = new ArrayList<>();
        List<String> strings = new ArrayList<>();

        fragments.add(FragmentCoupon.newInstance(createCoupons()));
        fragments.add(FragmentCoupon.newInstance(createCoupons()));
        fragments.add(FragmentCoupon.newInstance(createCoupons()));

        strings.add("未使用(12)");
        strings.add("使用记录(17)");
        strings.add("已过期(5)");
        JBPagerAdapter adapter = new JBPagerAdapter(getSupportFragmentManager(), this, fragments, strings);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_coupon;
    }

    /**
     * Builds 20 coupons numbered 0 to 19, each priced (i + 1) * 10.24, so 10.24 for the first and
     * 204.8 for the last, all with the same valid-time text; each call returns a new list.
     */
    ArrayList<CouponBean> createCoupons() {
        ArrayList<CouponBean> couponBeans = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            CouponBean bean = new CouponBean();
            bean.setTitle("标题" + i);
            bean.setPrice((i + 1) * 10.24f);
            bean.setValidTime("2019.11.11");
            couponBeans.add(bean);
        }
        return couponBeans;
    }
}
