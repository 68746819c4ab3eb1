/*
 * Holds a title, content text, version name and code, and URL, all immutable.
 */
package com.torverix.yungougou.bean

data class AndroidBean(
    val title: String,
    val content: String,
    val versionName: String,
    val versionCode: Int,
    val url: String
)
