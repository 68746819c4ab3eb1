package com.torverix.yungougou.bean

/**
 * Every field is nullable, so callers must handle any missing value.
 */
data class MineInfoBean(
    val headimgurl: String?,
    val nickname: String?,
    val invite_code: String?,
    val inviter_id: Int?,
    val credit1: String?,
    val credit2: String?,
    val phone: String?,
    val realname: String?,
    val hashid: String?,
    val level: LevelBean?,
    val group: GroupBean?
)
