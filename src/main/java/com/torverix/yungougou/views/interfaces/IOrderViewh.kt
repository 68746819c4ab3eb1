/*
 * Receives orders with more and firstOrder flags, or an error result string.
 */
package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.OrderBean

interface IOrderViewh : IView {
    fun onInitOrders(orders: List<OrderBean>, more: Boolean,firstOrder:Boolean)
    fun onError(result: String)
}
