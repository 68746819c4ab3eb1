/*
 * Shows a refreshable list of FriendBean items and lets the user share one item's text and images.
 * MustSendPresenter loads pages: pull-to-refresh and the first load ask for a fresh list,
 * load-more appends, and onExecuteGetCompleted fills MustSendAdapter. Tapping share shows a
 * progress dialog and records the item's id and content in strId and copy_content. A worker thread
 * then downloads every image through Glide and moves it into UrlBean.TEMP_DIR, collecting paths in
 * mCacheImages, and posts message 1002. mHandler answers with HaoHuoShareDialogShow, whose three
 * buttons share or save from those shared fields.
 */
package com.torverix.yungougou.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.target.Target
import com.valravel.soft.tbk.view.BFView
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.adapter.MustSendAdapter
import com.torverix.yungougou.bean.FriendBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.presenter.MustSendPresenter
import com.torverix.yungougou.presenter.interfaces.IMustSendPresenter
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.view.HaoHuoShareDialogShow
import com.torverix.yungougou.views.interfaces.IMustSendView
import com.xu.my_library.ShareManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Objects
import kotlin.concurrent.thread

class FragmentNewUserMustSend : BFView<IMustSendPresenter>(), IMustSendView {
    /**
     * Built with this fragment as its view, so the presenter calls back into onExecuteGetCompleted
     * and the other IMustSendView methods.
     */
    private val presenter: IMustSendPresenter = MustSendPresenter(this)
    override fun getPresenter() = presenter

    override fun onGetContext(): Context {
        // Throws if the fragment is not attached, so callers must run only while it has a context.
        return context!!
    }

    override fun onShowToast(message: String) {
        ToastPlus.show(onGetContext(), message, Gravity.CENTER, false)
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.fragment_must_send
    }

    /**
     * Assigned in onInitView before the first executeGet call, so onExecuteGetCompleted always
     * finds it set.
     */
    private lateinit var mAdapter: MustSendAdapter

    override fun onInitView(view: View) {
        val shareListener = object : IOnClickListener<FriendBean> {
            override fun onClick(any: FriendBean) {
                this@FragmentNewUserMustSend.showProgressDialog()
                // strId and copy_content are read later by the dialog buttons and ShareNum, so
                // they must be stored before the download thread posts 1002.
                strId = any.id
                copy_content=any.content
                thread {
                    //取消在主线程中的耗时操作
                    mCacheImages.clear()
                    // Each image is handled on its own: one failed download is caught below and
                    // the loop goes on, so mCacheImages can end up shorter than any.list.
                    val size = any.list.size
                    for (i in 0 until size) {
                        val img = any.list[i].img
                        //通过 glide 下载图片到缓存中
                        var futureTarget: FutureTarget<File>? = null
                        try {
                            futureTarget = Glide.with(activity!!)
                                    .load(img)
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            // get() blocks until Glide has the file, which is why this loop runs
                            // on a worker thread.
                            val file = futureTarget.get()
                            //获取图片的类型 ([.jpg, .png, .gif ...其他类型])
                            if (file != null) {
                                val options = BitmapFactory.Options()
                                // With inJustDecodeBounds set, decodeFile reads only the header,
                                // so outMimeType is filled without decoding the pixels.
                                options.inJustDecodeBounds = true
                                BitmapFactory.decodeFile(file.absolutePath, options)
                                var mimeType: String? = options.outMimeType

                                //获取图片类型命名
                                if (TextUtils.isEmpty(mimeType)) {
                                    mimeType = "未能识别的图片"
                                } else {
                                    // Drops the six-character "image/" prefix, so "image/jpeg"
                                    // becomes "jpeg" and the file is named like "<millis>.jpeg".
                                    mimeType = options.outMimeType.substring(6)
                                }

                                //下载图片到其他位置
                                val date = System.currentTimeMillis().toString()
                                val tempFileName = date + "." + mimeType
                                val tempFile = File(UrlBean.TEMP_DIR, tempFileName)
                                move(file, tempFile)
                                if (file.exists())
                                //删除缓存图片
                                    file.delete()
                                // Reached only if move did not throw, so only copied files are
                                // listed.
                                mCacheImages.add(tempFile.absolutePath)
                            }
                        } catch (e: Exception) {

                            e.printStackTrace()
                        }

                    }
                    // Posted once after the loop, even if every image failed, so the share dialog
                    // still appears.
                    mHandler.sendMessage(mHandler.obtainMessage(1002))
                }
            }
        }
        mAdapter = MustSendAdapter(onGetContext())
        mAdapter.setOnShareClickListener(shareListener)

        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.setReverseLayout(false)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // Load-more passes true to append, refresh passes false to replace the list.
        this.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                presenter.executeGet(true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                presenter.executeGet(false)
            }
        })
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        // First load when the view is built, treated like a refresh.
        presenter.executeGet(false)
    }

    override fun onExecuteGetCompleted(more: Boolean, collection: List<FriendBean>) {
        // Both indicators are finished because one handler serves both refresh and load-more.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        // more is false for a refresh or the first load, so the old rows are dropped before the
        // new page is added.
        if (!more) mAdapter.clear()
        mAdapter.addAll(collection)
    }

    /**
     * 缓存图片
     */
    internal val mCacheImages = LinkedList<String>()

    /**
     * Created lazily in resetProgressDialog and reused for every later show.
     */
    private var mProgressDialog: ProgressDialog? = null

    var haoHuoShareDialogShow: HaoHuoShareDialogShow? = null
    var copy_content = ""
    var strId = ""
    lateinit var shareManager: ShareManager

    /**
     * Handler() binds to the looper of the thread that builds the fragment. handleMessage
     * therefore runs there, not on the download thread. A 1002 that arrives after the fragment
     * has left its activity opens no dialog.
     */
    private var mHandler = object : Handler() {

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Any dialog from an earlier tap is closed before a new one is built, whatever the
            // message.
            if (haoHuoShareDialogShow != null) {
                haoHuoShareDialogShow?.dismiss()
            }
            if (msg!!.what == 1002 && isAdded) {
                // Hides the loading dialog shown when share was tapped.
                resetProgressDialog()
                haoHuoShareDialogShow = HaoHuoShareDialogShow(activity)
                haoHuoShareDialogShow?.setCancelable(true)
                haoHuoShareDialogShow?.setWechatDialog(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        haoHuoShareDialogShow?.dismiss()
                        // copy_content is handed to CacheData.copyContent before the share starts;
                        // requireNonNull throws if the fragment has lost its context.
                        CacheData.copyContent(Objects.requireNonNull<Context>(context), copy_content)
                        Thread {
                            try {
                                // ShareNum is posted to the UI thread only when an id was
                                // recorded; the share itself goes on in this thread either way.
                                if (strId.isNotEmpty()) {
                                    activity!!.runOnUiThread { ShareNum() }
                                }
                                shareManager = ShareManager(activity)
                                shareManager.setShareImage(0, mCacheImages, copy_content, "wchat")
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ToastUtils.showLongToast(context, "异常，请稍后再试！")
                            } finally {
                                // Runs whether the share worked or threw, so the progress dialog
                                // is always reset.
                                resetProgressDialog()
                            }
                        }.start()
                    }


                })
                haoHuoShareDialogShow?.setWechatFriendDialog(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        haoHuoShareDialogShow?.dismiss()
                        CacheData.copyContent(Objects.requireNonNull<Context>(context), copy_content)
                        Thread {
                            try {
                                if (strId.isNotEmpty()) {
                                    activity!!.runOnUiThread { ShareNum() }
                                }
                                shareManager = ShareManager(activity)
                                // Only the first cached image is shared to moments, and nothing is
                                // sent when no image was downloaded.
                                if (mCacheImages.size > 0)
                                    shareManager.shareWechatMoment(mCacheImages[0])
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ToastUtils.showLongToast(context, "异常，请稍后再试！")
                            } finally {
                                resetProgressDialog()
                            }
                        }.start()
                    }
                })
                haoHuoShareDialogShow?.setSaveDialog(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        haoHuoShareDialogShow?.dismiss()
                        CacheData.copyContent(Objects.requireNonNull<Context>(context), copy_content)
                        // Each file already sits in TEMP_DIR; the scan broadcast asks the media
                        // scanner to index it so it shows in the gallery.
                        for (path in mCacheImages) {
                            val uri = Uri.fromFile(File(path))
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                            context?.sendBroadcast(intent)
                        }
                        ToastPlus.show(activity!!, "图片已成功保存到相册!", Gravity.CENTER, false)
                    }
                })
                // 设置显示
                val dialogWindow = haoHuoShareDialogShow?.window!!
                val lp = dialogWindow.attributes
                lp.alpha = 1.0f
                // Dialog is seven eighths of the screen width, e.g. 1080 px wide gives 945 px.
                lp.width = resources.displayMetrics.widthPixels * 7 / 8
                dialogWindow.setGravity(Gravity.CENTER)
                dialogWindow.attributes = lp
                haoHuoShareDialogShow?.show()
            }
        }
    }

    /**
     * Sends a GET to UrlBean.FODDERSHARES with the item id and the saved token; success is only
     * logged, while failure resets the progress dialog and shows a toast.
     */
    fun ShareNum() {
        val params = LinkedHashMap<String, String>()
        params["fodder_id"] = strId
        // The token comes from the cache that CacheData.getLoadCache returns.
        params["token"] = CacheData.getLoadCache(context!!).getString("token", "")
        HttpRequest.BeginGet(UrlBean.FODDERSHARES, params, object : IReceivedListener<String> {
            override fun onSucceed(result: String) {
                Log.d("11111111111", result)
            }

            override fun onFailed() {
                resetProgressDialog()
                ToastUtils.showLongToast(context, R.string.net_request_failed)
            }
        })
    }


    /**
     * The source is deleted in the finally block, so it goes whether the copy finished or not.
     * A failed copy is thrown on, so the caller does not list the target.
     */
    fun move(source: File, target: File) {
        var fis: FileInputStream? = null
        var out: FileOutputStream? = null
        try {
            fis = FileInputStream(source)
            out = FileOutputStream(target)
            val temp = ByteArray(1024)
            var len = fis.read(temp)
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while (len > 0) {
                out.write(temp, 0, len)
                len = fis.read(temp)
            }
        } catch (ex: Exception) {
            // Rethrown so the caller's catch skips adding the target path.
            throw ex
        } finally {
            try {
                fis?.close()
                out?.close()
                if (source.exists())
                //删除缓存图片
                    source.delete()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    @Synchronized
    fun showProgressDialog() {
        try {
            // Reset first so the dialog exists and carries its message and non-cancelable flag
            // before show.
            resetProgressDialog()
            mProgressDialog!!.show()
            mProgressDialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                    // The dialog is not cancelable, so back does not close it by default; this
                    // listener closes it on key down, and returning false leaves the event to the
                    // default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            dismissDialog()
                        }
                    }
                    return false
                }
            })

        } catch (e: Exception) {
        }

    }

    @Synchronized
    fun resetProgressDialog() {
        try {
            if (mProgressDialog == null)
                // Created on first use and reused after that; each call dismisses it and sets the
                // message again, so calling it while the dialog is hidden does no harm.
                mProgressDialog = ProgressDialog(context)
            mProgressDialog!!.dismiss()
            mProgressDialog!!.setMessage("正在加载中,请稍等...")
            mProgressDialog!!.setCancelable(false)
        } catch (e: Exception) {
        }

    }

    private fun dismissDialog() {
        // Nothing is dismissed while the activity is finishing.
        if (activity!!.isFinishing) return
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
        }
    }
}
