package com.torverix.yungougou.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torverix.yungougou.R;

/**
 * Home promotion picture with a close button. Each does nothing until its listener is set.
 */
public class HomeImageDialog extends Dialog {

    public HomeImageDialog(Context context, String img) {
        super(context, R.style.ShowDialog);
        setContentView(R.layout.dialog_home_image);
        Glide.with(context).load(img).into((ImageView) findViewById(R.id.iv_home_image));
    }

    public void settImageShow(View.OnClickListener listener) {
        findViewById(R.id.iv_home_image).setOnClickListener(listener);
    }

    public void setCancel(View.OnClickListener listener) {
        findViewById(R.id.tv_home_image_close).setOnClickListener(listener);
    }
}
