/*
 * Holds one shop's record, covering location, contact, images, commission and recommendation, as
 * mutable nullable fields that start null; Serializable allows Java serialization.
 */
package com.torverix.yungougou.bean

import java.io.Serializable

class ShopBean : Serializable {
    var id: Int? = null
    var address: String? = null
    var city: String? = null
    var distance: Float? = null
    /**
     * Declared as ArrayList, a mutable concrete list, unlike the read-only List in ShareBean.
     */
    var images: ArrayList<String>? = null
    var introduce: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var name: String? = null
    var phone: String? = null
    var provence: String? = null
    var commissionRate: Float? = null
    var thumb: String? = null
    var tag: String? = null

    // 店铺推荐
    var hot: Int? = null  // 是否推荐
}
