/*
 * Contract for order search by number and for order history, both paged with a more flag.
 */
package com.torverix.yungougou.models.interfaces

interface IOrderModel {
    fun requestSearchOrder(sendType: Int, time: Int, orderNum: String, status: Int, page: Int, more: Boolean)
    fun requestHistoryOrder(sendType: Int,status: Int,time: Int,page: Int, more: Boolean)
}
