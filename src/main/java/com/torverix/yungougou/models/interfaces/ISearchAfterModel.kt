/*
 * Keyword goods search with sort and coupon filters, plus a variant that also takes a type.
 */
package com.torverix.yungougou.models.interfaces

interface ISearchAfterModel {
    fun requestGoods(keyword:String,sort:Int,is_coupon:Boolean,loadMore:Boolean)

    fun requestGoodsType(type: String,keyword: String,sort: Int,is_coupon: Boolean,loadMore: Boolean)

}
