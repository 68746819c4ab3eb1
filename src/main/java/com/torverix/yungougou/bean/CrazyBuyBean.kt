package com.torverix.yungougou.bean

/**
 * One item of the flash-sale feed: its feed id (for the detail call), picture, short title, shop
 * price (yuanjia), price after coupon (jiage) and recent sales.
 */
data class CrazyBuyBean(
    val id: String,
    val pic: String?,
    val d_title: String?,
    val yuanjia: String?,
    val jiage: String?,
    val sales_num: String
)
