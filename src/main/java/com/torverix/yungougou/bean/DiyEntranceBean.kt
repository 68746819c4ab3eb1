package com.torverix.yungougou.bean

/**
 * The home entrance grid: its entries in order.
 */
data class DiyEntranceBean(val data: List<DiyEntranceDataBean>?)
