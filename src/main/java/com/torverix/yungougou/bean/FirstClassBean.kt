package com.torverix.yungougou.bean

import java.io.Serializable

/**
 * A top-level goods category of one platform (CAT_TAB): its name, its code in the goods' "cat"
 * filter (taobao) and its sub-categories. Serializable, as it travels in fragment arguments.
 */
data class FirstClassBean(val name: String?, val taobao: Int?, val children: List<SecondClassBean>) : Serializable
