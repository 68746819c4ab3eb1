// Stands in for AutoLabelUI's Label (com.dpizarro.autolabel.library, not on Maven Central): one
// word chip, a text on a background, checked or not.
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Label extends FrameLayout {

    private final TextView mText;

    Label(Context context, String text) {
        super(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setSingleLine(true);
        mText.setText(text);
        addView(mText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public String getText() {
        return mText.getText().toString();
    }

    TextView getTextView() {
        return mText;
    }
}
