package com.torverix.yungougou.models.interfaces

import com.torverix.yungougou.bean.InvitePosterBean

/**
 * requestTemplate takes a code string; execute receives a whole InvitePosterBean list at once.
 */
interface IInvitationModel {

    fun requestTemplate(code: String)

    fun execute(collection: List<InvitePosterBean>)
}
