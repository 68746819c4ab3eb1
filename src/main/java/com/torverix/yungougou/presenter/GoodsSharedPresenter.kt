/*
 * Fetches a share QR payload from the server and saves a remote image into the device gallery.
 * requestShareQRCode works through HttpRequest's callback and reports a SharedBean to the
 * IGoodsSharedView. saveToAlbum does its own blocking work on a new thread and reports only
 * through short toasts. The two methods share no state.
 */
package com.torverix.yungougou.presenter

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.SharedBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.presenter.interfaces.IGoodsSharedPresenter
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.IGoodsSharedView
import org.json.JSONObject
import java.io.FileNotFoundException
import java.util.concurrent.ExecutionException

class GoodsSharedPresenter(private val view: IGoodsSharedView):IGoodsSharedPresenter {


    override fun requestShareQRCode(picUrl: String, itemId: String, type: String, ext:Int) {
        val params = mutableMapOf<String, String>()
        params["pic_url"] = picUrl
        params["item_id"] = itemId
        params["type"] = type
        // An absent token defaults to an empty string here, not to UrlBean.TOKEN.
        val token = CacheData.getLoadCache(view.context).getString("token", "")
        params["token"] = token
        // The endpoint is built by appending a fixed path to UrlBean.HOST, not taken from a
        // UrlBean constant.
        HttpRequest.BeginGet(UrlBean.HOST+ "/v4/taoke/qrcode/share", params, object : IReceivedListener<String> {
            override fun onSucceed(result: String) {
                try {
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.optInt("code")
                    val msg = jsonObject.optString("message")
                    if (code == Code.CODE_OK.value) {
                        // data arrives as a string that is parsed again into an object; getString
                        // throws JSONException if share is absent, and the catch turns that into a
                        // toast.
                        val data = jsonObject.optString("data")
                        val dataObject = JSONObject(data)
                        val str = dataObject.getString("share")
                        val sharedBean = Gson().fromJson(str, SharedBean::class.java)
                        view.onReceivedShareQRCode(sharedBean)
                    } else {
                        ToastUtils.showLongToast(view.context, "错误码:$code,$msg")
                    }
                } catch (e: Exception) {
                    ToastUtils.showLongToast(view.context, e.message)
                }

            }

            override fun onFailed() {
                ToastUtils.showLongToast(view.context, R.string.net_request_failed)
            }
        })
    }


    override fun saveToAlbum(picUrl: String) {
        // Glide's get() blocks until the download completes, so this work runs on a separate
        // thread and not on the caller's.
        Thread(Runnable {
            try {
                val shareImgFile = Glide.with(view.context)
                    .load(picUrl)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get()
                if (shareImgFile != null) {
                    val options = BitmapFactory.Options()
                    // inJustDecodeBounds reads only the image header, so no bitmap is allocated;
                    // it is used solely to learn outMimeType.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(shareImgFile.absolutePath, options)
                    var mimeType: String? = options.outMimeType
                    if (TextUtils.isEmpty(mimeType)) {
                        mimeType = "未能识别的图片"
                    } else {
                        // Strips the six-character image/ prefix, so image/jpeg becomes jpeg,
                        // which is used as the file extension below.
                        mimeType = mimeType!!.substring(6)
                    }
                    // Copies the file into the gallery with a title made of the current millis
                    // plus the extension, for example <millis>.png.
                    MediaStore.Images.Media.insertImage(
                        view.context.contentResolver,
                        shareImgFile.absolutePath,
                        System.currentTimeMillis().toString() + "." + mimeType,
                        null
                    )
                    // Broadcasts a media scan for the downloaded cache file itself, separately
                    // from the gallery copy made above.
                    val uri = Uri.fromFile(shareImgFile)
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                    view.context.sendBroadcast(intent)
                    ToastUtils.showShortToast(view.context,"保存成功")
                }
            } catch (e: InterruptedException) {
                // Each of the three caught exception types logs and shows the same failure toast;
                // other exceptions are not caught here.
                e.printStackTrace()
                ToastUtils.showShortToast(view.context,"保存失败")
            } catch (e: ExecutionException) {
                e.printStackTrace()
                ToastUtils.showShortToast(view.context,"保存失败")
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                ToastUtils.showShortToast(view.context,"保存失败")
            }
        }).start()

    }




}
