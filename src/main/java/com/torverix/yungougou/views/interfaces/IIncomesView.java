package com.torverix.yungougou.views.interfaces;

import android.content.Context;
import com.torverix.yungougou.bean.IncomeHistoryBean;

/**
 * Standalone contract with its own getContext; it is not an IView.
 */
public interface IIncomesView {
    void onInitHistory(IncomeHistoryBean bean);
    Context getContext();
}
