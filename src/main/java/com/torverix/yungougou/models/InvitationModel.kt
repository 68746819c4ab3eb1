/*
 * Builds invitation posters in two steps. requestTemplate fetches the template picture URLs and
 * one QR URL, and pairs each picture with the caller's invite code and that URL in an
 * InvitePosterBean. The view receives that list and can pass it back to execute. execute loads
 * each picture on a background thread, stamps the QR code and the invite code onto it, and hands
 * the finished bitmaps to the view on the UI thread.
 */
package com.torverix.yungougou.models

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.InvitePosterBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.models.interfaces.IInvitationModel
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.ui.TKApplication
import com.torverix.yungougou.utils.QRbuilder
import com.torverix.yungougou.views.interfaces.IInvitationView
import java.util.LinkedList
import kotlin.concurrent.thread
import org.json.JSONObject

class InvitationModel(private val view:IInvitationView):IInvitationModel {

    /**
     * The invite code is not sent with the request; it is only copied into every bean. A missing
     * data object or template array throws inside the try, so the error is printed and the view
     * receives nothing.
     */
    override fun requestTemplate(code:String){
        HttpRequest.BeginGet(UrlBean.INVITE_TEMPLATE, emptyMap(),object :IReceivedListener<String>{
            override fun onSucceed(result: String) {
                try {
                    val jo=JSONObject(result)
                    val resultCode=jo.optInt("code")
                    val message=jo.optString("message")
                    // Any non-OK code shows the server's message as a toast instead of delivering
                    // templates.
                    if (resultCode==Code.CODE_OK.value){
                        val data=jo.optJSONObject("data")
                        val qrUrl=data.optString("url")
                        val templateArray=data.optJSONArray("template")
                        val collection=LinkedList<InvitePosterBean>()
                        val length=templateArray.length()
                        for (i in 0 until length) {
                            val pic=templateArray.optString(i)
                            // Every bean shares the same qrUrl, so two template URLs give two
                            // beans that differ only in picUrl, kept in the array's order.
                            collection.add(InvitePosterBean(pic,code,qrUrl))
                        }
                        view.onReceivedTemplates(collection)
                    }else{
                        view.onShowToast(message)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFailed() {

            }
        })
    }

    override fun execute(collection: List<InvitePosterBean>) {
        try {
            // Glide's get() blocks until the bitmap loads, so the loop runs on a worker thread;
            // the surrounding try only covers starting that thread, each template has its own.
            thread {
                val resultList=LinkedList<Bitmap>()
                collection.forEach {
                    // A template that fails to load, or a bitmap that cannot be drawn on, is
                    // skipped; the others still reach the view.
                    try {
                        // SIZE_ORIGINAL keeps the picture at its full pixel size, so the fixed
                        // draw positions below are measured in the template's own pixels.
                        val mPicBmp =Glide.with(TKApplication.getContext())
                            .asBitmap()
                            .load(it.picUrl)
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                        // The 217 by 217 QR image is drawn with its top-left corner at x 260, y
                        // 1000 of the template, so it covers y 1000 to 1217.
                        val mQRCode=QRbuilder.createQrCode(it.qrContent,217,217)
                        val code=it.inviteCode
                        val mCanvas=Canvas(mPicBmp)
                        mCanvas.drawBitmap(mQRCode, 260f, 1000F, null)
                        mCanvas.run {
                            val paint = Paint()
                            paint.strokeWidth=3f
                            paint.textSize=35f
                            paint.color=Color.RED
                            paint.textAlign=Paint.Align.LEFT
                            // drawText's y is the text baseline, so the left-aligned code starts
                            // at x 360 with its baseline at y 1255, 38 pixels below the bottom
                            // edge of the QR image at 1217.
                            drawText(code,360f,1255f,paint)
                        }
                        resultList.add(mPicBmp)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // View callbacks run on the main thread. resultList keeps the input order, minus
                // any skipped templates, and an empty input still produces a call with an empty
                // list.
                view.onGetActivity().runOnUiThread {
                    view.onExecuteCompleted(resultList)
                }
            }

        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
