package com.torverix.yungougou.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torverix.yungougou.models.SkeletonModel;

/**
 * Covers a screen while its data loads. loading() shows a spinner, loadFinish() hides the cover,
 * and loadFailed(model) shows the model's title with a button that runs its listener.
 */
public class SkeletonView extends FrameLayout {

    private ProgressBar mProgress;
    private LinearLayout mFailed;
    private TextView mTitle;
    private Button mButton;

    public SkeletonView(Context context) {
        this(context, null);
    }

    public SkeletonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        // Swallows taps, so the screen below cannot be used while it is covered.
        setClickable(true);
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mFailed = new LinearLayout(context);
        mFailed.setOrientation(LinearLayout.VERTICAL);
        mFailed.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.parseColor("#666666"));
        mTitle.setGravity(Gravity.CENTER);
        mButton = new Button(context);
        mFailed.addView(mTitle);
        mFailed.addView(mButton);
        mFailed.setVisibility(GONE);
        addView(mFailed, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void loading() {
        setVisibility(VISIBLE);
        mFailed.setVisibility(GONE);
        mProgress.setVisibility(VISIBLE);
    }

    public void loadFinish() {
        setVisibility(GONE);
    }

    public void loadFailed(SkeletonModel model) {
        setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
        mTitle.setText(model.getTitle());
        mButton.setText(model.getButtonText());
        mButton.setOnClickListener(model.getListener());
        mFailed.setVisibility(VISIBLE);
    }
}
