package com.torverix.yungougou.bean

/**
 * One withdrawal record; status 1 pending, 2 refused, any other value done.
 */
data class WithdrawalDetailBean(val money: String?, val status: Int?, val updated_at: String?)
