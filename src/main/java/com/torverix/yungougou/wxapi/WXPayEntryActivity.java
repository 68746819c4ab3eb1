/*
 * Receives WeChat pay callbacks through the application's shared api handle, forwards the pay
 * result on the default EventBus as an EventBusBean tagged "WechatPay", and then closes. Responses
 * of other types, and any request, finish the activity without posting.
 */
package com.torverix.yungougou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torverix.yungougou.bean.EventBusBean;
import com.torverix.yungougou.ui.TKApplication;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private void handleIntent(Intent intent) {
        TKApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type skip the post but still reach finish below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBusBean data = new EventBusBean();
            data.setView_name("WechatPay");
            // flag mirrors the WeChat pay result: 0 success, -1 error, -2 cancelled
            if (resp.errCode == 0) {
                data.setFlag(0);
            } else if (resp.errCode == -1) {
                data.setFlag(-1);
            } else if (resp.errCode == -2) {
                data.setFlag(-2);
            }
            // An errCode other than 0, -1 or -2 is still posted, with no flag set on the bean
            // here.
            EventBus.getDefault().post(data);
        }
        finish();
    }
}
