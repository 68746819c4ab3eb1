package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.WithdrawalDetailBean

/**
 * Receives the WithdrawalDetailBean list, such as one an adapter would render.
 */
interface IWithdrawalDetailView : IView {
    fun onInitWithdrawalHistory(items: List<WithdrawalDetailBean>)
}
