package com.torverix.yungougou.ui.interfaces;

import com.torverix.yungougou.bean.CrazyBuyBean;
import com.torverix.yungougou.bean.CrazyBuyDetailBean;

import java.util.List;

/**
 * What CrazyBuyModel hands its results to: the flash-sale list and one item's detail.
 */
public interface ICrazyBuyView {
    void onInitCrazyBuyCollections(List<CrazyBuyBean> list);

    void onSeeGoodsDetail(CrazyBuyDetailBean bean);
}
