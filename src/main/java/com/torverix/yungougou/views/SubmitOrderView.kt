package com.torverix.yungougou.views

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.valravel.soft.tbk.view.BView
import com.torverix.yungougou.R
import com.torverix.yungougou.models.SubmitOrderModel
import com.torverix.yungougou.models.interfaces.ISubmitOrderModel
import com.torverix.yungougou.utils.ToastUtils
import com.torverix.yungougou.views.interfaces.ISubmitOrderView

/**
 * 订单反馈: the user submits the number of an order that did not show up (SUBMIT_ORDER).
 */
class SubmitOrderView : BView<ISubmitOrderModel>(), ISubmitOrderView {

    companion object {
        fun newIntent(cxt: Context) = Intent(cxt, SubmitOrderView::class.java)
    }

    private val presenter: ISubmitOrderModel = SubmitOrderModel(this)

    override fun getPresenter(): ISubmitOrderModel = presenter

    override fun getContext(): Context = this

    override fun onGetLayoutResId() = R.layout.activity_submit_order

    override fun onInitView() {
        findViewById<View>(R.id.iv_submit_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_submit_order).setOnClickListener {
            val orderNum = findViewById<EditText>(R.id.et_submit_order).text.toString().trim()
            if (orderNum.isEmpty()) {
                ToastUtils.showShortToast(this, "请输入订单号")
            } else {
                presenter.requestSubmitOrder(orderNum)
            }
        }
    }

    override fun onExecuteSucceed() {
        findViewById<EditText>(R.id.et_submit_order).setText("")
        ToastUtils.showShortToast(this, "提交成功，订单将在核实后显示")
    }

    override fun onShowToast(message: String) {
        ToastUtils.showShortToast(this, message)
    }
}
