package com.torverix.yungougou.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torverix.yungougou.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Drop-down of the platforms. A tap posts the platform as a String on EventBus ("1" 淘宝,
 * "2" 京东, "3" 拼多多, the server's category and goods types), which the category screens subscribe to, and closes the popup. type is the
 * platform drawn as selected; "" selects none.
 */
public class HomePopWindow extends PopupWindow {

    private static final String[] TYPES = {"1", "2", "3"};
    private static final int[] IDS = {R.id.tv_pop_taobao, R.id.tv_pop_jd, R.id.tv_pop_pdd};

    public HomePopWindow(Context context, String type) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_home_platform, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        for (int i = 0; i < IDS.length; i++) {
            String platform = TYPES[i];
            TextView item = getContentView().findViewById(IDS[i]);
            item.setTextColor(platform.equals(type) ? Color.parseColor("#F9008D") : Color.parseColor("#333333"));
            item.setOnClickListener(v -> {
                dismiss();
                EventBus.getDefault().post(platform);
            });
        }
    }

    /**
     * Opens the popup below anchor.
     */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
