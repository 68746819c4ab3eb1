// Stands in for AutoLabelUI (com.dpizarro.autolabel.library, not on Maven Central): a group that
// lays its labels out left to right, wrapping to a new row when one is full. Styles (drawables,
// dimensions, colours) are given as resource ids and apply to labels added afterwards; a label
// added as chosen (isChoose 1) gets the "check" style. A tap on a label goes to the listener.
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class AutoLabelUI extends ViewGroup {

    public interface OnLabelClickListener {
        void onClickLabel(Label label);
    }

    private final int mSpacing;
    private int mMaxLabels = Integer.MAX_VALUE;
    private int mCheckBackground;
    private int mUncheckBackground;
    private int mPaddingVerticalRes;
    private int mPaddingHorizontalRes;
    private int mTextSizeRes;
    private int mCheckTextColorRes;
    private int mUncheckTextColorRes;
    private OnLabelClickListener mListener;

    public AutoLabelUI(Context context) {
        this(context, null);
    }

    public AutoLabelUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    /** Removes every label. */
    public void clear() {
        removeAllViews();
    }

    /** A cross that removes a label on tap; this stand-in draws none, which is what false asks. */
    public void setShowCross(boolean showCross) {
    }

    public void setMaxLabels(int maxLabels) {
        mMaxLabels = maxLabels;
    }

    /** Background drawable of a chosen label. */
    public void setIsCheck(int drawableRes) {
        mCheckBackground = drawableRes;
    }

    /** Background drawable of a label not chosen. */
    public void setNoCheck(int drawableRes) {
        mUncheckBackground = drawableRes;
    }

    /** Dimension resources for a label's top/bottom and left/right padding. */
    public void setLabelPadding(int verticalDimenRes, int horizontalDimenRes) {
        mPaddingVerticalRes = verticalDimenRes;
        mPaddingHorizontalRes = horizontalDimenRes;
    }

    /** Dimension resource of the label text size. */
    public void setTextSize(int dimenRes) {
        mTextSizeRes = dimenRes;
    }

    public void setCheck_text_color(int colorRes) {
        mCheckTextColorRes = colorRes;
    }

    public void setUncheck_text_color(int colorRes) {
        mUncheckTextColorRes = colorRes;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        mListener = listener;
    }

    /** Adds a label unless the maximum is reached; id is kept as the label's tag. */
    public boolean addLabel(String text, String id, int isChoose) {
        if (getChildCount() >= mMaxLabels) return false;
        final Label label = new Label(getContext(), text);
        label.setTag(id);
        boolean checked = isChoose == 1;
        int background = checked ? mCheckBackground : mUncheckBackground;
        if (background != 0) label.setBackgroundResource(background);
        int colorRes = checked ? mCheckTextColorRes : mUncheckTextColorRes;
        if (colorRes != 0) label.getTextView().setTextColor(ContextCompat.getColor(getContext(), colorRes));
        if (mTextSizeRes != 0) {
            label.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(mTextSizeRes));
        }
        int vertical = mPaddingVerticalRes != 0 ? getResources().getDimensionPixelSize(mPaddingVerticalRes) : 0;
        int horizontal = mPaddingHorizontalRes != 0 ? getResources().getDimensionPixelSize(mPaddingHorizontalRes) : 0;
        label.setPadding(horizontal, vertical, horizontal, vertical);
        label.setOnClickListener(v -> {
            if (mListener != null) mListener.onClickLabel(label);
        });
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int x = 0, rowHeight = 0, height = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + mSpacing;
            usedWidth = Math.max(usedWidth, x - mSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                y += rowHeight + mSpacing;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
