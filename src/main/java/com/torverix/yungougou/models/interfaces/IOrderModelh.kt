/*
 * Order contract that takes a type string and no page; history also takes a firstOrder flag.
 */
package com.torverix.yungougou.models.interfaces

interface IOrderModelh {

    fun requestSearchOrder(type: String, sendType: Int, time: Int, orderNum: String, status: Int, more: Boolean)

    fun requestHistoryOrder(firstOrder: Boolean,type: String,sendType: Int, status: Int,time: Int, more: Boolean)

}
