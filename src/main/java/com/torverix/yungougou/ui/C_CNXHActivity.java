/*
 * Shows a two-column grid of goods tied to the item_id passed in the launching Intent, loaded
 * through a CnxhGoodsModel presenter that reports back through the CnxhGoodsView methods. onInit
 * asks for the first batch with isLoadMore false and the adapter's load-more footer asks with
 * true; onReceivedGoods clears the adapter only for the first kind, so load-more batches are
 * appended. Tapping a goods item opens GoodsDetailActivity with a DetailBean built from it.
 */
package com.torverix.yungougou.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.GoodsAdapter1;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.listener.IOnClickListener;
import com.torverix.yungougou.models.CnxhGoodsModel;
import com.torverix.yungougou.models.interfaces.ICnxhGoodsModel;
import com.torverix.yungougou.utils.DetailBean;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.RecycleViewDivider;
import com.torverix.yungougou.views.interfaces.CnxhGoodsView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class C_CNXHActivity extends BaseActivity implements CnxhGoodsView {

    private EasyRecyclerView easyRecyclerView;

    /**
     * Created with this activity as its view while the activity is still being constructed, before
     * onInit has run.
     */
    private ICnxhGoodsModel presenter = new CnxhGoodsModel(this);

    private String item_id;

    private GoodsAdapter1 mHrAdapter;


    @Override
    protected int onGetResId() {
        return R.layout.activity_c_cnxh;
    }

    @Override
    protected void onInit() {
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        easyRecyclerView = findViewById(R.id.easyRecyclerView);
        // item_id is null if the Intent lacks the extra; it is passed as is to every goods
        // request.
        item_id = getIntent().getStringExtra("item_id");
        easyRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        easyRecyclerView.addItemDecoration(new RecycleViewDivider(this, 2,
                DensityUtil.dp2px(5), Color.parseColor("#f5f5f5")));

        mHrAdapter = new GoodsAdapter1(this);
        mHrAdapter.setMore(R.layout.view_more_progress, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.requestGoods(item_id, true);
            }
        });
        mHrAdapter.setOnClickListener(new IOnClickListener<GoodsBean>() {
            @Override
            public void onClick(GoodsBean bean) {
                DetailBean detailBean = new DetailBean();
                detailBean.setType(bean.getType());
                detailBean.setImg(bean.getImg());
                detailBean.setItemId(bean.getItem_id());
                // Any type other than 1, including 0, sets NonTb on the detail.
                if ((bean.getType() != 1)) {
                    detailBean.setNonTb(true);
                }
                startActivity(GoodsDetailActivity.newIntent(C_CNXHActivity.this,detailBean));
            }
        });
        easyRecyclerView.setAdapter(mHrAdapter);
        presenter.requestGoods(item_id, false);
    }

    @Override
    public void onReceivedGoods(@NotNull List<GoodsBean> list, boolean isLoadMore) {
        // A first load replaces the shown goods; a load-more appends list after them.
        if (!isLoadMore)
            mHrAdapter.clear();
        mHrAdapter.addAll(list);
    }

    @Override
    public void onShowToast(@NotNull String msg) {
        ToastUtils.showLongToast(this, msg);
    }

    @NotNull
    @Override
    public Context getContext() {
        return this;
    }
}
