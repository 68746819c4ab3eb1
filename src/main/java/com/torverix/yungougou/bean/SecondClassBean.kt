/*
 * Holds one entry with a parent_id link; all fields are nullable, and it is Serializable.
 */
package com.torverix.yungougou.bean

import java.io.Serializable

data class SecondClassBean(
    val id: Int?,
    val parent_id: Int?,
    val name: String?,
    val logo: String?,
    val sort: Int?,
    val status: Int?,
    val taobao: Int?
):Serializable
