package com.torverix.yungougou.bean

/**
 * The DIY home page (HOME_DIY data.home): the banner, the entrance grid and the goods sections.
 */
data class HomeDiyBean(val banner: DiyBannerBean?, val entrance: DiyEntranceBean?, val goods: List<DiyGoodsItem>?)
