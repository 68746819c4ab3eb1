/*
 * Fragment-side callbacks delivering people count, mine, team and chart beans, plus signals for
 * needing login and for finished loading.
 */
package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.ChartBean
import com.torverix.yungougou.bean.MineInfoBean
import com.torverix.yungougou.bean.TeamBean

interface IFMineView : IFView {
    fun onInitPeopleNum(num: Int)
    fun onInitMineInfo(bean: MineInfoBean)
    fun onInitTeamInfo(bean: TeamBean)
    fun onInitChartInfo(bean: ChartBean)
    fun onNeedLogin()
    fun onLoadFinish()
}
