/*
 * Shows an invite screen that displays the user's invite code, loads poster images and lets the
 * user share or save the selected poster. onInitView fills the code text, wires the click
 * handlers, then asks the presenter for templates using that code. Results return through
 * onReceivedTemplates, which hands them to presenter.execute, and then through onExecuteCompleted,
 * which fills the adapter with the rendered bitmaps. Every share or save action first passes
 * through saveBitmapToGallery, which requests storage permission, writes a JPEG and only then
 * reports back with 1. mProgressDialog is shared between that method and its permission callbacks.
 */
package com.torverix.yungougou.views

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View

import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.valravel.soft.tbk.view.BView
import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.adapter.PosterAdapter
import com.torverix.yungougou.bean.BitmapBean
import com.torverix.yungougou.bean.InvitePosterBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.dialogs.InvitationShareDialog
import com.torverix.yungougou.fragment.fragmentMineh
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.models.InvitationModel
import com.torverix.yungougou.models.interfaces.IInvitationModel
import com.torverix.yungougou.runtimepermissions.PermissionsManager
import com.torverix.yungougou.runtimepermissions.PermissionsResultAction
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.StatusBarUtil
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.IInvitationView

import kotlinx.android.synthetic.main.activity_invitation.*

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList

class InvitationView : BView<IInvitationModel>(), IInvitationView {

    /**
     * Assigned in onInitView, so any use before that, such as a share click or onExecuteCompleted,
     * would throw.
     */
    lateinit var mAdapter:PosterAdapter

    /**
     * Built with this view at construction, so the presenter can report results back through the
     * IInvitationView callbacks.
     */
    private val presenter:IInvitationModel = InvitationModel(this)

    override fun getPresenter(): IInvitationModel = presenter

    override fun getContext(): Context = this@InvitationView

    override fun onShowToast(message: String) {
        ToastPlus.show(this@InvitationView, message, Gravity.CENTER, false)
    }

    override fun onGetLayoutResId(): Int = R.layout.activity_invitation

    /**
     * Left empty; onInitView sets the status bar itself on Android M and later.
     */
    override fun setStatusBarColor(color: Int) {

    }

    override fun onGetContext(): Context = this@InvitationView

    override fun onGetActivity(): Activity = this@InvitationView

    override fun onInitView() {
        // Top padding equals the status bar height, because the fullscreen layout flag below draws
        // content under the status bar and the title would otherwise sit beneath it.
        title_view.setPadding(0,StatusBarUtil.getStatusBarHeight(this),0,0)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, which is why this block is
        // limited to M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            window.statusBarColor = resources.getColor(R.color.transparent)
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        mAdapter = PosterAdapter(this@InvitationView)
        rlvPosterView.layoutManager = LinearLayoutManager(this@InvitationView, LinearLayoutManager.HORIZONTAL,false)
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            rlvPosterView.isNestedScrollingEnabled=false
        }
        rlvPosterView.adapter = mAdapter
        try {
            // Prefers the in-memory profile's invite_code and falls back to hashid when the code
            // is null or empty. Without a profile, the cached "Invite_code" and "Hashid" follow
            // the same rule. For example, an invite_code of "" shows the hashid instead.
            if (fragmentMineh.mMineInfo!=null){
                if (fragmentMineh.mMineInfo?.invite_code!=null&&fragmentMineh.mMineInfo?.invite_code!=""){
                    tv_copy_1.text = fragmentMineh.mMineInfo?.invite_code
                }else{
                    tv_copy_1.text = fragmentMineh.mMineInfo?.hashid
                }
            }else{
                val invite = CacheData.getLoadCache(this@InvitationView).getString("Invite_code","")
                val Hash = CacheData.getLoadCache(this@InvitationView).getString("Hashid","")
                if (invite!=null && invite != ""){
                    tv_copy_1.text = invite
                }else{
                    tv_copy_1.text = Hash
                }

            }

        }catch (e:Exception){
            // On any failure the text keeps its layout default, and that default is still what is
            // sent to requestTemplate below.
            e.printStackTrace()
        }

        back_image.setOnClickListener { finish() }
        copy_url.setOnClickListener {
            CacheData.copyContent(this@InvitationView,tv_copy_1.text.toString(),true)
        }

        share.setOnClickListener {
            // Returns without opening the dialog when nothing is selected, for example before any
            // posters have loaded.
            val data = mAdapter.getSelectedItem()?:return@setOnClickListener

            val dialog = InvitationShareDialog(this@InvitationView)
            // Not cancelable, so the dialog closes only through dismiss calls made after a save
            // completes.
            dialog.setCancelable(false)
            dialog.setWechatDialog(View.OnClickListener {

                try {
                    //加载微信Dialog
                    val bm = data.bitmap
                    // The share opens only when the save reports 1, which saveBitmapToGallery
                    // sends only after the file is written. The code text is copied first so it
                    // can be pasted alongside the image.
                    saveBitmapToGallery(this@InvitationView, bm, object : IOnClickListener<Int> {
                        override fun onClick(any: Int) {
                            if (any == 1) {
                                CacheData.copyContent(this@InvitationView.applicationContext,tv_copy_1.text.toString())
                                val oks = OnekeyShare()
                                oks.setImageData(bm)
                                oks.setTitle(getString(R.string.app_name))
                                oks.text = ""
                                oks.setPlatform(Wechat.NAME)
                                oks.show(this@InvitationView.applicationContext)
                            }
                            // Dismissed whatever value the save reports.
                            dialog.dismiss()
                        }
                    })

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })

            dialog.setWechatFriendDialog(View.OnClickListener {
                //加载微信朋友圈Dialog
                try {
                    val bm = data.bitmap
                    // Same flow as the chat share above, but it targets the moments platform and
                    // sets an empty comment.
                    saveBitmapToGallery(this@InvitationView, bm, object : IOnClickListener<Int> {
                        override fun onClick(any: Int) {
                            if (any == 1) {
                                CacheData.copyContent(this@InvitationView.applicationContext,tv_copy_1.text.toString())
                                val oks = OnekeyShare()
                                oks.setImageData(bm)
                                oks.setComment("")
                                oks.setTitle(this@InvitationView.application.getString(R.string.app_name))
                                oks.setPlatform(WechatMoments.NAME)
                                oks.show(this@InvitationView.applicationContext)
                            }
                            dialog.dismiss()
                        }

                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
            dialog.setSaveImage(View.OnClickListener {
                try {
                    val bm = data.bitmap
                    // Save only: any completed save just closes the dialog.
                    saveBitmapToGallery(this@InvitationView, bm, object : IOnClickListener<Int> {
                        override fun onClick(any: Int) {
                            dialog.dismiss()
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })

            dialog.show()
        }
        invitation_view.setOnClickListener {
            CacheData.copyContent(this@InvitationView,tv_copy_1.text.toString(),true)
        }
        // Must run after the code text is filled above, because the template request uses that
        // text.
        presenter.requestTemplate(tv_copy_1.text.toString())
        // Stays in the loading state until the finally block in onExecuteCompleted calls
        // loadFinish.
        empty_view.loading()


    }

    /**
     * Wraps each bitmap unchecked, then checks the first so a poster is selected by default. With
     * an empty list, arr[0] throws, the exception is caught, the adapter is left unchanged and
     * loadFinish still runs.
     */
    override fun onExecuteCompleted(bitmap: List<Bitmap>) {
        try {
            val arr = LinkedList<BitmapBean>()

            bitmap.forEach {
                arr += BitmapBean(false,it)
            }
            arr[0].checked = true
            mAdapter.addAll(arr)
        }catch (e:Exception){
            e.printStackTrace()
        } finally {
            empty_view.loadFinish()
        }

    }

    override fun onReceivedTemplates(templates: MutableList<InvitePosterBean>) {
        presenter.execute(templates)
    }

    /**
     * Replaced on each save and dismissed from the permission callbacks, so it holds only the
     * latest dialog.
     */
    var mProgressDialog: ProgressDialog? = null

    private fun saveBitmapToGallery(activity: Activity, bmp: Bitmap, listener: IOnClickListener<Int>?) {
        mProgressDialog = null
        mProgressDialog = ProgressDialog(this@InvitationView)
        mProgressDialog!!.setMessage("正在保存...")
        mProgressDialog!!.setCancelable(false)
        // Shown before the permission request, and dismissed in both the granted and the denied
        // branch.
        mProgressDialog!!.show()
        //请求文件读写权限
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionsResultAction() {
            override fun onGranted() {
                //同意请求
                val dir = File(UrlBean.TEMP_DIR)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // Named from the current time in milliseconds, so saves made in separate
                // milliseconds never overwrite each other.
                val filename = "${System.currentTimeMillis()}.jpg"
                val file = File(dir, filename)

                try {
                    val out = FileOutputStream(file)
                    // Quality 100 keeps the most detail that JPEG offers. JPEG has no alpha
                    // channel, so transparent areas are not kept.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                    // The scanner broadcast and the listener call are reached only if writing and
                    // closing the stream did not throw. A failed write skips both, leaving the
                    // share dialog open.
                    activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                    listener?.onClick(1)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                //通知图库更新
                try {
                    // Inserts a further copy into the media store. It runs even if the write above
                    // failed, in which case a FileNotFoundException leads to the failure toast.
                    MediaStore.Images.Media.insertImage(activity.contentResolver, file.absolutePath, filename, null)
                    ToastUtils.showShortToast(this@InvitationView.application, "图片已保存到相册")
                } catch (e: FileNotFoundException) {
                    ToastUtils.showShortToast(this@InvitationView.application, "保存图片失败")
                    e.printStackTrace()
                }

                mProgressDialog?.dismiss()
            }

            // The listener is not called on denial, so no share opens and the share dialog stays
            // open.
            override fun onDenied(permission: String) {
                //拒绝请求
                mProgressDialog?.dismiss()
                ToastUtils.showShortToast(this@InvitationView.application, "我们需要此权限否则无法为你服务。")
            }
        })
    }

    companion object {

        fun start(cxt: Context) {
            // FLAG_ACTIVITY_SINGLE_TOP reuses the existing instance when this screen is already on
            // top instead of stacking a second one.
            cxt.startActivity(Intent(cxt,InvitationView::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            })
        }
    }
}
