/*
 * Shows a message passed in through setContent, in a dialog with the same 90% width that the back
 * key cannot close. One button dismisses, starts a search on the current clipboard text, and then
 * empties the clipboard. The other button only dismisses and empties the clipboard.
 */
package com.torverix.yungougou.view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.torverix.yungougou.R
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.views.SearchAfterView

class TTokenSwapErrorDialog(cxt: Activity) : Dialog(cxt, R.style.ShowDialog) {
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_swap_error, null)
        view.findViewById<View>(R.id.button8).setOnClickListener {
            dismiss()

            // Search with the clipboard text, then clear the clipboard
            cxt.startActivity(
                SearchAfterView.newIntent(cxt, CacheData.getKeyboardContent(cxt).apply {
                    // apply runs after the clipboard text has been read, so the emptied clipboard
                    // does not change the string handed to newIntent.
                    CacheData.copyContent(cxt, "", false)
                })
            )
        }
        view.findViewById<View>(R.id.textView160).setOnClickListener {
            dismiss()
            CacheData.copyContent(cxt, "", false)
        }
        super.setContentView(view)
    }

    /**
     * findViewById works here because init already set the content view, so this can be called
     * before or after show.
     */
    fun setContent(content: String) {
        findViewById<TextView>(R.id.textView158).text = content
    }

    override fun show() {
        window!!.apply {
            val lp = attributes
            lp.alpha = 1.0f
            lp.width = context.resources.displayMetrics.widthPixels * 9 / 10
            setGravity(Gravity.CENTER)
            attributes = lp
        }
        // The user must pick one of the two buttons, and both of them empty the clipboard.
        setCancelable(false)
        super.show()
    }
}
