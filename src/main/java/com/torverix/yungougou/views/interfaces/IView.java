package com.torverix.yungougou.views.interfaces;

import android.content.Context;

/**
 * Base view contract: every extending view must supply a Context.
 */
public interface IView {
    Context getContext();
}
