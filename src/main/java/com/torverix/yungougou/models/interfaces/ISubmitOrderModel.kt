/*
 * Contract for submitting an order identified by its order number string.
 */
package com.torverix.yungougou.models.interfaces

interface ISubmitOrderModel {
    fun requestSubmitOrder(orderNum:String)
}
