/*
 * Signals a successful submit, or a message to toast.
 */
package com.torverix.yungougou.views.interfaces

interface ISubmitOrderView : IView {
    fun onExecuteSucceed()
    fun onShowToast(message: String)
}
