package com.torverix.yungougou.presenter.interfaces

interface IContentPresenter {
    fun requestIncomeInfo(date_type: String)
}
