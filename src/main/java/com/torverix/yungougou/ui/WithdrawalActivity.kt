/*
 * Drives a withdrawal screen. The presenter is built at construction. onInitView wires the title,
 * SMS-code and submit controls, then asks the presenter for the user's account info.
 * onInitMineInfo stores that info, fills the name, balance and cached phone fields, and lets a tap
 * copy the whole balance into the amount field. Sending a code disables its link until
 * onSendCodeFailed re-enables it or, after onSendCodeSucceed, a one-second Timer counts down from
 * 60 on the UI thread and then restores it.
 */
package com.torverix.yungougou.ui

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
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
import com.torverix.yungougou.views.WithdrawalDetailActivity
import com.torverix.yungougou.views.interfaces.IWithdrawalView
import java.util.Timer
import java.util.TimerTask

class WithdrawalActivity : BView<IWithdrawalPresenter>(), IWithdrawalView {
    override fun onSendInfo(withdraw_status: Int, withdraw_min: Int) {
        TODO("not implemented")
    }

    override fun onSendSubmit(data: Int) {
        TODO("not implemented")
    }

    override fun getPresenter(): IWithdrawalPresenter = presenter
    private val presenter: IWithdrawalPresenter
    /**
     * Set by onInitMineInfo; the submit button reads it only once it is set.
     */
    lateinit var mInfoBean: MineInfoBean

    init {
        // The presenter gets this activity as its view when the object is constructed, so it
        // exists before onInitView wires any listener to it.
        presenter = WithdrawalPresenter(this)
    }

    override fun getContext(): Context = this

    override fun onShowMessage(message: String) {
        ToastPlus.show(this, message, Gravity.CENTER, false)

    }

    override fun onInitView() {
        findViewById<ImageView>(R.id.iv_title_back).setOnClickListener { view ->
            finish()
        }

        findViewById<ImageView>(R.id.iv_title_right).setOnClickListener { view ->
            startActivity(WithdrawalDetailActivity.newIntent(this))
        }
        findViewById<TextView>(R.id.textView82).setOnClickListener { view ->
            findViewById<TextView>(R.id.textView82).isClickable = false
            presenter.sendSms(findViewById<EditText>(R.id.ed_phone).text.toString())
        }

        findViewById<Button>(R.id.btn_submit).setOnClickListener(View.OnClickListener { view ->
            val name: String = findViewById<EditText>(R.id.editText).text.toString()
            val phone: String = findViewById<EditText>(R.id.ed_phone).text.toString()
            val codeMsg: String = findViewById<EditText>(R.id.ed_code).text.toString()
            var money: Float = 0f
            // An empty amount field, or text that is no number (a lone "."), leaves money at 0.
            if (findViewById<EditText>(R.id.editText3).text.toString().length > 0) {
                money = findViewById<EditText>(R.id.editText3).text.toString().toFloatOrNull() ?: 0f
            }
            if (::mInfoBean.isInitialized && mInfoBean.credit1 != null) {
                mInfoBean.credit1!!.toFloat()
            }
            // Checks run in order (name, then a phone of at least 11 characters, then the code),
            // and only the first failing one shows its toast. The code goes to requestSubmit, and
            // the server checks it.
            if (name.isNotBlank()) {
                // Only the length is checked: "1380013800" (10 characters) fails, while any 11 or
                // more characters, digits or not, pass.
                if (phone.isNotBlank() && phone.length >= 11) {
                    if (codeMsg.isNotBlank()) {
                        presenter.requestSubmit(name, phone, money, codeMsg)
                    } else {
                        ToastUtils.showShortToast(this, "验证码不能为空!")
                    }
                } else {
                    ToastUtils.showShortToast(this, "手机号码格式错误!")
                }
            } else {
                ToastUtils.showShortToast(this, "真实姓名不能为空!")
            }
        })
        // Until onInitMineInfo runs, mInfoBean stays uninitialised and the name, balance and phone
        // fields keep their layout text.
        presenter.requestMineInfo()
    }

    override fun onInitMineInfo(bean: MineInfoBean) {
        mInfoBean = bean
        findViewById<EditText>(R.id.editText).setText(bean.realname)
        // textView52's copy of the balance is the text that the textView80 tap puts into the
        // amount field.
        findViewById<TextView>(R.id.textView52).text = bean.credit1
        findViewById<TextView>(R.id.textView81).text =
            "可提现金额" + bean.credit1
        // Prefills the phone from the "phone" entry of the load cache, or an empty string if none
        // is stored.
        findViewById<EditText>(R.id.ed_phone).setText(
            CacheData.getLoadCache(context).getString("phone", "")
        )
        findViewById<TextView>(R.id.textView80).setOnClickListener(View.OnClickListener { view ->
            findViewById<EditText>(R.id.editText3).setText(
                findViewById<TextView>(
                    R.id.textView52
                ).text
            )
        })
        // Values read from fragmentMineh may not be available here; on an exception it is logged
        // and both fields keep their layout text.
        try {
            findViewById<TextView>(R.id.textView65).text =
                fragmentMineh.money
            findViewById<TextView>(R.id.textView72).text =
                fragmentMineh.income
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSendCodeSucceed(msg: String) {
        // A countdown that ended cancelled its timer, and a task runs once: each send gets new ones.
        mTimer = Timer()
        // The first tick comes after one second and then one per second, so the link stays locked
        // for about 61 seconds: 60 ticks showing 60 down to 1, and a 61st that resets it.
        mTimer.schedule(mTimerTask, 1000, 1000)
        ToastUtils.showLongToast(this, msg)
    }

    override fun onSendCodeFailed(msg: String) {
        // No countdown starts on failure, so the link is unlocked here at once.
        findViewById<TextView>(R.id.textView82).isClickable = true
        ToastUtils.showLongToast(this, msg)
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.activity_withdrawal
    }

    companion object {
        fun newIntent(cxt: Context): Intent {
            return Intent(cxt, WithdrawalActivity::class.java)
        }
    }

    var mTimer = Timer()
    var counter = 60

    /**
     * This is a getter, not a stored property: each read builds a new TimerTask, which is what
     * lets onSendCodeSucceed schedule a fresh one after an earlier task was cancelled.
     */
    val mTimerTask: TimerTask get() = object : TimerTask() {
        override fun run() {
            // Timer runs this on a background thread, so the view updates and counter changes are
            // moved to the main thread.
            runOnUiThread {
                if (counter > 0) {
                    findViewById<TextView>(R.id.textView82).text =
                        "${counter--}秒后重试"
                } else {
                    // Cancelling the current Timer stops further ticks, and counter is reset so
                    // the next successful send starts again from 60.
                    mTimer.cancel()
                    counter = 60
                    findViewById<TextView>(R.id.textView82).text =
                        "获取验证码"
                    findViewById<TextView>(R.id.textView82).isClickable = true

                }
            }
        }
    }

}
