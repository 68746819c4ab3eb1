package com.torverix.yungougou.ui.interfaces;

import android.app.Activity;
import android.content.Context;

import com.torverix.yungougou.bean.DiyBannerBean;
import com.torverix.yungougou.bean.DiyEntranceBean;
import com.torverix.yungougou.bean.DiyGoodsItem;
import com.torverix.yungougou.bean.GoodsBean;

import java.util.List;

/**
 * What ChildHomeModel hands its results to: the home DIY sections and the grab-it (hot sales) rows.
 */
public interface IChildHomeView {
    Context onGetContext();

    Activity onGetActivity();

    void onInitBanner(DiyBannerBean banner);

    void onInitGridNine(DiyEntranceBean entrance);

    void onInitPromotionTopic(List<DiyGoodsItem> goodsItems);

    /**
     * A null list means the request failed; more tells append (true) from replace (false).
     */
    void onInitHotSalesCollections(List<GoodsBean> goodsBeans, boolean more);
}
