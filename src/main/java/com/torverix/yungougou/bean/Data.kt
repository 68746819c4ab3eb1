package com.torverix.yungougou.bean

/**
 * The data of a CAT_TAB answer (see Cat): the categories.
 */
data class Data(val data: List<DataX>)
