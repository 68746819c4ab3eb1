package com.torverix.yungougou.views.interfaces

/**
 * Presenter entry point that requests the withdrawal history.
 */
interface IWithdrawalDetailPresenter {
    fun requestWithdrawalHistory()
}
