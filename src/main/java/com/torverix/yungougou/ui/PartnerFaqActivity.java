package com.torverix.yungougou.ui;

import android.text.Html;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.torverix.yungougou.R;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Article page (agreements, partner FAQ): titled by the "name" extra, it shows the CMS article of
 * type "flag" (2 = registration agreement) from UrlBean.NOVICE.
 */
public class PartnerFaqActivity extends BaseActivity {
    private TextView tv_content;

    @Override
    protected int onGetResId() {
        return R.layout.activity_partner_faq;
    }

    @Override
    protected void onInit() {
        findViewById(R.id.iv_faq_back).setOnClickListener(v -> finish());
        TextView tv_title = findViewById(R.id.tv_faq_title);
        tv_title.setText(getIntent().getStringExtra("name"));
        tv_content = findViewById(R.id.tv_faq_content);
        int flag = getIntent().getIntExtra("flag", 1);
        String url = UrlBean.INSTANCE.getNOVICE() + "?search=type:" + flag + "&searchJoin=and";
        HttpRequestModel.getInstance().onGetHttpOkGo(this, url, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == Code.CODE_OK.getValue()) {
                        JSONArray array = object.getJSONObject("data").getJSONArray("data");
                        if (array.length() > 0) {
                            tv_content.setText(Html.fromHtml(array.getJSONObject(0).optString("content")));
                        } else {
                            tv_content.setText("暂无内容");
                        }
                    } else {
                        ToastUtils.showShortToast(PartnerFaqActivity.this, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(PartnerFaqActivity.this, getString(R.string.net_request_failed));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
