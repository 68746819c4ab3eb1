/*
 * Supplies a Context, receives FriendBean lists with a more flag, and shows toast messages.
 */
package com.torverix.yungougou.views.interfaces

import android.content.Context
import com.torverix.yungougou.bean.FriendBean

interface IMustSendView {
    fun onGetContext(): Context
    fun onExecuteGetCompleted(more: Boolean, collection: List<FriendBean>)
    fun onShowToast(message: String)
}
