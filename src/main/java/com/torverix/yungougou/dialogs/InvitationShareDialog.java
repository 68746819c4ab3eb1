package com.torverix.yungougou.dialogs;

import android.content.Context;
import android.view.View;

import com.torverix.yungougou.view.ShareDialogShow;

/**
 * Share sheet of the invitation poster (WeChat, Moments, save); the same sheet as ShareDialogShow.
 */
public class InvitationShareDialog extends ShareDialogShow {

    public InvitationShareDialog(Context context) {
        super(context, 0);
    }

    public void setSaveImage(View.OnClickListener listener) {
        setSaveDialog(listener);
    }
}
