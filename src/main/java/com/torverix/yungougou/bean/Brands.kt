package com.torverix.yungougou.bean

import java.io.Serializable

/**
 * 功能：分类列表天天爆款的bean
 */
data class Brands(val is_home: Int?,val category_id:Int?,val title:String?,
                  val description:String?,val logo:String?,val url:String?):Serializable
