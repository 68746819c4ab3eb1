/*
 * Sends HTTP requests with OkHttp, each carrying a Bearer token, and hands the response body back
 * through an IReceivedListener on the thread that made the call. Each GET variant builds a
 * URL-encoded query string, runs the blocking call on one of the inherited executors and posts
 * either the body or a failure to a Handler created on the calling thread. The GET variants differ
 * only in how that Handler reads the body: a code/message envelope, a status/msg envelope, or no
 * parsing at all. BeginPost sends a multipart form through OkHttp's own dispatcher instead of the
 * executors. Callers must invoke these methods from a thread with a Looper, normally the main
 * thread.
 */
package com.valravel.soft.tbkcommon.network

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity

import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.ui.TKApplication
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.Router

import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

object HttpRequest : NetOperation() {
    /**
     * shutdownNow interrupts tasks already running on executorService and drops the queued ones,
     * so pending GETs sent there may never reach their listener.
     */
    override fun termination() {
        executorService.shutdownNow()
    }

    /**
     * The interface entry point uses the shared executor and turns code checking on.
     */
    override fun BeginGet(_api: String, params: Map<String, String>?, operationListener: IReceivedListener<String>) {
        BeginGet(_api, params, operationListener, false, true)
    }

    fun BeginGet(_api: String, params: Map<String, String>?, operationListener: IReceivedListener<String>, isSingleThread:Boolean = false, needProCode:Boolean = true) {
        // A Handler built with no arguments binds to the Looper of the calling thread, so
        // handleMessage and the listener callbacks run there. On a thread without a Looper this
        // constructor throws. what 0 carries the body string and what 1 marks a failed call.
        @SuppressLint("HandlerLeak")
        val handler: Handler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                if (msg != null && msg.what == 0) {
                    try {
                        val content = msg.obj.toString()
                        // With needProCode false the raw body goes straight to onSucceed without
                        // parsing, so a body that is not JSON also counts as success.
                        if (needProCode) {
                            val json = JSONObject(content)
                            // optInt returns 0 when "code" is missing or not numeric, so a body
                            // such as {"data":1} is compared as code 0.
                            val code = json.optInt("code")
                            val msgContent = json.optString("message")
                            // A non-OK code shows the server message and routes by code. Neither
                            // onSucceed nor onFailed is called then. A body that is not JSON
                            // throws, is printed, and goes to onFailed.
                            if (code != Code.CODE_OK.value) {
                                ToastPlus.show(TKApplication.getContext(), msgContent, Gravity.CENTER, false)
                                Router.go(code)
                            } else {
                                operationListener.onSucceed(content)
                            }
                        }else{
                            operationListener.onSucceed(content)
                        }

                    } catch (e: Exception) {
                        // This also catches exceptions thrown by onSucceed itself, so a listener
                        // that throws there then receives onFailed as well.
                        e.printStackTrace()
                        operationListener.onFailed()
                    }
                } else if (msg?.what == 1) {
                    // onFailed gets no detail; the exception was already printed on the worker
                    // thread.
                    operationListener.onFailed()
                }
            }
        }


        // A new client is built for every request, using the inherited timeout in milliseconds for
        // connect, read and write.
        val httpClient = OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build()
        val urlBuilder = StringBuilder()
        urlBuilder.append(_api)
        // Keys and values are appended URL-encoded, in map iteration order. For example,
        // {a=1, b=x&y} gives "_api?a=1&b=x%26y". An empty or null map leaves the URL unchanged.
        if (null != params) {
            if (params.size > 0) {
                    urlBuilder.append("?")
            } else {
                urlBuilder.append("")
            }
            val iterator = params.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                urlBuilder.append(URLEncoder.encode(entry.key, "UTF-8"))
                urlBuilder.append("=")
                urlBuilder.append(URLEncoder.encode("${entry.value}", "UTF-8"))
                if (iterator.hasNext()) {
                    urlBuilder.append(("&"))
                }
            }
        }
        Log.d("request1","开始请求"+urlBuilder)
        // The token is read from the cached preferences under "token", falling back to
        // UrlBean.TOKEN when none is stored, and is sent as "Bearer <token>" in the Authorization
        // header.
        val token = CacheData.getLoadCache(TKApplication.getContext()).getString("token", UrlBean.TOKEN)
        val request: Request = Request.Builder().url(urlBuilder.toString()).addHeader("Authorization", "Bearer $token").build()
        // isSingleThread sends the call to executorSingle instead of executorService; both run the
        // same blocking task.
        if (isSingleThread){
            executorSingle.submit(object : Runnable {
                override fun run() {
                    try {
                        // execute blocks this worker thread and the HTTP status is not checked, so
                        // any response body, including an error page, is posted as what 0. A null
                        // body throws at !! and is posted as what 1.
                        val responseContent = httpClient.newCall(request).execute().body()!!.string()
                        handler.sendMessage(handler.obtainMessage(0, responseContent))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // e.message may be null; the Handler does not read msg.obj for what 1.
                        handler.sendMessage(handler.obtainMessage(1, e.message))
                    }
                    }
            })

        }else {
            executorService.submit(object : Runnable {
                override fun run() {
                    try {
                        val responseContent = httpClient.newCall(request).execute().body()!!.string()
                        handler.sendMessage(handler.obtainMessage(0, responseContent))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        handler.sendMessage(handler.obtainMessage(1, e.message))
                    }
                }
            })
        }
    }

    /**
     * This envelope uses "status", with 1 as success, and "msg". The body is parsed even when
     * needProCode is false, so a body that is not JSON goes to onFailed.
     */
    fun BeginCrazyGet(_api: String, params: Map<String, String>?, operationListener: IReceivedListener<String>, isSingleThread:Boolean = false, needProCode:Boolean = true) {
        @SuppressLint("HandlerLeak")
        val handler: Handler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                if (msg != null && msg.what == 0) {
                    try {
                        val content = msg.obj.toString()
                        val json = JSONObject(content)
                        // For example, {"status":0,"msg":"x"} with needProCode true shows "x" and
                        // routes with 0. A missing status also reads as 0.
                        val code = json.optInt("status")
                        val msgContent = json.optString("msg")
                        if (needProCode && code != 1) {
                            ToastPlus.show(TKApplication.getContext(), msgContent, Gravity.CENTER, false)
                            Router.go(code)
                        } else {
                            operationListener.onSucceed(content)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        operationListener.onFailed()
                    }
                } else if (msg?.what == 1) {
                    operationListener.onFailed()
                }
            }
        }


        // Query building, the token header and dispatch match BeginGet; only the Handler above
        // differs.
        val httpClient = OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build()
        val urlBuilder = StringBuilder()
        urlBuilder.append(_api)
        if (null != params) {
            if (params.size > 0) {
                urlBuilder.append("?")
            } else {
                urlBuilder.append("")
            }
            val iterator = params.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                urlBuilder.append(URLEncoder.encode(entry.key, "UTF-8"))
                urlBuilder.append("=")
                urlBuilder.append(URLEncoder.encode("${entry.value}", "UTF-8"))
                if (iterator.hasNext()) {
                    urlBuilder.append(("&"))
                }
            }
        }
        Log.d("request","开始请求2"+urlBuilder)
        val token = CacheData.getLoadCache(TKApplication.getContext()).getString("token", UrlBean.TOKEN)
        val request: Request = Request.Builder().url(urlBuilder.toString()).addHeader("Authorization", "Bearer $token").build()
        if (isSingleThread){
            executorSingle.submit(object : Runnable {
                override fun run() {
                    try {
                        val responseContent = httpClient.newCall(request).execute().body()!!.string()
                        handler.sendMessage(handler.obtainMessage(0, responseContent))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        handler.sendMessage(handler.obtainMessage(1, e.message))
                    }
                    }
            })

        }else {
            executorService.submit(object : Runnable {
                override fun run() {
                    try {
                        val responseContent = httpClient.newCall(request).execute().body()!!.string()
                        handler.sendMessage(handler.obtainMessage(0, responseContent))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        handler.sendMessage(handler.obtainMessage(1, e.message))
                    }
                }
            })
        }
    }

    /**
     * Passes the body to onSucceed without parsing it, so no envelope check, toast or routing
     * happens in this variant.
     */
    fun BeginCrazyBuyDetailGet(_api: String, params: Map<String, String>?, operationListener: IReceivedListener<String>, isSingleThread:Boolean = false, needProCode:Boolean = true) {
        @SuppressLint("HandlerLeak")
        val handler: Handler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                if (msg != null && msg.what == 0) {
                    try {
                        val content = msg.obj.toString()
                        operationListener.onSucceed(content)

                    } catch (e: Exception) {
                        // An exception thrown by onSucceed is only printed here. Unlike the other
                        // variants, onFailed is not called for it.
                        e.printStackTrace()
                    }
                } else if (msg?.what == 1) {
                    // what 1 means the call itself failed: a network error, a timeout or a null
                    // body.
                    operationListener.onFailed()
                }
            }
        }


        val httpClient = OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build()
        val urlBuilder = StringBuilder()
        urlBuilder.append(_api)
        if (null != params) {
            if (params.size > 0) {
                    urlBuilder.append("?")
            } else {
                urlBuilder.append("")
            }
            val iterator = params.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                urlBuilder.append(URLEncoder.encode(entry.key, "UTF-8"))
                urlBuilder.append("=")
                urlBuilder.append(URLEncoder.encode("${entry.value}", "UTF-8"))
                if (iterator.hasNext()) {
                    urlBuilder.append(("&"))
                }
            }
        }
        Log.d("request","开始请求3"+urlBuilder)
        val token = CacheData.getLoadCache(TKApplication.getContext()).getString("token", UrlBean.TOKEN)
        val request: Request = Request.Builder().url(urlBuilder.toString()).addHeader("Authorization", "Bearer $token").build()
        if (isSingleThread){
            executorSingle.submit(object : Runnable {
                override fun run() {
                    try {
                        val responseContent = httpClient.newCall(request).execute().body()!!.string()
                        handler.sendMessage(handler.obtainMessage(0, responseContent))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        handler.sendMessage(handler.obtainMessage(1, e.message))
                    }
                    }
            })

        }else {
            executorService.submit(object : Runnable {
                override fun run() {
                    try {
                        val responseContent = httpClient.newCall(request).execute().body()!!.string()
                        handler.sendMessage(handler.obtainMessage(0, responseContent))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        handler.sendMessage(handler.obtainMessage(1, e.message))
                    }
                }
            })
        }
    }

    /**
     * Posts params as multipart/form-data and calls back on the calling thread. Here what 1
     * carries the body and what 2 a failure, unlike the 0 and 1 used by the GET variants. With
     * needProc true a non-OK code is routed without a toast and the listener hears nothing. A null
     * listener is allowed.
     */
    override fun BeginPost(_api: String, params: Map<String, Any>, operationListener: IReceivedListener<String>?, needProc: Boolean) {
        val mhandler =@SuppressLint("HandlerLeak")
        object : Handler(){
            override fun handleMessage( msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 1) {
                    try {
                        val content = msg.obj.toString()
                        val json: JSONObject = JSONObject(content)
                        val code = json.optInt("code")
                        if (needProc) {
                            if (code != Code.CODE_OK.value) {
                                Router.go(code)
                            } else {
                                operationListener?.onSucceed(content)
                            }
                        } else
                            operationListener?.onSucceed(content)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        operationListener?.onFailed()
                    }
                } else if (msg.what == 2) {
                    operationListener?.onFailed()
                }
            }
        }


        val client = OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build()
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        // File values become file parts named after the file, with no media type, and any other
        // value is sent as its toString(). An empty map reaches build() with no parts, which
        // OkHttp rejects by throwing IllegalStateException.
        if (params.isNotEmpty()) {

            for (entry in params.entries) {
                // For example, {avatar=File("a.png"), id=7} gives a file part "avatar" with
                // filename a.png and a text part id with value "7".
                if (entry.value is File) {
                    val file: File = entry.value as File
                    //给Builder添加上传的文件
                    builder.addFormDataPart(
                            entry.key,file.name,
                            RequestBody.create(null,file)
                    )
                } else {
                    builder.addFormDataPart(entry.key, entry.value.toString())
                }
            }
        }
        val requestBody: RequestBody = builder.build()
        val request = Request.Builder().url(_api).post(requestBody).addHeader("Authorization",
                "Bearer ${CacheData.getLoadCache(TKApplication.getContext()).getString("token", UrlBean.TOKEN)}").build()

        // newBuilder shares this client's settings but sets the write timeout to 1000 seconds.
        // enqueue runs the call on OkHttp's dispatcher, not on the executors, so termination does
        // not stop it.
        client.newBuilder().writeTimeout(1000,TimeUnit.SECONDS).build().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mhandler.sendMessage(mhandler.obtainMessage(2, e.message))
            }

            override fun onResponse(call: Call, response: Response) {
                // The HTTP status is not checked here, so an error response body is parsed like
                // any other.
                mhandler.sendMessage(mhandler.obtainMessage(1, response.body()!!.string()))
            }
        })
    }
}
