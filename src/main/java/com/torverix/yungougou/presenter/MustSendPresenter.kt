/*
 * Loads pages of shareable posts, each with text, a comment and image URLs, and passes them to the
 * must-send view. executeGet either resets or advances a page counter kept in the companion
 * object, so every instance of this presenter shares one position. It requests that page with a
 * fixed size of five. The reply's nested data array is turned by hand into FriendBean objects
 * whose image URLs are also wrapped as ImageBean entries. The list is reversed before
 * view.onExecuteGetCompleted receives it along with the more flag.
 */
package com.torverix.yungougou.presenter

import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.FriendBean
import com.torverix.yungougou.bean.ImageBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.presenter.interfaces.IMustSendPresenter
import com.torverix.yungougou.utils.CollectionUtil
import com.torverix.yungougou.views.interfaces.IMustSendView

import java.util.LinkedList

import org.json.JSONObject

class MustSendPresenter(private val view : IMustSendView) : IMustSendPresenter {

    companion object {
        private var page = 1
        private var limit = 5
    }

    override fun executeGet(more: Boolean) {
        // Example: executeGet(false) sends page 1, then two executeGet(true) calls send pages 2
        // and 3, and a later refresh starts again at 1.
        if (more) page++ else page = 1
        val map = LinkedHashMap<String, String>()
        map["page"] = page.toString()
        map["limit"] = limit.toString()
        HttpRequest.BeginGet(UrlBean.FODDER, map, object : IReceivedListener<String> {
            override fun onSucceed(result: String) {
                try {
                    val jResult = JSONObject(result)
                    val errorCode = jResult.optInt("code")
                    val errorMsg = jResult.optString("message")
                    if (errorCode == Code.CODE_OK.value) {
                        val jData = jResult.optJSONObject("data")
                        val jArray = jData.optJSONArray("data")
                        val arrayList = LinkedList<FriendBean>()
                        jArray.let {
                            // The range includes length(), where optJSONObject returns null; the
                            // obj?.let guard skips that index and any entry that is not a JSON
                            // object.
                            for (index in 0..jArray.length()) {
                                val obj = jArray.optJSONObject(index)
                                obj?.let {
                                    val bean = FriendBean()
                                    bean.id = obj.optString("id")
                                    bean.content = obj.optString("content")
                                    // images holds a JSON array of strings as text, which Gson
                                    // decodes to an array before CollectionUtil turns it into a
                                    // list.
                                    val image=obj.optString("images")
                                    bean.arrayList =
                                        CollectionUtil.arrayToArrayList(Gson().fromJson(image,Array<String>::class.java))
                                    bean.comment1 = obj.optString("comment")
                                    bean.list = ArrayList()
                                    // Each image URL becomes an ImageBean whose other fields are
                                    // filled with fixed placeholder text, giving bean.list one
                                    // entry per URL in the same order.
                                    for (str in bean.arrayList) {
                                        val imageBean = ImageBean()
                                        imageBean.img = str
                                        imageBean.id = "0"
                                        imageBean.price = "0"
                                        imageBean.type = "0"
                                        bean.list.add(imageBean)
                                    }
                                    arrayList.add(bean)
                                }
                            }
                        }
                        // Reverses the collected order, so posts received as A, B, C reach the
                        // view as C, B, A.
                        arrayList.reverse()
                        view.onExecuteGetCompleted(more, arrayList)
                    } else {
                        view.onShowToast(errorMsg)
                    }

                } catch (e: Exception) {
                    // Parse errors are only logged, and in that case the view gets no callback and
                    // no toast.
                    e.printStackTrace()
                }
            }

            override fun onFailed() {
                view.onShowToast(view.onGetContext().getString(R.string.net_request_failed))
            }
        }, false, false)
    }


}
