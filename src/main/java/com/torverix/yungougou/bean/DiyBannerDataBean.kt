package com.torverix.yungougou.bean

/**
 * One picture of the DIY home (banner slide or section image) and the link a tap opens.
 */
data class DiyBannerDataBean(val imageUrl: String?, val url: String?)
