/*
 * Search screen that loads hot keywords from the server into a tag cloud and passes a typed or
 * tapped keyword, plus a type extra, to SearchAfterView. onInit creates the two keyword lists,
 * wires the views and sends the hot-word request, whose callback fills list_like and then the
 * label_like widget. Search history lives in the default Realm as GuessLikeBean records keyed by
 * the keyword: getHistoryData copies them into list_history and label_history, clearHistoryData
 * deletes them, and saveHistoryData writes one. The Realm is opened lazily by the read and clear
 * methods, so saveHistoryData needs one of them to have run first.
 */
package com.torverix.yungougou.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.dpizarro.autolabel.library.Label;
import com.lzy.okgo.OkGo;
import com.torverix.yungougou.R;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.GuessLikeBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.views.SearchAfterView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索主界面
 * */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private AutoLabelUI label_like, label_history;
    private EditText et_search;
    private TextView tv_history, tv_clear_history;
    /**
     * list_like holds hot keywords built from the server response, and list_history holds detached
     * copies of stored history records; both are created empty in onInit before any view or
     * request uses them.
     */
    private List<GuessLikeBean> list_like, list_history;
    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    /**
     * Stays null until getHistoryData or clearHistoryData opens it with
     * Realm.getDefaultInstance().
     */
    private Realm realm;
    /**
     * Reset to true on each search, then false when the typed text exactly equals a name already
     * in list_history.
     */
    private boolean isSave=true;
    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context. The type extra is read back
     * on every search, and a null type makes each search fall back to "1".
     */
    public static void start(Context context,String type) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onInit() {
        // The lists must exist before getHot runs, because its callback appends to list_like.
        list_like = new ArrayList<>();
        list_history = new ArrayList<>();
        inView();
        /**
         * 获取热门搜索词
         * */
        getHot();
    }

    private void inView() {
        findViewById(R.id.tv_search_btn).setOnClickListener(this);
        label_like = findViewById(R.id.label_like);
        et_search = findViewById(R.id.et_search);
        label_history = findViewById(R.id.label_history);
        tv_history = findViewById(R.id.tv_history);
        // The history header and clear button start hidden, and only getHistoryData shows them,
        // when records exist.
        tv_history.setVisibility(View.GONE);
        tv_clear_history = findViewById(R.id.tv_clear_history);
        tv_clear_history.setVisibility(View.GONE);
        tv_clear_history.setOnClickListener(this);
        findViewById(R.id.ll_pop_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_btn:
                // Blank input, as judged by EmptyUtils, shows a toast and launches nothing.
                if(!EmptyUtils.isEmpty(et_search.getText().toString())) {
                    isSave=true;
                    // Linear scan that stops at the first match; a keyword already in history
                    // leaves isSave false, while new text leaves it true.
                    for(int i=0;i<list_history.size();i++){
                        if(et_search.getText().toString().equals(list_history.get(i).getName())){
                            isSave=false;
                            break;
                        }
                    }
                    String type;
                    // Falls back to type "1" when the launching Intent carried no type extra; both
                    // label click listeners repeat this rule.
                    if(this.getIntent().getStringExtra("type")!=null){
                        type=this.getIntent().getStringExtra("type");
                    }else{
                        type="1";
                    }
                    startActivity(SearchAfterView.Companion.newIntent(this, et_search.getText().toString()).putExtra("type", type));
                }else{
                    ToastUtils.showShortToast(SearchActivity.this,"填写搜索内容");
                }
                break;
            case R.id.tv_clear_history://清空历史标签
                clearHistoryData();
                break;
            case R.id.ll_pop_search://完成并返回
                finish();
                break;
        }

    }

    /**
     * 查询历史记录
     */
    private void getHistoryData() {
        // Opens the default Realm on first use and reuses it on later calls.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        /**
         * 查询所有
         * */
        RealmResults<GuessLikeBean> results = realm.where(GuessLikeBean.class)
                .findAll();
        if (results == null) {
            tv_history.setVisibility(View.GONE);
            tv_clear_history.setVisibility(View.GONE);
        } else {
            list_history.clear();
            // copyFromRealm yields plain objects, so list_history stays readable apart from the
            // Realm; it is rebuilt from scratch on each call.
            list_history.addAll(realm.copyFromRealm(results));
            if (list_history.size() == 0) {
                tv_history.setVisibility(View.GONE);
                tv_clear_history.setVisibility(View.GONE);
            } else {
                tv_history.setVisibility(View.VISIBLE);
                tv_clear_history.setVisibility(View.VISIBLE);
                // Clearing first stops repeated calls from duplicating labels, and the label cap
                // equals the record count, so every stored keyword fits.
                label_history.clear();
                label_history.setShowCross(false);
                label_history.setMaxLabels(list_history.size());
                label_history.setBackgroundResource(R.drawable.bg_qianhui_edittext);
                label_history.setIsCheck(R.drawable.bg_red_edittext);
                label_history.setNoCheck(R.drawable.bg_qianhui_edittext);
                label_history.setLabelPadding(R.dimen.padding2, R.dimen.padding8);
                label_history.setTextSize(R.dimen.text12);
                label_history.setCheck_text_color(R.color.color_white);
                label_history.setUncheck_text_color(R.color.default_text_color);
                if (list_history.size() > 0) {
                    for (int i = 0; i < list_history.size(); i++) {
                        label_history.addLabel(list_history.get(i).getName(),
                                list_history.get(i).getStrId(), list_history.get(i)
                                        .getIs_choose());
                    }
                }
                // Tapping a history label searches its text directly, with the same type fallback
                // as the search button.
                label_history.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
                    @Override
                    public void onClickLabel(Label label) {
                        String type;
                        if(SearchActivity.this.getIntent().getStringExtra("type")!=null){
                            type=SearchActivity.this.getIntent().getStringExtra("type");
                        }else{
                            type="1";
                        }
                        startActivity(SearchAfterView.Companion.newIntent(getBaseContext(), label.getText()).putExtra("type", type));
                    }
                });
            }
        }
    }

    /**
     * 添加历史记录到本地
     */
    private void saveHistoryData() {
        // Assumes realm is already open. The keyword is passed as the primary key value, and Realm
        // rejects a second object whose key already exists.
        realm.beginTransaction();
        GuessLikeBean bean = realm.createObject(GuessLikeBean.class, et_search.getText().toString());
        bean.setName(et_search.getText().toString());
        // Same fixed values as hot keywords: unchosen, with strId "1".
        bean.setIs_choose(0);
        bean.setStrId("1");
        realm.commitTransaction();
    }

    /**
     * 清除所有历史记录
     */
    private void clearHistoryData() {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        // Deletes every GuessLikeBean in the default Realm in one transaction; hot keywords are
        // held only in list_like, so they are unaffected.
        RealmResults<GuessLikeBean> results = realm.where(GuessLikeBean.class)
                .findAll();
        realm.beginTransaction();
        results.deleteAllFromRealm();
        realm.commitTransaction();
        // The label widget, the cached list and the headers are all reset to match the now empty
        // store.
        label_history.clear();
        label_history.removeAllViews();
        list_history.clear();
        tv_history.setVisibility(View.GONE);
        tv_clear_history.setVisibility(View.GONE);
    }

    private void  getHot(){
        // The token comes from the load cache and is an empty string when none is stored; this
        // request always sends type=1, whatever type extra the screen received.
        httpRequestModel.onGetHttpOkGo(this, UrlBean.INSTANCE.getSEARCH() + "/hot?type=1&token="+CacheData.getLoadCache(SearchActivity.this).getString("token",""), new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d("SearchHot",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a code equal to CODE_OK is processed; any other code toasts the
                    // server's message.
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        // data is read as a string and parsed again as a JSON array.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        GuessLikeBean hotBean;
                        // Keywords are appended to list_like without clearing it. A non-object
                        // element or a missing keyword throws, and because labels are added only
                        // after this loop, the catch below then leaves the cloud empty.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonBean = jsonArray.optJSONObject(i);
                            hotBean = new GuessLikeBean();
                            hotBean.setName(jsonBean.getString("keyword"));
                            hotBean.setStrId("1");
                            hotBean.setIs_choose(0);
                            list_like.add(hotBean);
                        }
                        label_like.setShowCross(false);
                        // The cap equals the number of hot keywords, so each parsed keyword gets a
                        // label.
                        label_like.setMaxLabels(list_like.size());
                        label_like.setBackgroundResource(R.drawable.bg_qianhui_edittext);
                        label_like.setIsCheck(R.drawable.bg_red_edittext);
                        label_like.setNoCheck(R.drawable.bg_qianhui_edittext);
                        label_like.setLabelPadding(R.dimen.padding2, R.dimen.padding8);
                        label_like.setTextSize(R.dimen.text12);
                        label_like.setCheck_text_color(R.color.color_white);
                        label_like.setUncheck_text_color(R.color.default_text_color);
                        if (list_like.size() > 0) {
                            for (int i = 0; i < list_like.size(); i++) {
                                label_like.addLabel(list_like.get(i).getName(),list_like.get(i).getStrId(), list_like.get(i).getIs_choose());
                            }
                        }
                        // Tapping a hot label searches its text, with the same type fallback as
                        // the search button.
                        label_like.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
                            @Override
                            public void onClickLabel(Label label) {
                                String type;
                                if(SearchActivity.this.getIntent().getStringExtra("type")!=null){
                                    type=SearchActivity.this.getIntent().getStringExtra("type");
                                }else{
                                    type="1";
                                }
                                startActivity(SearchAfterView.Companion.newIntent(SearchActivity.this, label.getText()).putExtra("type",type));
                            }
                        });
                    } else {
                        ToastUtils.showShortToast(SearchActivity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelTag(this) drops pending OkGo requests tagged with this activity, so their
        // callbacks do not touch views after the screen is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
