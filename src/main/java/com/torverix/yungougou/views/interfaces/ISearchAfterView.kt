/*
 * Receives search-result goods with a loadMore flag, and toast messages.
 */
package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.GoodsBean

interface ISearchAfterView : IView {
    fun onReceivedGoods(collection: List<GoodsBean>, loadMore: Boolean)
    fun onShowToast(message: String)
}
