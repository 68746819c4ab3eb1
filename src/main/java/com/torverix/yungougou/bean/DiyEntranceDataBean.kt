package com.torverix.yungougou.bean

/**
 * One entry of the home entrance grid: name, a short description, icon and the link a tap opens.
 */
data class DiyEntranceDataBean(val name: String?, val desc: String?, val imageUrl: String?, val url: String?)
