/*
 * A fragment that shows a fixed layout, with no set-up in its init hooks. A single instance is
 * shared through a lazily created companion field.
 */
package com.torverix.yungougou.fragment

import android.view.View
import com.torverix.yungougou.R
import com.torverix.yungougou.base.BaseFragment

class FragmentNewUser : BaseFragment() {

    companion object {

        var sHome: FragmentNewUser? = null

        /**
         * Double-checked creation under the class lock, so concurrent callers get the same
         * instance. sHome is public and mutable, so outside code can replace or clear it.
         */
        fun oldInstance(): FragmentNewUser {

            if (sHome == null) {
                synchronized(FragmentNewUser::class.java) {
                    if (sHome == null) {
                        sHome = FragmentNewUser()
                    }
                }
            }

            return sHome!!
        }

    }

    override fun onGetViewResId(): Int = R.layout.fragment_fragment_new_user

    override fun onInit(view: View?) {
    }

    override fun onGetInstance(view: View?) {
    }
}
