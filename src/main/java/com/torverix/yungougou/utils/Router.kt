/*
 * Sends the user to the login, phone binding, invite binding or authorization screens. go maps a
 * response code to a screen through the activity held by TKApplication, while the goX methods
 * start the same screens from a given context. goAuth shows a confirm dialog kept in authDialog.
 * Confirming opens AuthStartActivity at once when an Alibc session already has an openId;
 * otherwise it runs login first, which opens that screen only after a successful Alibc login.
 */
package com.torverix.yungougou.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View

import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.torverix.yungougou.bean.Code
import com.torverix.yungougou.dialogs.DialogRelationAuth
import com.torverix.yungougou.listener.IOnClickListener
import com.torverix.yungougou.ui.BindInvitActivity
import com.torverix.yungougou.ui.LoginActivity
import com.torverix.yungougou.ui.RegisterActivity
import com.torverix.yungougou.ui.TKApplication
import com.torverix.yungougou.ui.AuthStartActivity

/**
 * Describe：code相关跳转
 */
object Router {

    /**
     * Each goAuth call sets this field, and reading it before the first call throws
     * UninitializedPropertyAccessException. The dialog's click listeners read this field when they
     * run.
     */
    lateinit var authDialog: DialogRelationAuth

    fun go(code: Int) {
        val activity = TKApplication.activity
        // Codes other than the four listed fall through with no navigation, and
        // CODE_SERVER_EXCEPTION matches but does nothing.
        when {
            code == Code.CODE_TOKEN_WRONG.value -> activity.startActivity(LoginActivity.newIntent(activity))
            code == Code.CODE_NO_BIND_PHONE.value -> {
                val intent = Intent(activity, RegisterActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
            code == Code.CODE_NO_BIND_SUPER.value -> {
                val intent = Intent(activity, BindInvitActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)

            }
            code == Code.CODE_SERVER_EXCEPTION.value -> {
            }
        }
    }

    fun goLogin(cxt : Context) {
        cxt.startActivity(LoginActivity.newIntent(cxt))
    }
    fun goBindPhone(cxt : Context) {
        val intent = Intent(cxt, RegisterActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        cxt.startActivity(intent)
    }
    fun goBindInvite(cxt : Context) {
        val intent = Intent(cxt, BindInvitActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        cxt.startActivity(intent)
    }


    fun goAuth(activity : Activity, authUrl : String) {
        authDialog = DialogRelationAuth(activity)
        authDialog.setCancelable(false)
        authDialog.setOnCancelClickListener(object : IOnClickListener<View> {
            override fun onClick(any: View) {
                // Cancelling stores "1" under AUTH_KEY in CacheData before the dialog closes.
                CacheData.putValue(activity, "AUTH_KEY", "1")
                authDialog.dismiss()
            }
        })
        authDialog.setOnConfirmClickListener(object : IOnClickListener<View> {
            override fun onClick(any: View) {
                authDialog.dismiss()
                // A non-empty openId means an Alibc session exists, so the login step is skipped.
                if (!AlibcLogin.getInstance().session.openId.isNullOrEmpty()) {
                    try {
                        activity.startActivity(AuthStartActivity.newIntent(activity, authUrl))
                    } catch (e : Exception) {
                        e.printStackTrace()
                    }
                } else {
                    login(activity, authUrl)
                }
            }
        })

        //dialog参数设置
        val window = authDialog.window //得到当前窗体
        // The window attributes are copied out, edited and assigned back before show is called.
        val wl = window!!.attributes
        wl.alpha = 1.0f //设置透明度
        //设置窗体宽度
        wl.width = activity.resources.displayMetrics.widthPixels*9/10
        window.setGravity(Gravity.CENTER) //设置窗体显示位置
        window.attributes = wl
        authDialog.show()//显示对话框
    }


    fun login(activity : Activity, authUrl : String) {
        AlibcLogin.getInstance().showLogin(object : AlibcLoginCallback {
            override fun onSuccess(result: Int, userId: String, nick: String) {
                activity.startActivity(AuthStartActivity.newIntent(activity, authUrl))
            }

            override fun onFailure(code: Int, msg: String) {
                // On failure only a toast with the code and message is shown, and no screen is
                // opened.
                ToastUtils.showShortToast(activity, "登录失败,错误码:$code,$msg")
            }
        })
    }
}
