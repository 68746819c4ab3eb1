package com.torverix.yungougou.view;

import android.app.Dialog;
import android.content.Context;

import java.util.List;

/**
 * Filter dialog of the category tabs. The code uses only its selection callback: position is the
 * chosen row, values the values chosen in it.
 */
public class FilterDialog extends Dialog {

    public FilterDialog(Context context) {
        super(context);
    }

    public interface ISelectListener {
        void onSelected(int position, List<Object> values);
    }
}
