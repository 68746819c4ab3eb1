package com.torverix.yungougou.bean

import java.io.Serializable

/**
 * A coupon of the coupon list: title, face value and the last day it can be used.
 */
class CouponBean : Serializable {
    var title: String? = null
    var price: Float = 0f
    var validTime: String? = null
}
