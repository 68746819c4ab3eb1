package com.torverix.yungougou.presenter.interfaces

interface IFMinePresenter {
    fun requestPeopleNum()
    fun requestMineInfo()
    fun requestTeamInfo()
}
