/*
 * Contract for loading home template data and pages of hot-sale goods.
 */
package com.torverix.yungougou.models.interfaces;

public interface IChildHomeModel {
    void requestHomeDiy();  //请求首页diy模版数据

    void requestHotSales(Boolean isLoadMore,
                         int type);

}
