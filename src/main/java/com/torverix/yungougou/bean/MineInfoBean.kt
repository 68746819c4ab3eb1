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

/**
 * The user's membership level.
 */
data class LevelBean(val name: String?)

/**
 * The user's service group: its WeChat id and QR code picture.
 */
data class GroupBean(val wechat: String?, val qrcode: String?)
