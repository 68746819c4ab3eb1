package com.torverix.yungougou.presenter.interfaces

interface IIncomesPresenter {
    fun requestHistory(date_type: String)
}
