package com.torverix.yungougou.bean

/**
 * One section of the DIY home: theme 1 to 4 picks the layout and a type containing "special" makes
 * it a goods row (list) rather than pictures; data holds the pictures or the "more" link.
 */
data class DiyGoodsItem(
    val theme: Int,
    val type: String?,
    val title: String?,
    val data: List<DiyBannerDataBean>?,
    val list: List<GoodsBean>?
)
