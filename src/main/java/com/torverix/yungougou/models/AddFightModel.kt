/*
 * Sends a GET request to the challenge endpoint with the cached token and the given note, then
 * reports back through the injected view. The response body is parsed as JSON. Code 5001 only
 * shows the server message. Any other code also turns the data field into a ChallengeBean for the
 * view. A network failure shows a centered toast.
 */
package com.torverix.yungougou.models

import android.view.Gravity
import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.ChallengeBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.models.interfaces.IAddFightModel
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.views.interfaces.IAddFightView
import org.json.JSONObject

class AddFightModel(private val view: IAddFightView) : IAddFightModel {

	/**
	 * 获取创建战队的相关信息
	 * @param note
	 */
	override fun requestAddFight(note: Int) {
		//请求参数
		val params = mapOf(
				"token" to CacheData.getToken(view.context),
				"note" to note.toString())
		//发起请求
		HttpRequest.BeginGet(UrlBean.USER_CHALLENGE, params,
				object : IReceivedListener<String> {

					override fun onSucceed(result: String) {
						try {
							val data = JSONObject(result)
							val code = data.optInt("code")
							val message = data.optString("message")
							when (code) {
								// 5001 stops here, so no bean reaches the view.
								5001 -> {
									view.onShowToast(message)
								}
								else -> {
									// Every other code, success or not, goes down this path.
									val result = data.optString("data")
									val bean = Gson().fromJson(result, ChallengeBean::class.java)
									view.onShowToast(message)
									view.onCallback(bean)
								}
							}
						} catch (e: Exception) {
							e.printStackTrace()
						}
					}

					override fun onFailed() {
						ToastPlus.show(view.context,
								view.context.getString(R.string.net_request_failed), Gravity.CENTER,
								false)
					}
				}, true, false)
	}
}
