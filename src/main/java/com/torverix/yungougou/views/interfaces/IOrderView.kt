/*
 * Receives OrderBean lists with a more flag.
 */
package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.OrderBean

interface IOrderView : IView {
    fun onInitOrders(orders: List<OrderBean>, more: Boolean)
}
