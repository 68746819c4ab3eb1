/*
 * Receives MineInfoBean and TeamBean data for display.
 */
package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.MineInfoBean
import com.torverix.yungougou.bean.TeamBean

interface ITeamView : IView {
    fun onInitMineInfo(bean: MineInfoBean)
    fun onInitTeamInfo(bean: TeamBean)
}
