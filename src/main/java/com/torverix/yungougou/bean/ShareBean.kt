/*
 * Holds one shareable item's data as mutable nullable fields that all start null; implementing
 * Serializable lets the whole object go through Java serialization.
 */
package com.torverix.yungougou.bean

import java.io.Serializable

class ShareBean : Serializable {
    var itemId: String? = null
    var title: String? = null
    var price: String? = null
    var finalPrice: String? = null
    var couponAmount: String? = null
    var tToken: String? = null
    var url: String? = null
    var content: String? = null
    var comment: String? = null
    var commission: String? = null
    var images: List<String>? = null
    var type: String? = null
}
