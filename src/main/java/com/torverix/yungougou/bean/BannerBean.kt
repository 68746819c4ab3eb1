package com.torverix.yungougou.bean

/**
 * 功能：轮播图商品的bean
 */
class BannerBean(val img: String?, val url: String?,val color: String?)
