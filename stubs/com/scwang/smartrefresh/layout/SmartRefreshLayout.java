// Stands in for SmartRefreshLayout (com.scwang.smartrefresh.layout, not on Maven Central). Its
// content (the one child given in the layout) sits in a SwipeRefreshLayout: pulling down calls the
// refresh listener. Reaching the bottom of the content (by scrolling, or by dragging up when it
// is already there) calls the load-more listener once and shows a footer until finishLoadMore.
// After setNoMoreData(true) a drag at the bottom only says there is no more; a refresh resets it.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayDeque;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private static final String TEXT_LOADING = "正在加载...";
    private static final String TEXT_NO_MORE = "没有更多数据了";

    private final SwipeRefreshLayout mSwipe;
    private ClassicsFooter mFooter;
    private final int mTouchSlop;
    private float mDownY;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private boolean mLoading;

    private final Runnable mHideFooter = this::hideFooter;
    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = () -> checkLoadMore(false);

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSwipe = new SwipeRefreshLayout(context);
        mSwipe.setEnabled(false);
        mSwipe.setOnRefreshListener(() -> {
            mNoMoreData = false;
            if (mRefreshListener != null) mRefreshListener.onRefresh(this);
        });
        // Pull-down only starts when the scrolling part of the content is at its top.
        mSwipe.setOnChildScrollUpCallback((parent, child) -> {
            View target = scrollTarget();
            return target != null && target.canScrollVertically(-1);
        });
        mFooter = new ClassicsFooter(context);
        mFooter.setVisibility(GONE);
        addView(mSwipe, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Moves the layout's own child (the content) into the refresh view. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            if (child instanceof ClassicsFooter) {
                setRefreshFooter((ClassicsFooter) child);
            } else if (mSwipe.getChildCount() < 2) {
                // SwipeRefreshLayout already holds its spinner; it shows one content view.
                mSwipe.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        mSwipe.setEnabled(listener != null);
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        setOnLoadMoreListener(listener);
    }

    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
    }

    public void setRefreshFooter(ClassicsFooter footer) {
        int index = indexOfChild(mFooter);
        removeView(mFooter);
        mFooter = footer;
        footer.setVisibility(GONE);
        addView(footer, index < 0 ? getChildCount() : index,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void finishRefresh() {
        mSwipe.setRefreshing(false);
    }

    @Override
    public void finishLoadMore() {
        mLoading = false;
        hideFooter();
    }

    /** Ends the load-more after delayed ms; noMoreData true also ends paging. */
    public void finishLoadMore(int delayed, boolean success, final boolean noMoreData) {
        postDelayed(() -> {
            finishLoadMore();
            if (noMoreData) setNoMoreData(true);
        }, delayed);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownY - ev.getY() > mTouchSlop) {
            checkLoadMore(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        removeCallbacks(mHideFooter);
        super.onDetachedFromWindow();
    }

    /**
     * Starts a load-more when the content is at its bottom: after a scroll that got there, or on
     * an upward drag (content that does not fill the screen never scrolls).
     */
    private void checkLoadMore(boolean draggedUp) {
        if (mLoadMoreListener == null || !mEnableLoadMore || mLoading || mSwipe.isRefreshing()) return;
        View target = scrollTarget();
        if (target == null || target.canScrollVertically(1)) return;
        if (!draggedUp && !target.canScrollVertically(-1)) return;
        if (mNoMoreData) {
            if (draggedUp) {
                showFooter(TEXT_NO_MORE);
                removeCallbacks(mHideFooter);
                postDelayed(mHideFooter, 1000);
            }
            return;
        }
        mLoading = true;
        removeCallbacks(mHideFooter);
        showFooter(TEXT_LOADING);
        mLoadMoreListener.onLoadMore(this);
    }

    /** The content if it scrolls, else the first scrolling view inside it. */
    private View scrollTarget() {
        ArrayDeque<View> queue = new ArrayDeque<>();
        for (int i = 0; i < mSwipe.getChildCount(); i++) queue.add(mSwipe.getChildAt(i));
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v.getVisibility() != VISIBLE) continue;
            if (v instanceof ScrollingView || v instanceof AbsListView || v instanceof ScrollView || v instanceof WebView) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++) queue.add(group.getChildAt(i));
            }
        }
        return null;
    }

    private void showFooter(String text) {
        mFooter.setText(text);
        mFooter.setVisibility(VISIBLE);
    }

    private void hideFooter() {
        mFooter.setVisibility(GONE);
    }
}
