/*
 * Shows a vertical list of coupons that is passed in as fragment arguments. newInstance stores the
 * list in a Bundle under BUNDLE_COUPONS. After onGetInstance has found the RecyclerView, onInit
 * reads that list back and attaches a CouponAdapter over it.
 */
package com.torverix.yungougou.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.CouponAdapter;
import com.torverix.yungougou.base.BaseFragment;
import com.torverix.yungougou.bean.CouponBean;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FragmentCoupon extends BaseFragment {
    private RecyclerView mRecyclerView;

    static FragmentCoupon sHome;

    /**
     * This is the key newInstance uses to write the coupon list and onInit uses to read it back.
     */
    public static final String BUNDLE_COUPONS = "BUNDLE_COUPONS";

    @Override
    protected int onGetViewResId() {
        return R.layout.fragment_coupon;
    }


    @Override
    protected void onGetInstance(View root) {
        mRecyclerView = (RecyclerView) root.findViewById(R.id.coupon_recyclerView);
    }

    @Override
    protected void onInit(View root) {
        // Depends on the arguments Bundle that newInstance sets, and the cast matches the
        // ArrayList of CouponBean stored there.
        ArrayList<CouponBean> couponBeen = (ArrayList<CouponBean>) getArguments().getSerializable(BUNDLE_COUPONS);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // The layout is vertical and not reversed, so the first coupon in the list appears at the
        // top.
        manager.setReverseLayout(false);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(new CouponAdapter(getActivity(), couponBeen));



    }

    public static FragmentCoupon newInstance(ArrayList<CouponBean> list){
        Bundle bundle=new Bundle();
        bundle.putSerializable(BUNDLE_COUPONS,list);

        FragmentCoupon fragmentCoupon =new FragmentCoupon();
        fragmentCoupon.setArguments(bundle);
        return fragmentCoupon;
    }


    /**
     * Lazily creates one shared instance on the first call and returns it on every later call.
     * Unlike newInstance, it sets no arguments Bundle.
     */
    public static FragmentCoupon oldInstance() {
        if (sHome == null) {
            synchronized (FragmentCoupon.class) {
                if (sHome == null) {
                    sHome = new FragmentCoupon();
                }
            }
        }
        return sHome;
    }


}
