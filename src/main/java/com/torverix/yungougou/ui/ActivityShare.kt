/*
 * Shows a product share screen for the ShareBean that start puts in the intent, with a text tab
 * (the comment text and a QR code for the url) and a poster tab (the main picture, prices and
 * extra pictures the user picks). onGetInstance must bind the lateinit views before onInit reads
 * them. onInit fills the fixed product fields, wires the buttons and builds the two image lists:
 * the picker's click listener hands back a list of images, and the grid or mImage2 redraws them.
 * Save and both WeChat options render mainContainer with viewToBitmap, then saveBitmapToGallery
 * asks for storage permission, writes a JPEG, stores its path in mImagePath and reports 1 or 0.
 * getQRCode asks the server for a share url and text and refills the same views.
 */
package com.torverix.yungougou.ui

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.valravel.soft.tbkcommon.network.HttpRequest
import com.torverix.yungougou.R
import com.torverix.yungougou.adapter.ImageAdapter
import com.torverix.yungougou.adapter.RecyclerHorizGoodsShareAdapter
import com.torverix.yungougou.base.BaseActivity
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.ShareBean
import com.torverix.yungougou.bean.SharedBean
import com.torverix.yungougou.bean.SharedImageBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.dialogs.ShareDialog
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.network.IReceivedListener
import com.torverix.yungougou.runtimepermissions.PermissionsManager
import com.torverix.yungougou.runtimepermissions.PermissionsResultAction
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.EmptyUtils
import com.torverix.yungougou.utils.QRbuilder
import com.torverix.yungougou.utils.ToastUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList
import org.json.JSONObject

class ActivityShare:BaseActivity() {

    companion object {
        /**
         * Path of the JPEG most recently written by saveBitmapToGallery; it lives in the
         * companion, so it outlasts this activity and each new save overwrites it. The share
         * callbacks read it as the image for OnekeyShare.
         */
        var mImagePath:String? = null
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity Context;
         * onInit reads the bean back under the same "share" key.
         */
        fun start(cxt:Context,bean:ShareBean){

            val intent = Intent(cxt,ActivityShare::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("share",bean)
            cxt.startActivity(intent)

        }
    }

    /**
     * These views are looked up with findViewById on first use, so nothing may touch them before
     * the content view exists.
     */
    private val mBtn1 by lazy { findViewById<RadioButton>(R.id.btn1) }
    private val mBtn2 by lazy { findViewById<RadioButton>(R.id.btn2) }
    private val mTab1 by lazy { findViewById<View>(R.id.tab1) }
    private val mTab2 by lazy { findViewById<View>(R.id.tab2) }
    private val mQrCode by lazy { findViewById<ImageView>(R.id.iv_qcode) }
    private val mBack by lazy { findViewById<View>(R.id.title_back) }
    private val mBtnCopy by lazy { findViewById<View>(R.id.btn_copy) }
    private val mContent by lazy { findViewById<TextView>(R.id.tv_content) }
    private val mBtnSave by lazy { findViewById<View>(R.id.btnSave) }
    private val mBtnShare by lazy { findViewById<View>(R.id.btnShare) }
    private val mBottomView by lazy { findViewById<View>(R.id.bottom_view) }
    // 商品的固定信息
    private val mTitle by lazy { findViewById<TextView>(R.id.tv_title) }
    private val mPrice by lazy { findViewById<TextView>(R.id.tv_price) }
    private val mMainPic by lazy { findViewById<ImageView>(R.id.iv_image) }
    private val mCoupon by lazy { findViewById<TextView>(R.id.tv_coupon_value) }
    private val mDiscountPrice by lazy { findViewById<TextView>(R.id.tv_discountPrice) }
    private val mImageCount by lazy { findViewById<TextView>(R.id.textView131) }
    /**
     * Assigned in onGetInstance; onInit dereferences it, so onInit fails if it runs before that
     * assignment.
     */
    lateinit var mSelectedCount:TextView
    // 勾选显示
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    lateinit var mSmallImageList:RecyclerView
    // 单张或两张图的显示
    val mImage2 by lazy { findViewById<ImageView>(R.id.iv_image_2) }
    lateinit var mainContainer:View
    private var mShareBean: ShareBean? = null
    /**
     * One entry per image url in the bean, built in onInit with only the first entry checked at
     * first.
     */
    private lateinit var mImageBeans:LinkedList<SharedImageBean>
    /**
     * A new dialog is made for each save; both permission callbacks dismiss it.
     */
    private var mProgressDialog: ProgressDialog? = null
    lateinit var mAdapterDown:ImageAdapter
    private lateinit var adapterUp: RecyclerHorizGoodsShareAdapter
    /**
     * A new non-cancelable dialog is created on every share click.
     */
    lateinit var mShareDialog:ShareDialog
    private val mbackHome by lazy { findViewById<ImageView>(R.id.back_home) }




    override fun onGetInstance() {

        super.onGetInstance()
        mSelectedCount = findViewById<TextView>(R.id.textView129)
        mSmallImageList = findViewById<RecyclerView>(R.id.small_image_recycler_view)
        mainContainer = findViewById<View>(R.id.main_container)
    }



    override fun onInit() {
        mSmallImageList.isNestedScrollingEnabled = false

        // Every field shown below comes from this bean; the lambda runs only when it is non-null.
        mShareBean = intent?.getSerializableExtra("share") as ShareBean
        mShareBean?.let {

            mBack.setOnClickListener { finish() }
            mBtn1.setOnClickListener { setTabVisible(true, false) }
            mBtn2.setOnClickListener { setTabVisible(false, true) }

            mContent.text = mShareBean?.comment

            QRbuilder.createQRcodeImage(mShareBean?.url,mQrCode)


            mTitle.text = mShareBean?.title
            // Prices are shown as "￥" plus the raw string, so a price of "59" displays as "￥59"; a
            // couponAmount of "10" becomes "10元劵".
            mPrice.text = "￥"+mShareBean?.price!!
            mDiscountPrice.text = "￥"+mShareBean?.finalPrice!!
            mCoupon.text = mShareBean?.couponAmount!!+"元劵"
            // Here the count is the full number of images; getQRCode shows one fewer.
            mImageCount.text = mShareBean?.images!!.size.toString()
            // Starts at 1 to match mImageBeans[0], which is checked further down.
            mSelectedCount.text = 1.toString()

            // Once the first image is ready, the view's height is set to its measured width, so
            // the picture is square (a 1080 px wide view becomes 1080×1080) and FIT_XY stretches
            // it to fill. Returning false lets Glide still put the drawable into mMainPic.
            Glide.with(baseContext).load(it.images!![0]).listener(object : RequestListener<Drawable>{
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

                    val measuredWidth = mMainPic.measuredWidth
                    mMainPic.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,measuredWidth)
                    mMainPic.scaleType = ImageView.ScaleType.FIT_XY
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {

                    return false
                }
            }).into(mMainPic)

            mBtnCopy.setOnClickListener {
                val content = mContent.text.toString()
                // "的" is appended to the copied text, so "abc" goes to the clipboard as "abc的".
                // Nothing is copied when the text is empty.
                val content_com = "$content"+"的"

                if(content.isNotEmpty()){
                    CacheData.copyContent(baseContext,content_com)
                }

            }

            mBtnSave.setOnClickListener {
                try {
                    // No listener is passed, so this only saves to the gallery. A failure to
                    // render, such as a zero-sized container, is caught and ignored.
                    val viewToBitmap = viewToBitmap(mainContainer)
                    saveBitmapToGallery(this,viewToBitmap,null)
                }catch (e:Exception){

                }

            }

            mBtnShare.setOnClickListener {
                mShareDialog = ShareDialog(this)
                mShareDialog.setCancelable(false)
                // WeChat chat option: after a successful save the comment goes to the clipboard,
                // and OnekeyShare gets the saved file, the app name as title and the comment as
                // text.
                mShareDialog.setWechatDialog { view->
                    try {
                        val viewToBitmap = viewToBitmap(mainContainer)
                        saveBitmapToGallery(this,viewToBitmap,object: IOnClickListener<Int>{
                            override fun onClick(any: Int) {
                                // saveBitmapToGallery passes 1 after the JPEG is written, and 0
                                // when the write fails or the permission is denied.
                                if(any==1){
                                        CacheData.copyContent(applicationContext,mShareBean?.comment)
                                        val oks = OnekeyShare()
                                        oks.setImagePath(mImagePath)

                                        oks.setTitle(getString(R.string.app_name))

                                        oks.setText(mShareBean?.comment)
                                        oks.setPlatform(Wechat.NAME)
                                        oks.show(applicationContext)

                                }
                                mShareDialog.dismiss()
                            }

                        })
                    }catch (e:Exception){

                    }

                }
                // Moments option: unlike the chat option, it sets the image only when mImagePath
                // is non-empty, and it sends the comment through setComment, not setText.
                mShareDialog.setWechatFriendDialog { view ->
                    try {
                        val viewToBitmap = viewToBitmap(mainContainer)
                        saveBitmapToGallery(this,viewToBitmap,object: IOnClickListener<Int>{
                            override fun onClick(any: Int) {
                                if(any==1){
                                    CacheData.copyContent(applicationContext,mShareBean?.comment)
                                    val oks = OnekeyShare()
                                    if(EmptyUtils.isNotEmpty(mImagePath)){
                                        oks.setImagePath(mImagePath)
                                    }
                                    oks.setComment(mShareBean?.comment)
                                    oks.setTitle(application.getString(R.string.app_name))
                                    oks.setPlatform(WechatMoments.NAME)
                                    oks.show(applicationContext)
                                }
                                mShareDialog.dismiss()
                            }

                        })
                    }catch (e:Exception){

                    }

                }
                mShareDialog.show()
            }

            // The screen opens on the first tab, which also puts the touch blocker on mBtnSave.
            setTabVisible(true, false)

            mRecyclerView.isNestedScrollingEnabled = false
            // Horizontal strip of every product image; picking images here drives the listener
            // below.
            mRecyclerView.layoutManager = LinearLayoutManager(baseContext, LinearLayoutManager.HORIZONTAL, false)
            mImageBeans = LinkedList()
            it.images!!.forEach {
                mImageBeans.add(SharedImageBean(it, false))
            }
            // Indexing [0] here, like images[0] in the Glide load above, requires the bean to have
            // at least one image.
            mImageBeans[0].checked = true
            adapterUp = RecyclerHorizGoodsShareAdapter(baseContext, mImageBeans)

            mAdapterDown = ImageAdapter(baseContext)
            // This first layout is a two-row horizontal grid; the first pick replaces it with a
            // vertical grid.
            mSmallImageList.layoutManager = GridLayoutManager(baseContext,2, GridLayoutManager.HORIZONTAL, false)
            mRecyclerView.adapter = adapterUp
            mSmallImageList.adapter = mAdapterDown

            adapterUp.setOnClickListener(object :IOnClickListener<List<SharedImageBean>>{
                override fun onClick(any: List<SharedImageBean>) {
                    // 重置数据

                    mAdapterDown.removeAll()
                    mAdapterDown.notifyDataSetChanged()
                    // The shown count is one more than the list size: picking 2 images shows 3,
                    // counting the main picture.
                    mSelectedCount.text = String.format("%s",any.size+1)
                    if(any.size>1){
                        //显示2 - ??张照片
                        mImage2.visibility = View.GONE

                        // Three images get three columns in one row; any other size over one gets
                        // two columns, e.g. 4 images form a 2×2 grid.
                        val cloumn = if (any.size==3) 3 else if (any.size>2) 2 else 2

                        // Without an orientation argument, GridLayoutManager lays out vertically,
                        // which replaces the horizontal grid from onInit.
                        mSmallImageList.layoutManager = GridLayoutManager(baseContext,cloumn)
                        any.forEachIndexed { index, sharedImageBean ->

                            val scaleType = if(any.size>2) ImageView.ScaleType.FIT_START else ImageView.ScaleType.FIT_XY
                            mAdapterDown.add(Pair(any[index].img,scaleType))
                            Log.d("1001",mAdapterDown.count.toString() + "")
                        }
                        mAdapterDown.notifyDataSetChanged()
                        if(any.size>1){
                            // 重新布局操作
                            mAdapterDown.setLoadListener(object : ImageAdapter.LoadSuccessListener{
                                override fun onResult(size: Int) {

                                    mSmallImageList.also {
                                        val layoutParams = it.layoutParams
                                        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                                        it.layoutParams = layoutParams
                                    }

                                }

                            })

                        }else{

                            mSmallImageList.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                        }


                    }else if(any.size == 1){
                        // For a single image, the emptied grid is set to wrap its content, and the
                        // picture goes into mImage2 instead.
                        mSmallImageList.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT)
                        //直接显示在mImage2
                        val sharedImageBean = any[0]
                        mImage2.visibility = View.VISIBLE
                        Glide.with(applicationContext).load(sharedImageBean.img)
                            .listener(object :RequestListener<Drawable>{
                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    // As with the main picture, the height is set to the measured
                                    // width, so the single image is shown square and stretched.
                                    val layoutParams = mImage2.layoutParams
                                    val measuredWidth = mImage2.measuredWidth
                                    layoutParams.height = measuredWidth
                                    mImage2.layoutParams = layoutParams
                                    mImage2.scaleType = ImageView.ScaleType.FIT_XY

                                    return false
                                }

                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {

                                    return false
                                }

                            })
                            .into(mImage2)
                    }else{
                        // With nothing picked, mImage2 is hidden; the grid was already emptied
                        // above.
                        mImage2.visibility = View.GONE
                    }



                }

            })
            // Opens MainActivity with a plain intent; this screen is not finished here.
            mbackHome.setOnClickListener {
                Intent(this,MainActivity::class.java).also {
                    startActivity(it)
                }
            }
        }



    }

    /**
     * Only the first flag is read: true shows the text tab and hides the bottom bar, false shows
     * the poster tab and the bottom bar.
     */
    private fun setTabVisible(tab1:Boolean,tab2:Boolean){
        if(tab1){
            // Consuming every touch means mBtnSave's click listener never fires while this touch
            // listener is set; the second tab removes it.
            mBtnSave.setOnTouchListener { v, event ->
                return@setOnTouchListener true
            }
            mTab2.visibility = View.GONE
            mTab1.visibility = View.VISIBLE
            mBottomView.visibility = View.GONE
        }else{
            mBtnSave.setOnTouchListener(null)
            mTab1.visibility = View.GONE
            mBottomView.visibility = View.VISIBLE
            mTab2.visibility = View.VISIBLE
        }
    }
    /**
     * Sends a GET to UrlBean.GOODS_SHARE with the picture, item id, type and the cached login
     * token, or "" when no token is cached. The response is a JSON wrapper whose "code" is checked
     * against Code.CODE_OK.
     */
    private fun getQRCode(_pic:String,_itemId:String,_type:String){
        val params = mutableMapOf<String,String>()
        params["pic_url"] = _pic
        params["item_id"] = _itemId
        params["type"] = _type
        params["token"] = CacheData.getLoadCache(baseContext).getString("token","")!!




        HttpRequest.BeginGet(UrlBean.GOODS_SHARE,params, object : IReceivedListener<String> {
            override fun onSucceed(result: String) {
                try {
                    val json = JSONObject(result)
                    val code = json.optInt("code")
                    val message = json.optString("message")
                    if(code==Code.CODE_OK.value){
                        // "data" is parsed into a SharedBean, whose first two components are
                        // destructured as the share url and the text.
                        val shareBean = Gson().fromJson(json.optString("data"), SharedBean::class.java)
                        shareBean.let {
                            val (url, content) = it
                            mContent.text = content

                            QRbuilder.createQRcodeImage(url,mQrCode)

                            mTitle.text = mShareBean?.title
                            mPrice.text = "￥"+mShareBean?.price!!
                            mDiscountPrice.text = "￥"+mShareBean?.finalPrice!!
                            mCoupon.text = mShareBean?.couponAmount!!+"元劵"
                            // Here the count is one less than the image total, so 5 images show
                            // "4".
                            mImageCount.text = (mShareBean?.images!!.size-1).toString()+""
                            mSelectedCount.text = 1.toString()

                            Glide.with(baseContext).load(mShareBean?.images!![0]).into(mMainPic)
                            // The height is set from measuredWidth at once, not after Glide
                            // finishes as in onInit.
                            val layoutParams = mMainPic.layoutParams
                            layoutParams.height = mMainPic.measuredWidth
                            mMainPic.layoutParams = layoutParams
                        }

                    }else{
                        // Any non-OK code shows the server's message. A parse error below shows
                        // the exception's message, and a network failure shows a fixed string.
                        ToastUtils.showLongToast(baseContext,message)

                    }
                }catch (e:Exception){
                    ToastUtils.showLongToast(baseContext,e.message)
                }

            }

            override fun onFailed() {
                ToastUtils.showLongToast(baseContext,R.string.net_request_failed)
            }

        })
    }

    override fun onGetResId(): Int {
        return R.layout.activity_share
    }

    override fun justPanBottoMenu() {

    }

    /**
     * Draws the view's current drawing into a new ARGB_8888 bitmap of its laid-out size, at 4
     * bytes per pixel, so a 1080×1920 container takes 8,294,400 bytes. A width or height of 0
     * makes createBitmap throw, and the callers catch that.
     */
    fun viewToBitmap(tempView:View):Bitmap{
        val tempBitmap = Bitmap.createBitmap(tempView.width, tempView.height, Bitmap.Config.ARGB_8888)
        val tempCanvas = Canvas(tempBitmap)
        tempView.draw(tempCanvas)
        return tempBitmap
    }

    /**
     * Shows a blocking progress dialog, then asks for WRITE_EXTERNAL_STORAGE through
     * PermissionsManager. The listener gets 1 once the JPEG is written, or 0 on a write error or a
     * denied permission. The dialog is dismissed in both cases.
     */
    fun saveBitmapToGallery(activity:Activity,bmp: Bitmap,listener:IOnClickListener<Int>?){

        mProgressDialog = null

        mProgressDialog =  ProgressDialog(this)
        mProgressDialog!!.setMessage("正在保存...")

        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.show()


        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            object : PermissionsResultAction() {

                override fun onGranted() {

                    // mkdir creates only the last directory, so the parent of TEMP_DIR must
                    // already exist.
                    val appDir = File(UrlBean.TEMP_DIR)
                    if (!appDir.exists()) {
                        appDir.mkdir()
                    }
                    // The file is named from the current time in milliseconds, e.g.
                    // 1234567890123.jpg, so saves in different milliseconds do not overwrite each
                    // other.
                    val fileName = System.currentTimeMillis().toString() + ".jpg"
                    val file = File(appDir, fileName)
                    try {
                        val fos = FileOutputStream(file)
                        //通过io流的方式来压缩保存图片
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.flush()
                        fos.close()

                        //保存图片后发送广播通知更新数据库
                        activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appDir.absolutePath)))

                        // The path is stored before the listener runs, because the share callbacks
                        // read mImagePath.
                        mImagePath = appDir.absolutePath +"/"+fileName

                            // On a write exception the listener gets 0 instead, which closes the
                            // share dialog.
                            listener?.onClick(1)
                    } catch (e: FileNotFoundException) {
                        listener?.onClick(0)
                        e.printStackTrace()
                    } catch (e: IOException) {
                        listener?.onClick(0)
                        e.printStackTrace()

                    }

                    try {
                        // Also inserts a copy of the file into MediaStore. This runs even after a
                        // failed write, and then a missing file gives the failure toast. Only
                        // FileNotFoundException is caught here.
                        MediaStore.Images.Media.insertImage(activity.contentResolver, file.absolutePath, fileName, null)
                        ToastUtils.showShortToast(application,"图片已保存到相册")

                    } catch (e: FileNotFoundException) {
                        ToastUtils.showShortToast(application,"保存图片失败")

                        e.printStackTrace()
                    }


                    // The dialog is dismissed only after the file write and the MediaStore insert
                    // have both been tried.
                    mProgressDialog!!.dismiss()
                }

                override fun onDenied(permission: String) {
                    // A denied permission reports 0, which closes the share dialog without
                    // sharing.
                    listener?.onClick(0)
                    mProgressDialog!!.dismiss()
                    ToastUtils.showShortToast(application,"我们需要此权限否则无法为你服务。")
                }
            })
    }
}
