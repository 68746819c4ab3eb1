/*
 * Receives an IncomeHistoryBean together with the date_type string it belongs to.
 */
package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.IncomeHistoryBean

interface IContentView{
    fun onInitHistory(bean: IncomeHistoryBean,date_type: String)
}
