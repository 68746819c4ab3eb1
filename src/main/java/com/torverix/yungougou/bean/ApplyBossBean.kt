/*
 * A mutable, serializable holder for pictures, name, phone, introduction, tag, ID card images,
 * licence, category, region and address, plus a hot count and coordinates. Every field is nullable
 * and starts as null, so partially filled instances are valid.
 */
package com.torverix.yungougou.bean

import java.io.Serializable

class ApplyBossBean : Serializable {
    var thumb: String? = null//封面图
    var firstPicture: String? = null
    var secondPicture: String? = null
    var thirdPicture: String? = null
    var images: String? = null
    var name: String? = null
    var phone: String? = null
    var introduce: String? = null
    var tag: String? = null
    var hot: Int? = null
     var idCardFont: String? = null//身份证正面
    var idCardBack: String? = null
    var zhizhao: String? = null//营业执照
    /**
     * Coordinates are nullable doubles, so an unset position stays distinct from zero.
     */
    var lat: Double? = null
    var lag: Double? = null
    var category_id: Int? = null
    var provence: String? = null
    var area: String? = null
    var city: String? = null
    var address: String? = null

}
