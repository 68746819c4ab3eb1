/*
 * Receives WeChat callbacks through the application's shared api handle, turns each response into
 * an EventBusBean tagged "Login", posts it on the default EventBus, and then closes. Both onCreate
 * and onNewIntent pass the current intent to that handler, which calls back onReq or onResp on
 * this activity. A request only finishes the activity and posts nothing.
 */
package com.torverix.yungougou.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torverix.yungougou.bean.EventBusBean;
import com.torverix.yungougou.ui.TKApplication;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
    private Context context = this;

    private void handleIntent(Intent intent) {
        TKApplication.api.handleIntent(intent, this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest launch rather than the intent
        // that first created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBusBean data = new EventBusBean();
        data.setView_name("Login");
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only an auth response carries a code, so for other success types the message
                // stays unset while the flag is still 1.
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    data.setMessage(((SendAuth.Resp) resp).code);
                }
                // Flag 1 marks success for subscribers; every other branch below uses flag 2 with
                // the SDK's error string as the message.
                data.setFlag(1);
                EventBus.getDefault().post(data);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                data.setFlag(2);
                data.setMessage(resp.errStr);
                EventBus.getDefault().post(data);
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                data.setFlag(2);
                data.setMessage(resp.errStr);
                EventBus.getDefault().post(data);
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                data.setFlag(2);
                data.setMessage(resp.errStr);
                EventBus.getDefault().post(data);
                finish();
                break;
            // Any error code not listed above is handled the same way as a cancel or a denial.
            default:
                data.setFlag(2);
                data.setMessage(resp.errStr);
                EventBus.getDefault().post(data);
                finish();
                break;
        }
    }
}
