// Stand-in for the Alibaba login's activity-result hook (com.ali.auth.third, not rebuilt): no
// login page is ever started, so no result is ever its own.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
