package com.torverix.yungougou.presenter.interfaces

interface IWithdrawalPresenter {
    fun requestMineInfo()
    fun sendSms(phoneno: String)
    fun requestSubmit(realname: String, phone: String, value: Float, code: String? = null)
    fun requestSubmitStatus()
    fun requestInfo()
}
