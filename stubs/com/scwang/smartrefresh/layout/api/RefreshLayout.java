// Stands in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh.layout, not
// on Maven Central): what a listener may do with the layout that called it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Hides the refresh spinner. */
    void finishRefresh();

    /** Ends a load-more: the footer goes away and the next one may start. */
    void finishLoadMore();
}
