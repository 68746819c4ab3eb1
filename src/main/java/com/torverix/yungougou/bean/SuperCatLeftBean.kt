package com.torverix.yungougou.bean

/**
 * A category in the left column of the all-categories screens, with the groups shown on the right.
 */
class SuperCatLeftBean {
    var id: String? = null
    var name: String? = null
    var list: List<SuperCatRightBean>? = null
}
