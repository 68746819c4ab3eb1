package com.soft.valravel.toastplus

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast

/**
 * A toast placed by gravity (Gravity.CENTER by default); longDuration shows it for long.
 * Callable from any thread: the toast is shown on the main thread.
 */
class ToastPlus {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun show(context: Context?, msg: String?, gravity: Int = Gravity.CENTER, longDuration: Boolean = false) {
            if (context == null || msg.isNullOrEmpty()) return
            val app = context.applicationContext ?: context
            val action = Runnable {
                val toast = Toast.makeText(app, msg, if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
                toast.setGravity(gravity, 0, 0)
                toast.show()
            }
            if (Looper.myLooper() == Looper.getMainLooper()) action.run() else Handler(Looper.getMainLooper()).post(action)
        }
    }
}
