/*
 * Shows the early_webview_mx layout and nothing more; onInit sets up no views or listeners.
 */
package com.torverix.yungougou.ui;

import com.torverix.yungougou.R;
import com.torverix.yungougou.base.BaseActivity;

public class EarlyShowWebViewActivity extends BaseActivity {

    @Override
    protected int onGetResId() {
        return R.layout.early_webview_mx;
    }

    @Override
    protected void onInit() {

    }
}
