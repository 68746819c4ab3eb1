/*
 * Callbacks through which the model delivers goods pages or error messages.
 */
package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.GoodsBean

interface IGoldCoinView : IView {
    fun onShowToast(message: String)

    fun executeGetCompleted(more: Boolean, collection: List<GoodsBean>)
}
