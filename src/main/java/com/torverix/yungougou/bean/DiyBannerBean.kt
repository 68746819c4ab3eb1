package com.torverix.yungougou.bean

/**
 * The home banner: its slides in order.
 */
data class DiyBannerBean(val data: List<DiyBannerDataBean>?)
