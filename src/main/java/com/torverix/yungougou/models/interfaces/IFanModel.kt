package com.torverix.yungougou.models.interfaces

interface IFanModel {

    /**
     * loadMore and the phone filter are both supplied by the caller on each request.
     */
    fun requestFanInfo(loadMore: Boolean,phone:String)

}
