/*
 * Serializable holder for an item's id and image link, plus the type and nonTb fields.
 */
package com.torverix.yungougou.utils

import java.io.Serializable

class DetailBean : Serializable {
    var type : Int = 1
    var nonTb : Boolean = false
    /**商品id*/
    var itemId : String = ""
    /**商品图片链接*/
    var img : String? = null
}
