/*
 * Receives generated bitmaps, poster templates and toast messages, and supplies its Activity and
 * Context on request to whatever produces the bitmaps and templates.
 */
package com.torverix.yungougou.views.interfaces

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import com.torverix.yungougou.bean.InvitePosterBean

interface IInvitationView : IView {
    fun onExecuteCompleted(bitmap: List<Bitmap>)
    fun onShowToast(message: String)
    fun onReceivedTemplates(templates: MutableList<InvitePosterBean>)
    fun onGetActivity(): Activity
    fun onGetContext(): Context
}
