// Stands in for SmartRefreshLayout's ClassicsFooter (com.scwang.smartrefresh.layout): the text row
// under the content that says a page is loading or that there is no more.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;

public class ClassicsFooter extends TextView {

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setTextSize(13);
        int pad = DensityUtil.dp2px(12);
        setPadding(pad, pad, pad, pad);
    }
}
