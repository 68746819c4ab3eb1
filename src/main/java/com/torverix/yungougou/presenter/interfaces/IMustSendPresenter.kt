package com.torverix.yungougou.presenter.interfaces

interface IMustSendPresenter {
    fun executeGet(more: Boolean)
}
