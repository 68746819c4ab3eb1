// Stands in for MarqueeView (com.sunfusheng.marqueeview, not on Maven Central), the view that
// activity_goods_share binds as marqueeView: a ViewFlipper that cuts a text into pieces one line
// wide and, while flipping, shows them in turn, each sliding up in place of the last.
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class MarqueeView extends ViewFlipper {

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static TranslateAnimation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, fromY, TranslateAnimation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    private String mText;

    /** Shows text, split into one-line pieces once the view's width is known. */
    public void startWithText(String text) {
        mText = text;
        if (getWidth() > 0) fill();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && w != oldw && mText != null) post(this::fill);
    }

    private void fill() {
        removeAllViews();
        if (TextUtils.isEmpty(mText)) return;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int start = 0;
        while (start < mText.length()) {
            TextView line = newLine();
            int count = Math.max(1, line.getPaint().breakText(mText, start, mText.length(), true, width, null));
            line.setText(mText.substring(start, start + count));
            addView(line);
            start += count;
        }
    }

    private TextView newLine() {
        TextView line = new TextView(getContext());
        line.setSingleLine(true);
        line.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        line.setTextColor(Color.DKGRAY);
        line.setTextSize(14);
        return line;
    }
}
