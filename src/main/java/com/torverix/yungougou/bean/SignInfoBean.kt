package com.torverix.yungougou.bean

/**
 * All values are read-only and nullable; equality compares every field, lists included.
 */
data class SignInfoBean(
    val total: String?,
    val total_num: String?,
    val credit: String?,
    val success: String?,
    val error: String?,
    val images: List<String>?,
    val status: String?,
    val note: String?,
    val type: Int?,
    val challengeUser: List<UserBeanD>?
)

/**
 * One user of the challenge ranking: punch time, best win and number of punched days.
 */
data class UserBeanD(
    val headimgurl: String?,
    val nickname: String?,
    val signinTime: String?,
    val remark: String?,
    val maxMoney: String?,
    val totalSignin: Int?
)
