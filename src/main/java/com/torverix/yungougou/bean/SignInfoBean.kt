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
