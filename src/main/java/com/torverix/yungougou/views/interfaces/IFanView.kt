/*
 * Receives a FanBean list with a team count and a loadMore flag.
 */
package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.FanBean

interface IFanView : IView {
    fun onInitFanInfo(bean: List<FanBean>, teamCount: Int, loadMore: Boolean)
}
