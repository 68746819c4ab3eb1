/*
 * Contract declaring requestSignInfo and requestSingin, both taking no arguments.
 */
package com.torverix.yungougou.models.interfaces

interface IEarlyPunchModel {
    fun requestSignInfo()

    fun requestSingin()
}
