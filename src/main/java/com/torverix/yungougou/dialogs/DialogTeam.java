package com.torverix.yungougou.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.torverix.yungougou.R;

/**
 * Tells the user that team orders are open to operators only. The button does nothing until its
 * listener is set.
 */
public class DialogTeam extends Dialog {

    public DialogTeam(Context context) {
        super(context, R.style.ShowDialog);
        setContentView(R.layout.dialog_team);
    }

    public void setOkClickListener(View.OnClickListener listener) {
        findViewById(R.id.tv_team_ok).setOnClickListener(listener);
    }
}
