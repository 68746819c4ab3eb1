/*
 * Shows a fixed explanation layout whose back icon closes the screen. It still takes part in the
 * withdrawal view contract: a WithdrawalPresenter is built with this view and handed to the BView
 * base through getPresenter. Among the callbacks, only a successful code send and a plain message
 * show a toast.
 */
package com.torverix.yungougou.ui

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.ImageView

import com.valravel.soft.tbk.view.BView
import com.soft.valravel.toastplus.ToastPlus
import com.torverix.yungougou.R
import com.torverix.yungougou.bean.MineInfoBean
import com.torverix.yungougou.presenter.WithdrawalPresenter
import com.torverix.yungougou.presenter.interfaces.IWithdrawalPresenter
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.IWithdrawalView

class ExplainDetailActivity : BView<IWithdrawalPresenter>(),IWithdrawalView{
   /**
    * Created once when the field is initialised, so getPresenter always returns this same
    * instance.
    */
   private val presenter:IWithdrawalPresenter= WithdrawalPresenter(this)

    override fun onSendCodeFailed(msg: String) {
    }

    /**
     * The message is shown as a long toast; a failed send is ignored.
     */
    override fun onSendCodeSucceed(msg: String) {
        ToastUtils.showLongToast(this,msg)
    }

    override fun getPresenter(): IWithdrawalPresenter =presenter
    override fun getContext(): Context = this

    override fun onShowMessage(msg: String) {
        // Shown centered and non-blocking through ToastPlus, the same way EarlyPunchActivity shows
        // its toasts.
        ToastPlus.show(this,msg, Gravity.CENTER,false)
    }
    override fun onInitMineInfo(bean: MineInfoBean) {

    }


    override fun onInitView() {
        findViewById<ImageView>(R.id.iv_title_back).setOnClickListener { finish() }
    }

    override fun onGetLayoutResId(): Int =R.layout.activity_explaindetail

    companion object{
        /**
         * Unlike EarlyPunchActivity.newIntent, no flags are added here.
         */
        fun newIntent(cxt:Context):Intent{
            val intent = Intent(cxt,ExplainDetailActivity::class.java)
            return intent
        }

    }

    override fun onSendInfo(withdraw_status: Int, withdraw_min: Int) {
        TODO("not implemented")
    }

    override fun onSendSubmit(code: Int) {
        TODO("not implemented")
    }

}
