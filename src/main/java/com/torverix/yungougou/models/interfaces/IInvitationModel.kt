package com.torverix.yungougou.models.interfaces

import com.torverix.yungougou.bean.FuckBean

/**
 * requestTemplate takes a code string; execute receives a whole FuckBean list at once.
 */
interface IInvitationModel {

    fun requestTemplate(code: String)

    fun execute(collection: List<FuckBean>)
}
