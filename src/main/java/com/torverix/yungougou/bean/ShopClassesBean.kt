/*
 * Mutable record whose fields are all nullable, starting null; it is not Serializable.
 */
package com.torverix.yungougou.bean

class ShopClassesBean {
    var id: Int? = null
    var thumb: String? = null
    var name: String? = null
    var sort: Int? = null
    var status: Int? = null
}
