/*
 * Runs a withdrawal screen where the user fills in a real name, phone number and amount, and asks
 * for an SMS code. onInitView wires the click handlers, then asks the presenter for account info
 * and withdrawal info. The presenter answers through onInitMineInfo and onSendInfo, which fill the
 * fields and store withdraw_status and withdraw_min. The code button disables itself and sends the
 * SMS. On success, mRunnable is reposted every second by go() to count down, and on failure the
 * button is enabled again. Submit checks the fields and passes them on only while withdraw_status
 * is 1.
 */
package com.torverix.yungougou.ui

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valravel.soft.tbk.view.BView
import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.MineInfoBean
import com.torverix.yungougou.fragment.fragmentMineh
import com.torverix.yungougou.presenter.WithdrawalPresenter
import com.torverix.yungougou.presenter.interfaces.IWithdrawalPresenter
import com.torverix.yungougou.utils.CacheData
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.WithdrawalDetailActivityh
import com.torverix.yungougou.views.interfaces.IWithdrawalView

class WithdrawalActivityh : BView<IWithdrawalPresenter>(), IWithdrawalView {
    /**
     * Seconds shown on the code button; each countdown tick shows the value and then decrements
     * it, and at 0 it is reset to 60.
     */
    var counter = 60
    /**
     * Built with this activity as its view, so every presenter result comes back through the
     * IWithdrawalView callbacks below.
     */
    private val presenter: IWithdrawalPresenter = WithdrawalPresenter(this);
    // 预存data数据
    var withdraw_status : Int = 0
    var realname : String = ""
    var phone : String = ""
    var money : Float = 0f
    /**
     * Stays -1 until onSendInfo stores the server value and shows it as the amount hint.
     */
    var withdraw_min = -1
    /**
     * Assigned only in onInitMineInfo, so any read before the presenter answers must check
     * isInitialized first, as submit does.
     */
    lateinit var mInfoBean : MineInfoBean


    companion object {
        fun newIntent(cxt: Context): Intent {
            return Intent(cxt, WithdrawalActivityh::class.java)
        }
    }

    override fun getPresenter(): IWithdrawalPresenter {
        return presenter
    }

    override fun getContext(): Context {
        return this
    }

    override fun onShowMessage(message: String ) {
        ToastPlus.show(this, message, Gravity.CENTER, false)
    }

    override fun onInitView() {
        findViewById<ImageView>(R.id.iv_title_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<ImageView>(R.id.iv_title_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(WithdrawalDetailActivityh.newIntent(this@WithdrawalActivityh))
            }
        })
        // 计算说明
        findViewById<LinearLayout>(R.id.ExplainDetail_LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(ExplainDetailActivity.newIntent(getContext()))
            }
        })

        // 获取验证码
        findViewById<TextView>(R.id.textView82).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabled before the request so repeated taps cannot send again; onSendCodeFailed
                // or the end of the countdown enables it again.
                findViewById<TextView>(R.id.textView82).isClickable = false
                getPresenter().sendSms(findViewById<EditText>(R.id.ed_phone).getText().toString());
            }
        })

        // 提交
        findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                realname = findViewById<EditText>(R.id.editText).getText().toString()
                phone = findViewById<EditText>(R.id.ed_phone).getText().toString()
                // An empty field, or text that is no number (a lone "."), gives 0.
                money = if(findViewById<EditText>(R.id.editText3).getText().toString().length >0) findViewById<EditText>(R.id.editText3).getText().toString().toFloatOrNull() ?: 0f else 0f
                // 余额须能解析为数字 (once onInitMineInfo has set it)
                if (this@WithdrawalActivityh::mInfoBean.isInitialized) mInfoBean.credit1?.toFloat()
                  if(realname.isBlank()){
                      ToastUtils.showShortToast(this@WithdrawalActivityh, "真实姓名不能为空!")
                      return
                  }

                // A phone shorter than 11 characters is rejected; longer input passes this check
                // unchanged.
                if (phone.isBlank() || phone.length < 11) {
                    ToastUtils.showShortToast(this@WithdrawalActivityh, "手机号码格式错误!")
                    return
                }
                // The status comes from the last onSendInfo call; if that never arrived, the toast
                // is shown instead.
                if (withdraw_status == 1) {
                    getPresenter().requestSubmit(realname, phone, money)
                } else {
                    ToastPlus.show(this@WithdrawalActivityh, "非提现时间，且不能提现", Gravity.CENTER, false)
                }
            }
        })
        //获取共金豆
        getPresenter().requestMineInfo()

        // 获取信息
        getPresenter().requestInfo()
    }

    /**
     * Fills the form from the account bean; credit1 is shown both as the balance and inside the
     * withdrawable-amount label.
     */
    override fun onInitMineInfo(bean: MineInfoBean) {
        mInfoBean = bean
        //真实姓名
        findViewById<EditText>(R.id.editText).setText(bean.realname)
        findViewById<TextView>(R.id.textView52).setText(bean.credit1)
        findViewById<TextView>(R.id.textView81).setText("可提现金额"+bean.credit1)
        // The phone comes from the local cache under "phone" and is empty when nothing was stored.
        findViewById<EditText>(R.id.ed_phone).setText(CacheData.getLoadCache(getContext()).getString("phone", ""))

        // Copies the displayed balance into the amount field, so a withdrawal of the full balance
        // needs one tap.
        findViewById<TextView>(R.id.textView80).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              findViewById<EditText>(R.id.editText3).setText(
                       findViewById<TextView>(R.id.textView52).getText()
              )
            }
        })
        // Any exception from setting these two texts is printed and the rest of the screen stays
        // as filled above.
        try{
            //更新共金豆、金额
            findViewById<TextView>(R.id.textView65).setText( fragmentMineh.money)
            findViewById<TextView>(R.id.textView72).setText( fragmentMineh.income)
         }catch (e: Exception) {
             e.printStackTrace()
         }
    }

    val mRunnable : Runnable? = object : Runnable{
        override fun run() {
            runOnUiThread(object : Runnable{
                override fun run() {
                    // From 60, the ticks show "60秒后重试" down to "1秒后重试", each reposting itself. The
                    // next tick sees 0 and restores the button, about 61 seconds after the first
                    // call to go().
                    if(counter>0){
                        findViewById<TextView>(R.id.textView82).setText(""+counter--+"秒后重试");
                        go();
                    }else{
                        counter = 60;
                        findViewById<TextView>(R.id.textView82).setText("获取验证码");
                        findViewById<TextView>(R.id.textView82).isClickable = true
                    }
                }

            })
        }
    }

    override fun onSendCodeSucceed(msg: String) {
        go()
        ToastUtils.showLongToast(this, msg)
    }

    override fun onSendCodeFailed(msg: String) {
        findViewById<TextView>(R.id.textView82).isClickable = true
        ToastUtils.showLongToast(this, msg)
    }

    /**
     * Schedules one tick of mRunnable one second ahead; the tick itself calls go() again while
     * counter is above 0.
     */
    fun go(){
        mRunnable?.let { Handler().postDelayed(it, 1000) }
    }

    /**
     * Data 1 resubmits with the realname, phone and money saved by the last submit tap; any other
     * value shows the not-withdrawal-time message.
     */
    override fun onSendSubmit(data: Int) {
        if (data == 1) {
            getPresenter().requestSubmit(realname, phone, money)
        } else {
            ToastPlus.show(this@WithdrawalActivityh, "非提现时间，且不能提现", Gravity.CENTER, false)
        }
    }

    /**
     * Stores both values for the submit check and shows the minimum in the amount hint.
     */
    override fun onSendInfo(withdraw_status: Int, withdraw_min: Int) {
        this.withdraw_status = withdraw_status
        this.withdraw_min = withdraw_min
        findViewById<EditText>(R.id.editText3).setHint("最小提现金额"+withdraw_min+"元");
    }

    override fun onGetLayoutResId(): Int =  R.layout.activity_withdrawal_h
}
