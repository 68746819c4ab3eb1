package com.torverix.yungougou.bean

/**
 * One goods card of a circle share poster: its picture, title, prices, coupon and the share link
 * the QR code holds.
 */
class GQBean {
    var url: String? = null
    var img: String? = null
    var title: String? = null
    var price: String? = null
    var finalPrice: String? = null
    var coupon: String? = null
}
