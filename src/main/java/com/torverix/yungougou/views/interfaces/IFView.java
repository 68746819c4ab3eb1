package com.torverix.yungougou.views.interfaces;

import android.content.Context;

/**
 * Same getContext shape as IView, but a separate type, so an IView is not an IFView.
 */
public interface IFView {
    Context getContext();
}
