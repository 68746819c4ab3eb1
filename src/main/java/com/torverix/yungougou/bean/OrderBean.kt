/*
 * Holds one order's fields, each nullable; Java serialization of it also serializes the nested
 * UserBean, so that class must stay Serializable too.
 */
package com.torverix.yungougou.bean

import java.io.Serializable

data class OrderBean(
    val id: Int?,
    val title: String?,
    val pic_url: String?,
    val final_price: String?,
    val ordernum: String?,
    val trade_parent_id: String?,
    val status: Int?,
    val commission_amount: String?,
    val price: String?,
    val created_at: String?,
    val user: UserBean?,
    val total: Int?,
    val type: Int?,
    val itemid: String?
) : Serializable

/**
 * The user an order belongs to.
 */
data class UserBean(val nickname: String?) : Serializable
