package com.torverix.yungougou.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.GrabItTabAdapter;
import com.torverix.yungougou.adapter.RecyclerHorizGrabAdapter;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.DiyBannerBean;
import com.torverix.yungougou.bean.DiyEntranceBean;
import com.torverix.yungougou.bean.DiyGoodsItem;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.models.ChildHomeModel;
import com.torverix.yungougou.models.interfaces.IChildHomeModel;
import com.torverix.yungougou.ui.interfaces.IChildHomeView;
import com.torverix.yungougou.utils.DetailBean;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 限时快抢: the day's grab-it time slots on top, the goods of the chosen slot below (GRAB_IT_TAB
 * through ChildHomeModel, hour_type = the slot's index). Opens on the slot running now.
 */
public class GrabItTabActivity extends BaseActivity implements IChildHomeView {
    /** Start hour of each slot; slot i has hour_type i + 1. */
    private static final int[] SLOT_HOURS = {0, 10, 12, 15, 20};

    private final IChildHomeModel mModel = new ChildHomeModel(this);
    private final LinkedList<Map<String, Object>> mSlots = new LinkedList<>();
    private GrabItTabAdapter mAdapter;
    private RecyclerHorizGrabAdapter mSlotAdapter;
    private TextView tv_empty;

    public static void start(Context context) {
        Intent intent = new Intent(context, GrabItTabActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_grab_it_tab;
    }

    @Override
    protected void onInit() {
        findViewById(R.id.iv_grab_back).setOnClickListener(v -> finish());
        tv_empty = findViewById(R.id.tv_grab_empty);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int current = 0;
        for (int i = 0; i < SLOT_HOURS.length; i++) {
            if (SLOT_HOURS[i] <= hour) {
                current = i;
            }
        }
        for (int i = 0; i < SLOT_HOURS.length; i++) {
            Map<String, Object> slot = new HashMap<>();
            slot.put("text_time", String.format("%02d:00", SLOT_HOURS[i]));
            slot.put("text_content", i < current ? "已开抢" : i == current ? "抢购中" : "即将开抢");
            slot.put("index", i + 1);
            mSlots.add(slot);
        }
        RecyclerView slotView = findViewById(R.id.rv_grab_time);
        slotView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSlotAdapter = new RecyclerHorizGrabAdapter(this, mSlots, current);
        mSlotAdapter.setOnItemClickListener(new RecyclerHorizGrabAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos) {
                mSlotAdapter.setNotify(pos);
                mModel.requestHotSales(false, (Integer) mSlots.get(pos).get("index"));
            }

            @Override
            public void onLongClick(int pos) {
            }
        });
        slotView.setAdapter(mSlotAdapter);

        RecyclerView listView = findViewById(R.id.rv_grab_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GrabItTabAdapter(this);
        mAdapter.setOnClickListener(bean -> {
            DetailBean detailBean = new DetailBean();
            detailBean.setItemId(bean.getItem_id());
            detailBean.setType(bean.getType());
            detailBean.setImg(bean.getImg());
            detailBean.setNonTb(bean.getType() != 1);
            startActivity(GoodsDetailActivity.newIntent(this, detailBean));
        });
        listView.setAdapter(mAdapter);
        mModel.requestHotSales(false, current + 1);
    }

    @Override
    public Context onGetContext() {
        return this;
    }

    @Override
    public Activity onGetActivity() {
        return this;
    }

    @Override
    public void onInitBanner(DiyBannerBean banner) {
    }

    @Override
    public void onInitGridNine(DiyEntranceBean entrance) {
    }

    @Override
    public void onInitPromotionTopic(List<DiyGoodsItem> goodsItems) {
    }

    @Override
    public void onInitHotSalesCollections(List<GoodsBean> goodsBeans, boolean more) {
        if (!more) {
            mAdapter.clear();
        }
        if (goodsBeans != null) {
            mAdapter.addAll(goodsBeans);
        }
        tv_empty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
