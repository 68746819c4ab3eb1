/*
 * Callback for a goods list: receives GoodsBean items with a loadMore flag, and a toast message.
 */
package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.GoodsBean

interface CnxhGoodsView : IView {
    fun onReceivedGoods(collection: List<GoodsBean>, loadMore: Boolean)
    fun onShowToast(message: String)
}
