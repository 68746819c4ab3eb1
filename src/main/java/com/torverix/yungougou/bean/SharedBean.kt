package com.torverix.yungougou.bean

import java.io.Serializable

/**
 * 分享链接
 */
data class SharedBean(val url:String?,  val content: String?, val comment: String?) : Serializable
