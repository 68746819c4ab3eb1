package com.torverix.yungougou.bean

/**
 * A platform chip of the circle tab (全部, 淘宝, 拼多多, 京东) and whether it is the selected one.
 */
class CircleCatBean {
    var name: String? = null
    var checked: Boolean = false
}
