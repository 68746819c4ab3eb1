package com.torverix.yungougou.models.interfaces

interface IFanModel {

    /**
     * loadMore and the sort string are both supplied by the caller on each request.
     */
    fun requestFanInfo(loadMore: Boolean,sortStr:String)

}
