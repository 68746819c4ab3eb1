package com.torverix.yungougou.views.interfaces

import android.content.Context
import com.torverix.yungougou.bean.IncomeHistoryBean

/**
 * Standalone contract with its own getContext; it is not an IView.
 */
interface IIncomesView{
    fun onInitHistory(bean: IncomeHistoryBean)
    fun getContext(): Context
}
