/*
 * Shows a two-pane category browser. Top-level categories from the CAT_TAB endpoint fill the left
 * list, and the picked category's sub-items fill the right list. getCat1 runs once at start for
 * type "1". After that it runs again for each String posted to the default EventBus, which also
 * sets the title for types 1 to 3. Each successful response is parsed into the shared list, and
 * both adapters are rebuilt from it. A click on a left row swaps the right list's data or shows
 * the no-data panel. getCat and watchSearch are other entry points: getCat is a fixed-query OkGo
 * variant of the same parse, and watchSearch turns the keyboard's search action into a
 * SearchAfterView launch.
 */
package com.torverix.yungougou.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.RecyclerSuperCatLeftAdapter;
import com.torverix.yungougou.adapter.RecyclerSuperCatRightAdapter;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.bean.SuperCatLeftBean;
import com.torverix.yungougou.bean.SuperCatRightBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.fragment.FragmentGoodCat;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.HomePopWindow;
import com.torverix.yungougou.views.SearchAfterView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SuperCat1Activity extends AppCompatActivity implements View.OnClickListener {
    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();
    private TextView tv_title_name;
    private RecyclerView rv_left, rv_right;
    private LinearLayoutManager manager, manager1;
    private LinearLayout ll_nodata;
    private RecyclerSuperCatLeftAdapter recyclerSuperCatLeftAdapter;
    private RecyclerSuperCatRightAdapter recyclerSuperCatRightAdapter;
    /**
     * Parsed categories, shared by the response parsers and the left-row click listener. Each
     * click reads its right-pane data from here by position.
     */
    private List<SuperCatLeftBean> list;
    private HomePopWindow homePopWindow;
    private View line;
    private TextView tv_nodata;
    private EditText et_search;
    private ImageView left_iamge_arr;
    private Button[] mTab;
    static FragmentGoodCat sHome;
    /**
     * Static and never reassigned here, so the first request in inView always asks for type "1" (0
     * + 1).
     */
    private static int index = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title:
                homePopWindow = new HomePopWindow(this, "");
                homePopWindow.show(line);
                break;


        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any event can arrive so onGetMessage receives posts. The registration
        // is removed in onDestroy, and a missing unregister would keep this activity reachable
        // from the bus.
        EventBus.getDefault().register(this);
        setContentView(R.layout.fragment_goods_cat);
        // Context.getColor(int) exists only from API 23, so the white status bar is applied only
        // on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(this, this.getColor(R.color.white));
        }
        // The list must exist before inView triggers getCat1, whose callback clears and refills
        // it.
        list = new ArrayList<>();
        inView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void inView() {
        tv_title_name = findViewById(R.id.tv_title_name);
        RelativeLayout rl_title = findViewById(R.id.rl_title);
        rl_title.setOnClickListener(this);
        line = findViewById(R.id.line);
        left_iamge_arr = findViewById(R.id.left_iamge_arr);
        left_iamge_arr.setOnClickListener(this);
        rv_left = findViewById(R.id.rv_left);
        rv_right = findViewById(R.id.rv_right);
        manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        manager1 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_left.setLayoutManager(manager);
        rv_right.setLayoutManager(manager1);
        ll_nodata = findViewById(R.id.ll_nodata);
        ll_nodata.setBackgroundResource(R.color.color_white);
        tv_nodata = findViewById(R.id.tv_nodata);
        tv_nodata.setText("该分类没有数据!");
        getCat1((index + 1) + "");
    }

    /**
     * Runs on the main thread for every String posted to the default bus. "1", "2" and "3" set the
     * title; any other value leaves the title unchanged but still requests that type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String type) {
        if ("1".equals(type)) {
            tv_title_name.setText("淘宝");
        } else if ("2".equals(type)) {
            tv_title_name.setText("京东");
        } else if ("3".equals(type)) {
            tv_title_name.setText("拼多多");
        }
        getCat1(type);
    }

    /**
     * Asks for top-level entries (parent_id 0, status 1) of the given type, sorted by sort
     * descending. The LinkedHashMap keeps these parameters in insertion order. With no stored
     * token, UrlBean's default TOKEN is used.
     */
    private void getCat1(String type) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("searchJoin", "and");
        params.put("token", CacheData.getLoadCache(this).getString("token", UrlBean.INSTANCE.getTOKEN()));
        params.put("orderBy", "sort");
        params.put("sortedBy", "desc");
        params.put("search", "parent_id:0");
        params.put("status", "1");
        params.put("type", type);

        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getCAT_TAB(), params, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String content) {
                try {
                    // Cleared before parsing, so each response replaces the categories instead of
                    // appending to them.
                    list.clear();
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        // The response shape is code plus data.data, an array of {name, id,
                        // children}. Each level is read as a string and parsed again. A missing
                        // key throws, and the exception is only logged below.
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        JSONArray array = new JSONArray(data.getString("data"));
                        for (int j = 0; j < array.length(); j++) {

                            JSONObject object1 = array.optJSONObject(j);
                            SuperCatLeftBean entity = new SuperCatLeftBean();
                            entity.setName(object1.getString("name"));
                            entity.setId(object1.getString("id"));
                            List<SuperCatRightBean> superCatRightBeans = new ArrayList<>();
                            JSONArray array1 = new JSONArray(object1.getString("children"));
                            // Children collapse into one right-pane group labeled "全部". Example:
                            // an entry with 3 children gives one group of 3 goods, each with logo,
                            // id and name. An entry with 0 children gets an empty group list, so
                            // picking it shows the no-data panel.
                            if (array1.length() > 0) {
                                SuperCatRightBean superCatRightBean = new SuperCatRightBean();
                                superCatRightBean.setName("全部");
                                List<GoodsBean> hotEntityList = new ArrayList<>();
                                for (int k = 0; k < array1.length(); k++) {
                                    JSONObject object2 = array1.optJSONObject(k);
                                    GoodsBean hotEntity = new GoodsBean();
                                    hotEntity.setImg(object2.getString("logo"));
                                    hotEntity.setId(object2.getString("id"));
                                    hotEntity.setTitle(object2.getString("name"));
                                    hotEntityList.add(hotEntity);
                                }
                                superCatRightBean.setList(hotEntityList);
                                superCatRightBeans.add(superCatRightBean);
                            }

                            entity.setList(superCatRightBeans);

                            list.add(entity);
                        }

                        // The left adapter is rebuilt on every response with position 0 selected,
                        // matching the right pane, which is filled from the first category below.
                        recyclerSuperCatLeftAdapter = new RecyclerSuperCatLeftAdapter(SuperCat1Activity.this, list, 0);
                        rv_left.setAdapter(recyclerSuperCatLeftAdapter);
                        recyclerSuperCatLeftAdapter.setOnItemClickListener(new RecyclerSuperCatLeftAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(int pos) {
                                // Marks the tapped row as selected. The right pane is updated only
                                // once a right adapter exists, which requires at least one
                                // category in an earlier or current response.
                                recyclerSuperCatLeftAdapter.setNotify(pos);
                                if (recyclerSuperCatRightAdapter != null) {
                                    if (list.get(pos).getList().size() == 0) {
                                        ll_nodata.setVisibility(View.VISIBLE);
                                        rv_right.setVisibility(View.GONE);
                                    } else {
                                        ll_nodata.setVisibility(View.GONE);
                                        rv_right.setVisibility(View.VISIBLE);
                                        recyclerSuperCatRightAdapter.setNotify(list.get(pos).getList());
                                    }
                                }
                            }

                            @Override
                            public void onLongClick(int pos) {

                            }
                        });


                        // With no categories, no right adapter is created and the right pane keeps
                        // whatever it showed before.
                        if (list != null && list.size() > 0) {
                            recyclerSuperCatRightAdapter = new RecyclerSuperCatRightAdapter(SuperCat1Activity.this, list.get(0).getList());
                            rv_right.setAdapter(recyclerSuperCatRightAdapter);
                            if (list.get(0).getList().size() == 0) {
                                ll_nodata.setVisibility(View.VISIBLE);
                                rv_right.setVisibility(View.GONE);
                            } else {
                                ll_nodata.setVisibility(View.GONE);
                                rv_right.setVisibility(View.VISIBLE);

                            }
                        }
                    } else {
                        // A non-OK code shows the server's message. The list has already been
                        // emptied at this point, but the adapters are not rebuilt.
                        ToastUtils.showShortToast(SuperCat1Activity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A failed request is ignored and the screen keeps its previous contents.
            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Same parsing as getCat1, but over OkGo with a fixed query for type 1 that joins the filters
     * into one search string. The list is not cleared first, so each call appends to the existing
     * categories. Fresh layout managers are set before the adapters are attached.
     */
    private void getCat() {
        httpRequestModel.onGetHttpOkGo(this, UrlBean.INSTANCE.getCAT_TAB() + "?token=" + CacheData.getLoadCache(this).getString("token", UrlBean.INSTANCE.getTOKEN()) + "&search=parent_id:0;status:1;type:1&orderBy=sort&sortedBy=desc&searchJoin=and", new RequestCallBack() {
            @Override
            public void onSuccess(String response) {

                // Logs the raw response under the CatTab tag.
                Log.d("CatTab", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        JSONArray array = new JSONArray(data.getString("data"));
                        for (int j = 0; j < array.length(); j++) {

                            JSONObject object1 = array.optJSONObject(j);
                            SuperCatLeftBean entity = new SuperCatLeftBean();
                            entity.setName(object1.getString("name"));
                            entity.setId(object1.getString("id"));
                            List<SuperCatRightBean> superCatRightBeans = new ArrayList<>();
                            JSONArray array1 = new JSONArray(object1.getString("children"));
                            if (array1.length() > 0) {
                                SuperCatRightBean superCatRightBean = new SuperCatRightBean();
                                superCatRightBean.setName("全部");
                                List<GoodsBean> hotEntityList = new ArrayList<>();
                                for (int k = 0; k < array1.length(); k++) {
                                    JSONObject object2 = array1.optJSONObject(k);
                                    GoodsBean hotEntity = new GoodsBean();
                                    hotEntity.setImg(object2.getString("logo"));
                                    hotEntity.setId(object2.getString("id"));
                                    hotEntity.setTitle(object2.getString("name"));
                                    hotEntityList.add(hotEntity);
                                }
                                superCatRightBean.setList(hotEntityList);
                                superCatRightBeans.add(superCatRightBean);
                            }

                            entity.setList(superCatRightBeans);

                            list.add(entity);
                        }
                        manager = new LinearLayoutManager(SuperCat1Activity.this, RecyclerView.VERTICAL, false);
                        rv_left.setLayoutManager(manager);
                        recyclerSuperCatLeftAdapter = new RecyclerSuperCatLeftAdapter(SuperCat1Activity.this, list, 0);
                        rv_left.setAdapter(recyclerSuperCatLeftAdapter);
                        recyclerSuperCatLeftAdapter.setOnItemClickListener(new RecyclerSuperCatLeftAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(int pos) {
                                recyclerSuperCatLeftAdapter.setNotify(pos);
                                if (recyclerSuperCatRightAdapter != null) {
                                    if (list.get(pos).getList().size() == 0) {
                                        ll_nodata.setVisibility(View.VISIBLE);
                                        rv_right.setVisibility(View.GONE);
                                    } else {
                                        ll_nodata.setVisibility(View.GONE);
                                        rv_right.setVisibility(View.VISIBLE);
                                        recyclerSuperCatRightAdapter.setNotify(list.get(pos).getList());
                                    }
                                }
                            }

                            @Override
                            public void onLongClick(int pos) {

                            }
                        });


                        if (list != null && list.size() > 0) {
                            manager1 = new LinearLayoutManager(SuperCat1Activity.this, RecyclerView.VERTICAL, false);
                            rv_right.setLayoutManager(manager1);
                            recyclerSuperCatRightAdapter = new RecyclerSuperCatRightAdapter(SuperCat1Activity.this, list.get(0).getList());
                            rv_right.setAdapter(recyclerSuperCatRightAdapter);
                            if (list.get(0).getList().size() == 0) {
                                ll_nodata.setVisibility(View.VISIBLE);
                                rv_right.setVisibility(View.GONE);
                            } else {
                                ll_nodata.setVisibility(View.GONE);
                                rv_right.setVisibility(View.VISIBLE);

                            }
                        }
                    } else {
                        ToastUtils.showShortToast(SuperCat1Activity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Unlike getCat1, a request error here shows a network-error toast.
                ToastUtils.showShortToast(SuperCat1Activity.this, "网络异常");
            }
        });
    }

    public void watchSearch() {
        // Only the keyboard's search action is handled. Returning true consumes it, and false
        // leaves other actions to the default handling.
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!EmptyUtils.isEmpty(et_search.getText().toString())) {
                    // Non-empty text opens SearchAfterView with type "1" and share 1. Empty text
                    // shows a prompt instead.
                    startActivity(SearchAfterView.Companion.newIntent(this, et_search.getText().toString()).putExtra("type", "1").putExtra("share", 1));
                } else {
                    ToastUtils.showShortToast(this, "请输入搜索内容");
                }

                return true;
            }

            return false;
        });

    }


}
