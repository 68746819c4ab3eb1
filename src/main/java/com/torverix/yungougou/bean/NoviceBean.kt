package com.torverix.yungougou.bean

/**
 * A tutorial article of the new-user list: cover picture and title.
 */
data class NoviceBean(val thumb: String?, val title: String?)
