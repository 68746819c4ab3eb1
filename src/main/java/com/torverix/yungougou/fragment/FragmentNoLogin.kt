/*
 * Shows a placeholder layout for signed-out users in which two images both open LoginActivity, and
 * hands out one shared instance through oldInstance.
 */
package com.torverix.yungougou.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torverix.yungougou.R
import com.torverix.yungougou.ui.LoginActivity

class FragmentNoLogin : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_fragment_no_login, container, false)
        view.findViewById<View>(R.id.textView32)
        // context!! throws if a click arrives while the fragment is detached.
        view.findViewById<View>(R.id.imageView9).setOnClickListener {
            startActivity(LoginActivity.newIntent(context!!))
        }
        // The safe call lets the layout omit imageView10; in that case only imageView9 opens the
        // login screen.
        view.findViewById<View>(R.id.imageView10)?.setOnClickListener {
            startActivity(LoginActivity.newIntent(context!!))
        }
        return view
    }

    companion object {

        private var sHome: FragmentNoLogin? = null

        /**
         * The first call creates the fragment under the lock, and every later call returns the
         * same instance.
         */
        fun oldInstance(): FragmentNoLogin {

            if (sHome == null) {
                synchronized(FragmentNoLogin::class.java) {
                    if (sHome == null) {
                        sHome = FragmentNoLogin()
                    }
                }
            }

            return sHome!!
        }
    }
}
