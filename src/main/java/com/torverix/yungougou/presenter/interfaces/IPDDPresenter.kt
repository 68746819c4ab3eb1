package com.torverix.yungougou.presenter.interfaces

interface IPDDPresenter {
    fun requestClasses()
}
