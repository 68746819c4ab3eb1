package com.torverix.yungougou.bean

/**
 * A titled group of sub-categories on the right of the all-categories screens; each sub-category
 * travels as a GoodsBean (title, img, id).
 */
class SuperCatRightBean {
    var name: String? = null
    var list: List<GoodsBean>? = null
}
