package com.torverix.yungougou.bean

/**
 * One top-level category of CAT_TAB as the home tabs read it: id, name, logo, its code in the
 * goods' "cat" filter (taobao) and its sub-categories.
 */
data class DataX(
    val id: Int,
    val name: String,
    val logo: String?,
    val taobao: Int,
    val children: List<SecondClassBean>
)
