/*
 * Builds a dialog from the dialog_edit_token layout with a text field and two buttons. Cancel
 * dismisses it, while update hands the EditText itself to the listener given to
 * setOnClickListener, so reading the text and closing the dialog are left to that listener.
 */
package com.landatix.baicai.dialogs

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import com.torverix.yungougou.R
import com.torverix.yungougou.listener.IOnClickListener

class EditTokenDialog(val mContext: Context) : Dialog(mContext, R.style.dialog) {

    private var mOnClickListener: IOnClickListener<EditText>? = null

    private var input: EditText
    private var btnCancel: View
    private var btnUpdate: View

    init {
        val cv = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit_token, null)
        input = cv.findViewById(R.id.et_input)
        btnCancel = cv.findViewById(R.id.btn_cancel)
        btnUpdate = cv.findViewById(R.id.btn_update)
        btnCancel.setOnClickListener { dismiss() }
        btnUpdate.setOnClickListener {
            // With no listener set yet, tapping update does nothing and the dialog stays open.
            mOnClickListener?.onClick(input)
        }
        setContentView(cv)
    }

    fun setOnClickListener(listener: IOnClickListener<EditText>) {
        mOnClickListener = listener
    }
}
