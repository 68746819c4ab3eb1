/*
 * Shows one fan's invitees as a paged list with pull-to-refresh. The fan arrives serialized in the
 * intent built by start, and inView reads it, sets up the list and triggers the refresh listener
 * straight away. Refresh clears the adapter, resets page to 1 and calls getFansTab. Reaching the
 * load-more footer increments page and calls getFansTab again, so each request reads the shared
 * page and strId and appends its rows to the same adapter.
 */
package com.torverix.yungougou.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lzy.okgo.OkGo;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.MyFansAdapter;
import com.torverix.yungougou.base.BaseActivity;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.FanBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.ToastUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFansItemActivity extends BaseActivity {
    private TextView tv_fans_num;
    private LinearLayout ll_nodata;
    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    FanBean mFanBean;
    private String strUrl;

    /**
     * 1-based page number sent with the next request; refresh sets it to 1 and load-more
     * increments it before fetching.
     */
    private int page;
    /**
     * Chooses the label of the count text after each load; inView sets it to "1".
     */
    private String level;
    private TextView tv_tab1, tv_tab2, tv_tab3;
    private TextView tv_tab1_line, tv_tab2_line, tv_tab3_line;
    private int totalPage = 1;
    private MyFansAdapter myFansAdapter;

    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private EasyRecyclerView mRecyclerVIew;
    /**
     * Value sent as inviter_id, taken from the fan's numeric id; refresh recomputes it from
     * mFanBean.
     */
    private String strId = "";

    /**
     * The fan travels as a Serializable extra under key "fan". inView casts it back and calls
     * getId on it, so starting this screen without that extra ends in a NullPointerException.
     */
    public static void start(Context context, FanBean mFanBean) {
        Intent starter = new Intent(context, MyFansItemActivity.class);
        starter.putExtra("fan", mFanBean);
        context.startActivity(starter);
    }

    private void inView() {
        mFanBean = (FanBean) getIntent().getSerializableExtra("fan");
        strId = mFanBean.getId() + "";
        level = "1";
        findViewById(R.id.tv_back).setOnClickListener(v -> {
            finish();
        });
        ((TextView) findViewById(R.id.tv_title)).setText(mFanBean.getNickname());
        tv_fans_num = findViewById(R.id.tv_fans_num);
        ll_nodata = findViewById(R.id.ll_nodata);
        mRecyclerVIew = findViewById(R.id.recyclerView);
//        设置RecyclerVIew的布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setReverseLayout(false);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerVIew.setLayoutManager(manager);
//        下拉刷新
        refreshListener = () -> {
            myFansAdapter.clear();
            page = 1;
            strId = mFanBean.getId()+"";
            getFansTab();
        };
        myFansAdapter = new MyFansAdapter(getBaseContext());
//        加载更多
        myFansAdapter.setMore(R.layout.view_more_progress, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                ++page;
                getFansTab();
            }

            @Override
            public void onMoreClick() {

            }
        });
        mRecyclerVIew.setRefreshListener(refreshListener);
        mRecyclerVIew.setAdapter(myFansAdapter);
        // Posted to the refresh view's queue so it runs after onInit returns; it shows the spinner
        // and then runs the same path as a manual pull.
        mRecyclerVIew.getSwipeToRefresh().post(() -> {
            myFansAdapter.clear();
            mRecyclerVIew.setRefreshing(true);
            refreshListener.onRefresh();
        });
    }

    /**
     * 获取粉丝tab
     */
    private void getFansTab() {
        // Example: page 2 and strId "15" give FANS_TAB + "?token=<cached
        // token>&page=2&inviter_id=15&level=1". The token falls back to UrlBean's TOKEN when none
        // is cached.
        if (EmptyUtils.isEmpty(level)) {
            strUrl = UrlBean.INSTANCE.getFANS_TAB() + "?token=" + CacheData.getLoadCache(this).getString("token", UrlBean.INSTANCE.getTOKEN()) + "&page=" + page + "&inviter_id=" + strId + "&level=1";
        } else {
            strUrl = UrlBean.INSTANCE.getFANS_TAB() + "?token=" + CacheData.getLoadCache(this).getString("token", UrlBean.INSTANCE.getTOKEN()) + "&page=" + page + "&inviter_id=" + strId + "&level=1";
        }
        httpRequestModel.onGetHttpOkGo(this, strUrl, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // The spinner is stopped before parsing, so it also stops when the JSON below
                // throws.
                mRecyclerVIew.setRefreshing(false);
                Log.d("MyFansTab", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        // "data" and "meta" are read as strings and parsed again, so each must
                        // hold a JSON object or a JSONException skips to the catch.
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        JSONObject meta = new JSONObject(data.getString("meta"));
                        totalPage = meta.getInt("last_page");
                        JSONArray jsonArray = new JSONArray(data.getString("data"));
                        List<FanBean> list = new LinkedList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject mObject = jsonArray.optJSONObject(i);
                            // opt getters turn missing keys into 0 or an empty string instead of
                            // throwing.
                            FanBean mFanBean = new FanBean(mObject.optInt("id"), mObject.optString("phone"), mObject.optString("nickname"), mObject.optString("headimgurl"), mObject.optInt("friends_count"), mObject.optString("inviter_id"), mObject.optString("created_at"));
                            list.add(mFanBean);
                        }
                        myFansAdapter.addAll(list);
                        // getCount is taken after addAll, so the number shown is every row loaded
                        // so far, not the server total; two pages of 10 rows show 20.
                        if (level.equals("1")) {
                            tv_fans_num.setText("直属粉丝:\t" + myFansAdapter.getCount());
                        } else if (level.equals("2")) {
                            tv_fans_num.setText("团队粉丝:\t" + myFansAdapter.getCount());
                        } else {
                            tv_fans_num.setText("推荐粉丝:\t" + myFansAdapter.getCount());
                        }
                        // The empty-state view is shown only when no rows have been loaded at all.
                        if (myFansAdapter.getCount() < 1) {
                            ll_nodata.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtils.showShortToast(MyFansItemActivity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(MyFansItemActivity.this, "数据异常");
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShortToast(MyFansItemActivity.this, "网络异常");
                mRecyclerVIew.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkGo requests tagged with this activity, so late callbacks do not touch views
        // that have been destroyed.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected void onInit() {
        inView();
    }

    @Override
    protected int onGetResId() {
        return R.layout.activity_my_fans_item;
    }
}
