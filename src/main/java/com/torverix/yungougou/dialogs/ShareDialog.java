package com.torverix.yungougou.dialogs;

import android.content.Context;

import com.torverix.yungougou.view.ShareDialogShow;

/**
 * Share sheet of the goods share screen (WeChat, Moments); the same sheet as ShareDialogShow.
 */
public class ShareDialog extends ShareDialogShow {

    public ShareDialog(Context context) {
        super(context, 0);
    }
}
