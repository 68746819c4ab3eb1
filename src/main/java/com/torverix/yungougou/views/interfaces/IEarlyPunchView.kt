/*
 * Receives parsed SignInfoBean data. SignInfo takes a raw result string and may throw
 * JSONException.
 */
package com.torverix.yungougou.views.interfaces

import com.torverix.yungougou.bean.SignInfoBean
import org.json.JSONException

interface IEarlyPunchView : IView {
    fun onInitSignInfo(signInfo: SignInfoBean)
    @Throws(JSONException::class)
    fun SignInfo(result: String)
}
