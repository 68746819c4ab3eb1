/*
 * Lets a caller ask its view for a Context.
 */
package com.torverix.yungougou.views.interfaces

import android.content.Context

interface ICircleView{
    fun onGetContext(): Context
}
