/*
 * Contract for fetching goods tied to an item id, with a load-more flag.
 */
package com.torverix.yungougou.models.interfaces

interface ICnxhGoodsModel {
    fun requestGoods(item_id:String,loadMore:Boolean)
}
