/*
 * Withdrawal screen callbacks: mine info, messages, submit result, withdraw status and minimum,
 * and the code-sending outcome.
 */
package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.MineInfoBean

interface IWithdrawalView : IView {
    fun onInitMineInfo(bean: MineInfoBean)
    fun onShowMessage(message: String)
    fun onSendSubmit(data: Int)
    fun onSendInfo(withdraw_status: Int, withdraw_min: Int)
    fun onSendCodeSucceed(msg: String)
    fun onSendCodeFailed(msg: String)
}
