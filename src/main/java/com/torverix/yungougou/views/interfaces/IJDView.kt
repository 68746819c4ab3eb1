/*
 * Supplies a Context and receives first-level classes plus goods lists with a more flag.
 */
package com.torverix.yungougou.views.interfaces

import android.content.Context
import com.torverix.yungougou.bean.FirstClassBean
import com.torverix.yungougou.bean.GoodsBean

interface IJDView{
    fun onGetContext(): Context
    fun onInitFirstClasses(collection: MutableList<FirstClassBean>)
    fun onInitGoodsCollection(collection: MutableList<GoodsBean>,more: Boolean)
}
