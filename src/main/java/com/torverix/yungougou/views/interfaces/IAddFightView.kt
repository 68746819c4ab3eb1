/*
 * Callback that receives one ChallengeBean result, or a message to toast.
 */
package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.ChallengeBean

interface IAddFightView : IView {
    fun onCallback(bean: ChallengeBean)
    fun onShowToast(message: String)
}
