/*
 * Runs the early-rise check-in challenge screen. onInit wires the buttons, asks EarlyPunchModel
 * for the sign-in info and fills a list of five avatar slots. The model reports back through
 * onInitSignInfo, which keeps the bean in signInfo and fills the totals, the avatars and up to
 * three ranked-user rows. The check-in button reads that stored bean, so it does nothing until the
 * info has arrived. The model then answers a check-in through SignInfo, which reads the reply's
 * JSON code and shows a success or a failure dialog.
 */
package com.torverix.yungougou.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.base.BaseActivity
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.bean.SignInfoBean
import com.torverix.yungougou.bean.UrlBean
import com.torverix.yungougou.models.EarlyPunchModel
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.GlideUtil
import com.torverix.yungougou.view.EarlyFalseDialog
import com.torverix.yungougou.view.EarlySuccessDialog
import com.torverix.yungougou.view.RoundImageView
import com.torverix.yungougou.view.ShareDialog
import com.torverix.yungougou.views.InvitationView
import com.torverix.yungougou.views.interfaces.IEarlyPunchView

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener for the close, detail and check-in views, and as the
 * IEarlyPunchView that EarlyPunchModel calls back into.
 */
class EarlyPunchActivity : BaseActivity(), View.OnClickListener, IEarlyPunchView {

    //初始配置内容信息
    private var signInfo: SignInfoBean? = null
    //专属业务模型
    private val model = EarlyPunchModel(this)
    //头像列表
    var imagesList: MutableList<ImageView> = ArrayList()

    override fun getContext(): Context = this

    companion object {
       /**
        * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a Context that is not an
        * Activity.
        */
       fun newIntent(context: Context): Intent {
           val intent = Intent(context,EarlyPunchActivity::class.java)
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
           return intent
       }
    }

    override fun onInit() {
        setTranslucentStatusBar()

        val sign_iv_success = findViewById<ImageView>(R.id.iv_success)
        findViewById<View>(R.id.iv_closed).setOnClickListener(this)
        findViewById<View>(R.id.tv_cat).setOnClickListener(this)
        //规则页面打开
        findViewById<TextView>(R.id.iv_punch_bg_7).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The rules URL is UrlBean.DARE_RULE with the cached token put in by
                // String.format, so the page opens for the current login.
                startActivity(GoodsWebViewActivity.newIntent(this@EarlyPunchActivity, String.format(UrlBean.DARE_RULE,CacheData.getToken(this@EarlyPunchActivity)), "挑战规则"))
            }
        })
        findViewById<TextView>(R.id.tv_daka).setOnClickListener(this)

        val sign_iv_false = findViewById<ImageView>(R.id.iv_false)
        findViewById<LinearLayout>(R.id.btn_invite).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                InvitationView.start(this@EarlyPunchActivity)
            }
        })
        //请求签到信息
       model.requestSignInfo()

       // These five slots match images[0..4] by position; onInitSignInfo only fills views already
       // added here.
       imagesList.add(findViewById(R.id.iv_punch_bg))
       imagesList.add(findViewById(R.id.iv_punch_bg_1))
       imagesList.add(findViewById(R.id.iv_punch_bg_2))
       imagesList.add(findViewById(R.id.iv_punch_bg_3))
       imagesList.add(findViewById(R.id.iv_punch_bg_4))

    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_closed -> finish()
            R.id.tv_cat -> startActivity(GoodsWebViewActivity.newIntent(this, String.format(UrlBean.CHALLENGE_DETAIL,CacheData.getToken(this)), "挑战明细"))
            // The action depends on the stored info: with the joined status and type 2 it opens
            // the share dialog, with the joined status and any other type it only shows a toast,
            // and with any other status it sends the check-in request. The button text set in
            // onInitSignInfo follows the same split.
            R.id.tv_daka -> {
                signInfo?.let {
                   if(signInfo?.status.equals("参与挑战")){
                       if(signInfo?.type != null && signInfo?.type==2) {
                           ShareDialog(this).show()
                       }else {
                           ToastPlus.show(view.context, view.context.getString(R.string.sigin_m), Gravity.CENTER, false)
                       }
                   }else{
                       //请求打卡
                       model.requestSingin()
                   }
                }

            }
        }

    }

    /**
     * 透明化沉浸式状态栏
     */
    override fun setTranslucentStatusBar() {
        // FLAG_TRANSLUCENT_STATUS and FLAG_TRANSLUCENT_NAVIGATION exist from API 19 on, so older
        // devices keep the normal bars.
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        }
    }

    /**
     * 签到信息
     */
    override fun onInitSignInfo(s: SignInfoBean) {
            // Stored first so that onClick for tv_daka can act on it.
            signInfo = s
           if(s.status.equals("参与挑战",false)){
               if(s.type !=null && s.type ==2){
                   findViewById<TextView>(R.id.tv_daka).setText("早起打卡")
               }else{
                   findViewById<TextView>(R.id.tv_daka).setText("已经参与")
               }
           }else {
               // Any status other than the joined text shows the check-in label, which matches
               // onClick sending a check-in request in that case.
               findViewById<TextView>(R.id.tv_daka).setText("早起打卡")
           }
           findViewById<TextView>(R.id.tv_punch_rmb).setText(s.total)
           // total_num is compared as text. With "0", tv_dit is hidden and no avatars load. With
           // "3" and two image URLs, slots 0 and 1 get circular images and slots 2 to 4 are set to
           // GONE.
           if (!s.total_num.equals("0",false)){
               findViewById<TextView>(R.id.tv_dit).visibility= View.VISIBLE
               if(s?.images !=null){
                   for (i in 0 until imagesList.size){
                       if(i<s.images.size)
                           GlideUtil.fillAsCircle(TKApplication.context,s.images[i],imagesList[i])
                       else
                           imagesList[i].visibility=View.GONE
                   }
               }
           }else{
               findViewById<TextView>(R.id.tv_dit).visibility= View.GONE
           }

           findViewById<TextView>(R.id.iv_punch_bg_5).setText(s.total_num)
           findViewById<TextView>(R.id.textView1).setText(s.success)
           findViewById<TextView>(R.id.textView2).setText(s.error)



        //挑战用户排行
            if(s.challengeUser!=null &&!s.challengeUser.isEmpty() ){
                findViewById<LinearLayout>(R.id.user_collection).visibility=View.VISIBLE
                // get(0) cannot fail here because the list was checked as non-empty just above.
                val d=s.challengeUser?.get(0)
                if (d!=null){
                    GlideUtil.fillAsCircle(TKApplication.context,d.headimgurl,findViewById<RoundImageView>(R.id.imageView1));
                    findViewById<TextView>(R.id.tv01).setText(d.nickname);
                    val str = d.signinTime;
                    // The text after the first space is kept, including that space. For example,
                    // "day 06:30" shows " 06:30打卡". If there is no space, tv02 keeps its old text.
                    // A null signinTime throws at the !! operator.
                    val timeindex = str!!.indexOf(" ");
                    if (timeindex != -1) {
                        findViewById<TextView>(R.id.tv02).setText(str.substring(timeindex, str.length) + "打卡");
                    }
                    findViewById<TextView>(R.id.big_tv01).setText(d.remark);
                }
                findViewById<LinearLayout>(R.id.User1_ll).visibility=if(d!=null) View.VISIBLE else View.GONE;

                // getOrNull returns null when the list has fewer entries, so rows 2 and 3 are
                // hidden when the ranking has only one or two users.
                val d2=s.challengeUser?.getOrNull(1)
                if (d2!=null){
                    GlideUtil.fillAsCircle(TKApplication.context,d2.headimgurl,findViewById<RoundImageView>(R.id.img02));
                    findViewById<TextView>(R.id.tv03).setText(d2.nickname);
                    // Row 2 shows maxMoney with the 元 suffix, while row 3 shows totalSignin with
                    // the 天 suffix.
                    findViewById<TextView>(R.id.tv04).setText(d2.maxMoney.toString()+"元");
                    findViewById<TextView>(R.id.big_tv02).setText(d2.remark);
                }
                findViewById<LinearLayout>(R.id.User2_ll).visibility=if(d2!=null) View.VISIBLE else View.GONE;

                val d3=s.challengeUser?.getOrNull(2)
                if (d3!=null){
                    GlideUtil.fillAsCircle(TKApplication.context,d3.headimgurl,findViewById<RoundImageView>(R.id.img03));
                    findViewById<TextView>(R.id.tv05).setText(d3.nickname);
                    findViewById<TextView>(R.id.tv06).setText(d3.totalSignin.toString()+"天");
                    findViewById<TextView>(R.id.big_tv03).setText(d3.remark);
                }
                findViewById<LinearLayout>(R.id.User3_ll).visibility=if(d3!=null) View.VISIBLE else View.GONE;
            }else{
                findViewById<LinearLayout>(R.id.user_collection).visibility=View.GONE

            }


    }

    @Throws(JSONException::class)
    override fun SignInfo(msg: String) {
        // msg must be a JSON object holding an integer "code". If it is missing or not a number,
        // getInt throws the JSONException declared above. Any code other than CODE_OK shows the
        // failure dialog.
        if(JSONObject(msg).getInt("code") ==Code.CODE_OK.value){
            EarlySuccessDialog(this,"").show()
        }else{
            EarlyFalseDialog(this,"").show()
        }
    }


    override fun onGetResId(): Int = R.layout.activity_early_punchcards



}
