/*
 * Shows a product's share screen and prepares its images for saving or sharing. Product fields and
 * image URLs arrive as intent extras built by newIntent, and the images fill a horizontal,
 * checkable list. Both share buttons fetch coupon detail over HTTP, then a worker thread renders a
 * poster for the first image and downloads the other checked images into temp files. The paths
 * collect in mCacheImages, and the thread posts a message to mHandler, which hands them to
 * ShareManager on another thread. WritePermission gates every save and share. The cached files are
 * deleted when an EventBus share-result event reports success.
 */
package com.torverix.yungougou.ui

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ali.auth.third.ui.context.CallbackContext
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.valravel.soft.tbk.view.BView
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.adapter.RecyclerHorizGoodsDetailShareAdapter
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.ShareBean
import com.torverix.yungougou.bean.SharedBean
import com.torverix.yungougou.bean.SharedImageBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.bean.WeChatShareResultEvent
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.photo.intent.PhotoPreviewIntent
import com.torverix.yungougou.presenter.GoodsSharedPresenter
import com.torverix.yungougou.presenter.interfaces.IGoodsSharedPresenter
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.ImageUtils
import com.torverix.yungougou.utils.QRbuilder
import com.torverix.yungougou.utils.SysUtils
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.IGoodsSharedView
import com.xu.my_library.ShareManager

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList
import java.util.Random

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_goods_share.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * View half of a presenter pair: it builds its own GoodsSharedPresenter and takes results back
 * through IGoodsSharedView.onReceivedShareQRCode, while BView supplies the lifecycle hooks
 * onInitView and onGetLayoutResId.
 */
class GoodsSharedActivity : BView<IGoodsSharedPresenter>(), IGoodsSharedView {

    override fun getPresenter(): IGoodsSharedPresenter {
        return presenter
    }

    /**
     * Built during construction with this activity as its view, so it exists before onInitView
     * runs.
     */
    private val presenter: IGoodsSharedPresenter = GoodsSharedPresenter(this)
    /**
     * Set from the url, content and comment extras in onInitView, then replaced whenever the
     * presenter delivers a new SharedBean.
     */
    lateinit var mSharedBean: SharedBean
    /**
     * Text put on the clipboard just before each share. It starts as the "comment" extra, is
     * overwritten by the copy button with that button's tag, and by onReceivedShareQRCode with
     * bean.content.
     */
    var comment: String? = null
    /**
     * Backing list for the image row. Index 0 is handled apart everywhere: preview shows
     * adapter.firstImage, sharing renders a poster from it, and saving scans adapter.firstImage
     * instead of downloading.
     */
    lateinit var images: LinkedList<SharedImageBean>
    /**
     * Absolute paths of files made for the current share, in image-index order, with the poster
     * first when it was made. Cleared when a share starts, filled by the worker thread and read by
     * the mHandler cases.
     */
    internal val mCacheImages = LinkedList<String>()
    lateinit var shareManager: ShareManager
    lateinit var permission: Array<String>
    /**
     * Stays false until the storage permission is known to be granted. While it is false, the save
     * and share buttons only show the settings dialog.
     */
    var WritePermission = false
    /**
     * Created on first use inside resetProgressDialog, so any code that touches it must run after
     * that call.
     */
    lateinit var mProgressDialog: ProgressDialog


    /**
     * Created during construction, so it runs on the main looper. Codes: 1001 means the save
     * finished, -1 means a save failed, 1002 means friend-share files are ready, 1003 means
     * moments-share files are ready.
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            1001 -> {
                hideLoading()
                ToastUtils.showShortToast(this@GoodsSharedActivity, "保存成功")
            }
            -1 -> {
                hideLoading()
                ToastUtils.showShortToast(this@GoodsSharedActivity, "保存失败")
            }
            // Copies the comment to the clipboard on the main thread, then passes the whole path
            // list to setShareImage on a new thread. resetProgressDialog in finally closes the
            // dialog whether or not sharing threw.
            1002 -> {
                CacheData.copyContent(this@GoodsSharedActivity, comment)
                thread {
                    try {
                        shareManager = ShareManager(this@GoodsSharedActivity)
                        shareManager.setShareImage(0, mCacheImages, comment, "wchat")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showLongToast(getContext(), "异常，请稍后再试！")
                    } finally {
                        resetProgressDialog()
                    }
                }
            }
            // Only the first path is shared, which is the poster when image 0 was checked. If the
            // list is empty nothing is sent, but the dialog is still reset.
            1003 -> {
                CacheData.copyContent(this@GoodsSharedActivity, comment)
                thread {
                    try {
                        shareManager = ShareManager(this@GoodsSharedActivity)
                        if (mCacheImages.size > 0)
                            shareManager.shareWechatMoment(mCacheImages[0])
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showLongToast(getContext(), "异常，请稍后再试！")
                    } finally {
                        resetProgressDialog()
                    }
                }
            }
        }
        // Returning false lets the Handler go on to its own handleMessage, which the plain Handler
        // leaves empty.
        false
    })

    override fun getContext(): Context {
        return this@GoodsSharedActivity
    }

    /**
     * Order matters here. The permission array must exist before the check at the end. The adapter
     * must be assigned before its listener is set. EventBus registration pairs with the unregister
     * in onDestroy.
     */
    override fun onInitView() {
        permission = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
        EventBus.getDefault().register(this)

        val cache = CacheData.getLoadCache(this)
        // When the cached bind_inviter flag is not 1, the binding screen opens on top, and this
        // screen still finishes setting itself up.
        if (cache.getInt("bind_inviter", 0) != 1) {
            BindInvitActivity.start(this)
        }

        images = LinkedList()
        marqueeView.startWithText(getString(R.string.goods_shared_marquee_text_demo))
        marqueeView.startFlipping()

        rv_goods_img.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapter = RecyclerHorizGoodsDetailShareAdapter(this, images, intent.getStringExtra("id"), intent.getStringExtra("type"))
        rv_goods_img.adapter = adapter
        //设置监听
        adapter.setOnItemClickListener(object : RecyclerHorizGoodsDetailShareAdapter.OnItemClickListener {
            // Builds the preview paths in list order, so the tapped position maps to the same
            // page. Index 0 uses adapter.firstImage and the rest use their img values.
            override fun onClick(position: Int) {
                val photoPreviewIntent = PhotoPreviewIntent(this@GoodsSharedActivity)
                photoPreviewIntent.setCurrentItem(position)
                val list = java.util.ArrayList<String>()
                for (i in 0 until images.size) {
                    if(i==0) {
                        list.add(adapter.firstImage)
                    } else {
                        list.add(images[i].img.toString())
                    }
                }
                photoPreviewIntent.setPhotoPaths(list)
                photoPreviewIntent.putExtra("is_clear", 0)
                startActivity(photoPreviewIntent)
            }

            override fun onLongClick(position: Int) {

            }
        })

        // With no "array" extra, images stays empty, nothing is checked, and save or share produce
        // no image files.
        val array = intent.getStringArrayListExtra("array")
        array?.let {
            for (img in it) {
                images.add(SharedImageBean(img!!, false))
            }
        }
        // Image 0 starts checked, so a share includes the poster unless the user unchecks it.
        images.let {
            if (it.size > 0) {
                it[0].checked = true
            }
        }

        tv_goodsdetail_title.text = intent.getStringExtra("title")
        // The buyer count is Random().nextInt(20), a number from 0 to 19 that is not taken from
        // any product data.
        tv_goodsdetail_pindanNum.text = "${Random().nextInt(20)}万人已买"
        tv_goodsdetail_newPrice.text = intent.getStringExtra("final_price")
        tv_goodsdetail_quan_money.text = intent.getStringExtra("coupon") + "元劵"
        val comm = intent.getStringExtra("commission")
        tv_goodsdetail_coupon_money.text = String.format("预估佣金￥%s", comm)
        // The commission line is hidden only for the exact strings "0", "0.0", "0.00" or an empty
        // string. For example, "0.000" stays visible. INVISIBLE keeps the view's space in the
        // layout.
        if (comm == "0" || comm == "0.0" || comm == "0.00" || comm.isEmpty())
            tv_goodsdetail_coupon_money.visibility = View.INVISIBLE
        tv_goodsdetail_oldPrice.text = "￥" + intent.getStringExtra("price")

        val url = intent.getStringExtra("url")
        val content = intent.getStringExtra("content")
        val cmt = intent.getStringExtra("comment")
        mSharedBean = SharedBean(url, content, cmt)
        comment = intent.getStringExtra("comment")

        et_goodsdetail_content.setText(intent.getStringExtra("content"))
        // The copy button reads its text from this tag. onReceivedShareQRCode can therefore change
        // what gets copied by replacing the tag alone.
        ll_goodsdetail_copy_text.tag = intent.getStringExtra("comment")

        imageView11.setOnClickListener {
            finish()
        }

        // Saving needs storage permission. Without it, the user is sent to the dialog that opens
        // app settings.
        ll_share_save_pic.setOnClickListener {
            if (WritePermission)
                saveImageToAlbum()
            else {
                showDialogTipUserGoToAppSettting()
            }
        }
        ll_goodsdetail_copy_text.setOnClickListener { view ->
            comment = view.tag.toString()
            CacheData.copyContent(getContext(), comment)
            ToastUtils.showShortToast(this@GoodsSharedActivity, "复制成功")
        }


        // Shows the dialog and clears the paths from any earlier share, then asks for coupon
        // detail for this item id, type and token. The response drives how the poster is built.
        ll_goodsdetail_share_wechat.setOnClickListener {
            if (WritePermission) {
                showProgressDialog()
                mCacheImages.clear()
                val maps = LinkedHashMap<String, String>()
                maps.put("itemid", intent.getStringExtra("id"))
                maps.put("type", intent.getStringExtra("type"))
                maps.put("token", CacheData.getToken(TKApplication.getContext()))
                HttpRequest.BeginGet(UrlBean.COUPON_DETAIL, maps, object : IReceivedListener<String> {
                    override fun onSucceed(result: String) {
                        // The work runs on a fresh thread because the Glide get() calls below
                        // block, and Glide does not allow them on the main thread.
                        Thread(Runnable {
                            try {
                                for (p in 0 until images.size) {
                                    if (p == 0) {
                                        if (images[p].checked) {
                                            // The server response is parsed only when image 0 is
                                            // checked. Otherwise the fetched detail goes unused
                                            // and only the other checked images are shared.
                                            val json = JSONObject(result)
                                            val code = json.optInt("code")
                                            val message = json.optString("message")
                                            // On any code other than Code.CODE_OK.value, the
                                            // server's message is shown and no poster is made. The
                                            // loop still goes on to the remaining images.
                                            if (code == Code.CODE_OK.value) {
                                                val data = json.optJSONObject("data")
                                                val shopType = data.optString("shop_type")
                                                val type = data.optString("type")
                                                val title = data.optString("title")                           //	商品标题
                                                val finalPrice = data.optString("final_price")               //	折扣价（券后价)
                                                val couponPrice = data.optString("coupon_price")            //	优惠卷面值
                                                val price = data.optString("price")                         //	商品原价
                                                val volume = data.optString("volume")                       //	销量
                                                val pic_url = data.optString("pic_url")                       //	商品主图
                                                val share = data.optJSONObject("share")
                                                val url = share.optString("url")

                                                // Inflated with no parent, so the poster is never on
                                                // screen. It is filled in and then drawn straight
                                                // into a bitmap.
                                                val poster = LayoutInflater.from(TKApplication.getContext()).inflate(R.layout.share_poster, null)
                                                val imageView51 = poster.findViewById<ImageView>(R.id.imageView51)
                                                val xiaoliang_tv = poster.findViewById<TextView>(R.id.XiaoLiang_tv)
                                                val icon = poster.findViewById<ImageView>(R.id.icon)
                                                val goodsName_tv = poster.findViewById<TextView>(R.id.GoodsName_tv)
                                                val xhjg_tv = poster.findViewById<TextView>(R.id.xhjg_tv)
                                                val yhq_tv = poster.findViewById<TextView>(R.id.yhq_tv)
                                                val yj_tv = poster.findViewById<TextView>(R.id.yj_tv)
                                                val marketImg = poster.findViewById<ImageView>(R.id.imageView52)
                                                // The type field picks the badge: "1" uses tb_icon
                                                // when shop_type is "1" and tm_icon otherwise, "2"
                                                // uses jd_icon and "3" uses pdd_icon. Any other type
                                                // keeps the layout's default image.
                                                when (type) {
                                                    "1" -> {
                                                        if (shopType == "1")
                                                            icon.setImageResource(R.drawable.tb_icon)
                                                        else
                                                            icon.setImageResource(R.drawable.tm_icon)
                                                    }
                                                    "2" -> {
                                                        icon.setImageResource(R.drawable.jd_icon)
                                                    }
                                                    "3" -> {
                                                        icon.setImageResource(R.drawable.pdd_icon)
                                                    }
                                                }
                                                val str = SpannableString(title)
                                                // Indents only the first line of the title by 70
                                                // pixels. Lines after it start at margin 0.
                                                val span = LeadingMarginSpan.Standard(70, 0)
                                                str.setSpan(span, 0, title.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                                goodsName_tv.text = str

                                                yhq_tv.text = couponPrice
                                                yj_tv.text = "原价:$price"
                                                xhjg_tv.text = "￥$finalPrice"
                                                xiaoliang_tv.text = "销量$volume"

                                                // Loads image 0 at its original size and blocks this
                                                // worker thread until the bitmap is ready.
                                                imageView51.setImageBitmap(Glide.with(TKApplication.getContext()).asBitmap().load(images[p].img).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get())
                                                // The QR code encodes the share url from the
                                                // response at 100 by 100 pixels.
                                                marketImg.setImageBitmap(QRbuilder.createQrCode(url, 100, 100))

                                                // The poster gets a fixed 750 by 1072 size before
                                                // view2Bitmap draws it. The saved PNG therefore has
                                                // the same dimensions on every device.
                                                SysUtils.resetViewSize(poster, 750, 1072)

                                                val bitmap = ImageUtils.view2Bitmap(poster)
                                                val file = File(UrlBean.TEMP_DIR, System.currentTimeMillis().toString() + ".png")
                                                ImageUtils.save(bitmap, file, Bitmap.CompressFormat.PNG)
                                                // The poster path is added before any other image is
                                                // handled, so it is always the first entry in the
                                                // list.
                                                mCacheImages.add(file.absolutePath)
                                            } else {
                                                ToastPlus.show(TKApplication.getContext(), message, Gravity.CENTER, false)
                                            }
                                        }
                                    } else {
                                        // Every other checked image is downloaded into Glide's
                                        // cache file. Its type is read from the file header, and
                                        // it is moved into TEMP_DIR under a millisecond-based
                                        // name.
                                        if (images[p].checked) {
                                            val img = images[p].img
                                            try {
                                                val futureTarget = Glide.with(this@GoodsSharedActivity).load(img).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                                val cacheFile = futureTarget.get()
                                                cacheFile?.let {
                                                    val options = BitmapFactory.Options()
                                                    // inJustDecodeBounds makes decodeFile read only the
                                                    // header, which fills outMimeType without decoding
                                                    // any pixels.
                                                    options.inJustDecodeBounds = true
                                                    BitmapFactory.decodeFile(cacheFile.absolutePath, options)
                                                    val mimi = options.outMimeType
                                                    var typeFile = ""
                                                    if (!TextUtils.isEmpty(mimi)) {
                                                        // The extension is the MIME subtype: "image/jpeg"
                                                        // becomes "jpeg", so the file is saved as
                                                        // "<millis>.jpeg". When the type cannot be read, a
                                                        // fixed text label is used as the extension instead.
                                                        typeFile = mimi.substring("image/".length, mimi.length)
                                                    } else {
                                                        typeFile = "未能识别的图片"
                                                    }
                                                    val name = System.currentTimeMillis().toString() + "." + typeFile
                                                    val saveFile = File(UrlBean.TEMP_DIR, name)
                                                    // move deletes its source in its own finally block.
                                                    // The exists check below only catches a cache file
                                                    // that is still there afterwards.
                                                    move(cacheFile, saveFile)
                                                    if (cacheFile.exists())
                                                        cacheFile.delete()
                                                    mCacheImages.add(saveFile.absolutePath)
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                // Posted in finally, so mHandler always gets 1002 even after an
                                // exception. The dialog is then reset, and sharing runs with
                                // whatever paths were collected.
                                mHandler.sendEmptyMessage(1002)
                            }
                        }).start()
                    }

                    // On a failed request no files are made, and the dialog is only reset.
                    override fun onFailed() {
                        resetProgressDialog()
                    }
                }, false, false)
            } else {
                showDialogTipUserGoToAppSettting()
            }
        }

        // Same preparation as the button above, but it finishes with 1003, and that case shares
        // only the first collected path.
        ll_goodsdetail_share_circle.setOnClickListener {
            if (WritePermission) {
                showProgressDialog()
                mCacheImages.clear()
                val maps = LinkedHashMap<String, String>()
                maps["itemid"] = intent.getStringExtra("id")
                maps["type"] = intent.getStringExtra("type")
                maps["token"] = CacheData.getToken(TKApplication.getContext())
                HttpRequest.BeginGet(UrlBean.COUPON_DETAIL, maps, object : IReceivedListener<String> {
                    override fun onSucceed(result: String) {
                        Thread(Runnable {
                            try {
                                for (p in 0 until images.size) {
                                    if (p == 0) {
                                        if (images[p].checked) {
                                            val json = JSONObject(result)
                                            val code = json.optInt("code")
                                            val message = json.optString("message")
                                            if (code == Code.CODE_OK.value) {
                                                val data = json.optJSONObject("data")
                                                val shopType = data.optString("shop_type")
                                                val type = data.optString("type")
                                                val title = data.optString("title")                           //	商品标题
                                                val finalPrice = data.optString("final_price")               //	折扣价（券后价)
                                                val couponPrice = data.optString("coupon_price")            //	优惠卷面值
                                                val price = data.optString("price")                  //	商品原价
                                                val volume = data.optString("volume")                 //	销量
                                                val pic_url = data.optString("pic_url")                       //	商品主图
                                                val share = data.optJSONObject("share")
                                                val url = share.optString("url")

                                                val poster = LayoutInflater.from(TKApplication.getContext()).inflate(R.layout.share_poster, null)
                                                val imageView51 = poster.findViewById<ImageView>(R.id.imageView51)
                                                val xiaoliang_tv = poster.findViewById<TextView>(R.id.XiaoLiang_tv)
                                                val icon = poster.findViewById<ImageView>(R.id.icon)
                                                val goodsName_tv = poster.findViewById<TextView>(R.id.GoodsName_tv)
                                                val xhjg_tv = poster.findViewById<TextView>(R.id.xhjg_tv)
                                                val yhq_tv = poster.findViewById<TextView>(R.id.yhq_tv)
                                                val yj_tv = poster.findViewById<TextView>(R.id.yj_tv)
                                                val marketImg = poster.findViewById<ImageView>(R.id.imageView52)
                                                when (type) {
                                                    "1" -> {
                                                        if (shopType == "1")
                                                            icon.setImageResource(R.drawable.tb_icon)
                                                        else
                                                            icon.setImageResource(R.drawable.tm_icon)
                                                    }
                                                    "2" -> {
                                                        icon.setImageResource(R.drawable.jd_icon)
                                                    }
                                                    "3" -> {
                                                        icon.setImageResource(R.drawable.pdd_icon)
                                                    }
                                                }
                                                val str = SpannableString(title)
                                                val span = LeadingMarginSpan.Standard(70, 0)
                                                str.setSpan(span, 0, title.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                                goodsName_tv.text = str

                                                yhq_tv.text = couponPrice
                                                yj_tv.text = "原价:$price"
                                                xhjg_tv.text = "￥$finalPrice"
                                                xiaoliang_tv.text = "销量$volume"

                                                imageView51.setImageBitmap(Glide.with(TKApplication.getContext()).asBitmap().load(images[p].img).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get())
                                                marketImg.setImageBitmap(QRbuilder.createQrCode(url, 100, 100))

                                                SysUtils.resetViewSize(poster, 750, 1072)

                                                val bitmap = ImageUtils.view2Bitmap(poster)
                                                val file = File(UrlBean.TEMP_DIR, System.currentTimeMillis().toString() + ".png")
                                                ImageUtils.save(bitmap, file, Bitmap.CompressFormat.PNG)
                                                mCacheImages.add(file.absolutePath)
                                            } else {
                                                ToastPlus.show(TKApplication.getContext(), message, Gravity.CENTER, false)
                                            }
                                        }
                                    } else {
                                        if (images[p].checked) {
                                            val img = images[p].img
                                            try {
                                                val futureTarget = Glide.with(this@GoodsSharedActivity).load(img).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                                val cacheFile = futureTarget.get()
                                                cacheFile?.let {
                                                    val options = BitmapFactory.Options()
                                                    options.inJustDecodeBounds = true
                                                    BitmapFactory.decodeFile(cacheFile.absolutePath, options)
                                                    val mimi = options.outMimeType
                                                    var typeFile = ""
                                                    if (!TextUtils.isEmpty(mimi)) {
                                                        typeFile = mimi.substring("image/".length, mimi.length)
                                                    } else {
                                                        typeFile = "未能识别的图片"
                                                    }
                                                    val name = System.currentTimeMillis().toString() + "." + typeFile
                                                    val saveFile = File(UrlBean.TEMP_DIR, name)
                                                    move(cacheFile, saveFile)
                                                    if (cacheFile.exists())
                                                        cacheFile.delete()
                                                    mCacheImages.add(saveFile.absolutePath)
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                // Always posted, so the moments share and the dialog reset happen
                                // even when preparation threw.
                                mHandler.sendEmptyMessage(1003)
                            }
                        }).start()
                    }

                    override fun onFailed() {
                        resetProgressDialog()
                    }
                }, false, false)
            } else {
                showDialogTipUserGoToAppSettting()
            }
        }
        // Below Android M the permission is granted at install, so the flag is set at once. On M
        // and later it is requested at runtime with code 666, the same code used for the trip to
        // app settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val notGranted = ContextCompat.checkSelfPermission(this, permission[0]) != PackageManager.PERMISSION_GRANTED
            if (notGranted) {
                ActivityCompat.requestPermissions(this@GoodsSharedActivity, permission, 666)
            } else {
                WritePermission = true
            }
        } else {
            WritePermission = true
        }


    }


    /**
     * Handles the reply to the code 666 request. A grant sets WritePermission. A denial with no
     * rationale to show, as after "don't ask again", goes to the settings dialog. Any other denial
     * just shows a warning toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            666 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults[0]!= PackageManager.PERMISSION_GRANTED) {
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            showDialogTipUserGoToAppSettting()
                        } else {
                            ToastUtils.showShortToast(this, "没有权限将会被限制微信分享和保存图片")
                        }
                    } else {
                        WritePermission = true
                    }
                }
            }
        }
    }

    /**
     * Opens this app's details page in system settings. It is started for a result with code 666,
     * so onActivityResult checks the permission again when the user comes back.
     */
    fun showDialogTipUserGoToAppSettting() {
        AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许云购购使用存储权限来进行微信分享和保存图片")
                .setPositiveButton("立即开启") { dialog, which ->
                    val intent = Intent()
                    intent.action = ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivityForResult(intent, 666)

                    dialog.dismiss()
                }
                .setNegativeButton("取消") { dialog, which ->
                    dialog.dismiss()
                }
                .show()
    }


    /**
     * Request code 6001 posts a successful share-result event, which deletes the cached share
     * files through WeChatShareResultEvent below. Code 666 rechecks storage permission after the
     * settings page. Every result is passed on to CallbackContext in the end.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 6001)
            EventBus.getDefault().post(WeChatShareResultEvent(true))
        when (requestCode) {
            666 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val notGranted = ContextCompat.checkSelfPermission(this, permission[0]) != PackageManager.PERMISSION_GRANTED
                    if (notGranted) {
                        ToastUtils.showShortToast(this, "没有权限将会被限制微信分享和保存图片")
                    } else {
                        WritePermission = true
                    }
                }
            }
        }
        CallbackContext.onActivityResult(requestCode, resultCode, data)


    }

    /**
     * Assigned in onInitView before any listener that reads firstImage can fire.
     */
    lateinit var adapter: RecyclerHorizGoodsDetailShareAdapter
    /**
     * Takes the presenter's SharedBean and refreshes the image row. comment becomes bean.content,
     * but the copy tag becomes bean.comment, so a later copy click replaces comment with
     * bean.comment.
     */
    override fun onReceivedShareQRCode(bean: SharedBean) {
        (rv_goods_img.adapter as RecyclerHorizGoodsDetailShareAdapter).notifyDataSetChanged()
        hideLoading()
        mSharedBean = bean
        comment = bean.content
        et_goodsdetail_content.setText(bean.content)
        ll_goodsdetail_copy_text.tag = bean.comment
    }

    companion object {
        fun launch(cxt: Context, bean: ShareBean) {
            cxt.startActivity(newIntent(cxt, bean))
        }

        /**
         * Every field the screen reads is packed as an extra. Images are copied into an ArrayList
         * because putStringArrayListExtra accepts only that type, and null images leave out the
         * "array" extra. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the
         * screen.
         */
        fun newIntent(cxt: Context, bean: ShareBean): Intent {
            val intent = Intent(cxt, GoodsSharedActivity::class.java)
            bean.images?.let {
                val images: java.util.ArrayList<String> = java.util.ArrayList()
                for (img in it) {
                    images.add(img)
                }
                intent.putStringArrayListExtra("array", images)
            }
            intent.putExtra("title", bean.title)
            intent.putExtra("price", bean.price)
            intent.putExtra("final_price", bean.finalPrice)
            intent.putExtra("coupon", bean.couponAmount)
            intent.putExtra("id", bean.itemId)
            intent.putExtra("type", bean.type)
            intent.putExtra("kouling", bean.tToken)
            intent.putExtra("commission", bean.commission)
            intent.putExtra("content", bean.content)
            intent.putExtra("comment", bean.comment)
            intent.putExtra("url", bean.url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }
    }

    /**
     * The marquee flips only while the activity is visible. onStop halts it and onStart resumes
     * it.
     */
    override fun onStart() {
        super.onStart()
        marqueeView.startFlipping()
    }

    override fun onStop() {
        super.onStop()
        marqueeView.stopFlipping()
    }

    /**
     * Image 0 is not copied: the file at adapter.firstImage is only announced to the media
     * scanner. Other checked images are downloaded, moved into SAVE_TEMP_DIR, added to MediaStore
     * and scanned. failed becomes true only when one of those non-first images throws.
     */
    fun saveImageToAlbum() {
        Thread(Runnable {
            var failed = false
            for (p in 0 until images.size) {
                if (p == 0) {
                    if (images[p].checked) {
                        val uri = Uri.fromFile(File(adapter.firstImage))
                        val scannerIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                        sendBroadcast(scannerIntent)
                    }
                } else {
                    if (images[p].checked) {
                        val img = images[p].img
                        try {
                            val futureTarget = Glide.with(this@GoodsSharedActivity).load(img).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            val cacheFile = futureTarget.get()
                            cacheFile?.let {
                                val options = BitmapFactory.Options()
                                options.inJustDecodeBounds = true
                                BitmapFactory.decodeFile(cacheFile.absolutePath, options)
                                val mimi = options.outMimeType
                                var typeFile = ""
                                if (!TextUtils.isEmpty(mimi)) {
                                    typeFile = mimi.substring("image/".length, mimi.length)
                                } else {
                                    typeFile = "未能识别的图片"
                                }
                                val name = System.currentTimeMillis().toString() + "." + typeFile
                                val saveFile = File(UrlBean.SAVE_TEMP_DIR, name)
                                move(cacheFile, saveFile)
                                if (cacheFile.exists())
                                    cacheFile.delete()
                                MediaStore.Images.Media.insertImage(contentResolver, saveFile.absolutePath, name, null)
                                val uri = Uri.fromFile(saveFile)
                                val scannerIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                                sendBroadcast(scannerIntent)
                            }
                        } catch (e: Exception) {
                            failed = true
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Posted after the loop: -1 when a checked image failed to download or to go into the
            // album, otherwise 1001.
            val message = Message()
            message.what = if (failed) -1 else 1001
            mHandler.sendMessage(message)
        }).start()
    }

    /**
     * Copies source into target in 1024-byte chunks and then deletes source in finally, whether or
     * not the copy finished. Errors are printed and never reach the caller.
     */
    fun move(source: File, target: File) {
        var input: FileInputStream? = null
        var out: FileOutputStream? = null
        try {
            input = FileInputStream(source)
            out = FileOutputStream(target)
            val bt = ByteArray(1024)
            var count = 0
            // A Kotlin assignment is not an expression, so the lambda assigns count and returns
            // it. For a 2500-byte file, read returns 1024, then 1024, then 452, then -1, which
            // ends the loop.
            while ({ count = input!!.read(bt);count }() > 0) {
                out!!.write(bt, 0, count)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
                out?.close()
                if (source.exists()) {
                    source.delete()
                }
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * Synchronized because it is called both from the main thread and from the share worker
     * threads. It creates the dialog on first use, closes it, and gets it ready for the next show.
     * Any exception is swallowed.
     */
    @Synchronized
    internal fun resetProgressDialog() {
        try {
            if (!::mProgressDialog.isInitialized)
                mProgressDialog = ProgressDialog(this@GoodsSharedActivity)
            mProgressDialog.dismiss()
            mProgressDialog.setMessage("正在加载中,请稍等...")
            mProgressDialog.setCancelable(false)
        } catch (e: Exception) {
        }

    }

    /**
     * resetProgressDialog runs first so the instance exists and is closed before show. The dialog
     * is not cancelable, so only the key listener or a later reset closes it.
     */
    @Synchronized
    internal fun showProgressDialog() {
        try {
            resetProgressDialog()
            mProgressDialog.show()
            mProgressDialog.setOnKeyListener(mOnKeyEventListener)
        } catch (e: Exception) {
        }

    }

    /**
     * On a back-key press the dialog is closed by hand. Returning false leaves the event
     * unconsumed.
     */
    private val mOnKeyEventListener = DialogInterface.OnKeyListener { dialog, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            dismissDialog()
        }
        false
    }

    /**
     * Does nothing while the activity is finishing. Within this class it is reached only through
     * mOnKeyEventListener, which is attached after the dialog has been created.
     */
    fun dismissDialog() {
        if(isFinishing){
            return
        }
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing) {
                mProgressDialog.dismiss()
            }
        }
    }

    /**
     * Runs on the main thread. On a successful share it deletes every file still named in
     * mCacheImages, but it leaves the list itself as it is until the next share clears it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun WeChatShareResultEvent(weChatShareResultEvent: WeChatShareResultEvent) {
        if (weChatShareResultEvent.isShared) {
            for (p in mCacheImages)
                File(p)?.let {
                    if (it.exists())
                        it.delete()
                }
        }
    }

    /**
     * Pairs with the register call in onInitView, so no more events reach this activity once it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The layout whose views are reached through the synthetic properties used above.
     */
    override fun onGetLayoutResId(): Int {
        return R.layout.activity_goods_share
    }
}
