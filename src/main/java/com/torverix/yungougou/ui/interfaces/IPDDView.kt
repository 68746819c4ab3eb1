/*
 * View contract whose implementer receives the loaded first-class bean list.
 */
package com.torverix.yungougou.ui.interfaces

import com.torverix.yungougou.bean.FirstClassBean
import com.torverix.yungougou.views.interfaces.IView

interface IPDDView : IView {
    fun onInitFirstClasses(collection : MutableList<FirstClassBean>)

}
