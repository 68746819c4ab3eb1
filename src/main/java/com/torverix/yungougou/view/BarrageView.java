package com.torverix.yungougou.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torverix.yungougou.bean.BroatcastmBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolls news of users' earnings across the view, one sentence every 2 seconds, each crossing
 * from the right edge to past the left edge.
 */
public class BarrageView extends FrameLayout {

    private static final long INTERVAL = 2000;
    private final Handler mHandler = new Handler();
    private List<BroatcastmBean> mSentences = new ArrayList<>();

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSentenceList(List<BroatcastmBean> list) {
        mSentences = new ArrayList<>(list);
    }

    /**
     * Starts a new run of the sentences; a run still going is dropped.
     */
    public void startBarrageView() {
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
        for (int i = 0; i < mSentences.size(); i++) {
            BroatcastmBean bean = mSentences.get(i);
            mHandler.postDelayed(() -> showSentence(bean), i * INTERVAL);
        }
    }

    private void showSentence(BroatcastmBean bean) {
        TextView tv = new TextView(getContext());
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(Color.parseColor("#99000000"));
        tv.setPadding(16, 6, 16, 6);
        tv.setText(String.format("%s %s获得佣金￥%s", bean.getNickname(), bean.getTime() == null ? "" : bean.getTime(), bean.getCommission()));
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        tv.setTranslationX(getWidth());
        tv.animate().translationX(-getWidth()).setDuration(INTERVAL * 2).setInterpolator(new LinearInterpolator())
                .withEndAction(() -> removeView(tv)).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
    }
}
