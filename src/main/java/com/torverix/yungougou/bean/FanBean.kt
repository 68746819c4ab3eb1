package com.torverix.yungougou.bean

import java.io.Serializable

/**
 * One fan (invited user) of the fans list; friends_count is the number of fans he invited.
 */
data class FanBean(
    val id: Int?,
    val phone: String?,
    val nickname: String?,
    val headimgurl: String?,
    val friends_count: Int,
    val inviter_id: String?,
    val created_at: String?
) : Serializable
