/*
 * Contract implemented by TeamModel: fetch team info and fetch mine info.
 */
package com.torverix.yungougou.models.interfaces

interface ITeamModel {
    fun requestTeamInfo()

    fun requestMineInfo()
}
