/*
 * Pairs an image string with a checked flag; both stay mutable.
 */
package com.torverix.yungougou.bean

data class SharedImageBean(var img: String?, var checked: Boolean)
