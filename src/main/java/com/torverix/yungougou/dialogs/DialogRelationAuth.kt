package com.torverix.yungougou.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View

import com.torverix.yungougou.R
import com.torverix.yungougou.listener.IOnClickListener

/**
 * Asks the user to authorise the shop account before getting a coupon. Each button does nothing
 * until its listener is set. Java callers pass a View.OnClickListener, Kotlin callers an
 * IOnClickListener<View>; the latter setters are hidden from Java, so Java lambdas stay unambiguous.
 */
class DialogRelationAuth(context: Context) : Dialog(context, R.style.ShowDialog) {

    init {
        setContentView(R.layout.dialog_relation_auth)
    }

    fun setOnCancelClickListener(listener: View.OnClickListener) {
        findViewById<View>(R.id.tv_auth_cancel).setOnClickListener(listener)
    }

    fun setOnConfirmClickListener(listener: View.OnClickListener) {
        findViewById<View>(R.id.tv_auth_confirm).setOnClickListener(listener)
    }

    @JvmSynthetic
    fun setOnCancelClickListener(listener: IOnClickListener<View>) = setOnCancelClickListener(View.OnClickListener { listener.onClick(it) })

    @JvmSynthetic
    fun setOnConfirmClickListener(listener: IOnClickListener<View>) = setOnConfirmClickListener(View.OnClickListener { listener.onClick(it) })
}
