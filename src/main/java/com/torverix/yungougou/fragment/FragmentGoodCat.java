/*
 * Shows a two-pane category browser: a left list of top-level categories and a right list of the
 * chosen category's children. On init the fragment registers with EventBus and requests categories
 * of type "1". A String event, delivered on the main thread, changes the title and requests the
 * type it names. getCat1 parses the nested response into SuperCatLeftBean items, each holding at
 * most one "全部" group of GoodsBean children, then rebuilds both adapters and shows the first
 * category. Clicking a left item marks it in the left adapter and swaps the right pane's data, or
 * shows the no-data panel when that category has no children.
 */
package com.torverix.yungougou.fragment;

import android.content.Intent;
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

import com.valravel.soft.tbkcommon.network.HttpRequest;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.RecyclerSuperCatLeftAdapter;
import com.torverix.yungougou.adapter.RecyclerSuperCatRightAdapter;
import com.torverix.yungougou.base.BaseFragment;
import com.torverix.yungougou.bean.Code;
import com.torverix.yungougou.bean.GoodsBean;
import com.torverix.yungougou.bean.SuperCatLeftBean;
import com.torverix.yungougou.bean.SuperCatRightBean;
import com.torverix.yungougou.bean.UrlBean;
import com.torverix.yungougou.network.IReceivedListener;
import com.torverix.yungougou.okhttp.HttpRequestModel;
import com.torverix.yungougou.okhttp.RequestCallBack;
import com.torverix.yungougou.views.SearchAfterView;
import com.torverix.yungougou.utils.CacheData;
import com.torverix.yungougou.utils.EmptyUtils;
import com.torverix.yungougou.utils.ToastUtils;
import com.torverix.yungougou.view.HomePopWindow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @title: 商品分类
 */
public class FragmentGoodCat extends BaseFragment implements View.OnClickListener {

    /**
     * The lazily created shared instance returned by oldInstance; once set, it is kept for the
     * life of the class.
     */
    static FragmentGoodCat sHome;
    View mView;
    private EditText et_search;
    private Button mTab[];
    private ImageView left_iamge_arr;
    private RecyclerView rv_right;
    private RecyclerView rv_left;
    private LinearLayoutManager manager;
    private LinearLayoutManager manager1;
    private RecyclerSuperCatLeftAdapter recyclerSuperCatLeftAdapter;
    private RecyclerSuperCatRightAdapter recyclerSuperCatRightAdapter;
    /**
     * Filled only by getCat, which appends to it; getCat1 builds a local list instead, so this
     * field stays empty on that path.
     */
    private List<SuperCatLeftBean> list;
    private TextView tv_title_name;
    private HomePopWindow homePopWindow;
    private View line;
    /**
     * Static and only read, by inView, so the first request's type is index + 1 + "". With index
     * at its default 0 that is 0 + 1 = 1, then + "" gives "1".
     */
    private static int index;
    private LinearLayout ll_nodata;
    private TextView tv_nodata;
    /**
     * Used only by getCat; getCat1 goes through HttpRequest instead.
     */
    private HttpRequestModel httpRequestModel = HttpRequestModel.getInstance();

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer one from each making an instance.
     */
    public static FragmentGoodCat oldInstance() {
        if (sHome == null) {
            synchronized (FragmentGoodCat.class) {
                if (sHome == null) {
                    sHome = new FragmentGoodCat();
                }
            }
        }
        return sHome;
    }

    @Override
    protected void onGetInstance(View view) {
        // inView looks up every view through mView, so it relies on this having been stored before
        // onInit runs.
        mView = view;
    }

    @Override
    protected void onInit(View view) {
        // Undone in onDestroyView, so a rebuilt view of the shared instance registers again.
        EventBus.getDefault().register(this);
        list = new ArrayList<SuperCatLeftBean>();
        inView();
    }

    /**
     * Binds the views, gives each list a vertical layout manager and sets the no-data panel's
     * background and text. The first category request is issued last because its callback writes
     * into these views.
     */
    private void inView() {
        tv_title_name = mView.findViewById(R.id.tv_title_name);
        RelativeLayout rl_title = mView.findViewById(R.id.rl_title);
        rl_title.setOnClickListener(this);
        line = mView.findViewById(R.id.line);
        left_iamge_arr = mView.findViewById(R.id.left_iamge_arr);
        left_iamge_arr.setOnClickListener(this);
        rv_left = mView.findViewById(R.id.rv_left);
        rv_right = mView.findViewById(R.id.rv_right);

        manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        manager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_left.setLayoutManager(manager);
        rv_right.setLayoutManager(manager1);
        ll_nodata = mView.findViewById(R.id.ll_nodata);
        ll_nodata.setBackgroundResource(R.color.color_white);
        tv_nodata = mView.findViewById(R.id.tv_nodata);
        tv_nodata.setText("该分类没有数据!");
        getCat1(index + 1 + "");
    }

    /**
     * Receives any String posted on EventBus, on the main thread because it touches views. Only
     * "1", "2" and "3" change the title; any other string leaves the title as it was but is still
     * passed to getCat1 as the type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String position) {

        if ("1".equals(position)) {
            tv_title_name.setText("淘宝");
        } else if ("2".equals(position)) {
            tv_title_name.setText("京东");
        } else if ("3".equals(position)) {
            tv_title_name.setText("拼多多");
        }
        getCat1(position);
    }

    @Override
    protected int onGetViewResId() {
        return R.layout.fragment_goods_cat;
    }

    @Override
    public void onClick(View v) {
        // Only rl_title has a case; a click from left_iamge_arr, which also routes here, matches
        // no case and does nothing.
        switch (v.getId()) {
            case R.id.rl_title:
                // A new popup is made on each click and shown anchored to the line view.
                homePopWindow = new HomePopWindow(getActivity(), "");
                homePopWindow.show(line);
                break;
        }
    }

    //http请求
    private void getCat1(String type) {
        // LinkedHashMap keeps the parameters in the order they are put. Top-level categories are
        // selected by search parent_id:0 together with status 1 and the given type, sorted by
        // sort, descending.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("searchJoin", "and");
        // Uses the cached token when one is stored, otherwise the default from UrlBean.
        map.put("token", CacheData.getLoadCache(getActivity()).getString("token", UrlBean.INSTANCE.getTOKEN()));
        map.put("orderBy", "sort");
        map.put("sortedBy", "desc");
        map.put("search", "parent_id:0");
        map.put("status", "1");
        map.put("type", type);
        HttpRequest.INSTANCE.BeginGet(UrlBean.INSTANCE.getCAT_TAB(), map, new IReceivedListener<String>() {
            @Override
            public void onSucceed(String s) {
                try {
                    // Each response fills a list of its own: one that fails to parse leaves the
                    // shown list, which the adapters and their click listener hold, as it was.
                    List<SuperCatLeftBean> list = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(s);
                    // A code other than CODE_OK shows the server's message and leaves the panes as
                    // they were.
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        // data is read with getString and parsed again, so the category array is
                        // expected at data.data. Any missing key or bad JSON throws, the catch
                        // below swallows it, and nothing on screen changes.
                        JSONObject object = new JSONObject(jsonObject.getString("data"));
                        JSONArray jsonArray = new JSONArray(object.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            SuperCatLeftBean superCatLeftBean = new SuperCatLeftBean();
                            superCatLeftBean.setName(jsonObject1.getString("name"));
                            superCatLeftBean.setId(jsonObject1.getString("id"));
                            List<SuperCatRightBean> superCatRightBeanList = new ArrayList<>();
                            // children is required: a category without it throws and drops the
                            // whole response. Example: a category with three children gets one
                            // right group named 全部 holding three GoodsBean items built from logo,
                            // id and name. A category with children [] gets an empty right list,
                            // which later shows the no-data panel.
                            JSONArray jsonArray1 = new JSONArray(jsonObject1.getString("children"));
                            if (jsonArray1.length() > 0) {
                                SuperCatRightBean superCatRightBean = new SuperCatRightBean();
                                superCatRightBean.setName("全部");
                                List<GoodsBean> goodsBeanList = new ArrayList<>();
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject2 = jsonArray1.optJSONObject(j);
                                    GoodsBean goodsBean = new GoodsBean();
                                    goodsBean.setImg(jsonObject2.getString("logo"));
                                    goodsBean.setId(jsonObject2.getString("id"));
                                    goodsBean.setTitle(jsonObject2.getString("name"));
                                    goodsBeanList.add(goodsBean);
                                }
                                superCatRightBean.setList(goodsBeanList);
                                superCatRightBeanList.add(superCatRightBean);
                            }
                            superCatLeftBean.setList(superCatRightBeanList);
                            list.add(superCatLeftBean);
                        }
                        // Both adapters are built anew for each response, so the click listener
                        // below always reads the list of the response that produced the shown
                        // items.
                        recyclerSuperCatLeftAdapter = new RecyclerSuperCatLeftAdapter(getContext(), list, 0);
                        rv_left.setAdapter(recyclerSuperCatLeftAdapter);
                        recyclerSuperCatLeftAdapter.setOnItemClickListener(new RecyclerSuperCatLeftAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                // Marks the clicked row in the left adapter before the right pane
                                // is refreshed.
                                recyclerSuperCatLeftAdapter.setNotify(position);
                                // The right adapter is only made when a response had at least one
                                // category; until then a click changes only the left selection.
                                if (recyclerSuperCatRightAdapter != null) {
                                    if (list.get(position).getList().size() == 0) {
                                        ll_nodata.setVisibility(View.VISIBLE);
                                        rv_right.setVisibility(View.GONE);
                                    } else {
                                        ll_nodata.setVisibility(View.GONE);
                                        rv_right.setVisibility(View.VISIBLE);
                                        recyclerSuperCatRightAdapter.setNotify(list.get(position).getList());
                                    }
                                }
                            }

                            @Override
                            public void onLongClick(int position) {

                            }
                        });
                        // With an empty list, neither the right adapter nor the panel visibility
                        // is touched, so the right pane keeps what an earlier response showed.
                        if (list.size() > 0) {
                            recyclerSuperCatRightAdapter = new RecyclerSuperCatRightAdapter(getContext(), list.get(0).getList());
                            rv_right.setAdapter(recyclerSuperCatRightAdapter);
                            // The first category is shown by default; if it has no children, the
                            // no-data panel replaces the right list.
                            if (list.get(0).getList().size() == 0) {
                                ll_nodata.setVisibility(View.VISIBLE);
                                rv_right.setVisibility(View.GONE);
                            } else {
                                ll_nodata.setVisibility(View.GONE);
                                rv_right.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        ToastUtils.showShortToast(getContext(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    //http请求
    private void getCat() {
        // Same request as getCat1 but with a hand-built query string: status and type are folded
        // into the search value, separated by semicolons, and the type is fixed at 1. The token is
        // appended as it is stored.
        httpRequestModel.onGetHttpOkGo(getContext(), UrlBean.INSTANCE.getCAT_TAB() + "?token=" + CacheData.getLoadCache(getContext()).getString("token", UrlBean.INSTANCE.getTOKEN()) + "&search=parent_id:0;status:1;type:1&orderBy=sort&sortedBy=desc&searchJoin=and", new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d("CatTab", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == Code.CODE_OK.getValue()) {
                        JSONObject object = new JSONObject(jsonObject.getString("data"));
                        JSONArray jsonArray = new JSONArray(object.getString("data"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            SuperCatLeftBean superCatLeftBean = new SuperCatLeftBean();
                            superCatLeftBean.setName(jsonObject1.getString("name"));
                            superCatLeftBean.setId(jsonObject1.getString("id"));
                            List<SuperCatRightBean> superCatRightBeanList = new ArrayList<>();
                            JSONArray jsonArray1 = new JSONArray(jsonObject1.getString("children"));
                            if (jsonArray1.length() > 0) {
                                SuperCatRightBean superCatRightBean = new SuperCatRightBean();
                                superCatRightBean.setName("全部");
                                List<GoodsBean> goodsBeanList = new ArrayList<>();
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject2 = jsonArray1.optJSONObject(j);
                                    GoodsBean goodsBean = new GoodsBean();
                                    goodsBean.setImg(jsonObject2.getString("logo"));
                                    goodsBean.setId(jsonObject2.getString("id"));
                                    goodsBean.setTitle(jsonObject2.getString("name"));
                                    goodsBeanList.add(goodsBean);
                                }
                                superCatRightBean.setList(goodsBeanList);
                                superCatRightBeanList.add(superCatRightBean);
                            }
                            superCatLeftBean.setList(superCatRightBeanList);
                            // Entries go into the field list, which nothing here clears, so each
                            // successful call adds its categories after those from earlier calls.
                            list.add(superCatLeftBean);
                        }

                        // Unlike getCat1, this path also replaces both layout managers before
                        // attaching the new adapters.
                        manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        rv_left.setLayoutManager(manager);
                        recyclerSuperCatLeftAdapter = new RecyclerSuperCatLeftAdapter(getContext(), list, 0);
                        rv_left.setAdapter(recyclerSuperCatLeftAdapter);
                        recyclerSuperCatLeftAdapter.setOnItemClickListener(new RecyclerSuperCatLeftAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                recyclerSuperCatLeftAdapter.setNotify(position);
                                if (recyclerSuperCatRightAdapter != null) {
                                    if (list.get(position).getList().size() == 0) {
                                        ll_nodata.setVisibility(View.VISIBLE);
                                        rv_right.setVisibility(View.GONE);
                                    } else {
                                        ll_nodata.setVisibility(View.GONE);
                                        rv_right.setVisibility(View.VISIBLE);
                                        recyclerSuperCatRightAdapter.setNotify(list.get(position).getList());
                                    }
                                }
                            }

                            @Override
                            public void onLongClick(int position) {

                            }
                        });
                        if (list.size() > 0) {
                            manager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                            rv_right.setLayoutManager(manager1);
                            recyclerSuperCatRightAdapter = new RecyclerSuperCatRightAdapter(getContext(), list.get(0).getList());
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
                        ToastUtils.showShortToast(getContext(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Unlike failures in getCat1, a network error here shows a toast.
                ToastUtils.showShortToast(getContext(), "网络异常");
            }
        });
    }

    /**
     * Handles the keyboard's search action on et_search.
     */
    public void watchSearch() {
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Blank input only shows a prompt; returning true still consumes the action so the
                // keyboard does not handle it further.
                if (EmptyUtils.isEmpty(et_search.getText().toString())) {
                    ToastUtils.showShortToast(getContext(), "请输入搜索内容");
                    return true;
                }
                // Opens the search results screen with the entered text, type "1" and share 1.
                startActivity(SearchAfterView.Companion.newIntent(getContext(), et_search.getText().toString()).putExtra("type", "1")
                        .putExtra("share", 1));
                return true;
            }
            // Other editor actions return false so their default handling goes ahead.
            return false;
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This unregisters the registration made in onInit. It runs after super.onDestroyView,
        // so events can still arrive while the base class tears down.
        EventBus.getDefault().unregister(this);
    }
}
