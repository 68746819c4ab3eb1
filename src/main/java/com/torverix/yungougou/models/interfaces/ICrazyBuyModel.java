/*
 * Contract for loading flash-sale item lists and a single item's detail.
 */
package com.torverix.yungougou.models.interfaces;

public interface ICrazyBuyModel {

    void requestCrazyBuyData(String id);//抢购请求数据

    void requestCrazyBuyDetailData(String id);//获得抢购商品详情数据
}
